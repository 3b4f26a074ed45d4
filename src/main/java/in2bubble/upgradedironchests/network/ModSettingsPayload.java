/*
 * Carries six mod options in one packet: four feature toggles, a transfer range and a canEdit
 * flag. write and read handle them in the same fixed order. Adding or moving a component therefore
 * means changing both methods together, or the booleans shift into the wrong fields.
 */
package in2bubble.upgradedironchests.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ModSettingsPayload(
        boolean quickStackEnabled,
        boolean depositAllEnabled,
        boolean autoCompactionEnabled,
        boolean particlesEnabled,
        int transferRange,
        boolean canEdit
) implements CustomPacketPayload {

    public static final Type<ModSettingsPayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("upgraded-iron-chests", "mod_settings"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ModSettingsPayload> CODEC = StreamCodec.of(
            (buf, payload) -> payload.write(buf),
            buf -> read(buf)
    );

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBoolean(this.quickStackEnabled);
        buf.writeBoolean(this.depositAllEnabled);
        buf.writeBoolean(this.autoCompactionEnabled);
        buf.writeBoolean(this.particlesEnabled);
        // The range is sent as a VarInt between the fourth and fifth booleans. For example, a
        // range of 16 takes one byte, while any negative value takes five.
        buf.writeVarInt(this.transferRange);
        buf.writeBoolean(this.canEdit);
    }

    private static ModSettingsPayload read(RegistryFriendlyByteBuf buf) {
        return new ModSettingsPayload(
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readVarInt(),
                buf.readBoolean()
        );
    }

    @Override
    public Type<ModSettingsPayload> type() {
        return TYPE;
    }
}
