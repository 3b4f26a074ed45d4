/*
 * Carries up to two optional dimension-qualified positions, a target and a partner. Each is
 * written as a presence boolean followed by the encoded GlobalPos, but only when the flag is true,
 * and decoding reads flag and position in the same order. The three factories build the
 * single-target, two-position and empty forms.
 */
package in2bubble.upgradedironchests.network;

import java.util.Optional;

import net.minecraft.core.GlobalPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HighlightChestPayload(Optional<GlobalPos> target, Optional<GlobalPos> partner) implements CustomPacketPayload {
    public static final Type<HighlightChestPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("upgraded-iron-chests", "highlight_chest"));
    public static final StreamCodec<RegistryFriendlyByteBuf, HighlightChestPayload> CODEC = StreamCodec.of(
            (buf, payload) -> {
                // For example, clear() encodes as two false bytes and nothing else, while of(pos)
                // encodes true, then the position, then false.
                buf.writeBoolean(payload.target.isPresent());
                payload.target.ifPresent(pos -> GlobalPos.STREAM_CODEC.encode(buf, pos));
                buf.writeBoolean(payload.partner.isPresent());
                payload.partner.ifPresent(pos -> GlobalPos.STREAM_CODEC.encode(buf, pos));
            },
            buf -> {
                // The target's flag and position must be consumed before the partner's flag is
                // read, which matches the write order.
                Optional<GlobalPos> target = buf.readBoolean() ? Optional.of(GlobalPos.STREAM_CODEC.decode(buf)) : Optional.empty();
                Optional<GlobalPos> partner = buf.readBoolean() ? Optional.of(GlobalPos.STREAM_CODEC.decode(buf)) : Optional.empty();
                return new HighlightChestPayload(target, partner);
            }
    );

    public static HighlightChestPayload of(GlobalPos pos) {
        return new HighlightChestPayload(Optional.of(pos), Optional.empty());
    }

    /**
     * Both positions are present here, whereas of leaves out the partner and clear leaves out
     * both.
     */
    public static HighlightChestPayload ofDouble(GlobalPos pos, GlobalPos partnerPos) {
        return new HighlightChestPayload(Optional.of(pos), Optional.of(partnerPos));
    }

    public static HighlightChestPayload clear() {
        return new HighlightChestPayload(Optional.empty(), Optional.empty());
    }

    @Override
    public Type<HighlightChestPayload> type() {
        return TYPE;
    }
}
