/*
 * Tests that compact, insert and organize move items without creating or losing any, and that they
 * refuse or roll back when the container breaks their rules. TestContainer wraps SimpleContainer
 * with a rule for each slot, a stack limit, and writes that can be capped or made to throw. It
 * also records on each write whether compaction was suspended at that moment. Each test builds a
 * container, runs one operation and compares the layout string before and after.
 */
package in2bubble.upgradedironchests.storage;

import static in2bubble.upgradedironchests.TestGame.assertStack;
import static in2bubble.upgradedironchests.TestGame.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

import net.fabricmc.loader.impl.Launch;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** The item-conserving rewrites under auto-compaction, organize and the transfers (jobs 3, 4, 7, 8). */
class SafeContainerOperationsTest {
    static {
        Launch.bootstrap();
    }

    /** A container with a per-slot rule, a stack limit, and writes that can be capped or made to fail. */
    private static final class TestContainer extends SimpleContainer {
        /**
         * Each slot accepts any stack unless a test replaces this rule.
         */
        BiPredicate<Integer, ItemStack> accepts = (slot, stack) -> true;
        int maxStackSize = 99;
        /**
         * Any write above this count is stored cut down to it, so the container keeps fewer items
         * than it was given.
         */
        int storedAtMost = Integer.MAX_VALUE;
        /**
         * -1 matches no slot; any other value makes writes to that slot throw.
         */
        int failingSlot = -1;
        /**
         * Records the suspension flag for each write, in order, including writes that then throw.
         */
        final List<Boolean> suspendedDuringWrites = new ArrayList<>();

        TestContainer(ItemStack... stacks) {
            super(stacks.length);
            for (int slot = 0; slot < stacks.length; slot++) {
                // Calls the superclass directly, so the initial stacks are not capped, recorded or
                // failed.
                super.setItem(slot, stacks[slot]);
            }
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            suspendedDuringWrites.add(CompactionGuard.SUSPEND.get());
            if (slot == failingSlot) {
                throw new IllegalStateException("slot " + slot + " cannot be written");
            }
            // Empty stacks pass through; with storedAtMost set to 40, a write of 60 stores 40.
            super.setItem(slot, stack.isEmpty() ? stack : stack.copyWithCount(Math.min(stack.getCount(), storedAtMost)));
        }

        @Override
        public int getMaxStackSize() {
            // Set above the item's own limit of 64, so stone still stacks to 64 unless a test
            // lowers this value.
            return maxStackSize;
        }

        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) {
            return accepts.test(slot, stack);
        }

        String layout() {
            List<String> slots = new ArrayList<>();
            for (int slot = 0; slot < getContainerSize(); slot++) {
                ItemStack stack = getItem(slot);
                slots.add(stack.isEmpty() ? "-" : stack.getItem() + " x" + stack.getCount());
            }
            return String.join(", ", slots);
        }
    }

    private static final ItemStack NONE = ItemStack.EMPTY;

    @Test
    void compactMergesPartialStacksAndRepacksFromTheFirstSlot() {
        TestContainer container = new TestContainer(NONE, stack(Items.STONE, 30), stack(Items.DIRT, 5), stack(Items.STONE, 50), NONE);
        // Stone 30 + 50 makes 80, which splits into 64 and 16; the result is packed from slot 0,
        // with the remainder placed after the dirt.
        assertTrue(SafeContainerOperations.compact(container));
        assertEquals("minecraft:stone x64, minecraft:dirt x5, minecraft:stone x16, -, -", container.layout());
    }

    @Test
    void insertTopsUpMatchingStacksFirstThenFillsEmptySlotsAndLeavesTheRest() {
        TestContainer container = new TestContainer(stack(Items.DIRT, 1), NONE, stack(Items.STONE, 60), NONE);
        container.accepts = (slot, stack) -> slot != 1;
        ItemStack source = stack(Items.STONE, 70);
        // Slot 2 tops up from 60 to 64 (4 items), then empty slot 3 takes 64, giving 68; slot 1 is
        // skipped by its rule, and 2 items stay in the source.
        assertEquals(68, SafeContainerOperations.insert(container, source));
        assertStack(Items.STONE, 2, source);
        assertEquals("minecraft:dirt x1, -, minecraft:stone x64, minecraft:stone x64", container.layout());
        // An empty source moves nothing and returns 0.
        assertEquals(0, SafeContainerOperations.insert(container, ItemStack.EMPTY));
    }

    @Test
    void aContainerHoldingMoreThanItsLimitIsRefusedUntouched() {
        TestContainer container = new TestContainer(stack(Items.STONE, 20), NONE, stack(Items.STONE, 3));
        // Slot 0 already holds 20, over the limit of 16, so every operation below must refuse.
        container.maxStackSize = 16;
        String before = container.layout();
        ItemStack source = stack(Items.STONE, 5);
        assertEquals(0, SafeContainerOperations.insert(container, source));
        assertEquals(5, source.getCount());
        assertFalse(SafeContainerOperations.compact(container));
        assertFalse(SafeContainerOperations.organize(container, (a, b) -> 0));
        assertEquals(before, container.layout());
    }

    @Test
    void aStackThatFitsNowhereLeavesTheLayoutAsItWas() {
        TestContainer container = new TestContainer(stack(Items.DIRT, 1), stack(Items.STONE, 2), NONE);
        // The dirt can go in no slot, so compact refuses the whole rewrite and returns false, even
        // though the stacks are already packed.
        container.accepts = (slot, stack) -> stack.is(Items.STONE);
        String before = container.layout();
        assertFalse(SafeContainerOperations.compact(container));
        assertEquals(before, container.layout());
    }

    @Test
    void aContainerThatAltersWhatItIsGivenIsRolledBack() {
        TestContainer container = new TestContainer(stack(Items.STONE, 30), NONE, stack(Items.STONE, 30));
        container.storedAtMost = 40;
        // Merging gives 60, but only 40 is stored; the mismatch undoes the writes, and the layout
        // returns to two stacks of 30.
        assertFalse(SafeContainerOperations.compact(container));
        assertEquals("minecraft:stone x30, -, minecraft:stone x30", container.layout());

        TestContainer full = new TestContainer(stack(Items.STONE, 30), NONE);
        full.storedAtMost = 40;
        ItemStack source = stack(Items.STONE, 20);
        // 30 + 20 = 50 is stored as 40, so the insert is undone and reports 0 moved.
        assertEquals(0, SafeContainerOperations.insert(full, source));
        assertEquals(20, source.getCount(), "the source keeps its items when the write is undone");
        assertEquals("minecraft:stone x30, -", full.layout());
    }

    @Test
    void aFailingWriteIsRolledBackWithoutDuplicatingItems() {
        TestContainer container = new TestContainer(stack(Items.STONE, 10), NONE, stack(Items.DIRT, 5));
        container.failingSlot = 2;
        // The rewrite writes slot 2 and it throws; compact returns false and puts back every slot,
        // with no extra stone or dirt.
        assertFalse(SafeContainerOperations.compact(container));
        assertEquals("minecraft:stone x10, -, minecraft:dirt x5", container.layout());

        ItemStack source = stack(Items.DIRT, 4);
        // Topping up the dirt in slot 2 throws, so nothing moves and the source keeps its 4.
        assertEquals(0, SafeContainerOperations.insert(container, source));
        assertEquals(4, source.getCount());
        assertEquals("minecraft:stone x10, -, minecraft:dirt x5", container.layout());
    }

    @Test
    void compactionIsSuspendedWhileARewriteWritesAndTheEarlierStateIsKept() {
        TestContainer container = new TestContainer(NONE, stack(Items.STONE, 1));
        assertTrue(SafeContainerOperations.compact(container));
        // Moving stone from slot 1 to slot 0 writes two slots, and both see the suspension set.
        assertEquals(List.of(true, true), container.suspendedDuringWrites, "both writes ran suspended");
        assertFalse(CompactionGuard.SUSPEND.get(), "restored afterwards");

        TestContainer gappy = new TestContainer(NONE, stack(Items.STONE, 1));
        // Suspension set from outside, as if another rewrite were already running.
        CompactionGuard.SUSPEND.set(true);
        try {
            LinkedChestManager.compactContainerNow(gappy);
            assertEquals("-, minecraft:stone x1", gappy.layout(), "no compaction while suspended");
            SafeContainerOperations.organize(gappy, (a, b) -> 0);
            // Organize puts the flag back to its earlier value on return instead of clearing it.
            assertTrue(CompactionGuard.SUSPEND.get(), "an outer suspension stays");
        } finally {
            // Reset here even if an assertion fails, so later tests start without suspension.
            CompactionGuard.SUSPEND.set(false);
        }
    }
}
