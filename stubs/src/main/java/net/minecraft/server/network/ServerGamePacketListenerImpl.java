// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection on the server side;
// handles what the client sends and queues what goes back.
package net.minecraft.server.network;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.phys.BlockHitResult;

public class ServerGamePacketListenerImpl {
    private final Connection connection;
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.connection = connection;
        this.player = player;
        connection.setServerListener(this);
    }

    public Connection getConnection() {
        return connection;
    }

    public void send(Consumer<ClientGamePacketListener> packet) {
        connection.sendToClient(packet);
    }

    public void handleCustomPayload(Identifier id, byte[] data) {
        ServerPlayNetworking.receive(player, id, data);
    }

    private AbstractContainerMenu openMenu(int containerId) {
        AbstractContainerMenu menu = player.containerMenu;
        return menu.containerId == containerId && menu.stillValid(player) ? menu : null;
    }

    public void handleContainerButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = openMenu(containerId);
        if (menu != null && menu.clickMenuButton(player, buttonId)) {
            menu.broadcastChanges();
        }
    }

    /**
     * Unlike the game, spectators may click and no state id is compared, so a client that is out
     * of step never gets the whole menu sent again.
     */
    public void handleContainerClick(int containerId, int slotId, int button, ClickType clickType) {
        AbstractContainerMenu menu = openMenu(containerId);
        if (menu != null) {
            menu.clicked(slotId, button, clickType, player);
            menu.broadcastChanges();
        }
    }

    public void handleContainerClose(int containerId) {
        if (player.containerMenu.containerId == containerId) {
            player.doCloseContainer();
        }
    }

    public void handleUseItemOn(InteractionHand hand, BlockHitResult hitResult) {
        // The game's reach, build height and spectator checks are skipped, and the hit is used
        // just as the client sent it.
        player.gameMode.useItemOn(player, player.level(), player.getItemInHand(hand), hand, hitResult);
    }

    /** Mining time is not rebuilt: starting to break a block breaks it. */
    public void handleStartDestroyBlock(BlockPos pos) {
        player.gameMode.destroyBlock(pos);
    }

    public void handleMovePlayer(double x, double y, double z, float yRot) {
        // The position and rotation are taken as sent, with none of the game's speed or collision
        // checks.
        player.setPos(x, y, z);
        player.setYRot(yRot);
    }
}
