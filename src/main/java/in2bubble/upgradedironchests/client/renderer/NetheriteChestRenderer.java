/*
 * Renders the netherite chest with the stock chest renderer, raising
 * NetheriteChestBlockEntity.IS_NETHERITE_CHEST only during the parent submit so code consulted
 * inside that call can tell a netherite chest is drawn.
 */
package in2bubble.upgradedironchests.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import in2bubble.upgradedironchests.block.entity.NetheriteChestBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.ChestRenderer;
import net.minecraft.client.renderer.blockentity.state.ChestRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

public class NetheriteChestRenderer extends ChestRenderer<NetheriteChestBlockEntity> {
    public NetheriteChestRenderer(BlockEntityRendererProvider.Context ctx) { super(ctx); }

    @Override
    public void submit(ChestRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState cam) {
        NetheriteChestBlockEntity.IS_NETHERITE_CHEST.set(true);
        try {
            super.submit(state, pose, collector, cam);
        } finally {
            NetheriteChestBlockEntity.IS_NETHERITE_CHEST.set(false);
        }
    }
}
