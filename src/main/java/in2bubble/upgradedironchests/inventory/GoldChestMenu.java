/*
 * Builds the storage menu for a gold chest of up to 81 or 162 chest slots, followed by the
 * player's 27 main and 9 hotbar slots. Both sizes exceed six rows, so the menu is shown six rows
 * at a time. setScrollOffset clamps the offset and moves slots outside the window off screen.
 * Client button ids drive scrolling, bulk moves in either direction and organizing. Bulk moves go
 * through quickMoveStack while CompactionGuard.SUSPEND is held true, and moves into the chest may
 * trigger compaction through LinkedChestManager.
 */
package in2bubble.upgradedironchests.inventory;

import in2bubble.upgradedironchests.In2bubble;
import in2bubble.upgradedironchests.In2bubbleMenus;
import in2bubble.upgradedironchests.mixin.SlotMixin;
import in2bubble.upgradedironchests.storage.CompactionGuard;
import in2bubble.upgradedironchests.storage.LinkedChestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class GoldChestMenu extends ChestMenu {
    public static final int COLUMNS = 9;
    /**
     * 81 slots are 9 rows and 162 are 18 rows; both divide evenly by COLUMNS, which the row count
     * handed to ChestMenu relies on.
     */
    public static final int SIZE = 81;
    public static final int DOUBLE_SIZE = 162;

    private static final int VISIBLE_ROWS_WHEN_SCROLLING = 6;
    /**
     * Ids 1000 to 1255 carry a scroll offset and stay clear of the action ids 100 to 102.
     */
    private static final int SCROLL_BUTTON_BASE = 1000;
    private static final int HIDDEN_X = -2000;
    private static final int HIDDEN_Y = -2000;

    private final Container container;
    /**
     * Container size capped at the type's capacity; chest slots take indices below it and the
     * player's slots follow.
     */
    private final int containerSize;

    private final boolean scrollable;
    private final int visibleRows;
    private final int totalRows;
    /**
     * Highest first visible row: 9-6=3 for a single gold chest, 18-6=12 for a double.
     */
    private final int maxScrollOffset;
    private int scrollOffset;

    public GoldChestMenu(MenuType<?> type, int syncId, Inventory playerInventory) {
        // Blank container sized by menu type: 162 for the double type, otherwise 81.
        this(
                type,
                syncId,
                playerInventory,
                new SimpleContainer(type == In2bubbleMenus.GOLD_CHEST_DOUBLE
                        ? DOUBLE_SIZE
                        : SIZE)
        );
    }

    public GoldChestMenu(MenuType<?> type, int syncId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        // The chest size comes from the opening packet so this menu builds the same number of
        // chest slots; the container starts empty.
        this(type, syncId, playerInventory, new SimpleContainer(buf.readVarInt()));
    }

    public GoldChestMenu(MenuType<?> type, int syncId, Inventory playerInventory, Container container) {
        // Capacity is computed inline since fields cannot be set before super; ChestMenu gets
        // 81/9=9 or 162/9=18 rows.
        super(
                type,
                syncId,
                playerInventory,
                container,
                Math.min(
                        container.getContainerSize(),
                        type == In2bubbleMenus.GOLD_CHEST_DOUBLE
                                ? DOUBLE_SIZE
                                : SIZE
                ) / COLUMNS
        );

        this.containerSize = Math.min(
                container.getContainerSize(),
                type == In2bubbleMenus.GOLD_CHEST_DOUBLE
                        ? DOUBLE_SIZE
                        : SIZE
        );
        this.container = container;

        this.totalRows = (int) Math.ceil(containerSize / (double) COLUMNS);
        // Both gold capacities exceed 54 slots, so a gold menu scrolls unless its container holds
        // six rows or fewer.
        this.scrollable = containerSize > 54;
        this.visibleRows = scrollable ? VISIBLE_ROWS_WHEN_SCROLLING : totalRows;
        this.maxScrollOffset = scrollable
                ? Math.max(0, totalRows - VISIBLE_ROWS_WHEN_SCROLLING)
                : 0;
        this.scrollOffset = 0;

        // Lays out offset 0 right away, hiding every row after the sixth.
        if (scrollable) {
            updateSlotPositions();
        }
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public int getMaxScrollOffset() {
        return maxScrollOffset;
    }

    public int getVisibleRows() {
        return visibleRows;
    }

    public int getTotalRows() {
        return totalRows;
    }

    public void setScrollOffset(int rows) {
        // Clamps to 0..maxScrollOffset, so on a single chest 7 becomes 3, then repositions every
        // slot.
        this.scrollOffset = Math.max(0, Math.min(rows, maxScrollOffset));
        updateSlotPositions();
    }

    // Slots outside the visible window are moved off-screen.
    private void updateSlotPositions() {
        // At the single chest's maximum offset 3, the window is indices 27 to 80, exactly its last
        // six rows; index 27 lands at x=8, y=18.
        int visStart = scrollOffset * COLUMNS;
        int visEnd = visStart + VISIBLE_ROWS_WHEN_SCROLLING * COLUMNS;

        for (int i = 0; i < containerSize; i++) {
            Slot slot = slots.get(i);
            // Slot positions are only changeable through the SlotMixin setters, so every Slot must
            // carry that mixin.
            SlotMixin mixinSlot = (SlotMixin) slot;

            if (i >= visStart && i < visEnd) {
                int local = i - visStart;
                mixinSlot.setX(8 + (local % COLUMNS) * 18);
                mixinSlot.setY(18 + (local / COLUMNS) * 18);
            } else {
                mixinSlot.setX(HIDDEN_X);
                mixinSlot.setY(HIDDEN_Y);
            }
        }

        updatePlayerInventoryPositions();
    }

    private void updatePlayerInventoryPositions() {
        // Six visible rows put the main inventory at y=139 and the hotbar at 197.
        int playerInvY = 103 + (visibleRows - 4) * 18;

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                Slot slot = slots.get(containerSize + row * COLUMNS + column);
                SlotMixin mutable = (SlotMixin) slot;

                mutable.setX(8 + column * 18);
                mutable.setY(playerInvY + row * 18);
            }
        }

        int hotbarY = playerInvY + 58;

        for (int column = 0; column < COLUMNS; column++) {
            Slot slot = slots.get(containerSize + 27 + column);
            SlotMixin mutable = (SlotMixin) slot;

            mutable.setX(8 + column * 18);
            mutable.setY(hotbarY);
        }
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Scroll buttons encode the target row offset above the base id.
        if (id >= SCROLL_BUTTON_BASE && id < SCROLL_BUTTON_BASE + 256) {
            setScrollOffset(id - SCROLL_BUTTON_BASE);
            return true;
        }

        // Move the player's main inventory into the chest.
        if (id == 100) {
            // The flag is saved and restored in finally, so a nested use or a thrown exception
            // leaves the earlier value in place.
            boolean previousSuspension = CompactionGuard.SUSPEND.get();
            CompactionGuard.SUSPEND.set(true);

            try {
                int playerStart = containerSize;
                int mainInvEnd = playerStart + 27;

                // Sweeps the 27 main-inventory slots only, never the hotbar.
                for (int i = playerStart; i < mainInvEnd && i < slots.size(); i++) {
                    if (slots.get(i).hasItem()) {
                        quickMoveStack(player, i);
                    }
                }
            } finally {
                CompactionGuard.SUSPEND.set(previousSuspension);

                // A single compaction pass after the whole sweep when the player has
                // auto-compaction on, run even if a move throws.
                if (In2bubble.isAutoCompactionEnabled(player)) {
                    LinkedChestManager.compactContainerNow(container);
                }

                container.setChanged();
            }

            return true;
        }

        // Move the chest contents into the player's inventory.
        if (id == 101) {
            // No compaction follows this direction.
            boolean previousSuspension = CompactionGuard.SUSPEND.get();
            CompactionGuard.SUSPEND.set(true);

            try {
                for (int i = 0; i < containerSize; i++) {
                    if (slots.get(i).hasItem()) {
                        quickMoveStack(player, i);
                    }
                }
            } finally {
                CompactionGuard.SUSPEND.set(previousSuspension);

                container.setChanged();
            }

            return true;
        }

        if (id == 102) {
            LinkedChestManager.organizeContainer(container);
            return true;
        }

        return false;
    }

    /**
     * Stacks whose lowercased display name contains query come first, then the others, each group
     * in slot order. Only the names are lowercased, so the query must already be lowercase to
     * match. The stacks themselves are added to the list, not copies made here.
     */
    public List<ItemStack> getSearchSortedItems(String query) {
        List<ItemStack> matching = new ArrayList<>();
        List<ItemStack> rest = new ArrayList<>();

        for (int i = 0; i < containerSize; i++) {
            ItemStack stack = container.getItem(i);

            if (!stack.isEmpty()) {
                String name = stack.getHoverName().getString().toLowerCase(Locale.ROOT);

                if (name.contains(query)) {
                    matching.add(stack);
                } else {
                    rest.add(stack);
                }
            }
        }

        matching.addAll(rest);
        return matching;
    }

    public int getFullContainerSize() {
        return containerSize;
    }

    public int getPlayerInvSlotStart() {
        // The player's slots start right after the containerSize chest slots.
        return containerSize;
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack itemStack = ItemStack.EMPTY;
        Slot slot = slots.get(index);

        if (slot != null && slot.hasItem()) {
            ItemStack stackInSlot = slot.getItem();
            itemStack = stackInSlot.copy();

            int playerStart = containerSize;
            int hotbarEnd = playerStart + 36;

            if (index < containerSize) {
                if (!moveItemStackTo(stackInSlot, playerStart, hotbarEnd, true)) {
                    return ItemStack.EMPTY;
                }
            } else if (index < hotbarEnd) {
                if (!moveItemStackTo(stackInSlot, 0, containerSize, false)) {
                    return ItemStack.EMPTY;
                }

                // With auto-compaction on, each single move from the player triggers a compaction
                // pass.
                if (In2bubble.isAutoCompactionEnabled(player)) {
                    LinkedChestManager.compactContainerNow(container);
                }
            }

            // An emptied source slot is cleared through setByPlayer; a partial move only marks the
            // slot changed.
            if (stackInSlot.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
        }

        return itemStack;
    }
}
