/*
 * Chest menu for large containers, capped at 270 slots or, for the double menu type, 540, that
 * shows six rows at a time and scrolls by whole rows. The cap is applied to both the vanilla slot
 * count and containerSize, so the player slots always begin at containerSize. Scrolling rewrites
 * chest slot coordinates through SlotMixin, hides rows outside the window off-screen and lays out
 * the player inventory below. Button ids drive scrolling, bulk deposit, bulk withdraw and
 * organizing, with bulk moves run through quickMoveStack while CompactionGuard.SUSPEND is raised.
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

public class NetheriteChestMenu extends ChestMenu {
    private static final int HIDDEN_X = -2000;
    private static final int HIDDEN_Y = -2000;
    public static final int COLUMNS = 9;
    /**
     * Thirty rows of nine for the single chest; DOUBLE_SIZE is sixty rows.
     */
    public static final int SIZE = 270;
    public static final int DOUBLE_SIZE = 540;

    private static final int VISIBLE_ROWS_WHEN_SCROLLING = 6;
    private static final int SCROLL_BUTTON_BASE = 1000;

    private final Container container;
    private final int containerSize;
    private final boolean scrollable;
    private final int visibleRows;
    private final int totalRows;
    private final int maxScrollOffset;
    private int scrollOffset;

    public NetheriteChestMenu(MenuType<?> type, int syncId, Inventory playerInventory) {
        // With no container given, the size follows the menu type: 540 slots for the double type,
        // otherwise 270.
        this(type, syncId, playerInventory, new SimpleContainer(type == In2bubbleMenus.NETHERITE_CHEST_DOUBLE ? DOUBLE_SIZE : SIZE));
    }

    public NetheriteChestMenu(MenuType<?> type, int syncId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        this(type, syncId, playerInventory, new SimpleContainer(buf.readVarInt()));
    }

    public NetheriteChestMenu(MenuType<?> type, int syncId, Inventory playerInventory, Container container) {
        // A container larger than its type allows exposes only its first 270 or 540 slots; a
        // smaller one keeps its own size.
        super(type, syncId, playerInventory, container, Math.min(container.getContainerSize(), (type == In2bubbleMenus.NETHERITE_CHEST_DOUBLE ? DOUBLE_SIZE : SIZE)) / COLUMNS);
        this.containerSize = Math.min(container.getContainerSize(), (type == In2bubbleMenus.NETHERITE_CHEST_DOUBLE ? DOUBLE_SIZE : SIZE));
        this.container = container;
        this.totalRows = (int) Math.ceil(containerSize / (double) COLUMNS);
        // Scrolling starts above six full rows; a 270-slot chest has 30 rows and a maximum offset
        // of 24, a 540-slot chest has 60 rows and 54.
        this.scrollable = containerSize > VISIBLE_ROWS_WHEN_SCROLLING * COLUMNS;
        this.visibleRows = scrollable ? VISIBLE_ROWS_WHEN_SCROLLING : totalRows;
        this.maxScrollOffset = scrollable ? Math.max(0, totalRows - VISIBLE_ROWS_WHEN_SCROLLING) : 0;
        this.scrollOffset = 0;

        // Without scrolling, the vanilla slot positions stay as they are.
        if (scrollable) {
            updateSlotPositions();
        }
    }

    public boolean isScrollable() { return scrollable; }
    public int getScrollOffset() { return scrollOffset; }
    public int getMaxScrollOffset() { return maxScrollOffset; }
    public int getVisibleRows() { return visibleRows; }
    public int getTotalRows() { return totalRows; }

    public void setScrollOffset(int rows) {
        // Clamps first; a request of 40 on a 270-slot chest becomes 24, which shows slots 216 to
        // 269.
        this.scrollOffset = Math.max(0, Math.min(rows, maxScrollOffset));
        updateSlotPositions();
    }

    private void updateSlotPositions() {
        int visStart = scrollOffset * COLUMNS;
        // The window always spans 54 slots; at offset 24 the slot at index 220 has local index 4,
        // giving x = 80 and y = 18.
        int visEnd = visStart + VISIBLE_ROWS_WHEN_SCROLLING * COLUMNS;
        for (int i = 0; i < containerSize; i++) {
            Slot slot = this.slots.get(i);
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
        // With 6 visible rows the main inventory starts at 139 and the hotbar at 197, the same as
        // the iron menu.
        int playerInvY = 103 + (visibleRows - 4) * 18;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                // The 27 main slots are expected at containerSize onward, with the hotbar at
                // containerSize + 27.
                Slot slot = this.slots.get(containerSize + row * COLUMNS + column);
                SlotMixin mixinSlot = (SlotMixin) slot;
                mixinSlot.setX(8 + column * 18);
                mixinSlot.setY(playerInvY + row * 18);
            }
        }
        int hotbarY = playerInvY + 58;
        for (int column = 0; column < COLUMNS; column++) {
            Slot slot = this.slots.get(containerSize + 27 + column);
            SlotMixin mixinSlot = (SlotMixin) slot;
            mixinSlot.setX(8 + column * 18);
            mixinSlot.setY(hotbarY);
        }
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // 256 ids allow offsets 0 to 255, more than the 54 the largest menu needs; larger values
        // are clamped.
        if (id >= SCROLL_BUTTON_BASE && id < SCROLL_BUTTON_BASE + 256) {
            setScrollOffset(id - SCROLL_BUTTON_BASE);
            return true;
        }
        // Id 100 moves the 27 main-inventory slots into the chest, leaving the hotbar untouched.
        if (id == 100) {
            // Saved and restored in finally so an outer suspension is kept and the flag is
            // restored even if a move throws.
            boolean previousSuspension = CompactionGuard.SUSPEND.get();
            CompactionGuard.SUSPEND.set(true);
            try {
                int playerStart = containerSize;
                int mainInvEnd = playerStart + 27;
                for (int i = playerStart; i < mainInvEnd && i < this.slots.size(); i++) {
                    if (this.slots.get(i).hasItem()) {
                        this.quickMoveStack(player, i);
                    }
                }
            } finally {
                CompactionGuard.SUSPEND.set(previousSuspension);
                // One compaction after the whole deposit, only for players with auto-compaction
                // enabled.
                if (In2bubble.isAutoCompactionEnabled(player)) {
                    LinkedChestManager.compactContainerNow(container);
                }
                container.setChanged();
            }
            return true;
        }
        // Id 101 empties the chest into the player inventory as far as space allows, without
        // compacting.
        if (id == 101) {
            boolean previousSuspension = CompactionGuard.SUSPEND.get();
            CompactionGuard.SUSPEND.set(true);
            try {
                for (int i = 0; i < containerSize; i++) {
                    if (this.slots.get(i).hasItem()) {
                        this.quickMoveStack(player, i);
                    }
                }
            } finally {
                CompactionGuard.SUSPEND.set(previousSuspension);
                container.setChanged();
            }
            return true;
        }
        // Id 102 reorganizes the container through LinkedChestManager; the suspension flag is not
        // touched here.
        if (id == 102) {
            LinkedChestManager.organizeContainer(container);
            return true;
        }
        return false;
    }

    /**
     * Stable split: stacks whose lowercased hover name contains query come first, the rest follow,
     * both in slot order. query must already be lowercase to match case-insensitively; an empty
     * query matches every non-empty stack.
     */
    public List<ItemStack> getSearchSortedItems(String query) {
        List<ItemStack> matching = new ArrayList<>();
        List<ItemStack> rest = new ArrayList<>();
        for (int i = 0; i < containerSize; i++) {
            ItemStack stack = container.getItem(i);
            if (!stack.isEmpty()) {
                String name = stack.getHoverName().getString().toLowerCase(Locale.ROOT);
                if (name.contains(query)) matching.add(stack);
                else rest.add(stack);
            }
        }
        matching.addAll(rest);
        return matching;
    }

    public int getFullContainerSize() { return containerSize; }
    /**
     * Player slots are appended right after the capped chest slots, so their first index equals
     * containerSize.
     */
    public int getPlayerInvSlotStart() { return containerSize; }

    @Override
    public boolean stillValid(Player player) { return container.stillValid(player); }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        // The result is a copy of the original stack when something moved, or EMPTY when the slot
        // was empty or no space was found.
        if (slot != null && slot.hasItem()) {
            ItemStack stackInSlot = slot.getItem();
            result = stackInSlot.copy();
            int playerStart = containerSize;
            int hotbarEnd = playerStart + 36;
            if (index < containerSize) {
                // Chest to player, filling from the end of the hotbar backward.
                if (!this.moveItemStackTo(stackInSlot, playerStart, hotbarEnd, true)) return ItemStack.EMPTY;
            } else if (index < hotbarEnd) {
                // Player to chest from slot 0 forward; a successful move compacts the container at
                // once for players with auto-compaction enabled.
                if (!this.moveItemStackTo(stackInSlot, 0, containerSize, false)) return ItemStack.EMPTY;
                if (In2bubble.isAutoCompactionEnabled(player)) {
                    LinkedChestManager.compactContainerNow(container);
                }
            }
            // Emptied slots are cleared through setByPlayer and partial moves only mark the slot
            // changed; indices at or past hotbarEnd reach this step without moving anything.
            if (stackInSlot.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
            else slot.setChanged();
        }
        return result;
    }
}
