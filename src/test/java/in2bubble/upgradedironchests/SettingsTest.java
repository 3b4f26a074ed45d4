package in2bubble.upgradedironchests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import in2bubble.upgradedironchests.network.ModSettingsPayload;
import in2bubble.upgradedironchests.network.RequestModSettingsPayload;
import in2bubble.upgradedironchests.network.UpdateModSettingsPayload;

import java.util.List;

import net.minecraft.client.multiplayer.RemoteClient;

import org.junit.jupiter.api.Test;

/** Settings (job 12): request and update, the server-wide policy only ops change, personal values, the range clamp. */
class SettingsTest {
    private static ModSettingsPayload lastSettings(RemoteClient client) {
        List<ModSettingsPayload> found = client.payloads().stream()
                .filter(ModSettingsPayload.class::isInstance).map(ModSettingsPayload.class::cast).toList();
        client.payloads().clear();
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    @Test
    void opsChangeThePolicyForEveryoneOthersOnlyTheirOwnValues() {
        TestGame g = TestGame.start();
        RemoteClient guest = RemoteClient.connect(g.server, "Guest");
        g.send(RequestModSettingsPayload.INSTANCE);
        assertEquals(new ModSettingsPayload(true, true, true, true, 16, true), g.last(ModSettingsPayload.class));
        guest.send(RequestModSettingsPayload.INSTANCE);
        g.tick();
        assertEquals(new ModSettingsPayload(true, true, true, true, 16, false), lastSettings(guest));

        // The world's owner edits the policy; every player gets it.
        g.send(new UpdateModSettingsPayload(false, true, false, true, 40));
        assertEquals(new ModSettingsPayload(false, true, false, true, 32, true), g.last(ModSettingsPayload.class));
        assertEquals(new ModSettingsPayload(false, true, true, true, 32, false), lastSettings(guest));

        // A player who is no op keeps the policy and changes only their own values.
        guest.send(new UpdateModSettingsPayload(true, false, false, false, 8));
        g.tick();
        assertEquals(new ModSettingsPayload(false, true, false, false, 32, false), lastSettings(guest));
        assertNull(g.last(ModSettingsPayload.class));
        g.send(RequestModSettingsPayload.INSTANCE);
        assertEquals(new ModSettingsPayload(false, true, false, true, 32, true), g.last(ModSettingsPayload.class));

        // Once on the op list the guest may edit it.
        g.server.getPlayerList().op(guest.player().nameAndId());
        guest.send(new UpdateModSettingsPayload(true, true, false, false, 2));
        g.tick();
        assertEquals(new ModSettingsPayload(true, true, false, false, 4, true), lastSettings(guest));
        assertEquals(new ModSettingsPayload(true, true, false, true, 4, true), g.last(ModSettingsPayload.class));

        // The policy is saved with the world, the personal values with the player.
        TestGame h = TestGame.load(g.server.saveEverything());
        h.send(RequestModSettingsPayload.INSTANCE);
        assertEquals(new ModSettingsPayload(true, true, false, true, 4, true), h.last(ModSettingsPayload.class));
    }
}
