/*
 * Inserts items into a container, and compacts or sorts its contents, by planning a new slot
 * layout on copied stacks. Each plan is checked to hold the same item totals as before and is only
 * then written back. insert, compact and organize all start from a snapshot and give up if any
 * current stack is over its limit. commit writes the plan with CompactionGuard.SUSPEND raised,
 * re-reads the slots, and restores the snapshot on a mismatch or exception. insert shrinks the
 * source only after a commit succeeds.
 */
package in2bubble.upgradedironchests.storage;

import in2bubble.upgradedironchests.block.entity.SafeChestBlockEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

final class SafeContainerOperations {
    private SafeContainerOperations() {}

    /**
     * Returns the number of items moved and shrinks source by exactly that amount. It returns 0
     * with nothing changed when source is empty, the layout is illegal, no slot has room, or the
     * commit fails. For example, 40 items into a container whose slot 0 holds 60 of a 64 limit:
     * the first pass adds 4, the second puts 36 in the first allowed empty slot, and moved is 40.
     */
    static int insert(Container container, ItemStack source) {
        if (source.isEmpty()) {
            return 0;
        }

        List<ItemStack> before = snapshot(container);
        if (!isLegalLayout(container, before)) {
            return 0;
        }

        List<ItemStack> planned = copyStacks(before);
        int remaining = source.getCount();
        for (int slot = 0; slot < planned.size() && remaining > 0; slot++) {
            ItemStack existing = planned.get(slot);
            if (existing.isEmpty()
                    || !ItemStack.isSameItemSameComponents(existing, source)
                    || !container.canPlaceItem(slot, source)) {
                continue;
            }

            int limit = stackLimit(container, existing);
            // Room is floored at zero, so a stack at or over its limit takes nothing.
            int amount = Math.min(remaining, Math.max(0, limit - existing.getCount()));
            if (amount > 0) {
                existing.grow(amount);
                remaining -= amount;
            }
        }

        for (int slot = 0; slot < planned.size() && remaining > 0; slot++) {
            if (!planned.get(slot).isEmpty() || !container.canPlaceItem(slot, source)) {
                continue;
            }

            // A limit of zero gives an amount of zero, and the empty slot is passed over.
            int amount = Math.min(remaining, stackLimit(container, source));
            if (amount > 0) {
                planned.set(slot, source.copyWithCount(amount));
                remaining -= amount;
            }
        }

        int moved = source.getCount() - remaining;
        if (moved <= 0) {
            return 0;
        }

        // expected is the old contents plus one stack of the moved items, so sameTotals confirms
        // the plan neither lost nor duplicated anything.
        List<ItemStack> expected = copyStacks(before);
        expected.add(source.copyWithCount(moved));
        if (!sameTotals(expected, planned) || !commit(container, before, planned)) {
            return 0;
        }

        source.shrink(moved);
        return moved;
    }

    /**
     * A null comparator keeps the merged stacks in the order their items were first met, scanning
     * slot by slot.
     */
    static boolean compact(Container container) {
        return rewriteConserving(container, null);
    }

    static boolean organize(Container container, Comparator<ItemStack> comparator) {
        return rewriteConserving(container, comparator);
    }

    /**
     * Merges every stack of the same item and components up to its limit, optionally sorts the
     * result, and first-fits it into slots. It returns false, leaving the container as it was, if
     * anything cannot fit. Example with limit 64: slots [30 dirt, empty, 50 dirt] merge to [64
     * dirt, 16 dirt] and land in slots 0 and 1.
     */
    private static boolean rewriteConserving(Container container, Comparator<ItemStack> comparator) {
        List<ItemStack> before = snapshot(container);
        if (!isLegalLayout(container, before)) {
            return false;
        }

        List<ItemStack> stacks = mergeWithoutLoss(container, before);
        if (stacks == null) {
            return false;
        }
        if (comparator != null) {
            stacks.sort(comparator);
        }

        List<ItemStack> planned = placeInLegalSlots(container, stacks);
        if (planned == null || !sameTotals(before, planned)) {
            return false;
        }
        return commit(container, before, planned);
    }

    /**
     * Works on copies, so growing merged stacks never touches input. It returns null if a stack's
     * limit is zero or more stacks are needed than the container has slots.
     */
    private static List<ItemStack> mergeWithoutLoss(Container container, List<ItemStack> input) {
        List<ItemStack> merged = new ArrayList<>();
        for (ItemStack original : input) {
            if (original.isEmpty()) {
                continue;
            }
            ItemStack remaining = original.copy();
            for (ItemStack existing : merged) {
                if (!ItemStack.isSameItemSameComponents(existing, remaining)) {
                    continue;
                }
                int room = stackLimit(container, existing) - existing.getCount();
                if (room <= 0) {
                    continue;
                }
                int transfer = Math.min(remaining.getCount(), room);
                existing.grow(transfer);
                remaining.shrink(transfer);
                if (remaining.isEmpty()) {
                    break;
                }
            }
            while (!remaining.isEmpty()) {
                int limit = stackLimit(container, remaining);
                if (limit <= 0) {
                    return null;
                }
                int amount = Math.min(remaining.getCount(), limit);
                merged.add(remaining.copyWithCount(amount));
                remaining.shrink(amount);
                // Checked as each stack is added, so overflow stops the merge early.
                if (merged.size() > container.getContainerSize()) {
                    return null;
                }
            }
        }
        return merged;
    }

    /**
     * Puts each stack in the first empty slot that accepts it and returns null as soon as one
     * stack finds no slot; the order of stacks therefore decides which slot each one lands in.
     */
    private static List<ItemStack> placeInLegalSlots(Container container, List<ItemStack> stacks) {
        List<ItemStack> result = emptyLayout(container.getContainerSize());
        for (ItemStack stack : stacks) {
            boolean placed = false;
            for (int slot = 0; slot < result.size(); slot++) {
                if (!result.get(slot).isEmpty()
                        || !canPlaceDuringManagedOperation(container, slot, stack)) {
                    continue;
                }
                result.set(slot, stack.copy());
                placed = true;
                break;
            }
            if (!placed) {
                return null;
            }
        }
        return result;
    }

    /**
     * Validates the plan before touching the container, so a wrong-sized or overfull plan is
     * refused with no writes.
     */
    private static boolean commit(Container container, List<ItemStack> before, List<ItemStack> planned) {
        if (before.size() != planned.size() || !isLegalLayout(container, planned)) {
            return false;
        }

        // The previous value is restored in finally rather than cleared, so a nested commit does
        // not lower a flag an outer caller raised.
        boolean previousSuspension = CompactionGuard.SUSPEND.get();
        CompactionGuard.SUSPEND.set(true);
        try {
            writeLayout(container, planned);
            container.setChanged();
            // Re-reading catches a container that did not keep exactly what was written; in that
            // case the snapshot goes back in.
            if (sameLayout(snapshot(container), planned)) {
                return true;
            }
            writeLayout(container, before);
            container.setChanged();
            return false;
        } catch (RuntimeException failure) {
            try {
                writeLayout(container, before);
                container.setChanged();
            } catch (RuntimeException rollbackFailure) {
                failure.addSuppressed(rollbackFailure);
            }
            return false;
        } finally {
            CompactionGuard.SUSPEND.set(previousSuspension);
        }
    }

    /**
     * Writes only slots whose stack differs, and stores copies so the plan lists never share
     * stacks with the container.
     */
    private static void writeLayout(Container container, List<ItemStack> layout) {
        for (int slot = 0; slot < layout.size(); slot++) {
            ItemStack current = container.getItem(slot);
            ItemStack target = layout.get(slot);
            if (!sameStack(current, target)) {
                container.setItem(slot, target.copy());
            }
        }
    }

    /**
     * Copies each slot, so later edits to the container and to the snapshot do not affect each
     * other.
     */
    static List<ItemStack> snapshot(Container container) {
        List<ItemStack> result = new ArrayList<>(container.getContainerSize());
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            result.add(container.getItem(slot).copy());
        }
        return result;
    }

    /**
     * Compares contents as per-item totals, ignoring slot order and how counts are split. For
     * example, [64 dirt] matches [30 dirt, 34 dirt]. It consumes a copy of right, and the final
     * loop rejects anything in right that left does not account for.
     */
    static boolean sameTotals(List<ItemStack> left, List<ItemStack> right) {
        List<ItemStack> unmatched = copyStacks(right);
        for (ItemStack stack : left) {
            if (stack.isEmpty()) {
                continue;
            }
            int remaining = stack.getCount();
            for (ItemStack candidate : unmatched) {
                if (candidate.isEmpty() || !ItemStack.isSameItemSameComponents(stack, candidate)) {
                    continue;
                }
                int taken = Math.min(remaining, candidate.getCount());
                remaining -= taken;
                candidate.shrink(taken);
                if (remaining == 0) {
                    break;
                }
            }
            if (remaining != 0) {
                return false;
            }
        }
        for (ItemStack stack : unmatched) {
            if (!stack.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static boolean sameLayout(List<ItemStack> left, List<ItemStack> right) {
        if (left.size() != right.size()) {
            return false;
        }
        for (int i = 0; i < left.size(); i++) {
            if (!sameStack(left.get(i), right.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Two empty stacks are equal whatever their other data; otherwise count, item and components
     * must all match.
     */
    private static boolean sameStack(ItemStack left, ItemStack right) {
        if (left.isEmpty() || right.isEmpty()) {
            return left.isEmpty() && right.isEmpty();
        }
        return left.getCount() == right.getCount()
                && ItemStack.isSameItemSameComponents(left, right);
    }

    private static boolean isLegalLayout(Container container, List<ItemStack> layout) {
        if (layout.size() != container.getContainerSize()) {
            return false;
        }
        for (int slot = 0; slot < layout.size(); slot++) {
            ItemStack stack = layout.get(slot);
            if (stack.isEmpty()) {
                continue;
            }
            if (stack.getCount() <= 0 || stack.getCount() > stackLimit(container, stack)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the smaller of the container's and the item's limit, never below zero.
     */
    private static int stackLimit(Container container, ItemStack stack) {
        return Math.max(0, Math.min(container.getMaxStackSize(stack), stack.getMaxStackSize()));
    }

    private static boolean canPlaceDuringManagedOperation(Container container, int slot, ItemStack stack) {
        // Safe chests skip per-slot validation here; every other container
        // keeps its ordinary slot checks.
        return container instanceof SafeChestBlockEntity || container.canPlaceItem(slot, stack);
    }

    private static List<ItemStack> copyStacks(List<ItemStack> source) {
        List<ItemStack> copy = new ArrayList<>(source.size());
        for (ItemStack stack : source) {
            copy.add(stack.copy());
        }
        return copy;
    }

    /**
     * Every entry is the shared ItemStack.EMPTY, so callers replace entries with set instead of
     * growing them.
     */
    private static List<ItemStack> emptyLayout(int size) {
        List<ItemStack> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            result.add(ItemStack.EMPTY);
        }
        return result;
    }
}
