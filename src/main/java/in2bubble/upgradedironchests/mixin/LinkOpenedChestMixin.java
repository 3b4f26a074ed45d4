package in2bubble.upgradedironchests.mixin;

import in2bubble.upgradedironchests.storage.LinkedChestManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Links the chest a player opens on the server: vanilla, trapped and tier chests through
 * ChestBlock, ender chests through EnderChestBlock. Safes use their own block and are linked by
 * SafePasswordService once the right code is given.
 */
@Mixin({ChestBlock.class, EnderChestBlock.class})
public class LinkOpenedChestMixin {

    /**
     * Runs after the block has opened its menu, so only the clicked half of a double chest is
     * linked, and a chest that stayed shut is not.
     */
    @Inject(method = "useWithoutItem", at = @At("RETURN"))
    private void upgradedironchests$rememberOpenedChest(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult, CallbackInfoReturnable<InteractionResult> cir) {
        if (player instanceof ServerPlayer serverPlayer && level instanceof ServerLevel serverLevel
                && serverPlayer.containerMenu != serverPlayer.inventoryMenu) {
            LinkedChestManager.rememberOpenedChest(serverPlayer, serverLevel, pos);
        }
    }
}
