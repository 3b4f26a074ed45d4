/*
 * Carries a player's mod settings from server to client, together with a canEdit flag. The codec
 * writes four booleans, then the transfer range as a variable-length int, then canEdit, and read
 * consumes them in that same order. Adding or moving a field means changing both methods together;
 * otherwise every later value is read from the wrong bytes.
 */
package in2bubble.upgradedchests.network;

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
        boolean canEdit ) implements CustomPacketPayload
{
    public static final CustomPacketPayload.Type<ModSettingsPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath( "upgraded_chests", "mod_settings" ) );
    public static final StreamCodec<RegistryFriendlyByteBuf, ModSettingsPayload> CODEC = StreamCodec.of(
            ( buf, payload ) -> payload.write( buf ),
            ModSettingsPayload::read );

    private void write( RegistryFriendlyByteBuf buf )
    {
        buf.writeBoolean(quickStackEnabled);
        buf.writeBoolean(depositAllEnabled);
        buf.writeBoolean(autoCompactionEnabled);
        buf.writeBoolean(particlesEnabled);
        buf.writeVarInt(transferRange);
        buf.writeBoolean(canEdit);
    }

    private static ModSettingsPayload read( RegistryFriendlyByteBuf buf )
    {
        return new ModSettingsPayload(
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readVarInt(),
                buf.readBoolean() );
    }

    @Override
    public CustomPacketPayload.Type<ModSettingsPayload> type()
    {
        return TYPE;
    }
}
