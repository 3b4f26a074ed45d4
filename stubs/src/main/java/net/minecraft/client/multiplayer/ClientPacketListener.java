// Stand-in for Minecraft's ClientPacketListener: the Minecraft client's end of its connection.
// It applies what the server sends (world, menus, messages, payloads) and sends the client's packets.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class ClientPacketListener implements ClientGamePacketListener, PacketSender {
    private final Minecraft minecraft;
    private final Connection connection = new Connection(this);

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Connection getConnection() {
        return connection;
    }

    public void send(Consumer<ServerGamePacketListenerImpl> packet) {
        connection.sendToServer(packet);
    }

    @Override
    public void sendPacket(CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        byte[] data = PayloadTypeRegistry.serverboundPlay().encode(payload);
        send(server -> server.handleCustomPayload(id, data));
    }

    @Override
    public void handleLogin(ResourceKey<Level> dimension, long gameTime, NameAndId player) {
        minecraft.level = new ClientLevel(minecraft, dimension, gameTime);
        minecraft.player = new LocalPlayer(minecraft, minecraft.level, this, player);
        // In this stub the player always starts at this fixed spot, while in Minecraft the server
        // sends the player's position after login.
        minecraft.player.setPos(0.5, 0.0, 0.5);
        minecraft.gameMode = new MultiPlayerGameMode(this);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(this, this, minecraft);
    }

    @Override
    public void handleBlockUpdate(BlockPos pos, BlockState state) {
        minecraft.level.setBlock(pos, state, 0);
    }

    @Override
    public void handleBlockEvent(BlockPos pos, Block block, int id, int param) {
        minecraft.level.blockEvent(pos, block, id, param);
    }

    @Override
    public void handleOpenScreen(int containerId, MenuType<?> type, Component title) {
        LocalPlayer player = minecraft.player;
        AbstractContainerMenu menu = type.create(containerId, player.getInventory());
        player.containerMenu = menu;
        minecraft.onMenuOpened(type, menu, title);
    }

    private AbstractContainerMenu menu(int containerId) {
        LocalPlayer player = minecraft.player;
        return containerId == 0 ? player.inventoryMenu : player.containerMenu.containerId == containerId ? player.containerMenu : null;
    }

    @Override
    public void handleContainerContent(int containerId, List<ItemStack> items, ItemStack carried) {
        AbstractContainerMenu menu = menu(containerId);
        if (menu != null) {
            menu.initializeContents(items, carried);
        }
    }

    @Override
    public void handleContainerSetSlot(int containerId, int slot, ItemStack stack) {
        if (containerId == -1) {
            minecraft.player.containerMenu.setCarried(stack);
            return;
        }
        AbstractContainerMenu menu = menu(containerId);
        if (menu != null) {
            menu.setItem(slot, stack);
        }
    }

    @Override
    public void handleContainerClose(int containerId) {
        minecraft.player.clientSideCloseContainer();
    }

    @Override
    public void handleOverlayMessage(Component message) {
        minecraft.setOverlayMessage(message);
    }

    @Override
    public void handleCustomPayload(Identifier id, byte[] data) {
        ClientPlayNetworking.receive(minecraft, id, data);
    }
}
