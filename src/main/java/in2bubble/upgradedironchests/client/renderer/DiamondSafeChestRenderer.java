/*
 * Safe chest renderer variant that swaps in the diamond texture and diamond geometry file, while
 * loading and drawing stay in SafeChestRenderer.
 */
package in2bubble.upgradedironchests.client.renderer;

import in2bubble.upgradedironchests.block.entity.DiamondSafeChestBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.Identifier;

public final class DiamondSafeChestRenderer extends SafeChestRenderer<DiamondSafeChestBlockEntity> {
    public DiamondSafeChestRenderer(BlockEntityRendererProvider.Context context) {
        // The geometry file is read once, when this renderer is built.
        super(context,
                Identifier.fromNamespaceAndPath("upgraded-iron-chests", "textures/block/diamond_safe_chest.png"),
                Identifier.fromNamespaceAndPath("upgraded-iron-chests", "safe/diamond_safe_geometry.json"));
    }
}
