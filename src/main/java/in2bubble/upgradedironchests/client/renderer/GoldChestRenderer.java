/*
 * Renders the gold chest through the stock chest renderer, setting
 * GoldChestBlockEntity.IS_GOLD_CHEST just around the parent submit so logic run inside that call
 * can detect a gold chest.
 */
package in2bubble.upgradedironchests.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import in2bubble.upgradedironchests.block.entity.GoldChestBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.ChestRenderer;
import net.minecraft.client.renderer.blockentity.state.ChestRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

public class GoldChestRenderer extends ChestRenderer<GoldChestBlockEntity> {
    public GoldChestRenderer(BlockEntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public void submit(ChestRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState cam) {
        GoldChestBlockEntity.IS_GOLD_CHEST.set(true);
        try {
            super.submit(state, pose, collector, cam);
        } finally {
            GoldChestBlockEntity.IS_GOLD_CHEST.set(false);
        }
    }
}
