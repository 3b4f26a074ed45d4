package in2bubble.upgradedironchests.block;

import in2bubble.upgradedironchests.In2bubble;
import in2bubble.upgradedironchests.block.entity.SafeChestBlockEntity;
import in2bubble.upgradedironchests.network.SafePasswordPromptPayload;
import in2bubble.upgradedironchests.storage.SafePasswordService;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A safe: always a single chest, with the safe open and close sounds. Using it asks for the code;
 * the menu opens only once SafePasswordService accepts one.
 */
public class SafeChestBlock extends ChestBlock {

    public SafeChestBlock(BlockBehaviour.Properties props) {
        this(() -> In2bubble.SAFE_CHEST_BLOCK_ENTITY, props);
    }

    /**
     * The supplier reads the block entity type only when it is called, so that field may still be
     * unset while this block is constructed.
     */
    protected SafeChestBlock(Supplier<BlockEntityType<? extends ChestBlockEntity>> blockEntityType, BlockBehaviour.Properties props) {
        super(blockEntityType, In2bubble.SAFE_OPEN_SOUND, In2bubble.SAFE_CLOSE_SOUND, props);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A safe never joins a neighbouring safe into a double chest.
        return super.getStateForPlacement(context).setValue(TYPE, ChestType.SINGLE);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // The safe renderer draws the whole safe, so the block draws no model of its own.
        return RenderShape.INVISIBLE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SafeChestBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Server side only. Mode 0 asks for a first code, mode 1 for the code that unlocks it; the
        // prompt carries no message of its own.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof SafeChestBlockEntity safe) {
            SafePasswordService.prompt(serverPlayer, safe, safe.hasPassword() ? SafePasswordPromptPayload.UNLOCK : SafePasswordPromptPayload.SETUP, "");
            level.playSound(null, pos, In2bubble.SAFE_INTERFACE_SOUND, SoundSource.BLOCKS, 0.7F, 1.0F);
        }
        return InteractionResult.SUCCESS;
    }
}
