/*
 * Network message carrying one boolean flag under the set_auto_compaction id. CODEC writes and
 * reads exactly one boolean, so both sides must use this codec for the byte layout to line up;
 * type() returns the shared TYPE.
 */
package in2bubble.upgradedironchests.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SetAutoCompactionPayload(boolean enabled) implements CustomPacketPayload {
    public static final Type<SetAutoCompactionPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("upgraded-iron-chests", "set_auto_compaction"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SetAutoCompactionPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> buffer.writeBoolean(payload.enabled),
            buffer -> new SetAutoCompactionPayload(buffer.readBoolean()));

    @Override
    public Type<SetAutoCompactionPayload> type() {
        return TYPE;
    }
}
