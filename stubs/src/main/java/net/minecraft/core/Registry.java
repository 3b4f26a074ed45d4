// Stand-in for Minecraft's Registry: an ordered id <-> value map that registers and looks up.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultKey;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, Identifier defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    /**
     * There is no frozen check: the game's registries refuse registration once frozen after
     * bootstrap, while this one accepts it at any time.
     */
    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        if (registry.byId.containsKey(id) || registry.byValue.containsKey(value)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + registry.key.identifier());
        }
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return register(registry, key.identifier(), value);
    }

    /** The id of a registered value; the default id (air) for unregistered blocks and items, else null. */
    public Identifier getKey(T value) {
        Identifier id = byValue.get(value);
        return id != null ? id : defaultKey;
    }

    public Optional<ResourceKey<T>> getResourceKey(T value) {
        Identifier id = byValue.get(value);
        return id == null ? Optional.empty() : Optional.of(ResourceKey.create(key, id));
    }

    public T getValue(Identifier id) {
        T value = byId.get(id);
        return value != null || defaultKey == null ? value : byId.get(defaultKey);
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    public Set<Identifier> keySet() {
        return byId.keySet();
    }
}
