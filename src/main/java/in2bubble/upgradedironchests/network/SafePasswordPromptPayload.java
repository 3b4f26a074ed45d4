/*
 * Carries a block position, a mode byte and a message key for a safe's password prompt. The
 * position is packed into a single long with BlockPos.asLong and unpacked with BlockPos.of. The
 * mode is sent as one byte and the key as a string of at most 96 characters.
 */
package in2bubble.upgradedironchests.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SafePasswordPromptPayload(BlockPos pos, byte mode, String messageKey) implements CustomPacketPayload {
    /**
     * SETUP, UNLOCK and CHANGE name three mode values, but the codec copies whatever byte it is
     * given.
     */
    public static final byte SETUP = 0;
    public static final byte UNLOCK = 1;
    public static final byte CHANGE = 2;

    public static final Type<SafePasswordPromptPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("upgraded-iron-chests", "safe_password_prompt"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SafePasswordPromptPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeLong(payload.pos.asLong());
                buf.writeByte(payload.mode);
                buf.writeUtf(payload.messageKey, 96);
            },
            buf -> new SafePasswordPromptPayload(BlockPos.of(buf.readLong()), buf.readByte(), buf.readUtf(96))
    );

    @Override
    public Type<SafePasswordPromptPayload> type() {
        return TYPE;
    }
}
