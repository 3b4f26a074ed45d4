package in2bubble.upgradedironchests;

import static in2bubble.upgradedironchests.TestGame.assertStack;
import static in2bubble.upgradedironchests.TestGame.count;
import static in2bubble.upgradedironchests.TestGame.item;
import static in2bubble.upgradedironchests.TestGame.message;
import static in2bubble.upgradedironchests.TestGame.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import in2bubble.upgradedironchests.network.ConfigureCurrentChestPayload;
import in2bubble.upgradedironchests.network.ConfigureLinkedChestPayload;
import in2bubble.upgradedironchests.network.CurrentChestSettingsPayload;
import in2bubble.upgradedironchests.network.DepositAllPayload;
import in2bubble.upgradedironchests.network.HighlightChestPayload;
import in2bubble.upgradedironchests.network.LinkedStorageSnapshotPayload;
import in2bubble.upgradedironchests.network.OpenLinkedStoragePayload;
import in2bubble.upgradedironchests.network.OrganizeInventoryPayload;
import in2bubble.upgradedironchests.network.QuickStackPayload;
import in2bubble.upgradedironchests.network.SafePasswordSubmitPayload;
import in2bubble.upgradedironchests.network.SelectLinkedItemPayload;
import in2bubble.upgradedironchests.network.UpdateModSettingsPayload;
import in2bubble.upgradedironchests.storage.LinkedChestManager;
import in2bubble.upgradedironchests.storage.LinkedChestManager.LinkedChest;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** Organize inventory (job 5) and the linked chests: linking (6), quick stack (7), deposit all (8), overview (9), find (10), configure (11). */
class LinkedChestsTest {
    static {
        net.fabricmc.loader.impl.Launch.bootstrap();
    }

    private static final Item IRON = item(In2bubble.IRON_CHEST_ID);

    /** Opens the chest (which links it), makes it searchable with this category and closes it. */
    static void searchable(TestGame g, BlockPos pos, String category) {
        g.use(pos);
        g.send(new ConfigureCurrentChestPayload(true, category));
        g.close();
    }

    private static List<LinkedChest> links(TestGame g) {
        return g.player.getAttached(LinkedChestManager.LINKED_CHESTS);
    }

    private static GlobalPos at(BlockPos pos) {
        return GlobalPos.of(Level.OVERWORLD, pos);
    }

    @Test
    void organizeInventoryMergesAndSortsTheMainInventory() {
        TestGame g = TestGame.start();
        Inventory inventory = g.player.getInventory();
        inventory.setItem(0, stack(Items.DIRT, 5));
        inventory.setItem(9, stack(Items.STONE, 30));
        inventory.setItem(15, stack(Items.DIAMOND, 2));
        inventory.setItem(30, stack(Items.STONE, 50));
        g.send(OrganizeInventoryPayload.INSTANCE);
        Inventory client = g.mc.player.getInventory();
        assertStack(Items.DIAMOND, 2, client.getItem(9));
        assertStack(Items.STONE, 64, client.getItem(10));
        assertStack(Items.STONE, 16, client.getItem(11));
        for (int slot = 12; slot < 36; slot++) {
            assertTrue(client.getItem(slot).isEmpty(), "slot " + slot);
        }
        assertStack(Items.DIRT, 5, client.getItem(0));
    }

    @Test
    void openingVanillaEnderTierAndSafeChestsLinksThem() {
        TestGame g = TestGame.start();
        BlockPos vanilla = g.place(Items.CHEST, 2, 0, 0);
        BlockPos ender = g.place(Items.ENDER_CHEST, -2, 0, 0);
        BlockPos iron = g.place(IRON, 0, 0, 3);
        BlockPos safe = g.place(item(In2bubble.SAFE_CHEST_ID), 0, 0, -3);
        for (BlockPos pos : List.of(vanilla, ender, iron)) {
            g.use(pos);
            assertEquals(message("chest_linked"), g.overlay(), pos.toString());
            assertEquals(new CurrentChestSettingsPayload(false, ""), g.last(CurrentChestSettingsPayload.class));
            g.close();
        }
        g.use(safe);
        assertNull(g.overlay(), "a safe is linked once its code is accepted");
        g.send(new SafePasswordSubmitPayload(safe, (byte) 0, "", "1234"));
        assertEquals(message("chest_linked"), g.overlay());
        g.close();
        assertEquals(List.of(vanilla, ender, iron, safe), links(g).stream().map(link -> link.location().pos()).toList());
        assertTrue(links(g).stream().noneMatch(LinkedChest::searchable), "links start non-searchable");

        g.use(iron);
        assertNull(g.overlay(), "an already linked chest is not linked again");
        assertEquals(4, links(g).size());
        g.close();

        BlockPos half = g.place(IRON, 5, 0, 0);
        g.place(IRON, 6, 0, 0);
        g.use(half);
        assertEquals(List.of(vanilla, ender, iron, safe, half), links(g).stream().map(link -> link.location().pos()).toList(),
                "only the opened half of a double chest is linked");
    }

    @Test
    void linksSurviveARestartAreReplacedAtTheirSpotAndKeepTheNewest256() {
        TestGame g = TestGame.start();
        BlockPos iron = g.place(IRON, 2, 0, 0);
        BlockPos vanilla = g.place(Items.CHEST, -2, 0, 0);
        searchable(g, iron, "Ores");
        g.use(vanilla);
        g.close();

        TestGame h = TestGame.load(g.server.saveEverything());
        h.player.getInventory().setItem(9, stack(Items.STONE, 3));
        h.chest(iron).setItem(0, stack(Items.STONE, 1));
        h.send(QuickStackPayload.INSTANCE);
        assertEquals(message("items_moved", 3), h.overlay(), "the link and the chest's identity were saved");
        assertEquals(List.of(iron, vanilla), links(h).stream().map(link -> link.location().pos()).toList());

        LinkedChest old = links(h).get(0);
        h.level.removeBlock(iron, false);
        h.place(IRON, 2, 0, 0);
        h.use(iron);
        assertEquals(message("chest_linked"), h.overlay(), "a new chest at a linked spot is linked afresh");
        h.close();
        assertEquals(List.of(vanilla, iron), links(h).stream().map(link -> link.location().pos()).toList());
        assertFalse(links(h).get(1).identity().equals(old.identity()) || links(h).get(1).searchable());

        List<LinkedChest> many = new java.util.ArrayList<>();
        for (int i = 0; i < 256; i++) {
            many.add(new LinkedChest(at(new BlockPos(100 + i, 0, 100)), java.util.UUID.randomUUID(), false, "", ""));
        }
        h.player.setAttached(LinkedChestManager.LINKED_CHESTS, List.copyOf(many));
        h.use(iron);
        h.close();
        assertEquals(256, links(h).size());
        assertEquals(at(new BlockPos(101, 0, 100)), links(h).get(0).location(), "the oldest link made room");
        assertEquals(at(iron), links(h).get(255).location());
    }

    @Test
    void quickStackFillsLinkedChestsThatAlreadyHoldTheItem() {
        TestGame g = TestGame.start();
        BlockPos stoneChest = g.place(IRON, 2, 0, 0);
        BlockPos dirtChest = g.place(Items.CHEST, -2, 0, 0);
        g.chest(stoneChest).setItem(4, stack(Items.STONE, 5));
        g.chest(dirtChest).setItem(0, stack(Items.DIRT, 1));
        g.use(stoneChest);
        g.close();
        g.send(QuickStackPayload.INSTANCE);
        assertEquals(message("no_chests_in_range", 16), g.overlay(), "a non-searchable link is no target");

        searchable(g, stoneChest, "");
        searchable(g, dirtChest, "");
        Inventory inventory = g.player.getInventory();
        inventory.setItem(9, stack(Items.STONE, 20));
        inventory.setItem(10, stack(Items.DIAMOND, 3));
        inventory.setItem(0, stack(Items.STONE, 7));
        g.send(QuickStackPayload.INSTANCE);
        assertEquals(message("items_moved", 20), g.overlay());
        assertEquals(25, count(g.chest(stoneChest), Items.STONE));
        assertEquals(0, count(g.chest(dirtChest), Items.STONE));
        assertStack(Items.DIAMOND, 3, g.mc.player.getInventory().getItem(10));
        assertStack(Items.STONE, 7, g.mc.player.getInventory().getItem(0));
        assertTrue(g.mc.player.getInventory().getItem(9).isEmpty());

        g.send(QuickStackPayload.INSTANCE);
        assertEquals(message("no_matching_items"), g.overlay());

        inventory.setItem(9, stack(Items.STONE, 1));
        g.moveTo(30.5, 0.5);
        g.send(QuickStackPayload.INSTANCE);
        assertEquals(message("no_chests_in_range", 16), g.overlay());

        g.moveTo(0.5, 0.5);
        g.send(new UpdateModSettingsPayload(false, true, true, true, 16));
        g.send(QuickStackPayload.INSTANCE);
        assertEquals(message("quick_stack_disabled"), g.overlay());
        assertStack(Items.STONE, 1, inventory.getItem(9));
    }

    @Test
    void depositAllMovesTheMainInventoryIntoLinkedChestsInRange() {
        TestGame g = TestGame.start();
        BlockPos first = g.place(IRON, 2, 0, 0);
        BlockPos far = g.place(Items.CHEST, 20, 0, 0);
        searchable(g, first, "");
        g.moveTo(20.5, 0.5);
        searchable(g, far, "");
        g.moveTo(0.5, 0.5);
        Inventory inventory = g.player.getInventory();
        inventory.setItem(9, stack(Items.STONE, 20));
        inventory.setItem(35, stack(Items.DIAMOND, 3));
        inventory.setItem(0, stack(Items.DIRT, 5));
        g.send(DepositAllPayload.INSTANCE);
        assertEquals(message("items_moved", 23), g.overlay());
        assertEquals(20, count(g.chest(first), Items.STONE));
        assertEquals(3, count(g.chest(first), Items.DIAMOND));
        assertEquals(0, count(g.chest(far), Items.STONE), "out of range");
        assertStack(Items.DIRT, 5, g.mc.player.getInventory().getItem(0));

        g.send(DepositAllPayload.INSTANCE);
        assertEquals(message("no_matching_items"), g.overlay());

        inventory.setItem(9, stack(Items.STONE, 1));
        g.send(new UpdateModSettingsPayload(true, false, true, true, 16));
        g.send(DepositAllPayload.INSTANCE);
        assertEquals(message("deposit_all_disabled"), g.overlay());
        assertStack(Items.STONE, 1, inventory.getItem(9));
    }

    @Test
    void storageOverviewTotalsTheSearchableLinkedChests() {
        TestGame g = TestGame.start();
        BlockPos ores = g.place(IRON, 2, 0, 0);
        BlockPos lowerOres = g.place(Items.CHEST, -2, 0, 0);
        BlockPos tools = g.place(Items.CHEST, 0, 0, 3);
        BlockPos hidden = g.place(Items.CHEST, 0, 0, -3);
        g.chest(ores).setItem(0, stack(Items.STONE, 10));
        g.chest(ores).setItem(1, stack(Items.DIAMOND, 2));
        g.chest(lowerOres).setItem(0, stack(Items.STONE, 5));
        g.chest(tools).setItem(0, stack(Items.STONE, 1));
        g.chest(hidden).setItem(0, stack(Items.DIRT, 9));
        searchable(g, ores, "Ores");
        searchable(g, lowerOres, "ores");
        searchable(g, tools, "Tools");
        g.use(hidden);
        g.close();

        g.send(OpenLinkedStoragePayload.INSTANCE);
        LinkedStorageSnapshotPayload snapshot = g.last(LinkedStorageSnapshotPayload.class);
        assertEquals(3, snapshot.linkedChestCount());
        assertEquals(List.of("Diamond x2 [Ores]", "Stone x16 [Ores, Tools]"), snapshot.entries().stream()
                .map(entry -> entry.stack().getHoverName().getString() + " x" + entry.count() + " [" + entry.categories() + "]").toList());
        Map<BlockPos, Boolean> chests = snapshot.chests().stream()
                .collect(Collectors.toMap(chest -> chest.location().pos(), LinkedStorageSnapshotPayload.Chest::searchable));
        assertEquals(Map.of(ores, true, lowerOres, true, tools, true, hidden, false), chests);
    }

    @Test
    void findingAnItemHighlightsTheNearestChestHoldingIt() {
        TestGame g = TestGame.start();
        BlockPos near = g.place(IRON, 2, 0, 0);
        BlockPos partner = g.place(IRON, 3, 0, 0);
        BlockPos far = g.place(Items.CHEST, -6, 0, 0);
        g.chest(partner).setItem(5, stack(Items.DIAMOND, 1));
        g.chest(far).setItem(0, stack(Items.DIAMOND, 1));
        searchable(g, near, "");
        searchable(g, far, "");

        g.send(new SelectLinkedItemPayload(stack(Items.DIAMOND, 1)));
        assertEquals(message("chest_highlighted"), g.overlay());
        HighlightChestPayload highlight = g.last(HighlightChestPayload.class);
        assertEquals(Set.of(at(near), at(partner)), Set.of(highlight.target().get(), highlight.partner().get()));

        g.use(partner);
        assertEquals(HighlightChestPayload.clear(), g.last(HighlightChestPayload.class), "opening the found chest clears the highlight");
        g.close();

        g.send(new SelectLinkedItemPayload(stack(Items.IRON_INGOT, 1)));
        assertEquals(message("item_not_found"), g.overlay());
        assertNull(g.last(HighlightChestPayload.class));
    }

    @Test
    void anItemInTheEnderChestIsFoundAtTheNearestLinkedEnderChest() {
        TestGame g = TestGame.start();
        BlockPos far = g.place(Items.ENDER_CHEST, -6, 0, 0);
        BlockPos near = g.place(Items.ENDER_CHEST, 2, 0, 0);
        searchable(g, far, "");
        searchable(g, near, "");
        g.player.getEnderChestInventory().setItem(3, stack(Items.DIAMOND, 1));
        g.send(new SelectLinkedItemPayload(stack(Items.DIAMOND, 1)));
        assertEquals(HighlightChestPayload.of(at(near)), g.last(HighlightChestPayload.class));
        g.send(OpenLinkedStoragePayload.INSTANCE);
        assertEquals(1, g.last(LinkedStorageSnapshotPayload.class).linkedChestCount(), "both open the same inventory");
    }

    @Test
    void configuringTheOpenChestAndALinkedChestByNameAndToggle() {
        TestGame g = TestGame.start();
        BlockPos iron = g.place(IRON, 2, 0, 0);
        BlockPos vanilla = g.place(Items.CHEST, -2, 0, 0);
        g.use(iron);
        g.send(new ConfigureCurrentChestPayload(true, " Ores\t"));
        assertEquals(new CurrentChestSettingsPayload(true, "Ores"), g.last(CurrentChestSettingsPayload.class));
        g.close();
        g.use(vanilla);
        g.close();
        assertEquals(new LinkedChest(at(iron), links(g).get(0).identity(), true, "Ores", ""), links(g).get(0));

        LinkedChest link = links(g).get(1);
        g.send(new ConfigureLinkedChestPayload(link.location(), link.identity(), true, "\u0007 Tool box ", "Tools\n"));
        LinkedStorageSnapshotPayload snapshot = g.last(LinkedStorageSnapshotPayload.class);
        assertEquals(new LinkedStorageSnapshotPayload.Chest(at(vanilla), link.identity(), true, "Tool box", "Tools"),
                snapshot.chests().get(1));
        assertEquals(2, snapshot.linkedChestCount());

        g.send(new ConfigureLinkedChestPayload(link.location(), link.identity(), false, "Tool box", "Tools"));
        assertFalse(g.last(LinkedStorageSnapshotPayload.class).chests().get(1).searchable());

        g.level.removeBlock(vanilla, false);
        g.send(new ConfigureLinkedChestPayload(link.location(), link.identity(), true, "Gone", ""));
        assertEquals(List.of(at(iron)), g.last(LinkedStorageSnapshotPayload.class).chests().stream()
                .map(LinkedStorageSnapshotPayload.Chest::location).toList(), "the link of a broken chest is dropped");
        assertEquals(Optional.empty(), links(g).stream().filter(l -> l.location().equals(at(vanilla))).findAny());
    }
}
