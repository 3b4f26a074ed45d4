// Stand-in for Minecraft's BlockEntityRenderState: what a block entity renderer reads while drawing.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityRenderState {
    /** Full brightness: light is not rebuilt. */
    public static final int FULL_BRIGHT = 0xF000F0;

    public BlockPos blockPos;
    public BlockState blockState;
    public int lightCoords = FULL_BRIGHT;
    public ModelFeatureRenderer.CrumblingOverlay breakProgress;

    public static void extractBase(BlockEntity blockEntity, BlockEntityRenderState state, ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        state.blockPos = blockEntity.getBlockPos();
        state.blockState = blockEntity.getBlockState();
        state.breakProgress = breakProgress;
    }
}
