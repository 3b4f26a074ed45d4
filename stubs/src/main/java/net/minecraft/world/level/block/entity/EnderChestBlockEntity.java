// Stand-in for Minecraft's EnderChestBlockEntity: counts the players who have it open (block
// event 1 carries the count) and plays the ender chest sounds. The items live
// in each player's PlayerEnderChestContainer.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public class EnderChestBlockEntity extends BlockEntity {
    private int openCount;

    public EnderChestBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.ENDER_CHEST, pos, state);
    }

    public void startOpen(ContainerUser user) {
        if (!isRemoved() && level != null) {
            if (openCount++ == 0) {
                level.playSound(null, worldPosition, SoundEvents.ENDER_CHEST_OPEN, SoundSource.BLOCKS, 0.5F, level.getRandom().nextFloat() * 0.1F + 0.9F);
            }
            level.blockEvent(worldPosition, getBlockState().getBlock(), 1, openCount);
        }
    }

    public void stopOpen(ContainerUser user) {
        if (!isRemoved() && level != null && openCount > 0) {
            if (--openCount == 0) {
                level.playSound(null, worldPosition, SoundEvents.ENDER_CHEST_CLOSE, SoundSource.BLOCKS, 0.5F, level.getRandom().nextFloat() * 0.1F + 0.9F);
            }
            level.blockEvent(worldPosition, getBlockState().getBlock(), 1, openCount);
        }
    }

    @Override
    public boolean triggerEvent(int id, int type) {
        // Event 1 (the open count) goes on to clients; the lid itself is drawn by nothing here.
        return id == 1 || super.triggerEvent(id, type);
    }

    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }
}
