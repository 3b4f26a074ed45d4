// Stand-in for Minecraft's TrappedChestBlockEntity: a chest of the trapped chest type (its redstone
// signal is not rebuilt).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class TrappedChestBlockEntity extends ChestBlockEntity {
    public TrappedChestBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.TRAPPED_CHEST, pos, state);
    }
}
