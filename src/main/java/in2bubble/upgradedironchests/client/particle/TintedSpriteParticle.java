package in2bubble.upgradedironchests.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

/**
 * A tinted sprite that moves by the speed it is spawned with, as the gold chest's burst passes it
 * (0.05 upward for the end rod), fading out over its lifetime.
 */
public class TintedSpriteParticle extends SingleQuadParticle {
    private final float startAlpha;

    protected TintedSpriteParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
                                   SpriteSet sprites, RandomSource random, int rgb, float alpha, int lifetime) {
        super(level, x, y, z, xd, yd, zd, sprites.get(random));
        // Colour channels come from the 0xRRGGBB tint, e.g. 0xF6D04D gives 0.96, 0.82, 0.30.
        setColor((rgb >> 16 & 0xFF) / 255.0F, (rgb >> 8 & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F);
        this.startAlpha = alpha;
        this.alpha = alpha;
        // Up to a quarter longer, so a burst does not vanish in a single tick.
        setLifetime(lifetime + random.nextInt(Math.max(1, lifetime / 4)));
        this.quadSize = 0.1F + random.nextFloat() * 0.05F;
    }

    @Override
    public void tick() {
        super.tick();
        alpha = startAlpha * (1.0F - (float) age / lifetime);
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
