// Stand-in for Minecraft's DataComponentType: a named kind of item component with its codec.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

public final class DataComponentType<T> {
    private final String id;
    private final Codec<T> codec;

    DataComponentType(String id, Codec<T> codec) {
        this.id = id;
        this.codec = codec;
    }

    public String id() {
        return id;
    }

    public Codec<T> codec() {
        return codec;
    }

    @Override
    public String toString() {
        return id;
    }
}
