// Stand-in for Minecraft's BlockBehaviour: a block's properties and the overridable behaviour
// the block state forwards to.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        if (properties.id == null) {
            throw new NullPointerException("Block id not set");
        }
        this.properties = properties;
    }

    public String getDescriptionId() {
        return "block." + properties.id.identifier().getNamespace() + "." + properties.id.identifier().getPath();
    }

    boolean isAir() {
        return properties.isAir;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /** Called on the server after the block at pos became this block (replacing oldState). */
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState) {
    }

    /** Called on the server after this block at pos was replaced by another block. */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState) {
    }

    /** Mining time and blast resistance are not rebuilt: breaking is instant in the stand-in. */
    public static class Properties {
        ResourceKey<Block> id;
        SoundType soundType = SoundType.STONE;
        boolean requiresCorrectToolForDrops;
        boolean isAir;

        public static Properties of() {
            return new Properties();
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public Properties strength(float destroyTime) {
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            return this;
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }
    }
}
