/*
 * Carries settings edited on the client to the server, which passes them to the storage manager
 * for the sending player. It has the same first five fields as the settings reply but no canEdit
 * flag, and write and read must keep the same order of four booleans followed by the range.
 */
package in2bubble.upgradedchests.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record UpdateModSettingsPayload(
        boolean quickStackEnabled,
        boolean depositAllEnabled,
        boolean autoCompactionEnabled,
        boolean particlesEnabled,
        int transferRange ) implements CustomPacketPayload
{
    public static final CustomPacketPayload.Type<UpdateModSettingsPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath( "upgraded_chests", "update_mod_settings" ) );
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateModSettingsPayload> CODEC = StreamCodec.of(
            ( buf, payload ) -> payload.write( buf ),
            UpdateModSettingsPayload::read );

    private void write( RegistryFriendlyByteBuf buf )
    {
        buf.writeBoolean(quickStackEnabled);
        buf.writeBoolean(depositAllEnabled);
        buf.writeBoolean(autoCompactionEnabled);
        buf.writeBoolean(particlesEnabled);
        // A variable-length int spends one byte per seven bits of value, so a range of 16 takes
        // one byte, while a negative value takes five.
        buf.writeVarInt(transferRange);
    }

    private static UpdateModSettingsPayload read( RegistryFriendlyByteBuf buf )
    {
        return new UpdateModSettingsPayload(
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readVarInt() );
    }

    @Override
    public CustomPacketPayload.Type<UpdateModSettingsPayload> type()
    {
        return TYPE;
    }
}
