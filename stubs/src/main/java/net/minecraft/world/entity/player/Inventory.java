// Stand-in for Minecraft's Inventory: the player's 9 hotbar (0 to 8) and 27 main (9 to 35) slots.
// Armour and off hand are not rebuilt.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    private int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public void setSelectedSlot(int slot) {
        this.selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    /** Tops up equal stacks, then fills empty slots; true when all of stack went in. */
    public boolean add(ItemStack stack) {
        for (int slot = 0; slot < items.size() && !stack.isEmpty(); slot++) {
            ItemStack existing = items.get(slot);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                int amount = Math.min(stack.getCount(), getMaxStackSize(existing) - existing.getCount());
                if (amount > 0) {
                    existing.grow(amount);
                    stack.shrink(amount);
                }
            }
        }
        for (int slot = 0; slot < items.size() && !stack.isEmpty(); slot++) {
            if (items.get(slot).isEmpty()) {
                items.set(slot, stack.split(getMaxStackSize(stack)));
            }
        }
        setChanged();
        return stack.isEmpty();
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return ContainerHelper.removeItem(items, slot, amount);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    /**
     * Does nothing here, whereas Minecraft's Inventory counts every change.
     */
    @Override
    public void setChanged() {
    }

    /**
     * Always true in this stub, whereas Minecraft's Inventory can refuse a player once its owner
     * is removed or too far away.
     */
    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
