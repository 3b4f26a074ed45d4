// Stand-in for Minecraft's ParticleEngine: a particle added to the client level is made by its
// type's provider (from Fabric's ParticleProviderRegistry) and ticked until it dies. Particles of
// a type without a provider are not made. Nothing is drawn.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;

public class ParticleEngine {
    private final List<Particle> particles = new ArrayList<>();

    /** The living particles, oldest first. */
    public List<Particle> particles() {
        return particles;
    }

    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle createParticle(ClientLevel level, T options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) ParticleProviderRegistry.getInstance().provider(options.getType());
        Particle particle = provider == null ? null : provider.createParticle(options, level, x, y, z, xd, yd, zd, level.getRandom());
        if (particle != null) {
            particles.add(particle);
        }
        return particle;
    }

    public void tick() {
        particles.forEach(Particle::tick);
        particles.removeIf(particle -> !particle.isAlive());
    }
}
