package in2bubble.upgradedironchests.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

/**
 * A glowing sprite that drifts from its spawn point out to the point the block entities pass as
 * its three speed arguments, bobbing gently on the way and shrinking away at the end.
 */
public class DiamondHoverParticle extends SingleQuadParticle {
    private static final int LIFETIME = 24;

    private final double startX;
    private final double startY;
    private final double startZ;
    private final double targetX;
    private final double targetY;
    private final double targetZ;
    private final float size;
    /** Where in its bob each particle starts, so a ring does not move in step. */
    private final float phase;

    protected DiamondHoverParticle(ClientLevel level, double x, double y, double z, double targetX, double targetY, double targetZ,
                                   SpriteSet sprites, RandomSource random, int rgb, float size) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D, sprites.get(random));
        this.startX = x;
        this.startY = y;
        this.startZ = z;
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetZ = targetZ;
        // Colour channels come from the 0xRRGGBB tint, e.g. 0x88DDFF gives 0.53, 0.87, 1.0.
        setColor((rgb >> 16 & 0xFF) / 255.0F, (rgb >> 8 & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F);
        this.size = size;
        this.quadSize = size;
        this.phase = random.nextFloat() * (float) (Math.PI * 2.0);
        setLifetime(LIFETIME + random.nextInt(12));
    }

    @Override
    public void tick() {
        if (age++ >= lifetime) {
            remove();
            return;
        }
        float progress = (float) age / lifetime;
        // Smoothstep: a slow start, a quick middle and a soft stop at the target.
        float eased = progress * progress * (3.0F - 2.0F * progress);
        x = startX + (targetX - startX) * eased;
        y = startY + (targetY - startY) * eased + Math.sin(phase + age * 0.35F) * 0.03D;
        z = startZ + (targetZ - startZ) * eased;
        // Full size for the first two thirds, then shrinks to nothing.
        quadSize = progress < 0.66F ? size : size * (1.0F - progress) / 0.34F;
    }

    /**
     * rgb is the tint and size the sprite's size in blocks.
     */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final int rgb;
        private final float size;

        public Provider(SpriteSet sprites, int rgb, float size) {
            this.sprites = sprites;
            this.rgb = rgb;
            this.size = size;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double targetX, double targetY, double targetZ, RandomSource random) {
            return new DiamondHoverParticle(level, x, y, z, targetX, targetY, targetZ, sprites, random, rgb, size);
        }
    }
}
