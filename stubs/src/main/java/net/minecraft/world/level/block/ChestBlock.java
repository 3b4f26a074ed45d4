// Stand-in for Minecraft's ChestBlock: facing and single/left/right halves, joining a placed
// chest with a neighbouring single chest of the same block and facing, the combined container
// of a double chest, and opening its menu on use.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

public class ChestBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING =
            EnumProperty.create("facing", Direction.class, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    public static final EnumProperty<ChestType> TYPE = EnumProperty.create("type", ChestType.class);

    private final Supplier<BlockEntityType<? extends ChestBlockEntity>> blockEntityType;
    private final SoundEvent openSound;
    private final SoundEvent closeSound;

    public ChestBlock(Supplier<BlockEntityType<? extends ChestBlockEntity>> blockEntityType, SoundEvent openSound,
            SoundEvent closeSound, BlockBehaviour.Properties properties) {
        super(properties);
        this.blockEntityType = blockEntityType;
        this.openSound = openSound;
        this.closeSound = closeSound;
        defineStates(Map.of(FACING, Direction.NORTH, TYPE, ChestType.SINGLE));
    }

    public SoundEvent getOpenChestSound() {
        return openSound;
    }

    public SoundEvent getCloseChestSound() {
        return closeSound;
    }

    /** The chest faces the player; it pairs with a single chest of this block and facing beside it. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Unlike the game, sneaking and the clicked face play no part and there is no waterlogged
        // value, so a placed chest always tries to join a neighbour.
        Direction facing = context.getHorizontalDirection().getOpposite();
        ChestType type = ChestType.SINGLE;
        if (canPairWith(context, facing.getClockWise(), facing)) {
            type = ChestType.LEFT;
        } else if (canPairWith(context, facing.getCounterClockWise(), facing)) {
            type = ChestType.RIGHT;
        }
        return defaultBlockState().setValue(FACING, facing).setValue(TYPE, type);
    }

    private boolean canPairWith(BlockPlaceContext context, Direction side, Direction facing) {
        BlockState neighbour = context.getLevel().getBlockState(context.getClickedPos().relative(side));
        return neighbour.is(this) && neighbour.getValue(TYPE) == ChestType.SINGLE && neighbour.getValue(FACING) == facing;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState) {
        // The game joins and splits halves through neighbour shape updates; this stub rewrites the
        // partner directly when a half is placed or removed.
        if (state.getValue(TYPE) != ChestType.SINGLE) {
            BlockPos partnerPos = getConnectedBlockPos(pos, state);
            BlockState partner = level.getBlockState(partnerPos);
            if (partner.is(this)) {
                level.setBlock(partnerPos, partner.setValue(TYPE, state.getValue(TYPE).getOpposite()), UPDATE_CLIENTS);
            }
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState) {
        if (state.getValue(TYPE) != ChestType.SINGLE) {
            BlockPos partnerPos = getConnectedBlockPos(pos, state);
            BlockState partner = level.getBlockState(partnerPos);
            if (partner.is(this) && partner.getValue(TYPE) == state.getValue(TYPE).getOpposite()) {
                level.setBlock(partnerPos, partner.setValue(TYPE, ChestType.SINGLE), UPDATE_CLIENTS);
            }
        }
    }

    /** The other half's position: to the right of a LEFT half's facing, to the left of a RIGHT half's. */
    public static BlockPos getConnectedBlockPos(BlockPos pos, BlockState state) {
        Direction facing = state.getValue(FACING);
        return pos.relative(state.getValue(TYPE) == ChestType.LEFT ? facing.getClockWise() : facing.getCounterClockWise());
    }

    /** A block other than air or a chest above a chest keeps its lid shut. */
    public static boolean isChestBlockedAt(Level level, BlockPos pos) {
        // The game counts only a solid, redstone-conducting block above, or a cat sitting on the
        // chest, as blocking; here any block other than air, a chest or an ender chest does.
        BlockState above = level.getBlockState(pos.above());
        return !above.isAir() && !(above.getBlock() instanceof ChestBlock) && !(above.getBlock() instanceof EnderChestBlock);
    }

    /**
     * The chest's container: its block entity, or both halves of a double chest joined (the RIGHT
     * half's slots first). Null when there is no chest here, or when ignoreBlocked is false and a
     * half is blocked.
     */
    public static Container getContainer(ChestBlock block, BlockState state, Level level, BlockPos pos, boolean ignoreBlocked) {
        if (!(level.getBlockEntity(pos) instanceof ChestBlockEntity chest) || !ignoreBlocked && isChestBlockedAt(level, pos)) {
            return null;
        }
        ChestType type = state.getValue(TYPE);
        if (type == ChestType.SINGLE) {
            return chest;
        }
        BlockPos partnerPos = getConnectedBlockPos(pos, state);
        BlockState partner = level.getBlockState(partnerPos);
        if (!partner.is(block) || partner.getValue(TYPE) != type.getOpposite()
                || !(level.getBlockEntity(partnerPos) instanceof ChestBlockEntity partnerChest)) {
            return chest;
        }
        if (!ignoreBlocked && isChestBlockedAt(level, partnerPos)) {
            return null;
        }
        return type == ChestType.RIGHT ? new CompoundContainer(chest, partnerChest) : new CompoundContainer(partnerChest, chest);
    }

    public MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        Container container = getContainer(this, state, level, pos, false);
        if (container instanceof CompoundContainer) {
            return new SimpleMenuProvider((containerId, inventory, player) -> ChestMenu.sixRows(containerId, inventory, container),
                    Component.translatable("container.chestDouble"));
        }
        return container instanceof MenuProvider provider ? provider : null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide()) {
            MenuProvider provider = getMenuProvider(state, level, pos);
            if (provider != null) {
                // The game also awards the open-chest statistic and angers nearby piglins here;
                // this stub does neither.
                player.openMenu(provider);
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntityType.get().create(pos, state);
    }

    /** Client side only: the lid animation. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide() ? createTickerHelper(type, blockEntityType.get(), ChestBlockEntity::lidAnimateTick) : null;
    }
}
