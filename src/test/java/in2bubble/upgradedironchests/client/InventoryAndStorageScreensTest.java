/*
 * Exercises the player inventory's toolbar and the linked storage screen against real chests.
 * Chests are first linked and made searchable by opening them and sending a configure payload. The
 * toolbar's quick stack and dump, and the storage screen's item grid and chest list, then act on
 * those links. Toolbar layout is read from the textures drawn in a frame. Results are read from
 * the server's chests and from the player's attached list of linked chests. Clicks use absolute
 * screen coordinates taken from the panel positions given in the tests.
 */
package in2bubble.upgradedironchests.client;

import static in2bubble.upgradedironchests.TestGame.assertStack;
import static in2bubble.upgradedironchests.TestGame.count;
import static in2bubble.upgradedironchests.TestGame.item;
import static in2bubble.upgradedironchests.TestGame.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import in2bubble.upgradedironchests.In2bubble;
import in2bubble.upgradedironchests.TestGame;
import in2bubble.upgradedironchests.network.ConfigureCurrentChestPayload;
import in2bubble.upgradedironchests.network.HighlightChestPayload;
import in2bubble.upgradedironchests.network.OpenLinkedStoragePayload;
import in2bubble.upgradedironchests.network.UpdateModSettingsPayload;
import in2bubble.upgradedironchests.storage.LinkedChestManager;
import in2bubble.upgradedironchests.storage.LinkedChestManager.LinkedChest;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor.Blit;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** The player inventory's toolbar (job 22) and the linked storage screen (23). */
class InventoryAndStorageScreensTest {
    static {
        net.fabricmc.loader.impl.Launch.bootstrap();
    }

    /** Opens the chest (which links it), makes it searchable and closes it. */
    private static void searchable(TestGame g, BlockPos pos) {
        g.use(pos);
        g.send(new ConfigureCurrentChestPayload(true, ""));
        g.close();
    }

    /**
     * Finds the player's link by block position alone; orElseThrow fails the test when the chest
     * was never linked.
     */
    private static LinkedChest link(TestGame g, BlockPos pos) {
        return g.player.getAttached(LinkedChestManager.LINKED_CHESTS).stream()
                .filter(link -> link.location().pos().equals(pos)).findFirst().orElseThrow();
    }

    /** The toolbar textures drawn, left to right, by x. */
    private static List<String> toolbar(TestGame g) {
        // Each blit whose path contains btn_inventory_ becomes "x name", with the path up to
        // btn_inventory_ and the .png suffix removed. A dump texture drawn at x 308 therefore
        // yields "308 dump".
        return g.mc.renderScreen(0, 0).drawn(Blit.class).stream().filter(blit -> blit.texture().getPath().contains("btn_inventory_"))
                .map(blit -> blit.x() + " " + blit.texture().getPath().replaceAll(".*btn_inventory_|\\.png", "")).toList();
    }

    @Test
    void inventoryToolbarOrganizesQuickStacksDumpsAndOpensStorageSearchAndSettings() {
        TestGame g = TestGame.start();
        BlockPos chest = g.place(Items.CHEST, 2, 0, 0);
        g.chest(chest).setItem(0, stack(Items.STONE, 1));
        searchable(g, chest);
        Inventory inventory = g.player.getInventory();
        // The chest already holds one stone and inventory slot 20 holds ten, so quick stack has a
        // matching stack to add to.
        inventory.setItem(20, stack(Items.STONE, 10));
        g.mc.keyPress(new KeyEvent(69));
        Screen screen = assertInstanceOf(InventoryScreen.class, g.mc.gui.screen());
        // The 176 x 166 inventory at (152, 52): organize, settings, search, quick stack and dump at y 220.
        assertEquals(List.of("272 settings", "284 search", "296 quick_stack", "308 dump"), toolbar(g));

        // The organize click at x 261, left of the textured buttons, moves the ten stone from slot
        // 20 to slot 9, the first slot after the hotbar.
        g.mc.click(261, 221, 0);
        g.tick();
        assertStack(Items.STONE, 10, inventory.getItem(9));
        inventory.setItem(15, stack(Items.DIRT, 4));
        // Quick stack moves only items the chest already holds: the stone goes in for 11, while
        // the dirt in slot 15 stays. Dump at x 309 then moves the dirt as well.
        g.mc.click(297, 221, 0);
        g.tick();
        assertEquals(11, count(g.chest(chest), Items.STONE), "quick stack");
        assertStack(Items.DIRT, 4, inventory.getItem(15));
        g.mc.click(309, 221, 0);
        g.tick();
        assertEquals(4, count(g.chest(chest), Items.DIRT), "dump");

        // The search button opens the storage screen with the inventory screen as its parent.
        // After Escape, the settings button at x 273 opens the settings screen, and its Escape
        // returns to that same inventory screen.
        g.mc.click(285, 221, 0);
        g.tick();
        LinkedStorageScreen storage = assertInstanceOf(LinkedStorageScreen.class, g.mc.gui.screen());
        assertSame(screen, storage.parentScreen());
        g.mc.keyPress(new KeyEvent(256));
        g.mc.click(273, 221, 0);
        assertInstanceOf(ModSettingsScreen.class, g.mc.gui.screen());
        g.mc.keyPress(new KeyEvent(256));
        assertSame(screen, g.mc.gui.screen());

        // With quick stack off its button is gone and the others close up towards the right edge.
        g.send(new UpdateModSettingsPayload(false, true, true, true, 16));
        // Pressing the inventory key twice closes and reopens the screen, so the toolbar is built
        // from the new settings. Settings and search each move 12 px right, and dump keeps x 308.
        g.mc.keyPress(new KeyEvent(69));
        g.mc.keyPress(new KeyEvent(69));
        assertEquals(List.of("284 settings", "296 search", "308 dump"), toolbar(g));
    }

    @Test
    void linkedStorageScreenFiltersLocatesRenamesAndTogglesChests() {
        TestGame g = TestGame.start();
        BlockPos iron = g.place(item(In2bubble.IRON_CHEST_ID), 2, 0, 0);
        BlockPos vanilla = g.place(Items.CHEST, -2, 0, 0);
        // The grid starts with three distinct items from the two chests. They are sorted before
        // comparing because the test does not assert the grid's own order.
        g.chest(iron).setItem(0, stack(Items.STONE, 5));
        g.chest(iron).setItem(1, stack(Items.DIRT, 2));
        g.chest(vanilla).setItem(0, stack(Items.DIAMOND, 3));
        searchable(g, iron);
        searchable(g, vanilla);

        // The 384 x 232 panel at (48, 19): the item grid from (62, 77) in 18 px cells, the chest list at
        // x 300 from y 75 in 20 px rows, each row's search toggle at x 398.
        g.send(OpenLinkedStoragePayload.INSTANCE);
        assertInstanceOf(LinkedStorageScreen.class, g.mc.gui.screen());
        assertEquals(List.of(Items.DIAMOND, Items.DIRT, Items.STONE), gridItems(g).stream().sorted(
                (a, b) -> a.toString().compareTo(b.toString())).toList());
        // "DIA" leaves only the diamond, and (63, 78) lands in the first grid cell. Locating
        // closes the screen, and after a tick the client holds a highlight for the vanilla chest's
        // overworld position.
        g.mc.type("DIA");
        assertEquals(List.of(Items.DIAMOND), gridItems(g));
        g.mc.click(63, 78, 0);
        assertNull(g.mc.gui.screen(), "locating closes the screen");
        g.tick();
        assertEquals(new HighlightChestPayload(Optional.of(GlobalPos.of(Level.OVERWORLD, vanilla)), Optional.empty()),
                g.last(HighlightChestPayload.class));

        g.send(OpenLinkedStoragePayload.INSTANCE);
        // (301, 76) is in the first row of the chest list, which the rename check shows to be the
        // iron chest. Typing "Ores" and pressing key 257 stores the name on the server.
        g.mc.click(301, 76, 0);
        g.mc.type("Ores");
        g.mc.keyPress(new KeyEvent(257));
        g.tick();
        assertEquals("Ores", link(g, iron).name());
        // y 98 falls in the second row (95 to 115), so the toggle at x 399 makes the vanilla chest
        // unsearchable while the iron chest keeps its setting.
        g.mc.click(399, 98, 0);
        g.tick();
        assertTrue(link(g, iron).searchable());
        assertEquals(false, link(g, vanilla).searchable());
    }

    private static List<Item> gridItems(TestGame g) {
        // Only item draws that carry a decoration are counted as grid entries; each is mapped to
        // its item.
        return g.mc.renderScreen(0, 0).drawn(net.minecraft.client.gui.GuiGraphicsExtractor.Item.class).stream()
                .filter(drawn -> drawn.decoration() != null).map(drawn -> drawn.stack().getItem()).toList();
    }
}
