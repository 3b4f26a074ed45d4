// Stand-in for Minecraft's LevelRenderer: one frame of the client level. Each block entity with a
// registered renderer is extracted and submitted (poses relative to the camera), then Fabric's
// AFTER_ENTITIES runs; the collector returned holds everything submitted.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class LevelRenderer {
    private final Minecraft minecraft;
    private final Map<BlockEntityType<?>, Optional<BlockEntityRenderer<?, ?>>> renderers = new HashMap<>();

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Minecraft's renderLevel takes the frame's camera and matrices and returns nothing. This one
     * takes only the partial tick, visits every block position the level lists rather than only
     * what is in view, and returns the collector.
     */
    public SubmitNodeCollector renderLevel(float partialTick) {
        SubmitNodeCollector collector = new SubmitNodeCollector();
        for (BlockPos pos : minecraft.level.blockPositions()) {
            BlockEntity blockEntity = minecraft.level.getBlockEntity(pos);
            if (blockEntity != null) {
                submitBlockEntity(blockEntity, partialTick, null, collector);
            }
        }
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(new WorldRenderContext(new PoseStack(), collector));
        return collector;
    }

    /** Extracts and submits one block entity (breakProgress may be null); false if it has no renderer. */
    @SuppressWarnings("unchecked")
    public <S extends BlockEntityRenderState> boolean submitBlockEntity(BlockEntity blockEntity, float partialTick,
            ModelFeatureRenderer.CrumblingOverlay breakProgress, SubmitNodeCollector collector) {
        var found = renderers.computeIfAbsent(blockEntity.getType(), type -> Optional.ofNullable(BlockEntityRenderers.create(type)));
        if (found.isEmpty()) {
            return false;
        }
        BlockEntityRenderer<BlockEntity, S> renderer = (BlockEntityRenderer<BlockEntity, S>) found.get();
        CameraRenderState camera = new CameraRenderState();
        camera.pos = minecraft.gameRenderer.mainCamera().position();
        S state = renderer.createRenderState();
        renderer.extractRenderState(blockEntity, state, partialTick, camera.pos, breakProgress);
        PoseStack poseStack = new PoseStack();
        BlockPos pos = blockEntity.getBlockPos();
        poseStack.translate(pos.getX() - camera.pos.x, pos.getY() - camera.pos.y, pos.getZ() - camera.pos.z);
        renderer.submit(state, poseStack, collector, camera);
        return true;
    }
}
