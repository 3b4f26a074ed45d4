/*
 * Drives the safe password screen with clicks at the positions in the class comment, the first
 * test setting a code on a new safe, changing it and running into a lockout. The second test
 * builds the screen directly with lockout messages and feeds it results, checking how the
 * remaining time is shown and when Confirm is held back. The helpers share one frame layout:
 * screen asserts which screen is open, click hits a point, and digits reads the digits drawn in
 * one dial row.
 */
package in2bubble.upgradedironchests.client;

import static in2bubble.upgradedironchests.TestGame.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import in2bubble.upgradedironchests.In2bubble;
import in2bubble.upgradedironchests.TestGame;
import in2bubble.upgradedironchests.block.entity.SafeChestBlockEntity;
import in2bubble.upgradedironchests.network.SafePasswordPromptPayload;
import in2bubble.upgradedironchests.network.SafePasswordResultPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor.Text;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

/**
 * The safe password screen (job 25) and its lockout countdown. The 232 px wide panel is centred:
 * with one row of dials (172 high, at (124, 49)) the dials start at x 153, 198, 243, 288 and y 123,
 * Confirm at (139, 194); with two rows (260 high, at (124, 5)) the rows are at y 79 and 156 and
 * Change at (139, 238). A dial's top 17 px step it up, its bottom 17 px down.
 */
class SafePasswordScreenTest {
    static {
        net.fabricmc.loader.impl.Launch.bootstrap();
    }

    /**
     * A lockout message is this prefix followed by seconds, shown as m:ss; "61" shows as 1:01.
     */
    private static final String LOCKED = "message.upgraded-iron-chests.safe_locked_out:";

    private static SafePasswordScreen screen(TestGame g) {
        // Fails unless the open screen is a SafePasswordScreen, and returns it already cast.
        return assertInstanceOf(SafePasswordScreen.class, g.mc.gui.screen());
    }

    private static void click(TestGame g, int x, int y) {
        // Clicks one pixel right of and below the given top-left corner.
        g.mc.click(x + 1, y + 1, 0);
    }

    /** The digits drawn in the dial row at y. */
    private static List<String> digits(TestGame g, int rowY) {
        // Renders one frame and keeps the texts drawn 22 px below the row's top, which is where
        // the dial digits sit.
        return g.mc.renderScreen(0, 0).drawn(Text.class).stream().filter(text -> text.y() == rowY + 22).map(Text::text).toList();
    }

    @Test
    void safePasswordScreenSetsChangesAndUnlocksWithItsDialsAndCountsDownALockout() {
        TestGame g = TestGame.start();
        BlockPos pos = g.place(item(In2bubble.SAFE_CHEST_ID), 2, 0, 0);
        SafeChestBlockEntity safe = (SafeChestBlockEntity) g.level.getBlockEntity(pos);
        g.use(pos);
        assertEquals("Set Safe Code", screen(g).getTitle().getString());
        // Steps the first dial up to 1, and the second dial's lower part takes it down from 0
        // round to 9; the scroll lifts the third dial to 1, giving 1910.
        click(g, 153, 123);
        click(g, 198, 170);
        g.mc.mouseScrolled(250, 150, 0, 1);
        assertEquals(List.of("1", "9", "1", "0"), digits(g, 123));
        click(g, 139, 194);
        // Before the tick brings the answer, only the waiting message shows.
        assertEquals("Checking...", screen(g).messageText());
        g.tick();
        assertInstanceOf(SafeChestScreen.class, g.mc.gui.screen(), "the code opens the safe");
        assertTrue(safe.matchesPassword("1910"));

        ChestScreensTest.clickAt(g, 33, 6);
        assertEquals("Change Safe Code", screen(g).getTitle().getString());
        // The old code row becomes 1000, which is wrong because the code is 1910, and the new code
        // row becomes 0001.
        click(g, 153, 79);
        click(g, 288, 156);
        click(g, 139, 238);
        g.tick();
        assertEquals("Wrong code", screen(g).messageText());
        assertEquals(List.of("0", "0", "0", "0"), digits(g, 79), "the old code is cleared");
        assertEquals(List.of("0", "0", "0", "1"), digits(g, 156), "the new code is kept");
        // Sets the old code row to 1910 with the first dial up, the second down from 0 to 9 and
        // the third up; the new row still holds 0001 from before.
        click(g, 153, 79);
        click(g, 198, 125);
        click(g, 243, 79);
        click(g, 139, 238);
        g.tick();
        assertNull(g.mc.gui.screen());
        assertEquals(Component.translatable("message.upgraded-iron-chests.safe_password_changed"), g.mc.getChatMessages().getLast());
        assertTrue(safe.matchesPassword("0001"));

        g.use(pos);
        // Confirms the dials as they stand, which is wrong for 0001; the loop stops when the
        // lockout message appears or after five attempts.
        for (int attempt = 0; attempt < 5 && !screen(g).messageText().startsWith("Too many"); attempt++) {
            click(g, 139, 194);
            g.tick();
        }
        assertEquals("Too many wrong codes, try again in 0:30", screen(g).messageText());
        assertTrue(g.mc.renderScreen(0, 0).drawn(Text.class).stream().anyMatch(text -> text.text().endsWith("0:30")));
        // Reads the payloads received so far, so that the empty lists checked below count only
        // what is sent after this point.
        g.received(SafePasswordPromptPayload.class);
        g.received(SafePasswordResultPayload.class);
        click(g, 139, 194);
        assertEquals("Too many wrong codes, try again in 0:30", screen(g).messageText());
        g.tick();
        assertEquals(List.of(), g.received(SafePasswordResultPayload.class), "nothing is sent while locked out");
        assertEquals(List.of(), g.received(SafePasswordPromptPayload.class));
    }

    @Test
    void lockoutMessagesCountDownInMinutesAndSecondsAndABadNumberEndsTheLockout() {
        TestGame g = TestGame.start();
        // Opens straight into a 61-second lockout without any server exchange.
        SafePasswordScreen screen = new SafePasswordScreen(null, new BlockPos(2, 0, 0), (byte) 1, LOCKED + "61");
        g.mc.gui.setScreen(screen);
        assertEquals("Too many wrong codes, try again in 1:01", screen.messageText());
        click(g, 139, 194);
        assertEquals("Too many wrong codes, try again in 1:01", screen.messageText(), "Confirm waits");

        // 600 seconds replaces the remaining time instead of adding to it, giving 10:00.
        screen.applyResult(new SafePasswordResultPayload(false, LOCKED + "600"));
        assertEquals("Too many wrong codes, try again in 10:00", screen.messageText(), "a new lockout is read afresh");

        // A suffix that is not a number clears the message, and the next Confirm goes through to
        // the check.
        screen.applyResult(new SafePasswordResultPayload(false, LOCKED + "soon"));
        assertEquals("", screen.messageText());
        click(g, 139, 194);
        assertEquals("Checking...", screen.messageText(), "a bad number ends the lockout at once");
    }
}
