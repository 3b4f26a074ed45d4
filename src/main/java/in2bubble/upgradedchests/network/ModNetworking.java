/*
 * Builds the single play-phase channel that carries every custom packet of the mod and offers
 * helpers to send on it. Serverbound packets are handled by queuing a call into the server-side
 * storage manager with the sending player, and clientbound packets by queuing a call into the
 * client handler class. Both directions are registered on every side so the packet lists match,
 * but a dedicated server registers clientbound handlers that only acknowledge the packet. init
 * must run before either send helper, since only init assigns the channel.
 */
package in2bubble.upgradedchests.network;

import in2bubble.upgradedchests.client.In2bubbleClient;
import in2bubble.upgradedchests.storage.LinkedChestManager;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.Channel;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.payload.PayloadFlow;
import net.minecraftforge.network.payload.PayloadProtocol;

public final class ModNetworking
{
    /**
     * Null until init builds the channel; both send helpers dereference it directly.
     */
    private static Channel<CustomPacketPayload> CHANNEL;

    private ModNetworking()
    {
    }

    public static void sendToPlayer( ServerPlayer player, CustomPacketPayload payload )
    {
        CHANNEL.send( payload, PacketDistributor.PLAYER.with( player ) );
    }

    public static void sendToServer( CustomPacketPayload payload )
    {
        CHANNEL.send( payload, PacketDistributor.SERVER.noArg() );
    }

    public static void init()
    {
        PayloadProtocol<RegistryFriendlyByteBuf, CustomPacketPayload> builder = (PayloadProtocol) ChannelBuilder.named( Identifier.fromNamespaceAndPath( "upgraded_chests", "main" ) ).payloadChannel().play()
                .serverbound( flow -> flow.add( QuickStackPayload.TYPE, QuickStackPayload.CODEC, ( payload, context ) -> {
                    context.enqueueWork(() -> LinkedChestManager.quickStack(context.getSender()));
                    context.setPacketHandled(true);
                } ).add( OrganizeInventoryPayload.TYPE, OrganizeInventoryPayload.CODEC, ( payload, context ) -> {
                    context.enqueueWork( () -> LinkedChestManager.organizePlayerInventory( context.getSender() ) );
                    context.setPacketHandled( true );
                } ).add( DepositAllPayload.TYPE, DepositAllPayload.CODEC, ( payload, context ) -> {
                    context.enqueueWork( () -> LinkedChestManager.depositAll( context.getSender() ) );
                    context.setPacketHandled( true );
                } ).add( OpenLinkedStoragePayload.TYPE, OpenLinkedStoragePayload.CODEC, ( payload, context ) -> {
                    context.enqueueWork( () -> LinkedChestManager.sendStorageSnapshot( context.getSender() ) );
                    context.setPacketHandled( true );
                } ).add( SelectLinkedItemPayload.TYPE, SelectLinkedItemPayload.CODEC, ( payload, context ) -> {
                    context.enqueueWork( () -> LinkedChestManager.selectItemTarget( context.getSender(), payload.stack() ) );
                    context.setPacketHandled( true );
                } ).add( ConfigureCurrentChestPayload.TYPE, ConfigureCurrentChestPayload.CODEC, ( payload, context ) -> {
                    context.enqueueWork( () -> LinkedChestManager.configureCurrentChest( context.getSender(), payload.searchable(), payload.category() ) );
                    context.setPacketHandled( true );
                } ).add( ConfigureLinkedChestPayload.TYPE, ConfigureLinkedChestPayload.CODEC, ( payload, context ) -> {
                    context.enqueueWork( () -> LinkedChestManager.configureLinkedChest( context.getSender(), payload.location(), payload.identity(), payload.searchable(), payload.name(), payload.category() ) );
                    context.setPacketHandled( true );
                } ).add( RequestModSettingsPayload.TYPE, RequestModSettingsPayload.CODEC, ( payload, context ) -> {
                    context.enqueueWork( () -> LinkedChestManager.sendPlayerSettings( context.getSender() ) );
                    context.setPacketHandled( true );
                } ).add( UpdateModSettingsPayload.TYPE, UpdateModSettingsPayload.CODEC, ( payload, context ) -> {
                    // The five settings are passed in the order the payload decodes them, so
                    // swapping two booleans here would store one setting under another's name.
                    context.enqueueWork( () -> LinkedChestManager.updatePlayerSettings( context.getSender(),
                            payload.quickStackEnabled(),
                            payload.depositAllEnabled(),
                            payload.autoCompactionEnabled(),
                            payload.particlesEnabled(),
                            payload.transferRange() ) );
                    context.setPacketHandled( true );
                } ) );

        // On a client distribution the real handlers are added through the nested class; otherwise
        // the same four packet types get handlers that only mark them handled, keeping the
        // registered packet set identical on both sides.
        if ( FMLEnvironment.dist.isClient() )
            ClientRegistration.registerClientbound( builder );
        else
        {
            ( (PayloadFlow) builder.clientbound() )
                    .add( LinkedStorageSnapshotPayload.TYPE, LinkedStorageSnapshotPayload.CODEC, ( payload, context ) -> context.setPacketHandled( true ) )
                    .add( HighlightChestPayload.TYPE, HighlightChestPayload.CODEC, ( payload, context ) -> context.setPacketHandled( true ) )
                    .add( CurrentChestSettingsPayload.TYPE, CurrentChestSettingsPayload.CODEC, ( payload, context ) -> context.setPacketHandled( true ) )
                    .add( ModSettingsPayload.TYPE, ModSettingsPayload.CODEC, ( payload, context ) -> context.setPacketHandled( true ) );
        }

        // Registration must be finished in both directions before bidirectional().build() produces
        // the channel assigned here.
        CHANNEL = ( (PayloadFlow) builder.bidirectional() ).build();
    }

    /**
     * Holds the only references to the client handler class, in a nested class the JVM loads only
     * when init's client branch calls it, so a dedicated server never has to resolve client code.
     */
    private static class ClientRegistration
    {
        private static void registerClientbound( PayloadProtocol<RegistryFriendlyByteBuf, CustomPacketPayload> builder )
        {
            ( (PayloadFlow) builder.clientbound() )
                    .add( LinkedStorageSnapshotPayload.TYPE, LinkedStorageSnapshotPayload.CODEC, ( payload, context ) -> {
                        // Client handlers also go through enqueueWork so the client handler class
                        // runs on the main client thread.
                        context.enqueueWork( () -> In2bubbleClient.handleLinkedStorageSnapshot( payload ) );
                        context.setPacketHandled( true );
                    } ).add( HighlightChestPayload.TYPE, HighlightChestPayload.CODEC, ( payload, context ) -> {
                        context.enqueueWork( () -> In2bubbleClient.handleHighlightChest( payload ) );
                        context.setPacketHandled( true );
                    } ).add( CurrentChestSettingsPayload.TYPE, CurrentChestSettingsPayload.CODEC, ( payload, context ) -> {
                        context.enqueueWork( () -> In2bubbleClient.handleCurrentChestSettings( payload ) );
                        context.setPacketHandled( true );
                    } ).add( ModSettingsPayload.TYPE, ModSettingsPayload.CODEC, ( payload, context ) -> {
                        context.enqueueWork( () -> In2bubbleClient.handleModSettings( payload ) );
                        context.setPacketHandled( true );
                    } );
        }
    }
}
