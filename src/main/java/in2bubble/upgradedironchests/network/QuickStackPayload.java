/*
 * Signals a quick-stack action and carries no data. The unit codec writes no bytes and decodes to
 * the shared INSTANCE.
 */
package in2bubble.upgradedironchests.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record QuickStackPayload() implements CustomPacketPayload {
    /**
     * The record has no components, so any instance equals INSTANCE and passes the unit codec's
     * equality check on encode.
     */
    public static final QuickStackPayload INSTANCE = new QuickStackPayload();
    public static final Type<QuickStackPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("upgraded-iron-chests", "quick_stack"));
    public static final StreamCodec<RegistryFriendlyByteBuf, QuickStackPayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<QuickStackPayload> type() {
        return TYPE;
    }
}
