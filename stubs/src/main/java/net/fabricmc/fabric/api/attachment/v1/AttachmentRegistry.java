// Stand-in for Fabric API's AttachmentRegistry: creates attachment types and knows them by id.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public final class AttachmentRegistry {
    private static final Map<Identifier, AttachmentType<?>> TYPES = new LinkedHashMap<>();

    private AttachmentRegistry() {
    }

    public static <A> AttachmentType<A> create(Identifier id, Consumer<Builder<A>> configurer) {
        Builder<A> builder = new Builder<>();
        configurer.accept(builder);
        AttachmentType<A> type = new AttachmentType<>(id, builder.initializer, builder.codec);
        if (TYPES.putIfAbsent(id, type) != null) {
            throw new IllegalArgumentException("Attachment type " + id + " is already registered");
        }
        return type;
    }

    static Iterable<AttachmentType<?>> types() {
        return TYPES.values();
    }

    public static final class Builder<A> {
        private Supplier<A> initializer;
        private Codec<A> codec;

        public Builder<A> initializer(Supplier<A> initializer) {
            this.initializer = initializer;
            return this;
        }

        public Builder<A> persistent(Codec<A> codec) {
            this.codec = codec;
            return this;
        }

        /** Players never die in the stand-in, so there is nothing to copy. */
        public Builder<A> copyOnDeath() {
            return this;
        }
    }
}
