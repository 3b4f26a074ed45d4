/*
 * Chest menu that follows the vanilla chest layout up to 54 slots and, for larger containers,
 * shows a six-row window that scrolls by whole rows. Each change of offset rewrites the
 * coordinates of every chest slot through SlotMixin, parks rows outside the window at an
 * off-screen point, then places the player inventory and hotbar below the window. clickMenuButton
 * maps button ids to scrolling, bulk deposit, bulk withdraw and organizing. The bulk moves reuse
 * quickMoveStack while CompactionGuard.SUSPEND is raised.
 */
package in2bubble.upgradedironchests.inventory;

import in2bubble.upgradedironchests.In2bubble;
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

public class IronChestMenu extends ChestMenu {
    public static final int VANILLA_SINGLE_ROWS = 3;
    public static final int VANILLA_DOUBLE_ROWS = 6;
    public static final int EXTRA_SINGLE_ROWS = 3;
    public static final int EXTRA_DOUBLE_ROWS = 6;
    public static final int ROWS = 6;
    public static final int DOUBLE_ROWS = 12;
    public static final int COLUMNS = 9;
    /**
     * Six full rows of nine; a container with more slots than this switches the menu into
     * scrolling mode.
     */
    public static final int SIZE = 54;
    public static final int DOUBLE_SIZE = 108;

    private static final int VISIBLE_ROWS_WHEN_SCROLLING = 6;
    /**
     * Ids from this base up to base + 255 carry a target row offset, so id 1003 asks for row 3 at
     * the top.
     */
    private static final int SCROLL_BUTTON_BASE = 1000;
    /**
     * Chest slots outside the visible window are moved to this point, far outside the drawn area.
     */
    private static final int HIDDEN_X = -2000;
    private static final int HIDDEN_Y = -2000;

    private final Container container;
    private final int containerSize;
    private final boolean scrollable;
    private final int visibleRows;
    private final int totalRows;
    private final int maxScrollOffset;
    /**
     * Row index shown at the top of the window, kept between 0 and maxScrollOffset; after
     * construction it changes only through setScrollOffset.
     */
    private int scrollOffset;

    public IronChestMenu(MenuType<?> type, int syncId, Inventory playerInventory) {
        this(type, syncId, playerInventory, new SimpleContainer(SIZE));
    }

    /**
     * The slot count is read as a var int from the buffer, so the side that opens the menu must
     * write it first for both sides to build the same slot list.
     */
    public IronChestMenu(MenuType<?> type, int syncId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        this(type, syncId, playerInventory, new SimpleContainer(buf.readVarInt()));
    }

    public IronChestMenu(MenuType<?> type, int syncId, Inventory playerInventory, Container container) {
        // The row count passed up decides how many chest slots vanilla adds before the 36 player
        // slots, which is why later code treats containerSize as the first player slot index.
        super(type, syncId, playerInventory, container, container.getContainerSize() / COLUMNS);
        this.containerSize = container.getContainerSize();
        this.container = container;
        // Rounds up so a partial last row still counts; 108 slots give 12 rows.
        this.totalRows = (int) Math.ceil(containerSize / (double) COLUMNS);
        this.scrollable = containerSize > SIZE;
        this.visibleRows = scrollable ? VISIBLE_ROWS_WHEN_SCROLLING : totalRows;
        // For 108 slots, 12 rows minus 6 visible gives a maximum offset of 6.
        this.maxScrollOffset = scrollable ? Math.max(0, totalRows - VISIBLE_ROWS_WHEN_SCROLLING) : 0;
        this.scrollOffset = 0;

        // A non-scrolling menu keeps the positions vanilla assigned, so the window layout is
        // applied only here and in setScrollOffset.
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

    /**
     * Clamps the request before relaying out all slots; on a 108-slot chest a request of 9 becomes
     * 6 and a request of -2 becomes 0.
     */
    public void setScrollOffset(int rows) {
        this.scrollOffset = Math.max(0, Math.min(rows, maxScrollOffset));
        updateSlotPositions();
    }

    private void updateSlotPositions() {
        // With offset 3 the window covers slots 27 to 80; slot 30 has local index 3, so x = 8 +
        // 3*18 = 62 and y = 18.
        int visStart = scrollOffset * COLUMNS;
        int visEnd = visStart + SIZE;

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
        // With 6 visible rows this gives 103 + 2*18 = 139, and the hotbar then sits at 197.
        int playerInvY = 103 + (visibleRows - 4) * 18;

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                // Relies on the 27 main player slots coming right after the chest slots, with the
                // 9 hotbar slots at containerSize + 27.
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
        // Any id in this range is a row offset; offsets past the end are clamped rather than
        // rejected.
        if (id >= SCROLL_BUTTON_BASE && id < SCROLL_BUTTON_BASE + 256) {
            setScrollOffset(id - SCROLL_BUTTON_BASE);
            return true;
        }

        // Id 100 deposits the 27 main-inventory slots into the chest; the loop stops at
        // playerStart + 27, so the hotbar is left alone.
        if (id == 100) {
            // The previous flag is saved and restored in finally, so an outer suspension stays in
            // force and the flag is restored even if a move throws.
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
                // Compaction runs once after all moves and only when the player has
                // auto-compaction enabled.
                if (In2bubble.isAutoCompactionEnabled(player)) {
                    LinkedChestManager.compactContainerNow(container);
                }
                container.setChanged();
            }
            return true;
        }

        // Id 101 moves every non-empty chest slot into the player inventory, with no compaction
        // afterward.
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

        // Id 102 passes the whole container to organizeContainer without raising the suspension
        // flag.
        if (id == 102) {
            LinkedChestManager.organizeContainer(container);
            return true;
        }

        // Unknown ids return false, so the click is not treated as handled.
        return false;
    }

    /**
     * Returns the non-empty stacks whose hover names contain query first and the rest after, each
     * group in slot order. Names are lowercased but query is not, so callers must pass lowercase
     * text for a case-insensitive match; an empty query matches every stack.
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

    /**
     * Equals getFullContainerSize because the player slots follow the chest slots directly.
     */
    public int getPlayerInvSlotStart() {
        return containerSize;
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        // Returns a copy of the stack as it was before the move, or EMPTY when the slot was empty
        // or nothing could move.
        if (slot != null && slot.hasItem()) {
            ItemStack stackInSlot = slot.getItem();
            result = stackInSlot.copy();
            int playerStart = containerSize;
            int hotbarEnd = playerStart + 36;

            if (index < containerSize) {
                // Chest to player; the true flag fills from the end of the hotbar backward.
                if (!this.moveItemStackTo(stackInSlot, playerStart, hotbarEnd, true)) {
                    return ItemStack.EMPTY;
                }
            } else if (index < hotbarEnd) {
                // Player to chest fills from slot 0 forward; after a successful move the container
                // is compacted at once if the player has auto-compaction enabled.
                if (!this.moveItemStackTo(stackInSlot, 0, containerSize, false)) {
                    return ItemStack.EMPTY;
                }
                if (In2bubble.isAutoCompactionEnabled(player)) {
                    LinkedChestManager.compactContainerNow(container);
                }
            }

            // An emptied source slot is cleared through setByPlayer, while a partly moved stack
            // just marks the slot changed. An index at or past hotbarEnd skips both branches and
            // reaches only this step.
            if (stackInSlot.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
        }
        return result;
    }
}
