// Stand-in for Minecraft's EnderChestBlock: opens the player's own ender chest inventory.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.EnderChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Unlike the game's ender chest, this one has no waterlogged value, no portal particles and no
 * ticker for the lid animation; opening it awards no statistic and angers no piglins.
 */
public class EnderChestBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING = ChestBlock.FACING;
    private static final Component CONTAINER_TITLE = Component.translatable("container.enderchest");

    public EnderChestBlock(BlockBehaviour.Properties properties) {
        super(properties);
        defineStates(Map.of(FACING, Direction.NORTH));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (ChestBlock.isChestBlockedAt(level, pos) || !(level.getBlockEntity(pos) instanceof EnderChestBlockEntity enderChest)) {
            return InteractionResult.SUCCESS;
        }
        if (!level.isClientSide()) {
            PlayerEnderChestContainer container = player.getEnderChestInventory();
            container.setActiveChest(enderChest);
            player.openMenu(new SimpleMenuProvider((containerId, inventory, opener) -> ChestMenu.threeRows(containerId, inventory, container), CONTAINER_TITLE));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EnderChestBlockEntity(pos, state);
    }
}
