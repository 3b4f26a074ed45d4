/*
 * Checks the rules under the settings: who may edit the policy, and that the transfer range is
 * clamped to 4..32 in each place it is stored. ModSettingsValues, PlayerSettings and the decoded
 * ServerModSettings are each built out of range and read back after clamping.
 */
package in2bubble.upgradedironchests.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import in2bubble.upgradedironchests.storage.LinkedChestManager.PlayerSettings;

import net.fabricmc.loader.impl.Launch;

import org.junit.jupiter.api.Test;

/** The rules under the settings (job 12): who may edit the policy, and the 4..32 range everywhere it is kept. */
class SettingsRulesTest {
    @Test
    void anyOfOwnerOpListOrGameMasterPermissionMayEdit() {
        // One flag out of three is enough to edit; with none set, editing is refused.
        assertFalse(ModSettingsAccess.canEdit(false, false, false));
        assertTrue(ModSettingsAccess.canEdit(true, false, false));
        assertTrue(ModSettingsAccess.canEdit(false, true, false));
        assertTrue(ModSettingsAccess.canEdit(false, false, true));
    }

    @Test
    void transferRangeIsClampedTo4Through32() {
        Launch.bootstrap();
        // Out-of-range values go to the nearer end: 2 becomes 4, and 100 becomes 32.
        assertEquals(4, new ModSettingsValues(true, true, true, true, 2).normalized().transferRange());
        assertEquals(32, new ModSettingsValues(true, true, true, true, 100).normalized().transferRange());
        assertEquals(new ModSettingsValues(false, true, false, true, 20),
                new ModSettingsValues(false, true, false, true, 20).normalized(), "flags and in-range values pass through");
        // PlayerSettings keeps the same range, so -5 becomes 4 and 33 becomes 32.
        assertEquals(4, new PlayerSettings(true, true, true, true, -5).normalized().transferRange());
        assertEquals(32, new PlayerSettings(true, true, true, true, 33).normalized().transferRange());

        // A stored object holding only a range of 64 decodes to 32, and the keys it lacks take
        // defaults.
        ServerModSettings saved = ServerModSettings.CODEC.decode(JsonParser.parseString("{\"transfer_range\": 64}"));
        assertEquals(32, saved.transferRange(), "a stored range is clamped on load");
        assertTrue(saved.quickStackEnabled() && saved.depositAllEnabled(), "missing keys load as their defaults");
        // An empty object gives the default range of 16.
        assertEquals(16, ServerModSettings.CODEC.decode(new JsonObject()).transferRange());
    }
}
