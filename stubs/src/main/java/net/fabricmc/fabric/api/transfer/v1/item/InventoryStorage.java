// Stand-in for Fabric API's InventoryStorage: a Storage over a container's slots. Inserting tops up
// equal stacks, then fills empty slots; both respect stack limits and canPlaceItem.
package net.fabricmc.fabric.api.transfer.v1.item;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public final class InventoryStorage implements Storage<ItemVariant> {
    private final Container container;

    private InventoryStorage(Container container) {
        this.container = container;
    }

    /**
     * The direction is ignored here, so every side sees all slots; Fabric API limits a
     * WorldlyContainer to that side's slots and face checks.
     */
    public static InventoryStorage of(Container container, Direction direction) {
        return new InventoryStorage(container);
    }

    @Override
    public long insert(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        // A blank resource or a negative amount gives 0 here, where Fabric API throws an
        // IllegalArgumentException.
        if (resource.isBlank() || maxAmount <= 0) {
            return 0;
        }
        remember(transaction);
        long left = maxAmount;
        for (int pass = 0; pass < 2 && left > 0; pass++) {
            for (int slot = 0; slot < container.getContainerSize() && left > 0; slot++) {
                ItemStack existing = container.getItem(slot);
                ItemStack sample = resource.toStack(1);
                if (!container.canPlaceItem(slot, sample) || (pass == 0 ? !resource.matches(existing) : !existing.isEmpty())) {
                    continue;
                }
                int limit = container.getMaxStackSize(sample);
                int amount = (int) Math.min(left, limit - existing.getCount());
                if (amount > 0) {
                    container.setItem(slot, resource.toStack(existing.getCount() + amount));
                    left -= amount;
                }
            }
        }
        container.setChanged();
        return maxAmount - left;
    }

    @Override
    public long extract(ItemVariant resource, long maxAmount, TransactionContext transaction) {
        remember(transaction);
        long taken = 0;
        for (int slot = 0; slot < container.getContainerSize() && taken < maxAmount; slot++) {
            ItemStack existing = container.getItem(slot);
            if (resource.matches(existing)) {
                taken += container.removeItem(slot, (int) Math.min(maxAmount - taken, existing.getCount())).getCount();
            }
        }
        container.setChanged();
        return taken;
    }

    /** Snapshot of the slots, written back if the transaction is aborted. */
    private void remember(TransactionContext transaction) {
        List<ItemStack> before = new ArrayList<>();
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            before.add(container.getItem(slot).copy());
        }
        transaction.addRollback(() -> {
            for (int slot = 0; slot < before.size(); slot++) {
                container.setItem(slot, before.get(slot));
            }
            container.setChanged();
        });
    }
}
