// Stand-in for Minecraft's MultiPlayerGameMode: the client's actions on the world and on menus,
// sent to the server (the client does not predict their outcome).
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(ClientPacketListener connection) {
        this.connection = connection;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        connection.send(server -> server.handleContainerButtonClick(containerId, buttonId));
    }

    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType clickType, Player player) {
        connection.send(server -> server.handleContainerClick(containerId, slotId, button, clickType));
    }

    /** Uses the block at the hit (opens it) or the held item on it (places a block). */
    public void useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hitResult) {
        connection.send(server -> server.handleUseItemOn(hand, hitResult));
    }

    /** Breaking is instant in the stand-in. */
    public void startDestroyBlock(BlockPos pos, Direction face) {
        connection.send(server -> server.handleStartDestroyBlock(pos));
    }
}
