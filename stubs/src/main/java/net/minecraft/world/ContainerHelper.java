// Stand-in for Minecraft's ContainerHelper: item list helpers and saving a list under "Items".
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ContainerHelper {
    private ContainerHelper() {
    }

    public static ItemStack removeItem(List<ItemStack> items, int slot, int amount) {
        return slot >= 0 && slot < items.size() && !items.get(slot).isEmpty() && amount > 0 ? items.get(slot).split(amount) : ItemStack.EMPTY;
    }

    /** Writes the non-empty slots, always writing the list even when it is empty. */
    public static void saveAllItems(ValueOutput output, List<ItemStack> items) {
        List<ItemStackWithSlot> saved = new ArrayList<>();
        for (int slot = 0; slot < items.size(); slot++) {
            if (!items.get(slot).isEmpty()) {
                saved.add(new ItemStackWithSlot(slot, items.get(slot).copy()));
            }
        }
        output.store("Items", ItemStackWithSlot.CODEC.listOf(), saved);
    }

    /** Fills the saved slots into items; slots not saved are left as they are. */
    public static void loadAllItems(ValueInput input, List<ItemStack> items) {
        input.list("Items", ItemStackWithSlot.CODEC).ifPresent(saved -> saved.forEach(entry -> {
            if (entry.isValidInContainer(items.size())) {
                items.set(entry.slot(), entry.stack());
            }
        }));
    }
}
