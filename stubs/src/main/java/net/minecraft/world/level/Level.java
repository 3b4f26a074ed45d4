// Stand-in for Minecraft's Level: block states and block entities by position (air elsewhere),
// ticking block entities, block events, game time, and a record of the sounds played in it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    private final boolean isClientSide;
    private final RandomSource random = RandomSource.create();
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntityTicker<BlockEntity>> tickers = new LinkedHashMap<>();
    private final List<PlayedSound> playedSounds = new ArrayList<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** The server of a server level; null on the client. */
    public MinecraftServer getServer() {
        return null;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** The positions of all blocks that are not air. */
    public List<BlockPos> blockPositions() {
        return List.copyOf(blocks.keySet());
    }

    /**
     * Sets a block, creating, keeping or removing its block entity. With UPDATE_NEIGHBORS the old
     * and new blocks react (server only); with UPDATE_CLIENTS the change is sent to clients.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        BlockEntity oldEntity = blockEntities.get(pos);
        if (oldEntity != null && old.getBlock() != state.getBlock()) {
            oldEntity.setRemoved();
            blockEntities.remove(pos);
            tickers.remove(pos);
            oldEntity = null;
        }
        if (oldEntity != null) {
            oldEntity.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity blockEntity = entityBlock.newBlockEntity(pos, state);
            if (blockEntity != null) {
                addBlockEntity(blockEntity);
            }
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) {
            sendBlockUpdated(pos, state);
        }
        // Neighbouring blocks get no neighborChanged call here as they do in Minecraft; only the
        // old and new block at pos react.
        if (!isClientSide && (flags & Block.UPDATE_NEIGHBORS) != 0 && old.getBlock() != state.getBlock()) {
            old.onRemove(this, pos, state);
            state.onPlace(this, pos, old);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private void addBlockEntity(BlockEntity blockEntity) {
        if (!blockEntity.getType().isValid(blockEntity.getBlockState())) {
            throw new IllegalStateException("Block entity type of " + blockEntity + " is invalid for " + blockEntity.getBlockState());
        }
        blockEntity.setLevel(this);
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        BlockEntityTicker<?> ticker = blockEntity.getBlockState().getTicker(this, blockEntity.getType());
        if (ticker != null) {
            tickers.put(blockEntity.getBlockPos(), (BlockEntityTicker<BlockEntity>) ticker);
        }
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // isMoving is ignored and the block always becomes air; Minecraft puts back the block of
        // the fluid there, so a waterlogged block leaves water, and flags moving removals.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Every chunk of the stand-in is loaded. */
    public boolean isLoaded(BlockPos pos) {
        return true;
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        // Builds a new chunk object on each call, where Minecraft returns the loaded chunk, so two
        // calls give different objects.
        return new LevelChunk(this, pos.getX() >> 4, pos.getZ() >> 4);
    }

    protected void sendBlockUpdated(BlockPos pos, BlockState state) {
    }

    protected void tickBlockEntities() {
        for (Map.Entry<BlockPos, BlockEntityTicker<BlockEntity>> entry : List.copyOf(tickers.entrySet())) {
            BlockEntity blockEntity = blockEntities.get(entry.getKey());
            if (blockEntity != null && !blockEntity.isRemoved()) {
                entry.getValue().tick(this, entry.getKey(), blockEntity.getBlockState(), blockEntity);
            }
        }
    }

    /** Runs a block event on the block entity at pos if the block there is still the given block. */
    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        // The event runs at once here; Minecraft's server level queues block events and runs them
        // later in its tick.
        BlockEntity blockEntity = getBlockEntity(pos);
        if (getBlockState(pos).is(block) && blockEntity != null && blockEntity.triggerEvent(id, param)) {
            blockEventHandled(pos, block, id, param);
        }
    }

    protected void blockEventHandled(BlockPos pos, Block block, int id, int param) {
    }

    /** Plays nothing aloud: the sound is recorded in playedSounds. */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(new PlayedSound(pos, sound, source, volume, pitch));
    }

    public List<PlayedSound> playedSounds() {
        return playedSounds;
    }

    /** Particles exist on clients only; see ClientLevel. */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
    }

    public record PlayedSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
