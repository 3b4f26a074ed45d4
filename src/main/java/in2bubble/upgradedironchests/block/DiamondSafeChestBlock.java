/*
 * Reuses SafeChestBlock's placement, prompt and sounds, swapping only the block entity type and
 * the entity it creates.
 */
package in2bubble.upgradedironchests.block;

import in2bubble.upgradedironchests.In2bubble;
import in2bubble.upgradedironchests.block.entity.DiamondSafeChestBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Diamond tier of the safe: the same code prompt and sounds, with DiamondSafeChestBlockEntity's
 * 135 slots.
 */
public class DiamondSafeChestBlock extends SafeChestBlock {

    public DiamondSafeChestBlock(BlockBehaviour.Properties props) {
        // The lambda defers reading the diamond safe type until the parent asks for it.
        super(() -> In2bubble.DIAMOND_SAFE_CHEST_BLOCK_ENTITY, props);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Needed because the inherited method would create a plain SafeChestBlockEntity instead.
        return new DiamondSafeChestBlockEntity(pos, state);
    }
}
