// Stand-in for Minecraft's ChestRenderer: a chest as two boxes, the body and a lid hinged at the
// back that swings up as the chest opens, in the texture Sheets.chooseMaterial picks. Model units
// are sixteenths of a block; the model's front faces south before modelTransformation turns it.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Transformation;

import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.ChestRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;

public class ChestRenderer<T extends ChestBlockEntity> implements BlockEntityRenderer<T, ChestRenderState> {
    /** The four corners of each face of a box whose corner i has x from bit 0, y from bit 1, z from bit 2. */
    private static final int[][] FACES = {{0, 2, 3, 1}, {4, 5, 7, 6}, {0, 4, 6, 2}, {1, 3, 7, 5}, {2, 6, 7, 3}, {0, 1, 5, 4}};

    public ChestRenderer(BlockEntityRendererProvider.Context context) {
    }

    /** Turns the model, whose front faces south, about the block's centre to face the given way. */
    public static Transformation modelTransformation(Direction facing) {
        float degrees = switch (facing) {
            case NORTH -> 180.0F;
            case EAST -> 90.0F;
            case WEST -> -90.0F;
            default -> 0.0F;
        };
        return Transformation.rotationYAround(degrees, 0.5F, 0.0F, 0.5F);
    }

    @Override
    public ChestRenderState createRenderState() {
        return new ChestRenderState();
    }

    @Override
    public void extractRenderState(T chest, ChestRenderState state, float partialTick, Vec3 cameraPosition, ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        ChestRenderState.extractBase(chest, state, breakProgress);
        state.facing = chest.getBlockState().getValue(ChestBlock.FACING);
        state.type = chest.getBlockState().getValue(ChestBlock.TYPE);
        float open = 1.0F - chest.getOpenNess(partialTick);
        state.open = 1.0F - open * open * open;
    }

    @Override
    public void submit(ChestRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        poseStack.pushPose();
        poseStack.mulPose(modelTransformation(state.facing));
        double lid = Math.toRadians(state.open * 90.0);
        collector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(Sheets.chooseMaterial(state.type)),
                (pose, consumer) -> model(pose, consumer, state.lightCoords, lid));
        if (state.breakProgress != null) {
            int stage = Math.max(0, Math.min(ModelBakery.DESTROY_TYPES.size() - 1, state.breakProgress.progress()));
            collector.order(1).submitCustomGeometry(poseStack, ModelBakery.DESTROY_TYPES.get(stage),
                    (pose, consumer) -> model(pose, consumer, state.lightCoords, lid));
        }
        poseStack.popPose();
    }

    /** Body 1..15 x 0..10 x 1..15 sixteenths; lid 9..14 high, turned by lid radians about its back (north) edge. */
    private static void model(PoseStack.Pose pose, VertexConsumer consumer, int light, double lid) {
        float[][] body = new float[8][];
        float[][] top = new float[8][];
        for (int i = 0; i < 8; i++) {
            float x = (i & 1) == 0 ? 1 : 15;
            float z = (i & 4) == 0 ? 1 : 15;
            body[i] = new float[] {x, (i & 2) == 0 ? 0 : 10, z};
            float dy = (i & 2) == 0 ? 0 : 5;
            float dz = z - 1;
            top[i] = new float[] {x, 9 + (float) (dy * Math.cos(lid) + dz * Math.sin(lid)), 1 + (float) (dz * Math.cos(lid) - dy * Math.sin(lid))};
        }
        box(pose, consumer, light, body);
        box(pose, consumer, light, top);
    }

    private static void box(PoseStack.Pose pose, VertexConsumer consumer, int light, float[][] corners) {
        for (int[] face : FACES) {
            for (int corner : face) {
                float[] p = corners[corner];
                consumer.addVertex(pose, p[0] / 16.0F, p[1] / 16.0F, p[2] / 16.0F)
                        .setColor(255, 255, 255, 255)
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(light);
            }
        }
    }
}
