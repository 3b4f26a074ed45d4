/*
 * Exercises the mod's chests end to end through a TestGame harness that places blocks, uses them
 * as the player, presses menu buttons, sends network payloads and saves or reloads the world. Each
 * test starts its own game, so no world state carries from one test to the next. Menus are checked
 * on both sides: the client menu's slot count less the 36 player slots, and the server container's
 * size. Safes need a code from setSafeCode before their menu opens, and the save test reloads the
 * JSON from saveEverything into a second game to show that contents and codes survive.
 */
package in2bubble.upgradedironchests;

import static in2bubble.upgradedironchests.TestGame.assertStack;
import static in2bubble.upgradedironchests.TestGame.item;
import static in2bubble.upgradedironchests.TestGame.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import in2bubble.upgradedironchests.inventory.IronChestMenu;
import in2bubble.upgradedironchests.network.ModSettingsPayload;
import in2bubble.upgradedironchests.network.SafePasswordSubmitPayload;
import in2bubble.upgradedironchests.network.SetAutoCompactionPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Container;
import net.minecraft.world.entity.animal.golem.CopperGolemAi;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.properties.ChestType;

import org.junit.jupiter.api.Test;

/** The chests themselves: tiers (job 1), scrolling (2), buttons (3), auto-compaction (4), copper golems (16), saving (17). */
class ChestsTest {
    static {
        // The loader is bootstrapped in a static block placed before the item fields, because
        // static initializers run in textual order and those fields are resolved through it.
        net.fabricmc.loader.impl.Launch.bootstrap();
    }

    private static final Item IRON = item(In2bubble.IRON_CHEST_ID);
    private static final Item SAFE = item(In2bubble.SAFE_CHEST_ID);

    /** Uses a safe without a code and sets code 1234, which opens it. */
    static void setSafeCode(TestGame g, BlockPos pos) {
        // Byte 0 with an empty current code and "1234" as the new one sets the code; the load test
        // later opens an already coded safe with byte 1 and "1234" as the entered code.
        g.use(pos);
        g.send(new SafePasswordSubmitPayload(pos, (byte) 0, "", "1234"));
    }

    /**
     * Both the position and the exact sound instance must match, so a sound from another chest of
     * the same tier elsewhere does not count.
     */
    private static boolean played(TestGame g, BlockPos pos, SoundEvent sound) {
        return g.level.playedSounds().stream().anyMatch(played -> played.pos().equals(pos) && played.sound() == sound);
    }

    /**
     * The 36 subtracted slots are the player's inventory and hotbar, leaving only the chest's own
     * slots, which must equal the server container's size. The menu is closed at the end so the
     * next use starts fresh.
     */
    private static void assertOpens(TestGame g, BlockPos pos, MenuType<?> type, int size) {
        AbstractContainerMenu client = g.use(pos);
        assertSame(type, client.getType());
        assertEquals(size, client.slots.size() - 36, "chest slots on the client");
        ChestMenu server = (ChestMenu) g.player.containerMenu;
        assertSame(type, server.getType());
        assertEquals(size, server.getContainer().getContainerSize(), "chest slots on the server");
        g.close();
    }

    @Test
    void tieredChestsOpenSingleAndDoubleWithTheirMenuAndSize() {
        TestGame g = TestGame.start();
        // Size is the slot count of one single chest; netherite plays the same block sound for
        // opening and closing.
        record Tier(Identifier id, MenuType<?> single, MenuType<?> twin, int size, SoundEvent open, SoundEvent close) {
        }
        List<Tier> tiers = List.of(
                new Tier(In2bubble.IRON_CHEST_ID, In2bubbleMenus.IRON_CHEST_SINGLE, In2bubbleMenus.IRON_CHEST_DOUBLE, 54,
                        SoundEvents.IRON_TRAPDOOR_OPEN, SoundEvents.IRON_TRAPDOOR_CLOSE),
                new Tier(In2bubble.GOLD_CHEST_ID, In2bubbleMenus.GOLD_CHEST_SINGLE, In2bubbleMenus.GOLD_CHEST_DOUBLE, 81,
                        SoundEvents.COPPER_TRAPDOOR_OPEN, SoundEvents.COPPER_TRAPDOOR_CLOSE),
                new Tier(In2bubble.DIAMOND_CHEST_ID, In2bubbleMenus.DIAMOND_CHEST_SINGLE, In2bubbleMenus.DIAMOND_CHEST_DOUBLE, 135,
                        SoundEvents.ENDER_CHEST_OPEN, SoundEvents.ENDER_CHEST_CLOSE),
                new Tier(In2bubble.NETHERITE_CHEST_ID, In2bubbleMenus.NETHERITE_CHEST_SINGLE, In2bubbleMenus.NETHERITE_CHEST_DOUBLE, 270,
                        SoundEvents.NETHERITE_BLOCK_PLACE, SoundEvents.NETHERITE_BLOCK_PLACE));
        // Each tier gets its own row two blocks apart in z (iron at -3, gold at -1, diamond at 1,
        // netherite at 3). The single chest at x -3 is too far from the pair at x 2 and 3 to join
        // it, and the pair opens with twice the slots, e.g. 2 × 54 = 108 for iron.
        int z = -3;
        for (Tier tier : tiers) {
            BlockPos single = g.place(item(tier.id()), -3, 0, z);
            BlockPos half = g.place(item(tier.id()), 2, 0, z);
            g.place(item(tier.id()), 3, 0, z);
            assertOpens(g, single, tier.single(), tier.size());
            assertTrue(played(g, single, tier.open()) && played(g, single, tier.close()), tier.id() + " sounds");
            assertOpens(g, half, tier.twin(), 2 * tier.size());
            z += 2;
        }

        // Two safes placed side by side stay single; after the code is set the safe opens its
        // 54-slot menu, and closing it must play both safe sounds.
        BlockPos safe = g.place(SAFE, -5, 0, 0);
        BlockPos beside = g.place(SAFE, -5, 0, 1);
        assertEquals(ChestType.SINGLE, g.level.getBlockState(beside).getValue(ChestBlock.TYPE), "safes never pair");
        setSafeCode(g, safe);
        assertSame(In2bubbleMenus.SAFE_CHEST, g.mc.player.containerMenu.getType());
        assertEquals(54, g.mc.player.containerMenu.slots.size() - 36);
        g.close();
        assertTrue(played(g, safe, In2bubble.SAFE_OPEN_SOUND) && played(g, safe, In2bubble.SAFE_CLOSE_SOUND));
        BlockPos diamondSafe = g.place(item(In2bubble.DIAMOND_SAFE_CHEST_ID), -6, 0, -2);
        setSafeCode(g, diamondSafe);
        assertSame(In2bubbleMenus.DIAMOND_SAFE_CHEST, g.mc.player.containerMenu.getType());
        assertEquals(135, g.mc.player.containerMenu.slots.size() - 36);
        assertEquals(135, ((ChestMenu) g.player.containerMenu).getContainer().getContainerSize());
    }

    @Test
    void largeMenusScrollByButtonWithinTheirRows() {
        TestGame g = TestGame.start();
        BlockPos pos = g.place(IRON, 2, 0, 0);
        g.place(IRON, 3, 0, 0);
        g.use(pos);
        IronChestMenu menu = (IronChestMenu) g.player.containerMenu;
        // A double iron chest has 108 slots, 12 rows of 9; with 6 rows on screen the furthest
        // offset is 12 - 6 = 6.
        assertEquals(6, menu.getMaxScrollOffset(), "12 rows, 6 shown");

        // Button ids from 1000 carry the wanted top row, so 1000 + 3 scrolls to row 3. Slot 27 (3
        // × 9) then starts the top row at x 8, y 18, and slot 80 ends row 8 on the sixth visible
        // row, 18 + 5 × 18 = 108.
        g.button(1000 + 3);
        assertEquals(3, menu.getScrollOffset());
        assertEquals(18, menu.slots.get(27).y, "row 3 is now the top row");
        assertEquals(8, menu.slots.get(27).x);
        assertEquals(18 + 5 * 18, menu.slots.get(80).y);
        assertEquals(-2000, menu.slots.get(26).y, "rows above the window are parked off screen");
        assertEquals(-2000, menu.slots.get(81).y, "rows below the window are parked off screen");

        // Row 255 is past the end, so the offset stops at 6 and slot 107, the last of 108, sits on
        // the bottom visible row.
        g.button(1000 + 255);
        assertEquals(6, menu.getScrollOffset(), "clamped to the last row");
        assertEquals(18 + 5 * 18, menu.slots.get(107).y);
    }

    @Test
    void storeAllTakeAllAndOrganizeInTheModsMenus() {
        TestGame g = TestGame.start();
        BlockPos pos = g.place(item(In2bubble.NETHERITE_CHEST_ID), 2, 0, 0);
        Inventory inventory = g.player.getInventory();
        inventory.setItem(9, stack(Items.STONE, 20));
        inventory.setItem(20, stack(Items.DIAMOND, 3));
        inventory.setItem(1, stack(Items.DIRT, 5));
        AbstractContainerMenu menu = g.use(pos);

        // Button 100 moves the stone and diamonds from inventory slots 9 and 20 into chest slots 0
        // and 1 in inventory order, while the dirt in hotbar slot 1 stays behind.
        g.button(100);
        assertStack(Items.STONE, 20, menu.slots.get(0).getItem());
        assertStack(Items.DIAMOND, 3, menu.slots.get(1).getItem());
        assertTrue(inventory.getItem(9).isEmpty() && inventory.getItem(20).isEmpty());
        assertStack(Items.DIRT, 5, inventory.getItem(1));

        // Button 102 reorders the chest so the diamonds come before the stone; button 101 then
        // takes both back, and only totals are checked because their landing slots are not fixed
        // here.
        g.button(102);
        assertStack(Items.DIAMOND, 3, menu.slots.get(0).getItem());
        assertStack(Items.STONE, 20, menu.slots.get(1).getItem());

        g.button(101);
        assertTrue(menu.slots.get(0).getItem().isEmpty() && menu.slots.get(1).getItem().isEmpty());
        assertEquals(20, TestGame.count(inventory, Items.STONE));
        assertEquals(3, TestGame.count(inventory, Items.DIAMOND));
    }

    @Test
    void autoCompactionOnOpenAndAfterClicksFollowsThePlayersSetting() {
        TestGame g = TestGame.start();
        // Two vanilla chests at x 5 and 6 pair up; 10 stone in one half's slot 3 and 20 in the
        // other's slot 4 merge into menu slot 0 as 30 on open.
        BlockPos twin = g.place(Items.CHEST, 5, 0, 0);
        BlockPos other = g.place(Items.CHEST, 6, 0, 0);
        g.chest(twin).setItem(3, stack(Items.STONE, 10));
        g.chest(other).setItem(4, stack(Items.STONE, 20));
        // Both halves of a double chest are compacted as one container.
        assertStack(Items.STONE, 30, g.use(twin).slots.get(0).getItem());
        g.close();

        BlockPos pos = g.place(Items.CHEST, 2, 0, 0);
        Container chest = g.chest(pos);
        chest.setItem(3, stack(Items.STONE, 10));
        chest.setItem(7, stack(Items.STONE, 20));
        AbstractContainerMenu menu = g.use(pos);
        assertStack(Items.STONE, 30, menu.slots.get(0).getItem());
        assertTrue(menu.slots.get(7).getItem().isEmpty());

        // Dirt put straight into slot 5 waits for the next click: shift-clicking menu slot 27,
        // which shows inventory slot 9, puts the diamonds in slot 1 and compaction pulls the dirt
        // up to slot 2.
        chest.setItem(5, stack(Items.DIRT, 4));
        g.player.getInventory().setItem(9, stack(Items.DIAMOND, 2));
        g.shiftClick(27);
        assertStack(Items.DIAMOND, 2, menu.slots.get(1).getItem());
        assertStack(Items.DIRT, 4, menu.slots.get(2).getItem());

        // The server's settings reply confirms the switch is off; after that the iron ingot from
        // inventory slot 10 fills the first empty slot 3 and the dirt in slot 8 stays put, and
        // reopening leaves the dirt in slot 20 too.
        g.send(new SetAutoCompactionPayload(false));
        assertFalse(g.last(ModSettingsPayload.class).autoCompactionEnabled());
        chest.setItem(8, stack(Items.DIRT, 1));
        g.player.getInventory().setItem(10, stack(Items.IRON_INGOT, 1));
        g.shiftClick(28);
        assertStack(Items.IRON_INGOT, 1, menu.slots.get(3).getItem());
        assertStack(Items.DIRT, 1, menu.slots.get(8).getItem());
        g.close();
        chest.setItem(20, stack(Items.DIRT, 1));
        menu = g.use(pos);
        assertStack(Items.DIRT, 1, menu.slots.get(20).getItem());
    }

    @Test
    void copperGolemsCarryToTheTierChestsAndStillToVanillaChests() {
        TestGame g = TestGame.start();
        // The search runs from the origin with range 16. The safe at distance 2 is nearer than the
        // vanilla chest at 5 yet is passed over, while each tier chest at distance 3 wins and is
        // removed before the next is placed.
        BlockPos from = BlockPos.ZERO;
        BlockPos vanilla = g.place(Items.CHEST, 5, 0, 0);
        g.place(SAFE, 2, 0, 0);
        assertEquals(Optional.of(vanilla), CopperGolemAi.findItemDestination(g.level, from, 16), "a safe is no destination");
        for (Identifier id : List.of(In2bubble.IRON_CHEST_ID, In2bubble.GOLD_CHEST_ID, In2bubble.DIAMOND_CHEST_ID, In2bubble.NETHERITE_CHEST_ID)) {
            BlockPos tier = g.place(item(id), 0, 0, 3);
            assertEquals(Optional.of(tier), CopperGolemAi.findItemDestination(g.level, from, 16), id.toString());
            g.level.removeBlock(tier, false);
        }
    }

    @Test
    void chestContentsSurviveSaveAndLoad() {
        // Items go in the last slot of each size (53 of 54, 80 of 81, 134 of 135, 269 of 270) to
        // show the highest slots are kept; the gold pair is filled through one half only.
        TestGame g = TestGame.start();
        BlockPos iron = g.place(IRON, 2, 0, 0);
        BlockPos netherite = g.place(item(In2bubble.NETHERITE_CHEST_ID), -2, 0, 0);
        BlockPos gold = g.place(item(In2bubble.GOLD_CHEST_ID), 2, 0, 3);
        g.place(item(In2bubble.GOLD_CHEST_ID), 3, 0, 3);
        BlockPos diamond = g.place(item(In2bubble.DIAMOND_CHEST_ID), -2, 0, 3);
        BlockPos safe = g.place(SAFE, 0, 0, -3);
        setSafeCode(g, safe);
        g.close();
        g.chest(iron).setItem(53, stack(Items.DIAMOND, 7));
        Container chest = g.chest(netherite);
        chest.setItem(0, stack(Items.STONE, 1));
        chest.setItem(137, stack(Items.DIRT, 2));
        chest.setItem(269, stack(Items.DIAMOND, 3));
        g.chest(gold).setItem(80, stack(Items.IRON_INGOT, 9));
        g.chest(diamond).setItem(134, stack(Items.ENDER_PEARL, 16));
        g.chest(safe).setItem(0, stack(Items.RAW_IRON, 4));

        // The netherite block entity is found by its position among the saved overworld blocks.
        // Its items are written as CustomItems entries with one slot number per filled slot
        // instead of the Items list, so slots such as 137 and 269 appear.
        JsonObject saved = g.server.saveEverything();
        JsonObject netheriteData = null;
        for (JsonElement block : saved.getAsJsonObject("overworld").getAsJsonArray("blocks")) {
            if (block.getAsJsonObject().get("pos").toString().equals("[-2,0,0]")) {
                netheriteData = block.getAsJsonObject().getAsJsonObject("blockEntity");
            }
        }
        assertFalse(netheriteData.has("Items"), "the 27-slot list is not written for a netherite chest");
        List<Integer> savedSlots = new ArrayList<>();
        netheriteData.getAsJsonArray("CustomItems").forEach(entry -> savedSlots.add(entry.getAsJsonObject().get("slot").getAsInt()));
        assertEquals(List.of(0, 137, 269), savedSlots);

        // A second game is built from the saved JSON, and the safe opens there only if the code
        // 1234 was saved with it.
        TestGame h = TestGame.load(saved);
        assertStack(Items.DIAMOND, 7, h.chest(iron).getItem(53));
        Container loaded = h.chest(netherite);
        assertEquals(270, loaded.getContainerSize());
        assertStack(Items.STONE, 1, loaded.getItem(0));
        assertStack(Items.DIRT, 2, loaded.getItem(137));
        assertStack(Items.DIAMOND, 3, loaded.getItem(269));
        assertStack(Items.IRON_INGOT, 9, h.chest(gold).getItem(80));
        assertStack(Items.ENDER_PEARL, 16, h.chest(diamond).getItem(134));
        h.use(safe);
        h.send(new SafePasswordSubmitPayload(safe, (byte) 1, "1234", ""));
        assertSame(In2bubbleMenus.SAFE_CHEST, h.mc.player.containerMenu.getType(), "the code was kept");
        assertStack(Items.RAW_IRON, 4, h.mc.player.containerMenu.slots.get(0).getItem());
    }
}
