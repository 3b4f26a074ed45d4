/*
 * Signals a request to open linked storage and carries no data. The unit codec writes no bytes and
 * decodes to the shared INSTANCE.
 */
package in2bubble.upgradedironchests.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OpenLinkedStoragePayload() implements CustomPacketPayload {
    /**
     * The record has no components, so every instance equals INSTANCE, which is the value the unit
     * codec compares against when encoding.
     */
    public static final OpenLinkedStoragePayload INSTANCE = new OpenLinkedStoragePayload();
    public static final Type<OpenLinkedStoragePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("upgraded-iron-chests", "open_linked_storage"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenLinkedStoragePayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<OpenLinkedStoragePayload> type() {
        return TYPE;
    }
}
