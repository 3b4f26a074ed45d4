/*
 * Mixin that runs at the start of method_3166 on class_756 to draw the four upgraded chest tiers
 * as item stacks. For a matching stack it renders a cached block entity through the renderer's own
 * dispatcher and then cancels, so the original method body does not run. For any other stack it
 * returns without cancelling, and the original rendering goes ahead. Each tier's block entity is
 * built lazily, at most once per renderer instance, at a fixed position from the tier block's
 * default state.
 */
package in2bubble.upgradedironchests.client.mixin;

import in2bubble.upgradedironchests.In2bubble;
import in2bubble.upgradedironchests.block.entity.DiamondChestBlockEntity;
import in2bubble.upgradedironchests.block.entity.GoldChestBlockEntity;
import in2bubble.upgradedironchests.block.entity.IronChestBlockEntity;
import in2bubble.upgradedironchests.block.entity.NetheriteChestBlockEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_756;
import net.minecraft.class_811;
import net.minecraft.class_824;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_756.class)
public abstract class LegacyChestItemRendererMixin {
    /**
     * Shadowed dispatcher field of the target class, used here to draw the cached block entities.
     */
    @Shadow
    @Final
    private class_824 field_27738;

    /**
     * Per-tier cache: null until a stack of that tier is first rendered, then reused on every
     * later call.
     */
    @Unique
    private IronChestBlockEntity upgradedIronChests$iron;

    @Unique
    private GoldChestBlockEntity upgradedIronChests$gold;

    @Unique
    private DiamondChestBlockEntity upgradedIronChests$diamond;

    @Unique
    private NetheriteChestBlockEntity upgradedIronChests$netherite;

    @Inject(method = "method_3166", at = @At("HEAD"), cancellable = true)
    private void upgradedIronChests$renderCustomChest(
            class_1799 stack,
            class_811 displayContext,
            class_4587 poseStack,
            class_4597 buffers,
            int packedLight,
            int packedOverlay,
            CallbackInfo ci
    ) {
        // Null means the stack is none of the four chest items.
        class_2586 blockEntity = upgradedIronChests$blockEntity(stack);
        if (blockEntity == null) {
            return;
        }

        this.field_27738.method_23077(blockEntity, poseStack, buffers, packedLight, packedOverlay);
        // Cancelling after drawing keeps the original body from rendering the stack a second time.
        ci.cancel();
    }

    @Unique
    private class_2586 upgradedIronChests$blockEntity(class_1799 stack) {
        if (stack.method_31574(In2bubble.IRON_CHEST_BLOCK.method_8389())) {
            if (this.upgradedIronChests$iron == null) {
                this.upgradedIronChests$iron = new IronChestBlockEntity(class_2338.field_10980, In2bubble.IRON_CHEST_BLOCK.method_9564());
            }
            return this.upgradedIronChests$iron;
        }

        if (stack.method_31574(In2bubble.GOLD_CHEST_BLOCK.method_8389())) {
            if (this.upgradedIronChests$gold == null) {
                this.upgradedIronChests$gold = new GoldChestBlockEntity(class_2338.field_10980, In2bubble.GOLD_CHEST_BLOCK.method_9564());
            }
            return this.upgradedIronChests$gold;
        }

        if (stack.method_31574(In2bubble.DIAMOND_CHEST_BLOCK.method_8389())) {
            if (this.upgradedIronChests$diamond == null) {
                this.upgradedIronChests$diamond = new DiamondChestBlockEntity(class_2338.field_10980, In2bubble.DIAMOND_CHEST_BLOCK.method_9564());
            }
            return this.upgradedIronChests$diamond;
        }

        if (stack.method_31574(In2bubble.NETHERITE_CHEST_BLOCK.method_8389())) {
            if (this.upgradedIronChests$netherite == null) {
                this.upgradedIronChests$netherite = new NetheriteChestBlockEntity(class_2338.field_10980, In2bubble.NETHERITE_CHEST_BLOCK.method_9564());
            }
            return this.upgradedIronChests$netherite;
        }

        return null;
    }
}
