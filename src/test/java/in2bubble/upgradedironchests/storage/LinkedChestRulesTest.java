package in2bubble.upgradedironchests.storage;

import static in2bubble.upgradedironchests.TestGame.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;

import in2bubble.upgradedironchests.storage.LinkedChestManager.LinkedChest;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.impl.Launch;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** Rules under the linked chests and the organize button: name and category cleaning (job 11), the value order (jobs 3, 5). */
class LinkedChestRulesTest {
    static {
        Launch.bootstrap();
    }

    @Test
    void namesAndCategoriesLoseControlCharactersAreCutTo32AndTrimmed() {
        LinkedChest link = new LinkedChest(GlobalPos.of(Level.OVERWORLD, BlockPos.ZERO), UUID.randomUUID(), false, "", "Kept");
        assertEquals("ABC", link.withSettings(true, "A\u0000B\tC", "").name());
        assertEquals("a".repeat(32), link.withSettings(true, "\t\n\r" + "a".repeat(40), "").name(), "cut after the control characters go");
        assertEquals("b".repeat(31), link.withSettings(true, " " + "b".repeat(31) + "   c", "").name(), "trimmed after the cut");
        assertEquals("", link.withSettings(true, null, null).name());
        assertEquals("", link.withSettings(true, null, null).category());
        LinkedChest categorised = link.withSettings(true, " Ores\u007f ");
        assertEquals("Ores", categorised.category());
        assertEquals("Kept", categorised.name(), "setting the category keeps the name");
        assertEquals("c".repeat(32), link.withSettings(false, "", "c".repeat(33)).category());
    }

    @Test
    void organizeSortsByValueThenNameAndMergesStacks() {
        ItemStack epicDirt = stack(Items.DIRT, 1);
        epicDirt.set(DataComponents.RARITY, Rarity.EPIC);
        List<ItemStack> stacks = List.of(stack(Items.STONE, 40), stack(Items.DIRT, 2), stack(Items.ENDER_PEARL, 1),
                stack(Items.ENDER_CHEST, 1), stack(Items.IRON_BLOCK, 1), stack(Items.RAW_IRON, 1), stack(Items.IRON_INGOT, 1),
                stack(Items.IRON_ORE, 1), stack(Items.IRON_SWORD, 1), stack(Items.IRON_HELMET, 1), stack(Items.DIAMOND, 1),
                epicDirt, stack(Items.STONE, 40));
        SimpleContainer container = new SimpleContainer(stacks.size() + 1);
        for (int slot = 0; slot < stacks.size(); slot++) {
            container.setItem(slot, stacks.get(slot));
        }
        LinkedChestManager.organizeContainer(container);
        List<String> order = new ArrayList<>();
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            order.add(stack.isEmpty() ? "-" : stack.getItem() + " x" + stack.getCount());
        }
        assertEquals(List.of("minecraft:dirt x1", "minecraft:diamond x1", "minecraft:iron_helmet x1", "minecraft:iron_sword x1",
                "minecraft:iron_ore x1", "minecraft:iron_ingot x1", "minecraft:raw_iron x1", "minecraft:iron_block x1",
                "minecraft:ender_chest x1", "minecraft:ender_pearl x1", "minecraft:dirt x2", "minecraft:stone x64",
                "minecraft:stone x16", "-"), order);
        assertEquals(Rarity.EPIC, container.getItem(0).getRarity());
    }
}
