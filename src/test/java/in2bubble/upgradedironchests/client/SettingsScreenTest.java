package in2bubble.upgradedironchests.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.terraformersmc.modmenu.ModMenu;

import in2bubble.upgradedironchests.In2bubble;
import in2bubble.upgradedironchests.TestGame;
import in2bubble.upgradedironchests.client.ClientSettingsStore.Saved;
import in2bubble.upgradedironchests.network.ModSettingsPayload;
import in2bubble.upgradedironchests.network.RequestModSettingsPayload;
import in2bubble.upgradedironchests.network.UpdateModSettingsPayload;
import in2bubble.upgradedironchests.settings.ModSettingsValues;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.Fill;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.main.Main;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.players.NameAndId;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The settings screen (job 24) and the merge of an offline save with the server's answer. The
 * 360 x 238 panel sits at (60, 16): the toggles at x 341 in rows at y 65 (quick stack), 158
 * (compaction) and 189 (particles), the range's + at (378, 127), Done at (322, 224).
 */
class SettingsScreenTest {
    static {
        net.fabricmc.loader.impl.Launch.bootstrap();
    }

    private static final String MOD_ID = "upgraded-iron-chests";

    /** A test that fails half way must not leave an offline save pending for the tests after it. */
    @AfterEach
    void leaveNothingPending() {
        ClientSettingsStore.save(new Saved(ModSettingsValues.DEFAULT, false));
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() == null) {
            mc.connect(new NameAndId(UUIDUtil.createOfflinePlayerUUID(Main.PLAYER_NAME), Main.PLAYER_NAME));
        }
        mc.disconnect();
    }

    /** Whether the quick stack toggle is drawn locked (inactive). */
    private static boolean policyLocked(TestGame g) {
        return g.mc.renderScreen(0, 0).drawn(Fill.class).contains(new Fill(341, 65, 400, 83, 0xFF38434D));
    }

    private static void click(TestGame g, int x, int y) {
        g.mc.click(x + 1, y + 1, 0);
    }

    @Test
    void settingsScreenSavesLocallyAndSyncsWithTheServerInEachAccessState() {
        TestGame g = TestGame.start();
        NameAndId owner = g.player.nameAndId();
        // Allowed (the world's owner), from the inventory's settings button.
        g.mc.keyPress(new KeyEvent(69));
        click(g, 272, 220);
        g.tick();
        assertInstanceOf(ModSettingsScreen.class, g.mc.gui.screen());
        assertFalse(policyLocked(g));
        click(g, 341, 65);
        click(g, 378, 127);
        click(g, 322, 224);
        g.tick();
        assertInstanceOf(InventoryScreen.class, g.mc.gui.screen(), "Done returns to the inventory");
        assertEquals(new ModSettingsPayload(false, true, true, true, 20, true), g.last(ModSettingsPayload.class));
        assertEquals(new Saved(new ModSettingsValues(false, true, true, true, 20), false), ClientSettingsStore.load());

        // Denied (no longer the owner), from Mod Menu: the policy is locked, personal values still sync.
        g.server.setSingleplayerOwner(new NameAndId(UUID.randomUUID(), "Other"));
        ModMenu.openConfigScreen(g.mc, MOD_ID);
        g.tick();
        assertTrue(policyLocked(g));
        click(g, 341, 65);
        click(g, 341, 189);
        click(g, 322, 224);
        g.tick();
        assertEquals(new ModSettingsPayload(false, true, true, false, 20, false), g.last(ModSettingsPayload.class));

        // Offline: everything is editable, kept locally and marked for the server.
        g.mc.disconnect();
        ModMenu.openConfigScreen(g.mc, MOD_ID);
        assertFalse(policyLocked(g));
        click(g, 341, 158);
        click(g, 322, 224);
        assertNull(g.mc.gui.screen());
        assertEquals(new Saved(new ModSettingsValues(false, true, false, false, 20), true), ClientSettingsStore.load());
        assertFalse(In2bubble.enableAutoCompaction, "in effect at once");

        // Checking (joined again, no answer yet): the policy is locked until the answer refreshes the open screen.
        g.server.setSingleplayerOwner(owner);
        g.mc.connect(owner);
        ModMenu.openConfigScreen(g.mc, MOD_ID);
        assertTrue(policyLocked(g));
        g.tick();
        assertFalse(policyLocked(g));
        g.mc.keyPress(new KeyEvent(256));
        g.ticks(2);
        assertFalse(ClientSettingsStore.load().pendingServerApply());
    }

    @Test
    void anOfflineSaveTakesThePolicyFromTheServersAnswerAndKeepsItsOwnPersonalValues() {
        TestGame g = TestGame.start();
        NameAndId owner = g.player.nameAndId();
        g.send(new UpdateModSettingsPayload(false, true, true, true, 24));
        g.mc.disconnect();
        In2bubbleClient.saveSettings(new ModSettingsValues(true, false, false, false, 8));
        assertEquals(new Saved(new ModSettingsValues(true, false, false, false, 8), true), ClientSettingsStore.load());

        g.mc.connect(owner);
        g.tick();
        ModSettingsValues merged = new ModSettingsValues(false, true, false, false, 24);
        assertEquals(new Saved(merged, false), ClientSettingsStore.load(), "merged, no longer pending");
        assertFalse(In2bubble.showChestParticles);
        g.tick();
        g.send(RequestModSettingsPayload.INSTANCE);
        assertEquals(new ModSettingsPayload(false, true, false, false, 24, true), g.last(ModSettingsPayload.class), "pushed back");

        // With nothing pending, the server's answer replaces the stored values outright.
        ClientSettingsStore.save(new Saved(new ModSettingsValues(true, true, true, true, 4), false));
        g.mc.disconnect();
        assertTrue(In2bubble.showChestParticles, "the store is read back on leaving");
        g.mc.connect(owner);
        g.tick();
        assertEquals(new Saved(merged, false), ClientSettingsStore.load());
        assertFalse(In2bubble.showChestParticles);
    }
}
