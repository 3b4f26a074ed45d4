/*
 * Signals a deposit-all action that carries no data. The unit codec writes zero bytes and always
 * decodes to the shared INSTANCE.
 */
package in2bubble.upgradedironchests.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record DepositAllPayload() implements CustomPacketPayload {
    /**
     * The record has no components, so every instance equals INSTANCE, and a freshly constructed
     * one also passes the unit codec's equality check on encode.
     */
    public static final DepositAllPayload INSTANCE = new DepositAllPayload();
    public static final Type<DepositAllPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("upgraded-iron-chests", "deposit_all"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DepositAllPayload> CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<DepositAllPayload> type() {
        return TYPE;
    }
}
