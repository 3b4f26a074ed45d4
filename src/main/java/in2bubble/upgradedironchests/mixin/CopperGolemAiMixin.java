/*
 * Widens the blocks a copper golem accepts as an item drop-off so the four upgraded chest blocks
 * count as well. The vanilla predicate is read once, when class initialisation ends, and wrapped
 * in a combined one.
 */
package in2bubble.upgradedironchests.mixin;

import in2bubble.upgradedironchests.block.DiamondChestBlock;
import in2bubble.upgradedironchests.block.GoldChestBlock;
import in2bubble.upgradedironchests.block.IronChestBlock;
import in2bubble.upgradedironchests.block.NetheriteChestBlock;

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

/**
 * Allows Copper Golems to store items directly into <em>upgraded</em> chests.
 *
 * <p>After the static initialiser of {@link CopperGolemAi} has built the
 * destination predicate, it is replaced with one that additionally accepts
 * the upgraded chest blocks.
 */
@Mixin(CopperGolemAi.class)
public abstract class CopperGolemAiMixin {

    /**
     * Mutable strips final so the static field can be reassigned from the injected initialiser.
     */
    @Shadow
    @Final
    @Mutable
    private static Predicate<BlockState> TRANSPORT_ITEM_DESTINATION_BLOCK;

    /**
     * TAIL runs after the vanilla initialiser has assigned the field, so the original predicate is
     * already set when read.
     */
    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void upgradedironchests$acceptUpgradedChests(CallbackInfo ci) {
        Predicate<BlockState> vanillaDestinations = TRANSPORT_ITEM_DESTINATION_BLOCK;
        // The combined predicate runs the vanilla test first and calls isUpgradedChest only when
        // that test rejects the state.
        TRANSPORT_ITEM_DESTINATION_BLOCK = vanillaDestinations.or(CopperGolemAiMixin::isUpgradedChest);
    }

    /**
     * Matching uses instanceof, so subclasses of these four blocks are accepted too.
     */
    private static boolean isUpgradedChest(BlockState state) {
        Block block = state.getBlock();
        return block instanceof IronChestBlock
                || block instanceof GoldChestBlock
                || block instanceof DiamondChestBlock
                || block instanceof NetheriteChestBlock;
    }
}
