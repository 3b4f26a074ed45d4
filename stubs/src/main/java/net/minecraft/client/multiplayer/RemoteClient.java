// Stand-in game helper: a second player connected without a Minecraft client. It records the
// custom payloads and overlay messages it receives (decoded) and can send payloads.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class RemoteClient implements ClientGamePacketListener {
    private final Connection connection = new Connection(this);
    private final List<CustomPacketPayload> payloads = new ArrayList<>();
    private final List<Component> overlayMessages = new ArrayList<>();
    private final ServerPlayer player;

    private RemoteClient(MinecraftServer server, String name) {
        this.player = server.getPlayerList().placeNewPlayer(connection, new NameAndId(UUIDUtil.createOfflinePlayerUUID(name), name));
        connection.flushToClient();
    }

    /** Joins a player of this name to the server. */
    public static RemoteClient connect(MinecraftServer server, String name) {
        return new RemoteClient(server, name);
    }

    /** The player on the server. */
    public ServerPlayer player() {
        return player;
    }

    /** The payloads received so far, oldest first. */
    public List<CustomPacketPayload> payloads() {
        return payloads;
    }

    public List<Component> overlayMessages() {
        return overlayMessages;
    }

    public void send(CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        byte[] data = PayloadTypeRegistry.serverboundPlay().encode(payload);
        connection.sendToServer(server -> server.handleCustomPayload(id, data));
    }

    public void disconnect() {
        player.level().getServer().getPlayerList().remove(player);
    }

    /**
     * Unlike Minecraft's client, which applies these packets, this listener ignores the login,
     * block and menu packets, so this player has no client-side level or menus, and only overlay
     * messages and payloads are kept.
     */
    @Override
    public void handleLogin(ResourceKey<Level> dimension, long gameTime, NameAndId player) {
    }

    @Override
    public void handleBlockUpdate(BlockPos pos, BlockState state) {
    }

    @Override
    public void handleBlockEvent(BlockPos pos, Block block, int id, int param) {
    }

    @Override
    public void handleOpenScreen(int containerId, MenuType<?> type, Component title) {
    }

    @Override
    public void handleContainerContent(int containerId, List<ItemStack> items, ItemStack carried) {
    }

    @Override
    public void handleContainerSetSlot(int containerId, int slot, ItemStack stack) {
    }

    @Override
    public void handleContainerClose(int containerId) {
    }

    @Override
    public void handleOverlayMessage(Component message) {
        overlayMessages.add(message);
    }

    @Override
    public void handleCustomPayload(Identifier id, byte[] data) {
        payloads.add(PayloadTypeRegistry.clientboundPlay().decode(id, data));
    }
}
