// Stand-in for Fabric API's ParticleProviderRegistry: a provider factory per particle type, built
// once with the type's sprite set (one sprite, named particle/<path> in the type's namespace).
package net.fabricmc.fabric.api.client.particle.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class ParticleProviderRegistry {
    private static final ParticleProviderRegistry INSTANCE = new ParticleProviderRegistry();

    private final Map<ParticleType<?>, PendingParticleFactory<?>> factories = new HashMap<>();
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();

    private ParticleProviderRegistry() {
    }

    public static ParticleProviderRegistry getInstance() {
        return INSTANCE;
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleFactory<T> factory) {
        factories.put(type, factory);
        providers.remove(type);
    }

    /** The provider of the type (made on first use), or null when none is registered. */
    public ParticleProvider<?> provider(ParticleType<?> type) {
        PendingParticleFactory<?> factory = factories.get(type);
        if (factory == null) {
            return null;
        }
        return providers.computeIfAbsent(type, key -> {
            Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(key);
            TextureAtlasSprite sprite = new TextureAtlasSprite(Identifier.fromNamespaceAndPath(id.getNamespace(), "particle/" + id.getPath()));
            return factory.create(random -> sprite);
        });
    }

    @FunctionalInterface
    public interface PendingParticleFactory<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
