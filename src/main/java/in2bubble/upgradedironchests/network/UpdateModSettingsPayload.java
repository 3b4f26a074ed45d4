/*
 * Network message carrying four feature flags and a transfer range under the update_mod_settings
 * id. CODEC hands encoding to write and decoding to read, so those two must stay in the same field
 * order. No clamping happens here: transferRange arrives exactly as it was sent.
 */
package in2bubble.upgradedironchests.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record UpdateModSettingsPayload(
        boolean quickStackEnabled,
        boolean depositAllEnabled,
        boolean autoCompactionEnabled,
        boolean particlesEnabled,
        int transferRange) implements CustomPacketPayload {
    public static final Type<UpdateModSettingsPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("upgraded-iron-chests", "update_mod_settings"));
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateModSettingsPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> payload.write(buffer),
            buffer -> read(buffer));

    /**
     * Writes the four booleans in declaration order, then the range as a VarInt, where small
     * non-negative values take fewer bytes.
     */
    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeBoolean(this.quickStackEnabled);
        buffer.writeBoolean(this.depositAllEnabled);
        buffer.writeBoolean(this.autoCompactionEnabled);
        buffer.writeBoolean(this.particlesEnabled);
        buffer.writeVarInt(this.transferRange);
    }

    /**
     * Arguments are evaluated left to right, so each read lines up with the matching write above.
     */
    private static UpdateModSettingsPayload read(RegistryFriendlyByteBuf buffer) {
        return new UpdateModSettingsPayload(
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readVarInt());
    }

    @Override
    public Type<UpdateModSettingsPayload> type() {
        return TYPE;
    }
}
