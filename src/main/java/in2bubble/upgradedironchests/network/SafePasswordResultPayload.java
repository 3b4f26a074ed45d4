/*
 * Carries a success flag and a message key for a safe password action, encoded as one boolean byte
 * followed by a string.
 */
package in2bubble.upgradedironchests.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SafePasswordResultPayload(boolean success, String messageKey) implements CustomPacketPayload {
    public static final Type<SafePasswordResultPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("upgraded-iron-chests", "safe_password_result"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SafePasswordResultPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeBoolean(payload.success);
                // The message key is capped at 96 characters on both sides, and a longer key makes
                // writeUtf throw.
                buf.writeUtf(payload.messageKey, 96);
            },
            buf -> new SafePasswordResultPayload(buf.readBoolean(), buf.readUtf(96))
    );

    @Override
    public Type<SafePasswordResultPayload> type() {
        return TYPE;
    }
}
