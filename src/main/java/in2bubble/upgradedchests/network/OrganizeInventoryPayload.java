/*
 * Signals the server to reorganize the sending player's inventory; it holds no data, so the unit
 * codec writes no bytes and every decoded packet is the shared INSTANCE.
 */
package in2bubble.upgradedchests.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OrganizeInventoryPayload() implements CustomPacketPayload
{
    public static final OrganizeInventoryPayload INSTANCE = new OrganizeInventoryPayload();
    public static final CustomPacketPayload.Type<OrganizeInventoryPayload> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath( "upgraded_chests", "organize_inventory" ) );
    public static final StreamCodec<RegistryFriendlyByteBuf, OrganizeInventoryPayload> CODEC = StreamCodec.unit( INSTANCE );

    @Override
    public CustomPacketPayload.Type<OrganizeInventoryPayload> type()
    {
        return TYPE;
    }
}
