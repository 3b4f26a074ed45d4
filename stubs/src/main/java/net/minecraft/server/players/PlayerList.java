// Stand-in for Minecraft's PlayerList: the players online, the operators, and the saved data of
// players who were online before.
package net.minecraft.server.players;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, NameAndId> ops = new LinkedHashMap<>();
    /**
     * Saved player data lives in this JSON object, keyed by UUID string, while the game writes one
     * file per player.
     */
    private final JsonObject playerData;

    /** saved is what save() returned earlier, or null. */
    public PlayerList(MinecraftServer server, JsonObject saved) {
        this.server = server;
        this.playerData = saved != null ? saved.getAsJsonObject("data").deepCopy() : new JsonObject();
        if (saved != null) {
            for (JsonElement op : saved.getAsJsonArray("ops")) {
                JsonObject entry = op.getAsJsonObject();
                op(new NameAndId(UUID.fromString(entry.get("uuid").getAsString()), entry.get("name").getAsString()));
            }
        }
    }

    /** Joins a player over the connection: loads their data and sends them the world. */
    public ServerPlayer placeNewPlayer(Connection connection, NameAndId nameAndId) {
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, nameAndId);
        // Every player joins at this point, because neither a saved position nor the world spawn
        // is used.
        player.setPos(0.5, 0.0, 0.5);
        JsonObject saved = playerData.getAsJsonObject(nameAndId.id().toString());
        if (saved != null) {
            player.loadData(new ValueInput(saved));
        }
        player.connection = new ServerGamePacketListenerImpl(connection, player);
        players.add(player);
        long gameTime = level.getGameTime();
        player.connection.send(client -> client.handleLogin(level.dimension(), gameTime, nameAndId));
        for (var pos : level.blockPositions()) {
            var state = level.getBlockState(pos);
            player.connection.send(client -> client.handleBlockUpdate(pos, state));
        }
        player.initMenu(player.inventoryMenu);
        return player;
    }

    public void remove(ServerPlayer player) {
        if (player.containerMenu != player.inventoryMenu) {
            player.doCloseContainer();
        }
        save(player);
        players.remove(player);
        player.connection.getConnection().disconnect();
    }

    private void save(ServerPlayer player) {
        JsonObject data = new JsonObject();
        player.saveData(new ValueOutput(data));
        playerData.add(player.getUUID().toString(), data);
    }

    public List<ServerPlayer> getPlayers() {
        return List.copyOf(players);
    }

    public ServerPlayer getPlayer(UUID uuid) {
        return players.stream().filter(player -> player.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    public boolean isOp(NameAndId nameAndId) {
        // Only the ops map counts here, while the game also treats a singleplayer owner with
        // commands allowed as an operator.
        return ops.containsKey(nameAndId.id());
    }

    public void op(NameAndId nameAndId) {
        ops.put(nameAndId.id(), nameAndId);
    }

    /** The operators and the data of every player ever online, the online players' brought up to date. */
    public JsonObject save() {
        players.forEach(this::save);
        JsonObject saved = new JsonObject();
        saved.add("data", playerData.deepCopy());
        JsonArray opList = new JsonArray();
        for (NameAndId op : ops.values()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("uuid", op.id().toString());
            entry.addProperty("name", op.name());
            opList.add(entry);
        }
        saved.add("ops", opList);
        return saved;
    }
}
