// Stand-in for Minecraft's ServerPlayer: a player on the server. Opening a menu sends it to the
// client and keeps the client's copy in step; overlay messages go to the client.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.Container;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private int containerCounter;

    private final ContainerSynchronizer containerSynchronizer = new ContainerSynchronizer() {
        @Override
        public void sendInitialData(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried) {
            int containerId = menu.containerId;
            connection.send(client -> client.handleContainerContent(containerId, items, carried));
        }

        @Override
        public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            int containerId = menu.containerId;
            connection.send(client -> client.handleContainerSetSlot(containerId, slot, stack));
        }

        @Override
        public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            connection.send(client -> client.handleContainerSetSlot(-1, -1, stack));
        }
    };

    public ServerPlayer(MinecraftServer server, ServerLevel level, NameAndId nameAndId) {
        super(level, nameAndId);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    /** Operators have every permission up to level 4, other players none. */
    public PermissionSet permissions() {
        // Every operator counts as level 4 here, while the game takes each operator's own level
        // from the ops list.
        return permission -> server.getPlayerList().isOp(nameAndId()) && permission.level() <= 4;
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        // A spectator gets no message here when no menu is made, unlike the game, which tells it
        // the container can't be opened.
        if (menu == null) {
            return OptionalInt.empty();
        }
        int containerId = menu.containerId;
        var type = menu.getType();
        Component title = provider.getDisplayName();
        connection.send(client -> client.handleOpenScreen(containerId, type, title));
        initMenu(menu);
        containerMenu = menu;
        return OptionalInt.of(containerId);
    }

    public void initMenu(AbstractContainerMenu menu) {
        menu.setSynchronizer(containerSynchronizer);
    }

    /** Closes the open menu on both sides. */
    @Override
    public void closeContainer() {
        int containerId = containerMenu.containerId;
        connection.send(client -> client.handleContainerClose(containerId));
        doCloseContainer();
    }

    /** Closes the open menu on the server (the client already closed it). */
    public void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    public void sendOverlayMessage(Component message) {
        connection.send(client -> client.handleOverlayMessage(message));
    }

    /** Sends changed slots; closes a menu whose container can no longer be used. */
    public void tick() {
        // Only menu syncing happens here; the game's player tick also runs movement, health,
        // hunger and the rest of the entity.
        inventoryMenu.broadcastChanges();
        if (containerMenu != inventoryMenu) {
            containerMenu.broadcastChanges();
            if (!containerMenu.stillValid(this)) {
                closeContainer();
            }
        }
    }

    /**
     * Only the two inventories and the attachments are kept, so position, health, game mode and
     * the rest of what the game saves are lost between sessions.
     */
    public void saveData(ValueOutput output) {
        ContainerHelper.saveAllItems(output.child("Inventory"), items(getInventory()));
        ContainerHelper.saveAllItems(output.child("EnderItems"), items(getEnderChestInventory()));
        writeAttachments(output);
    }

    public void loadData(ValueInput input) {
        input.child("Inventory").ifPresent(saved -> load(saved, getInventory()));
        input.child("EnderItems").ifPresent(saved -> load(saved, getEnderChestInventory()));
        readAttachments(input);
    }

    private static List<ItemStack> items(Container container) {
        List<ItemStack> items = new ArrayList<>();
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            items.add(container.getItem(slot));
        }
        return items;
    }

    private static void load(ValueInput input, Container container) {
        NonNullList<ItemStack> items = NonNullList.withSize(container.getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        for (int slot = 0; slot < items.size(); slot++) {
            container.setItem(slot, items.get(slot));
        }
    }
}
