package in2bubble.upgradedironchests.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

/**
 * A tinted sprite that glides to the point passed as its three speed arguments (the block entities
 * pass the point it heads for there), fading out over its lifetime.
 */
public class TintedSpriteParticle extends GlidingParticle {
    private final float startAlpha;

    protected TintedSpriteParticle(ClientLevel level, double x, double y, double z, double targetX, double targetY, double targetZ,
                                   SpriteSet sprites, RandomSource random, int rgb, float alpha, int lifetime) {
        super(level, x, y, z, targetX, targetY, targetZ, sprites, random, rgb);
        this.startAlpha = alpha;
        this.alpha = alpha;
        // Up to a quarter longer, so a burst does not vanish in a single tick.
        setLifetime(lifetime + random.nextInt(Math.max(1, lifetime / 4)));
        this.quadSize = 0.1F + random.nextFloat() * 0.05F;
    }

    /**
     * Ease-out: most of the way is covered early and the sprite settles at the target.
     */
    @Override
    protected float ease(float progress) {
        return 1.0F - (1.0F - progress) * (1.0F - progress);
    }

    @Override
    protected void afterMove(float progress) {
        alpha = startAlpha * (1.0F - progress);
    }

    /**
     * rgb is the tint, alpha the starting opacity and lifetime the base number of ticks.
     */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final int rgb;
        private final float alpha;
        private final int lifetime;

        public Provider(SpriteSet sprites, int rgb, float alpha, int lifetime) {
            this.sprites = sprites;
            this.rgb = rgb;
            this.alpha = alpha;
            this.lifetime = lifetime;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd, RandomSource random) {
            return new TintedSpriteParticle(level, x, y, z, xd, yd, zd, sprites, random, rgb, alpha, lifetime);
        }
    }
}
