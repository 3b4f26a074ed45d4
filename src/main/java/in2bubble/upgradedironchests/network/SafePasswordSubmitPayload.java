/*
 * Carries a block position, a mode byte and two password strings for a safe. The position is
 * packed into one long and the mode into one byte. The two passwords follow in a fixed order,
 * current first and then new, and decoding reads them back in that order.
 */
package in2bubble.upgradedironchests.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SafePasswordSubmitPayload(BlockPos pos, byte mode, String currentPassword, String newPassword) implements CustomPacketPayload {
    public static final Type<SafePasswordSubmitPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("upgraded-iron-chests", "safe_password_submit"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SafePasswordSubmitPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeLong(payload.pos.asLong());
                buf.writeByte(payload.mode);
                // Each password is limited to 6 characters. A longer string makes writeUtf throw,
                // and readUtf(6) rejects one when it is received.
                buf.writeUtf(payload.currentPassword, 6);
                buf.writeUtf(payload.newPassword, 6);
            },
            buf -> new SafePasswordSubmitPayload(
                    BlockPos.of(buf.readLong()),
                    buf.readByte(),
                    buf.readUtf(6),
                    buf.readUtf(6)
            )
    );

    @Override
    public Type<SafePasswordSubmitPayload> type() {
        return TYPE;
    }
}
