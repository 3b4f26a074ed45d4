/*
 * Drives a safe chest through TestGame, with a RemoteClient named Guest as a second player, to
 * check its code flow, lockouts and protections. Each request is a SafePasswordSubmitPayload whose
 * mode byte the tests use as 0 to set a first code, 1 to open with the code and 2 to change it.
 * The server replies with either a prompt payload, carrying the mode to ask for next and a message
 * key, or a result payload with a success flag and a key. The helpers build those expected records
 * with the key prefix, so whole payloads are compared. Lockout times are waited out with g.ticks,
 * at 20 ticks per second.
 */
package in2bubble.upgradedironchests;

import static in2bubble.upgradedironchests.TestGame.item;
import static in2bubble.upgradedironchests.TestGame.message;
import static in2bubble.upgradedironchests.TestGame.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import in2bubble.upgradedironchests.block.entity.SafeChestBlockEntity;
import in2bubble.upgradedironchests.inventory.SafeChestMenu;
import in2bubble.upgradedironchests.network.ConfigureCurrentChestPayload;
import in2bubble.upgradedironchests.network.DepositAllPayload;
import in2bubble.upgradedironchests.network.QuickStackPayload;
import in2bubble.upgradedironchests.network.SafePasswordPromptPayload;
import in2bubble.upgradedironchests.network.SafePasswordResultPayload;
import in2bubble.upgradedironchests.network.SafePasswordSubmitPayload;

import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.minecraft.client.multiplayer.RemoteClient;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Safes: the code (job 14) and its lockout, protection from other players and automation (job 15). */
class SafeTest {
    /**
     * Prefix of every message key the safe sends; a suffix after a colon, as in
     * safe_locked_out:30, carries the seconds.
     */
    private static final String KEY = "message.upgraded-iron-chests.";

    private static SafePasswordSubmitPayload submit(BlockPos pos, int mode, String current, String next) {
        return new SafePasswordSubmitPayload(pos, (byte) mode, current, next);
    }

    /**
     * An empty message must come back as an empty string, not as the bare prefix.
     */
    private static SafePasswordPromptPayload prompt(BlockPos pos, int mode, String message) {
        return new SafePasswordPromptPayload(pos, (byte) mode, message.isEmpty() ? "" : KEY + message);
    }

    private static SafePasswordResultPayload result(boolean success, String message) {
        return new SafePasswordResultPayload(success, KEY + message);
    }

    /**
     * While the code prompt is shown, the client's open menu is still its inventory menu, so only
     * the safe menu type means the safe opened.
     */
    private static boolean safeOpen(TestGame g) {
        return g.mc.player.containerMenu.getType() == In2bubbleMenus.SAFE_CHEST;
    }

    /**
     * Places the safe at (2, 0, 0), sets 1234 in mode 0, which opens it, and closes it, leaving
     * the test player as owner with code 1234.
     */
    private static BlockPos placeSafeWithCode(TestGame g) {
        BlockPos pos = g.place(item(In2bubble.SAFE_CHEST_ID), 2, 0, 0);
        g.use(pos);
        g.send(submit(pos, 0, "", "1234"));
        g.close();
        return pos;
    }

    @Test
    void aSafeOpensOnlyWithItsCodeLocksOutAfterWrongCodesAndTheCodeCanBeChanged() {
        TestGame g = TestGame.start();
        BlockPos pos = g.place(item(In2bubble.SAFE_CHEST_ID), 2, 0, 0);
        g.use(pos);
        // A fresh safe answers a use with a mode 0 prompt and the interface sound, and opens no
        // menu yet.
        assertEquals(prompt(pos, 0, ""), g.last(SafePasswordPromptPayload.class), "a new safe asks for a first code");
        assertTrue(g.level.playedSounds().stream().anyMatch(sound -> sound.sound() == In2bubble.SAFE_INTERFACE_SOUND));
        assertSame(g.mc.player.inventoryMenu, g.mc.player.containerMenu);
        // "12a4" is refused with safe_invalid_password and the prompt stays in mode 0.
        g.send(submit(pos, 0, "", "12a4"));
        assertEquals(prompt(pos, 0, "safe_invalid_password"), g.last(SafePasswordPromptPayload.class));
        g.send(submit(pos, 0, "", "1234"));
        assertTrue(safeOpen(g), "setting the code opens the safe");
        g.close();

        g.use(pos);
        assertEquals(prompt(pos, 1, ""), g.last(SafePasswordPromptPayload.class));
        for (int attempt = 1; attempt < 5; attempt++) {
            g.send(submit(pos, 1, "0000", ""));
            assertEquals(prompt(pos, 1, "safe_wrong_password"), g.last(SafePasswordPromptPayload.class));
        }
        g.send(submit(pos, 1, "0000", ""));
        assertEquals(prompt(pos, 1, "safe_locked_out:30"), g.last(SafePasswordPromptPayload.class));
        g.send(submit(pos, 1, "1234", ""));
        assertEquals(result(false, "safe_locked_out:30"), g.last(SafePasswordResultPayload.class));
        assertSame(g.mc.player.inventoryMenu, g.mc.player.containerMenu, "not even the right code opens it now");

        // 600 ticks are 30 seconds, so the lockout has run out and the right code opens the safe
        // again.
        g.ticks(600);
        g.send(submit(pos, 1, "1234", ""));
        assertTrue(safeOpen(g));
        g.close();

        // After a change, the old code counts as wrong and only the new one opens the safe.
        g.send(submit(pos, 2, "1234", "4321"));
        assertEquals(result(true, "safe_password_changed"), g.last(SafePasswordResultPayload.class));
        g.send(submit(pos, 1, "1234", ""));
        assertEquals(prompt(pos, 1, "safe_wrong_password"), g.last(SafePasswordPromptPayload.class));
        g.send(submit(pos, 1, "4321", ""));
        assertTrue(safeOpen(g));
    }

    @Test
    void lockoutsDoubleUpToTenMinutesPerPlayerAndTheRightCodeEndsTheEscalation() {
        TestGame g = TestGame.start();
        BlockPos pos = placeSafeWithCode(g);
        RemoteClient guest = RemoteClient.connect(g.server, "Guest");
        // Each round's lockout doubles from 30 seconds up to 480, then stays at 600, ten minutes.
        for (long seconds : new long[] {30, 60, 120, 240, 480, 600, 600}) {
            for (int attempt = 0; attempt < 5; attempt++) {
                g.send(submit(pos, 1, "0000", ""));
            }
            assertEquals(prompt(pos, 1, "safe_locked_out:" + seconds), g.last(SafePasswordPromptPayload.class));
            // Stopping two ticks short leaves a tenth of a second, which the reply rounds up to 1
            // second.
            g.ticks((int) seconds * 20 - 2);
            g.send(submit(pos, 2, "1234", "5555"));
            assertEquals(result(false, "safe_locked_out:1"), g.last(SafePasswordResultPayload.class), "changing is locked too");
            // Only in the first round, while the owner is locked out, the guest opens the safe
            // with the right code: lockouts are kept per player.
            if (seconds == 30) {
                guest.send(submit(pos, 1, "1234", ""));
                g.tick();
                assertInstanceOf(SafeChestMenu.class, guest.player().containerMenu, "another player is not locked out");
            } else {
                g.tick();
            }
        }

        g.send(submit(pos, 1, "1234", ""));
        assertTrue(safeOpen(g));
        g.close();
        // Once the right code has opened the safe, five wrong current codes in mode 2 give a 30
        // second lockout again.
        for (int attempt = 0; attempt < 5; attempt++) {
            g.send(submit(pos, 2, "0000", "5555"));
        }
        assertEquals(result(false, "safe_locked_out:30"), g.last(SafePasswordResultPayload.class),
                "after the right code a lockout is back to 30 seconds; wrong codes when changing count too");
    }

    @Test
    void codeRequestsThatCannotBeHonoured() {
        TestGame g = TestGame.start();
        BlockPos pos = placeSafeWithCode(g);
        RemoteClient guest = RemoteClient.connect(g.server, "Guest");

        // Mode 0 on a safe that already has a code is answered with a mode 1 prompt instead.
        g.send(submit(pos, 0, "", "9999"));
        assertEquals(prompt(pos, 1, "safe_already_configured"), g.last(SafePasswordPromptPayload.class));
        g.send(submit(pos, 2, "1234", "12"));
        assertEquals(result(false, "safe_invalid_password"), g.last(SafePasswordResultPayload.class));
        // No safe stands one block above, and this is reported as safe_too_far as well.
        g.send(submit(pos.above(), 1, "1234", ""));
        assertEquals(result(false, "safe_too_far"), g.last(SafePasswordResultPayload.class), "no safe there");
        // At x = 12.5 the player is 10.5 blocks from the safe on the x axis, enough to be refused.
        g.moveTo(12.5, 0.5);
        g.send(submit(pos, 1, "1234", ""));
        assertEquals(result(false, "safe_too_far"), g.last(SafePasswordResultPayload.class));

        guest.send(submit(pos, 0, "", "7777"));
        guest.send(submit(pos, 2, "1234", "7777"));
        // The guest's replies are only seen after a server tick; both mode 0 and mode 2 are
        // refused to anyone but the owner.
        g.tick();
        assertEquals(List.of(result(false, "safe_code_owner_only"), result(false, "safe_code_owner_only")),
                guest.payloads().stream().filter(SafePasswordResultPayload.class::isInstance).toList());

        g.moveTo(0.5, 0.5);
        // Three wrong codes, then a right current code with an invalid new one, which does not
        // count; the next wrong code is only the fourth, so no lockout yet.
        for (int attempt = 0; attempt < 3; attempt++) {
            g.send(submit(pos, 1, "0000", ""));
        }
        g.send(submit(pos, 2, "1234", "abcd"));
        g.send(submit(pos, 1, "0000", ""));
        assertEquals(prompt(pos, 1, "safe_wrong_password"), g.last(SafePasswordPromptPayload.class),
                "an invalid new code after the right current one is no failure: four so far");
        // The refused change left the code at 1234.
        assertTrue(((SafeChestBlockEntity) g.level.getBlockEntity(pos)).matchesPassword("1234"));
    }

    @Test
    void onlyTheOwnerBreaksASafeAndHoppersQuickStackAndDepositLeaveItAlone() {
        TestGame g = TestGame.start();
        BlockPos pos = placeSafeWithCode(g);
        Container safe = g.chest(pos);
        safe.setItem(0, stack(Items.STONE, 10));

        // Storage as a hopper above would see it: inserting and extracting both move 0 items, even
        // after commit, and the contents stay as they were.
        Storage<ItemVariant> storage = ItemStorage.SIDED.find(g.level, pos, Direction.UP);
        try (Transaction transaction = Transaction.openOuter()) {
            assertEquals(0, storage.insert(ItemVariant.of(Items.DIAMOND), 5, transaction));
            assertEquals(0, storage.extract(ItemVariant.of(Items.STONE), 10, transaction));
            transaction.commit();
        }
        assertEquals(10, safe.getItem(0).getCount());
        assertTrue(safe.getItem(1).isEmpty());

        g.use(pos);
        g.send(submit(pos, 1, "1234", ""));
        // Once opened with the code, the safe is marked searchable, yet quick stack and deposit
        // all still find no chest in range.
        g.send(new ConfigureCurrentChestPayload(true, ""));
        g.close();
        g.player.getInventory().setItem(9, stack(Items.STONE, 5));
        g.send(QuickStackPayload.INSTANCE);
        assertEquals(message("no_chests_in_range", 16), g.overlay());
        g.send(DepositAllPayload.INSTANCE);
        assertEquals(message("no_chests_in_range", 16), g.overlay());
        assertEquals(10, safe.getItem(0).getCount());

        RemoteClient guest = RemoteClient.connect(g.server, "Guest");
        // The guest's break attempt is refused with safe_not_owner, and the same block entity
        // stays in place.
        guest.player().connection.handleStartDestroyBlock(pos);
        g.tick();
        assertEquals(List.of(message("safe_not_owner")), guest.overlayMessages());
        assertSame(safe, g.level.getBlockEntity(pos));

        // The owner cannot break the safe by hand and is told a pickaxe is needed; with the iron
        // pickaxe in hotbar slot 0 the safe is removed.
        g.mc.gameMode.startDestroyBlock(pos, Direction.UP);
        g.tick();
        assertEquals(message("safe_pickaxe_required"), g.overlay());
        assertSame(safe, g.level.getBlockEntity(pos));

        g.player.getInventory().setItem(0, stack(Items.IRON_PICKAXE, 1));
        g.mc.gameMode.startDestroyBlock(pos, Direction.UP);
        g.tick();
        assertNull(g.level.getBlockEntity(pos));
        assertTrue(g.level.getBlockState(pos).isAir());
    }
}
