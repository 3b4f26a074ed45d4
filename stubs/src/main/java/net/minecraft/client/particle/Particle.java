// Stand-in for Minecraft's Particle: a point that moves by its speed each tick and is removed when
// its lifetime is over. Nothing is drawn; tests read its fields through the getters.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class Particle {
    protected final ClientLevel level;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected int age;
    protected int lifetime = 20;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void tick() {
        if (age++ >= lifetime) {
            remove();
            return;
        }
        x += xd;
        y += yd;
        z += zd;
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    public void setColor(float r, float g, float b) {
        rCol = r;
        gCol = g;
        bCol = b;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** The tint as 0xRRGGBB. */
    public int getColor() {
        return Math.round(rCol * 255) << 16 | Math.round(gCol * 255) << 8 | Math.round(bCol * 255);
    }
}
