// Stand-in for Fabric API's AttachmentType: a named kind of data attached to entities and block
// entities, with an optional initializer and an optional codec that makes it persistent.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public final class AttachmentType<A> {
    private final Identifier identifier;
    private final Supplier<A> initializer;
    private final Codec<A> persistenceCodec;

    AttachmentType(Identifier identifier, Supplier<A> initializer, Codec<A> persistenceCodec) {
        this.identifier = identifier;
        this.initializer = initializer;
        this.persistenceCodec = persistenceCodec;
    }

    public Identifier identifier() {
        return identifier;
    }

    public Supplier<A> initializer() {
        return initializer;
    }

    public Codec<A> persistenceCodec() {
        return persistenceCodec;
    }

    public boolean isPersistent() {
        return persistenceCodec != null;
    }
}
