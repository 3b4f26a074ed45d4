// Stand-in for Minecraft's DataComponentMap: component values by type (an item's defaults).
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DataComponentMap {
    public static final DataComponentMap EMPTY = new DataComponentMap(Map.of());

    private final Map<DataComponentType<?>, Object> values;

    private DataComponentMap(Map<DataComponentType<?>, Object> values) {
        this.values = Map.copyOf(values);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) values.get(type);
    }

    public static final class Builder {
        private final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

        /**
         * A null value makes build throw via Map.copyOf; the game's builder drops that component
         * instead.
         */
        public <T> Builder set(DataComponentType<T> type, T value) {
            values.put(type, value);
            return this;
        }

        public DataComponentMap build() {
            return new DataComponentMap(values);
        }
    }
}
