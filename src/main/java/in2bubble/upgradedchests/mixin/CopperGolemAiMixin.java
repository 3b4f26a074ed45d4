/*
 * Widens the test copper golems use to pick the blocks they may deliver items to, so the four
 * upgraded chest blocks count alongside the vanilla destinations; the swap happens once, at the
 * end of the AI class's static setup.
 */
package in2bubble.upgradedchests.mixin;

import in2bubble.upgradedchests.block.DiamondChestBlock;
import in2bubble.upgradedchests.block.GoldChestBlock;
import in2bubble.upgradedchests.block.IronChestBlock;
import in2bubble.upgradedchests.block.NetheriteChestBlock;

import java.util.function.Predicate;

import net.minecraft.world.entity.animal.golem.CopperGolemAi;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CopperGolemAi.class)
public abstract class CopperGolemAiMixin {

    @Shadow
    @Final
    @Mutable
    private static Predicate<BlockState> TRANSPORT_ITEM_DESTINATION_BLOCK;

    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void upgradedironchests$acceptUpgradedChests(CallbackInfo ci) {
        // Running at the tail of the static initializer means the vanilla predicate is already
        // assigned, and capturing it in a local keeps the original test inside the combined one
        // after the field is overwritten.
        Predicate<BlockState> vanillaDestinations = TRANSPORT_ITEM_DESTINATION_BLOCK;
        TRANSPORT_ITEM_DESTINATION_BLOCK = vanillaDestinations.or(CopperGolemAiMixin::isUpgradedChest);
    }

    private static boolean isUpgradedChest(BlockState state) {
        Block block = state.getBlock();

        return block instanceof IronChestBlock
                || block instanceof GoldChestBlock
                || block instanceof DiamondChestBlock
                || block instanceof NetheriteChestBlock;
    }
}
