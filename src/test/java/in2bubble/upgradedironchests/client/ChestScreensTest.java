/*
 * Drives the mod's chest screens end to end. Each test starts a fresh game, places chests and
 * opens them through the client, then clicks, scrolls, drags and types at positions measured from
 * the screen's left and top edges. A tick follows each action, so the server has answered before
 * the assertions read the client's menu, the server's menu or container, or the player's linked
 * chests. Rendered frames record their fills, blits, texts and tooltips, and the helpers dimmed,
 * tooltip and toggleFrame read dimming, hover tooltips and toggle state from them.
 */
package in2bubble.upgradedironchests.client;

import static in2bubble.upgradedironchests.TestGame.assertStack;
import static in2bubble.upgradedironchests.TestGame.count;
import static in2bubble.upgradedironchests.TestGame.item;
import static in2bubble.upgradedironchests.TestGame.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import in2bubble.upgradedironchests.In2bubble;
import in2bubble.upgradedironchests.TestGame;
import in2bubble.upgradedironchests.client.mixin.AbstractContainerScreenAccessorMixin;
import in2bubble.upgradedironchests.inventory.IronChestMenu;
import in2bubble.upgradedironchests.network.SafePasswordSubmitPayload;
import in2bubble.upgradedironchests.network.SetAutoCompactionPayload;
import in2bubble.upgradedironchests.storage.LinkedChestManager;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.GuiGraphicsExtractor.Blit;
import net.minecraft.client.gui.GuiGraphicsExtractor.Fill;
import net.minecraft.client.gui.GuiGraphicsExtractor.Text;
import net.minecraft.client.gui.GuiGraphicsExtractor.Tooltip;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** The chest screens: tier screens (job 19), the chest-row extras (20), the vanilla chest screen (21), the search layout. */
class ChestScreensTest {
    static {
        // The loader is bootstrapped in a static initializer placed before the fields below,
        // because IRON and SAFE look up their items in the registry while the class initializes,
        // before any TestGame has been started.
        net.fabricmc.loader.impl.Launch.bootstrap();
    }

    private static final Item IRON = item(In2bubble.IRON_CHEST_ID);
    private static final Item SAFE = item(In2bubble.SAFE_CHEST_ID);
    /**
     * Fill color of the overlay drawn on non-matching slots; dimmed() counts only fills of exactly
     * this color.
     */
    private static final int DIM = 0xAA000000;

    /**
     * Reads the screen's left edge through the accessor mixin; the cast only works while a
     * container screen is open, which every caller ensures by opening a chest or safe first.
     */
    static int left(Screen screen) {
        return ((AbstractContainerScreenAccessorMixin) screen).upgradedironchests$getLeftPos();
    }

    static int top(Screen screen) {
        return ((AbstractContainerScreenAccessorMixin) screen).upgradedironchests$getTopPos();
    }

    /** Clicks (left + x, top + y) of the open container screen and lets the server answer. */
    static void clickAt(TestGame g, int x, int y) {
        // Coordinates relative to the screen's edges keep the tests independent of window size.
        // For example, clickAt(g, 81, 6) hits store all, which the title row places at x 80.
        Screen screen = g.mc.gui.screen();
        g.mc.click(left(screen) + x, top(screen) + y, 0);
        g.tick();
    }

    /** Uses a safe without a code and sets code 1234, which opens it. */
    static void openNewSafe(TestGame g, BlockPos pos) {
        g.use(pos);
        // send ticks once, so on return the server has set the code and the safe screen is already
        // open, as the later SafeChestScreen check relies on.
        g.send(new SafePasswordSubmitPayload(pos, (byte) 0, "", "1234"));
    }

    private static boolean dimmed(GuiGraphicsExtractor frame, int x, int y) {
        // A slot counts as dimmed when any DIM fill covers the probed point, so callers probe the
        // slot's top-left corner, such as left + 8 for a slot at x 8.
        return frame.drawn(Fill.class).stream().anyMatch(fill -> fill.color() == DIM && fill.covers(x, y));
    }

    private static boolean tooltip(GuiGraphicsExtractor frame, String line) {
        // Matches whole tooltip lines, so "Take all" must equal one line rather than appear inside
        // a longer one.
        return frame.drawn(Tooltip.class).stream().anyMatch(tooltip -> tooltip.lines().contains(line));
    }

    /** The v of the search-visible toggle's frame drawn (0 off, 22 on), the mouse away. */
    private static float toggleFrame(TestGame g) {
        Screen screen = g.mc.gui.screen();
        // The blit is picked by texture and by x = left + 56. orElseThrow fails the test when the
        // toggle was not drawn.
        return g.mc.renderScreen(0, 0).drawn(Blit.class).stream()
                .filter(blit -> blit.texture().getPath().endsWith("btn_chest_search_toggle.png") && blit.x() == left(screen) + 56)
                .findFirst().orElseThrow().v();
    }

    @Test
    void tierChestScreenTransfersScrollsProtectsTypingAndDelaysItsTooltips() throws InterruptedException {
        TestGame g = TestGame.start();
        BlockPos pos = g.place(IRON, 2, 0, 0);
        g.place(IRON, 3, 0, 0);
        g.player.getInventory().setItem(9, stack(Items.STONE, 20));
        IronChestMenu menu = (IronChestMenu) g.use(pos);
        IronChestMenu server = (IronChestMenu) g.player.containerMenu;
        Screen screen = assertInstanceOf(IronChestScreen.class, g.mc.gui.screen());
        // The controls of the title row: take all at x 68, store all at 80, the search box from 94.
        clickAt(g, 81, 6);
        // The 20 stone from inventory slot 9 are counted in the server's container after store
        // all, and clicking take all at x 69 brings the same 20 back.
        assertEquals(20, count(server.getContainer(), Items.STONE), "stored");
        clickAt(g, 69, 6);
        assertEquals(20, count(g.player.getInventory(), Items.STONE), "taken back");

        // One downward wheel step at (300, 100) moves one row. The offset is checked on the client
        // menu and the server's menu, so the scroll has to be synced, not only drawn.
        g.mc.mouseScrolled(300, 100, 0, -1);
        g.tick();
        assertEquals(1, menu.getScrollOffset());
        assertEquals(1, server.getScrollOffset(), "the wheel reaches the server");
        // The thumb's track runs at x 178..184 from y 18 (74 px of travel): its middle is row 3 of 6.
        int trackX = left(screen) + 180;
        // Pressing at y 20 grabs the thumb at the top of the track, and dragging 43 px down to y
        // 63 before releasing gives offset 3. Slot 27, the first slot of row 3 (27 / 9 = 3), then
        // sits in the top visible row at y 18.
        g.mc.mouseClicked(new MouseButtonEvent(trackX, top(screen) + 20, 0));
        g.mc.mouseDragged(new MouseButtonEvent(trackX, top(screen) + 63, 0), 0, 43);
        g.mc.mouseReleased(new MouseButtonEvent(trackX, top(screen) + 63, 0));
        g.tick();
        assertEquals(3, menu.getScrollOffset());
        assertEquals(3, server.getScrollOffset(), "the thumb reaches the server");
        assertEquals(18, menu.slots.get(27).y);

        int x = left(screen) + 69;
        int y = top(screen) + 6;
        // Two renders made right after hovering both lack the tooltip; the 700 ms sleep then
        // outlasts the hover delay.
        assertFalse(tooltip(g.mc.renderScreen(x, y), "Take all") || tooltip(g.mc.renderScreen(x, y), "Take all"), "not at once");
        Thread.sleep(700);
        assertTrue(tooltip(g.mc.renderScreen(x, y), "Take all"), "after the hover delay");

        // x 100 falls in the search box, which starts at 94. Once the box has focus, the inventory
        // key only types, and "e" becomes the box's value.
        clickAt(g, 100, 6);
        g.mc.keyPress(new KeyEvent(69));
        g.mc.type("e");
        assertSame(screen, g.mc.gui.screen(), "the inventory key typed into the search box does not close");
        assertEquals("e", ((EditBox) screen.getFocused()).getValue());
        // The first Escape only takes focus from the box. The inventory key then closes the
        // screen, and the tick lets the server drop the chest menu, putting the player back on
        // inventoryMenu.
        g.mc.keyPress(new KeyEvent(256));
        assertSame(screen, g.mc.gui.screen(), "Escape first leaves the search box");
        g.mc.keyPress(new KeyEvent(69));
        g.tick();
        assertNull(g.mc.gui.screen());
        assertSame(g.player.inventoryMenu, g.player.containerMenu);

        BlockPos safe = g.place(SAFE, -2, 0, 0);
        openNewSafe(g, safe);
        assertInstanceOf(SafeChestScreen.class, g.mc.gui.screen());
        // x 33 in the safe's title row is the lock button: it opens the code-change screen while
        // the server closes the safe's menu.
        clickAt(g, 33, 6);
        SafePasswordScreen change = assertInstanceOf(SafePasswordScreen.class, g.mc.gui.screen(), "the lock button");
        assertEquals("Change Safe Code", change.getTitle().getString());
        assertSame(g.player.inventoryMenu, g.player.containerMenu, "the safe was closed");
    }

    @Test
    void everyChestScreenHasOrganizeAndASearchVisibleToggleThatReachTheServer() {
        TestGame g = TestGame.start();
        // With auto compaction off, the stone written to slot 7 is expected in slot 0 only after
        // the organize click at x 45.
        g.send(new SetAutoCompactionPayload(false));
        // The same checks run on a vanilla chest and on a diamond chest, placed on either side of
        // the player.
        for (BlockPos pos : List.of(g.place(Items.CHEST, 2, 0, 0), g.place(item(In2bubble.DIAMOND_CHEST_ID), -2, 0, 0))) {
            g.chest(pos).setItem(7, stack(Items.STONE, 3));
            g.use(pos);
            Screen screen = g.mc.gui.screen();
            // A newly linked chest starts unsearchable, so the toggle frame is drawn at v 0. After
            // the click at x 57, the player's link for this pos is searchable and the frame is
            // drawn at v 22.
            assertEquals(0, toggleFrame(g), screen + ": off, as the server says for a new link");
            clickAt(g, 45, 6);
            assertStack(Items.STONE, 3, g.chest(pos).getItem(0));
            clickAt(g, 57, 6);
            assertTrue(g.player.getAttached(LinkedChestManager.LINKED_CHESTS).stream()
                    .anyMatch(link -> link.location().pos().equals(pos) && link.searchable()), screen + " toggle");
            assertEquals(22, toggleFrame(g));
            g.close();
        }
    }

    @Test
    void vanillaChestScreenSearchDimsNonMatchingSlotsAndItsArrowsTransfer() {
        TestGame g = TestGame.start();
        BlockPos pos = g.place(Items.CHEST, 2, 0, 0);
        g.chest(pos).setItem(0, stack(Items.STONE, 1));
        g.chest(pos).setItem(1, stack(Items.DIAMOND, 1));
        g.chest(pos).setItem(2, stack(Items.DIRT, 1));
        // Slot x = 8 + 18 * index, so stone, diamond and dirt sit at 8, 26 and 44, and empty slot
        // 3 sits at 62. The 8 ingots in inventory slot 9 are for the store-all check.
        g.player.getInventory().setItem(9, stack(Items.IRON_INGOT, 8));
        g.use(pos);
        Screen screen = assertInstanceOf(ContainerScreen.class, g.mc.gui.screen());
        clickAt(g, 100, 6);
        g.mc.keyPress(new KeyEvent(69));
        // The uppercase "DIA" still matches the diamond, so the search ignores case, while stone
        // and dirt stay dimmed.
        g.mc.type("DIA");
        assertSame(screen, g.mc.gui.screen(), "typing the inventory key does not close");
        GuiGraphicsExtractor frame = g.mc.renderScreen(0, 0);
        int rowY = top(screen) + 18;
        assertTrue(dimmed(frame, left(screen) + 8, rowY) && dimmed(frame, left(screen) + 44, rowY));
        assertFalse(dimmed(frame, left(screen) + 26, rowY), "the diamond matches");
        assertFalse(dimmed(frame, left(screen) + 62, rowY), "empty slots stay as they are");
        // Rendering at (left + 34, rowY + 8) puts the mouse over slot 1 (x 26 to 42) before the
        // digit key is pressed.
        g.mc.renderScreen(left(screen) + 34, rowY + 8);
        g.mc.keyPress(new KeyEvent(49));
        g.tick();
        assertTrue(g.chest(pos).getItem(1).is(Items.DIAMOND), "a digit typed over a slot swaps nothing");

        // Store all moves all 8 ingots in. Take all then empties the chest of ingots and stone,
        // and the single diamond ends up in the player's inventory.
        clickAt(g, 81, 6);
        assertEquals(8, count(g.chest(pos), Items.IRON_INGOT), "stored");
        clickAt(g, 69, 6);
        assertEquals(0, count(g.chest(pos), Items.IRON_INGOT) + count(g.chest(pos), Items.STONE), "taken");
        assertEquals(1, count(g.player.getInventory(), Items.DIAMOND));
    }

    @Test
    void searchLaysOutMatchesFirstDimsTheRestAndClearingRestoresTheLayout() {
        TestGame g = TestGame.start();
        g.send(new SetAutoCompactionPayload(false));
        // Every tier gets the same checks. The two safes need a code before they open, so they go
        // through openNewSafe instead of use.
        List<Item> tiers = List.of(IRON, SAFE, item(In2bubble.GOLD_CHEST_ID), item(In2bubble.DIAMOND_CHEST_ID),
                item(In2bubble.NETHERITE_CHEST_ID), item(In2bubble.DIAMOND_SAFE_CHEST_ID));
        for (int i = 0; i < tiers.size(); i++) {
            // z = 2 * i - 5 spreads the six chests from z -5 to 5 in steps of 2.
            BlockPos pos = g.place(tiers.get(i), 2, 0, 2 * i - 5);
            int size = g.chest(pos).getContainerSize();
            // "Diam" will match the diamond in slot 20 and the diamond block in the last slot, and
            // miss the stone in slot 0 and the dirt in slot 40. Every tier therefore needs at
            // least 41 slots.
            g.chest(pos).setItem(0, stack(Items.STONE, 1));
            g.chest(pos).setItem(20, stack(Items.DIAMOND, 1));
            g.chest(pos).setItem(40, stack(Items.DIRT, 1));
            g.chest(pos).setItem(size - 1, stack(Items.DIAMOND_BLOCK, 1));
            if (tiers.get(i) == SAFE || tiers.get(i) == item(In2bubble.DIAMOND_SAFE_CHEST_ID)) {
                openNewSafe(g, pos);
            } else {
                g.use(pos);
            }
            Screen screen = g.mc.gui.screen();
            AbstractContainerMenu menu = g.mc.player.containerMenu;
            // Tiers with more than 54 slots scroll. They are scrolled one row down first, so the
            // clearing step can show that the offset survived the search.
            boolean scrolls = size > 54;
            if (scrolls) {
                g.mc.mouseScrolled(300, 100, 0, -1);
            }
            String name = screen.getClass().getSimpleName();

            clickAt(g, 100, 6);
            g.mc.type("Diam");
            List<Slot> slots = menu.slots;
            // During the search, matches come first in slot order: slot 20 at x 8, then the last
            // slot at 26. The non-matching stone and dirt follow at 44 and 62, and empty slots
            // move off screen to x -2000.
            assertEquals(List.of(8, 18), List.of(slots.get(20).x, slots.get(20).y), name);
            assertEquals(List.of(26, 18), List.of(slots.get(size - 1).x, slots.get(size - 1).y), name);
            assertEquals(List.of(44, 18), List.of(slots.get(0).x, slots.get(0).y), name);
            assertEquals(List.of(62, 18), List.of(slots.get(40).x, slots.get(40).y), name);
            assertEquals(-2000, slots.get(1).x, name + ": empty slots are hidden");
            GuiGraphicsExtractor frame = g.mc.renderScreen(0, 0);
            List<String> texts = frame.drawn(Text.class).stream().map(Text::text).toList();
            assertTrue(texts.contains(screen.getTitle().getString()) && texts.contains("Inventory"), name + ": labels");
            int y = top(screen) + 18;
            assertTrue(dimmed(frame, left(screen) + 44, y) && dimmed(frame, left(screen) + 62, y), name);
            assertFalse(dimmed(frame, left(screen) + 8, y) || dimmed(frame, left(screen) + 26, y), name);
            // The mouse goes over slot 20's new cell at x 8 before the digit key.
            g.mc.renderScreen(left(screen) + 16, y + 8);
            g.mc.keyPress(new KeyEvent(49));
            g.tick();
            assertTrue(g.chest(pos).getItem(20).is(Items.DIAMOND), name + ": a digit typed over a slot swaps nothing");
            // A wheel turn during the search changes nothing: slot 20 stays at x 8, and the
            // clearing check below shows the offset stayed put as well.
            g.mc.mouseScrolled(300, 100, 0, -1);
            assertEquals(8, slots.get(20).x, name + ": the wheel waits for the search");

            // Four presses of key 259 remove the four letters of "Diam" and clear the search.
            for (int k = 0; k < 4; k++) {
                g.mc.keyPress(new KeyEvent(259));
            }
            // After clearing, scrolled tiers show row 1 at the top, so slot 9 sits at (8, 18),
            // slot 20 (row 2, column 2) at (44, 36) instead of (44, 54), and slot 0 is hidden at
            // -2000. Unscrolled tiers keep slot 0 at x 8.
            int row = scrolls ? 1 : 0;
            assertEquals(List.of(8, 18), List.of(slots.get(9 * row).x, slots.get(9 * row).y), name + ": cleared");
            assertEquals(List.of(8 + 2 * 18, 18 + (2 - row) * 18), List.of(slots.get(20).x, slots.get(20).y), name);
            assertEquals(scrolls ? -2000 : 8, slots.get(0).x, name);
            g.close();
        }
    }
}
