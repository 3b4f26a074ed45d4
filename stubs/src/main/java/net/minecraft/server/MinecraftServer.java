// Stand-in for Minecraft's MinecraftServer: the integrated server with its overworld and players.
// It ticks only when asked (tickServer) and saves the whole world to one tag object in memory.
package net.minecraft.server;

import com.google.gson.JsonObject;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final PlayerList playerList;
    private NameAndId singleplayerOwner;
    private int tickCount;

    /** A new world when saved is null, else the world saveEverything() returned. */
    public MinecraftServer(JsonObject saved) {
        Bootstrap.bootStrap();
        this.playerList = new PlayerList(this, saved != null ? saved.getAsJsonObject("players") : null);
        this.overworld = new ServerLevel(this, Level.OVERWORLD, saved != null ? saved.getAsJsonObject("overworld") : null);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return overworld.dimension().equals(dimension) ? overworld : null;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    public boolean isSingleplayerOwner(NameAndId nameAndId) {
        return nameAndId.equals(singleplayerOwner);
    }

    public void setSingleplayerOwner(NameAndId owner) {
        this.singleplayerOwner = owner;
    }

    /**
     * One tick: run the packets the clients sent, tick the level and the players (sending changed
     * menu slots), fire END_SERVER_TICK, then deliver what was sent to the clients.
     */
    public void tickServer() {
        for (ServerPlayer player : playerList.getPlayers()) {
            player.connection.getConnection().flushToServer();
        }
        tickCount++;
        overworld.tick();
        for (ServerPlayer player : playerList.getPlayers()) {
            player.tick();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        for (ServerPlayer player : playerList.getPlayers()) {
            player.connection.getConnection().flushToClient();
        }
    }

    /** The whole world, in memory: blocks, block entities, saved data, players and operators. */
    public JsonObject saveEverything() {
        JsonObject saved = new JsonObject();
        saved.add("overworld", overworld.save());
        saved.add("players", playerList.save());
        return saved;
    }
}
