package in2bubble.upgradedironchests.mixin;

import in2bubble.upgradedironchests.storage.LinkedChestManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.EnderChestBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Links a chest to the player who opens it on the server. Vanilla, trapped, tier chests and safes
 * open through ChestBlockEntity.startOpen, ender chests through EnderChestBlockEntity.startOpen.
 */
@Mixin({ChestBlockEntity.class, EnderChestBlockEntity.class})
public class LinkOpenedChestMixin {

    @Inject(method = "startOpen", at = @At("HEAD"))
    private void upgradedironchests$rememberOpenedChest(ContainerUser user, CallbackInfo ci) {
        BlockEntity blockEntity = (BlockEntity) (Object) this;
        if (user instanceof ServerPlayer serverPlayer && blockEntity.getLevel() instanceof ServerLevel serverLevel) {
            LinkedChestManager.rememberOpenedChest(serverPlayer, serverLevel, blockEntity.getBlockPos());
        }
    }
}
