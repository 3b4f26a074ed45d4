package in2bubble.upgradedironchests.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.RandomSource;

/**
 * A tinted sprite that travels from its spawn point to the point the block entities pass as the
 * three speed arguments. Subclasses choose the easing and what else changes on the way.
 */
abstract class GlidingParticle extends SingleQuadParticle {
    private final double startX;
    private final double startY;
    private final double startZ;
    private final double targetX;
    private final double targetY;
    private final double targetZ;

    protected GlidingParticle(ClientLevel level, double x, double y, double z, double targetX, double targetY, double targetZ,
                              SpriteSet sprites, RandomSource random, int rgb) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D, sprites.get(random));
        this.startX = x;
        this.startY = y;
        this.startZ = z;
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetZ = targetZ;
        // Colour channels come from the 0xRRGGBB tint, e.g. 0xF6D04D gives 0.96, 0.82, 0.30.
        setColor((rgb >> 16 & 0xFF) / 255.0F, (rgb >> 8 & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F);
    }

    @Override
    public void tick() {
        if (age++ >= lifetime) {
            remove();
            return;
        }
        float progress = (float) age / lifetime;
        float eased = ease(progress);
        x = startX + (targetX - startX) * eased;
        y = startY + (targetY - startY) * eased;
        z = startZ + (targetZ - startZ) * eased;
        afterMove(progress);
    }

    /**
     * Maps the share of the lifetime spent, 0 to 1, to the share of the way travelled.
     */
    protected abstract float ease(float progress);

    protected abstract void afterMove(float progress);
}
