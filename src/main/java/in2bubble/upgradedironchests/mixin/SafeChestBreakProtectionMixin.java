package in2bubble.upgradedironchests.mixin;

import in2bubble.upgradedironchests.block.entity.SafeChestBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Protects {@link SafeChestBlockEntity safes} from being broken by players:
 * only the owner can break one, and outside creative mode only with a tool
 * that is correct for drops of the block.
 *
 * <p>Blocks without a safe block entity are left untouched.
 */
@Mixin(ServerPlayerGameMode.class)
public class SafeChestBreakProtectionMixin {

    @Shadow
    @Final
    protected ServerPlayer player;

    /**
     * Cancelling at HEAD with false stops the break before any vanilla logic runs. Blocks without
     * a safe block entity fall through unchanged.
     */
    @Inject(method = "destroyBlock", at = @At("HEAD"), cancellable = true)
    private void upgradedironchests$protectSafe(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        ServerLevel level = this.player.level();
        BlockState state = level.getBlockState(pos);

        if (!(level.getBlockEntity(pos) instanceof SafeChestBlockEntity safe)) {
            return;
        }

        if (!safe.hasOwner()) {
            // No owner yet - the player breaking it first becomes the owner.
            safe.claimOwnerIfUnset(this.player.getUUID());
        }

        // Because the claim comes first, an ownerless safe normally passes this check for the
        // first player who tries to break it.
        if (!safe.isOwnedBy(this.player.getUUID())) {
            this.player.sendOverlayMessage(Component.translatable("message.upgraded-iron-chests.safe_not_owner"));
            cir.setReturnValue(false);
            return;
        }

        // Creative players skip the tool check; ownership still applies.
        if (!this.player.isCreative() && !this.player.hasCorrectToolForDrops(state)) {
            this.player.sendOverlayMessage(Component.translatable("message.upgraded-iron-chests.safe_pickaxe_required"));
            cir.setReturnValue(false);
        }
    }
}
