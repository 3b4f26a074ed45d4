// Stand-in for Minecraft's ServerLevel: a level on the server; block changes and block events go
// to the connected players; saved data and blocks are saved with the world.
package net.minecraft.server.level;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final DimensionDataStorage dataStorage;

    /** saved is what save() returned earlier, or null for a new level. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, JsonObject saved) {
        super(dimension, false);
        this.server = server;
        // The game reads chunks from region files on disk, but here the level is rebuilt from one
        // JSON object held in memory.
        this.dataStorage = new DimensionDataStorage(saved != null && saved.has("data") ? saved.getAsJsonObject("data") : new JsonObject());
        if (saved != null) {
            this.gameTime = saved.get("gameTime").getAsLong();
            for (JsonElement element : saved.getAsJsonArray("blocks")) {
                JsonObject block = element.getAsJsonObject();
                BlockPos pos = BlockPos.CODEC.decode(block.get("pos"));
                setBlock(pos, BlockState.CODEC.decode(block.get("state")), 0);
                BlockEntity blockEntity = getBlockEntity(pos);
                if (blockEntity != null && block.has("blockEntity")) {
                    blockEntity.loadWithComponents(new ValueInput(block.getAsJsonObject("blockEntity")));
                }
            }
        }
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(player -> player.level() == this).toList();
    }

    public void tick() {
        // The game's level tick also runs weather, entities, chunks and scheduled block ticks;
        // this one only advances game time and ticks block entities.
        gameTime++;
        tickBlockEntities();
    }

    @Override
    protected void sendBlockUpdated(BlockPos pos, BlockState state) {
        // Every player in this level gets the change at any distance, while the game tells only
        // players tracking that chunk.
        for (ServerPlayer player : players()) {
            player.connection.send(client -> client.handleBlockUpdate(pos, state));
        }
    }

    @Override
    protected void blockEventHandled(BlockPos pos, Block block, int id, int param) {
        // The game sends a block event only to players within 64 blocks; here every player in the
        // level gets it.
        for (ServerPlayer player : players()) {
            player.connection.send(client -> client.handleBlockEvent(pos, block, id, param));
        }
    }

    /** Blocks with their block entities, game time and saved data. */
    public JsonObject save() {
        JsonObject saved = new JsonObject();
        saved.addProperty("gameTime", gameTime);
        JsonArray blocks = new JsonArray();
        for (BlockPos pos : blockPositions()) {
            JsonObject block = new JsonObject();
            block.add("pos", BlockPos.CODEC.encode(pos));
            block.add("state", BlockState.CODEC.encode(getBlockState(pos)));
            BlockEntity blockEntity = getBlockEntity(pos);
            if (blockEntity != null) {
                JsonObject data = new JsonObject();
                blockEntity.saveWithId(new ValueOutput(data));
                block.add("blockEntity", data);
            }
            blocks.add(block);
        }
        saved.add("blocks", blocks);
        saved.add("data", dataStorage.save());
        return saved;
    }
}
