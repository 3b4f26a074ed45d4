// Stand-in for Minecraft's AbstractContainerMenu: slots over containers, slot clicks (pick up,
// quick move, hotbar swap), moving stacks between slot ranges, menu buttons and sending changed
// slots to the client through a ContainerSynchronizer.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private ItemStack lastCarried = ItemStack.EMPTY;
    /** Progress of a drag across slots; dragging is not rebuilt, so it stays 0. */
    private int quickcraftStatus;
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (quickcraftStatus == 0 && slotId >= 0 && slotId < slots.size()) {
            Slot slot = slots.get(slotId);
            switch (clickType) {
                case PICKUP -> pickup(slot, button, player);
                case QUICK_MOVE -> {
                    if (slot.mayPickup(player)) {
                        ItemStack moved = quickMoveStack(player, slotId);
                        while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                            moved = quickMoveStack(player, slotId);
                        }
                    }
                }
                case SWAP -> swap(slot, button, player);
                // CLONE, THROW, QUICK_CRAFT and PICKUP_ALL do nothing in this stub, and a click
                // outside the slots is ignored, whereas Minecraft handles each of these and drops
                // the carried stack on a click outside the menu.
                default -> {
                }
            }
        }
    }

    /** Left click (0) takes or places the whole stack, right click (1) half a stack or one item. */
    private void pickup(Slot slot, int button, Player player) {
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty() && slot.mayPlace(carried)) {
                int amount = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried));
                slot.setByPlayer(carried.split(amount));
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                setCarried(slot.remove(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2));
            } else if (slot.mayPlace(carried) && ItemStack.isSameItemSameComponents(inSlot, carried)) {
                int amount = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried) - inSlot.getCount());
                if (amount > 0) {
                    inSlot.grow(amount);
                    carried.shrink(amount);
                    slot.setChanged();
                }
            } else if (slot.mayPlace(carried) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                ItemStack taken = inSlot;
                slot.setByPlayer(carried);
                setCarried(taken);
            }
        }
    }

    /** Swaps the slot with hotbar slot button (0 to 8). */
    private void swap(Slot slot, int button, Player player) {
        Inventory inventory = player.getInventory();
        if (button < 0 || button > 8) {
            return;
        }
        ItemStack hotbar = inventory.getItem(button);
        ItemStack inSlot = slot.getItem();
        if (hotbar.isEmpty() && !inSlot.isEmpty() && slot.mayPickup(player)) {
            inventory.setItem(button, inSlot);
            slot.setByPlayer(ItemStack.EMPTY);
        } else if (!hotbar.isEmpty() && inSlot.isEmpty() && slot.mayPlace(hotbar)) {
            slot.setByPlayer(hotbar.split(slot.getMaxStackSize(hotbar)));
            inventory.setItem(button, hotbar);
        } else if (!hotbar.isEmpty() && slot.mayPickup(player) && slot.mayPlace(hotbar) && hotbar.getCount() <= slot.getMaxStackSize(hotbar)) {
            slot.setByPlayer(hotbar);
            inventory.setItem(button, inSlot);
        }
    }

    /**
     * Moves stack into slots start (inclusive) to end (exclusive), topping up equal stacks first and
     * then filling one empty slot; from the end backwards when reverse. True if anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int step = 0; step < end - start && !stack.isEmpty(); step++) {
                Slot slot = slots.get(reverse ? end - 1 - step : start + step);
                ItemStack existing = slot.getItem();
                if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(stack, existing)) {
                    int amount = Math.min(stack.getCount(), slot.getMaxStackSize(existing) - existing.getCount());
                    if (amount > 0) {
                        existing.grow(amount);
                        stack.shrink(amount);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        for (int step = 0; step < end - start && !stack.isEmpty(); step++) {
            Slot slot = slots.get(reverse ? end - 1 - step : start + step);
            if (!slot.hasItem() && slot.mayPlace(stack)) {
                slot.setByPlayer(stack.split(slot.getMaxStackSize(stack)));
                moved = true;
                break;
            }
        }
        return moved;
    }

    /** Puts a carried stack back into the player's inventory. */
    public void removed(Player player) {
        // Any part of the carried stack that does not fit into the inventory is lost here, because
        // carried is emptied regardless, whereas Minecraft drops that remainder into the world.
        if (!carried.isEmpty()) {
            player.getInventory().add(carried);
            setCarried(ItemStack.EMPTY);
        }
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < slots.size(); i++) {
            lastSlots.set(i, slots.get(i).getItem().copy());
            items.add(slots.get(i).getItem().copy());
        }
        lastCarried = carried.copy();
        synchronizer.sendInitialData(this, items, carried.copy());
    }

    /** Sends every slot (and the carried stack) that changed since the last broadcast. */
    public void broadcastChanges() {
        if (synchronizer == null) {
            return;
        }
        for (int i = 0; i < slots.size(); i++) {
            ItemStack current = slots.get(i).getItem();
            if (!ItemStack.matches(lastSlots.get(i), current)) {
                lastSlots.set(i, current.copy());
                synchronizer.sendSlotChange(this, i, current.copy());
            }
        }
        if (!ItemStack.matches(lastCarried, carried)) {
            lastCarried = carried.copy();
            synchronizer.sendCarriedChange(this, carried.copy());
        }
    }

    /** Client side: the contents the server sent. */
    public void initializeContents(List<ItemStack> items, ItemStack carried) {
        for (int i = 0; i < items.size() && i < slots.size(); i++) {
            slots.get(i).set(items.get(i));
        }
        setCarried(carried);
    }

    /** Client side: one slot the server sent. */
    public void setItem(int slot, ItemStack stack) {
        slots.get(slot).set(stack);
    }
}
