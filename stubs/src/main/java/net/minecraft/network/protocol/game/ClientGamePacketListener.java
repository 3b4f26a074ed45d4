// Stand-in for Minecraft's ClientGamePacketListener: what a client does with each clientbound packet.
// The stand-in packets are calls on this interface, queued in a Connection.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public interface ClientGamePacketListener {
    void handleLogin(ResourceKey<Level> dimension, long gameTime, NameAndId player);

    void handleBlockUpdate(BlockPos pos, BlockState state);

    void handleBlockEvent(BlockPos pos, Block block, int id, int param);

    void handleOpenScreen(int containerId, MenuType<?> type, Component title);

    void handleContainerContent(int containerId, List<ItemStack> items, ItemStack carried);

    /** Container id -1 sets the stack carried by the mouse. */
    void handleContainerSetSlot(int containerId, int slot, ItemStack stack);

    void handleContainerClose(int containerId);

    void handleOverlayMessage(Component message);

    void handleCustomPayload(Identifier id, byte[] data);
}
