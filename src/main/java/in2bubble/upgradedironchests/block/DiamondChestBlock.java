package in2bubble.upgradedironchests.block;

import in2bubble.upgradedironchests.In2bubble;
import in2bubble.upgradedironchests.In2bubbleMenus;
import in2bubble.upgradedironchests.block.entity.DiamondChestBlockEntity;
import in2bubble.upgradedironchests.inventory.DiamondChestMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Chest variant whose open and close sounds are the ender chest's. Its ticker, menu and
 * particles are tied to DiamondChestBlockEntity.
 */
public class DiamondChestBlock extends ChestBlock {

    @Override
    public SoundEvent getOpenChestSound() {
        return SoundEvents.ENDER_CHEST_OPEN;
    }

    @Override
    public SoundEvent getCloseChestSound() {
        return SoundEvents.ENDER_CHEST_CLOSE;
    }

    public DiamondChestBlock(BlockBehaviour.Properties props) {
        // The supplier reads In2bubble.DIAMOND_CHEST_BLOCK_ENTITY only when it is called, so that
        // field may still be unset while this block is constructed.
        super(
                () -> In2bubble.DIAMOND_CHEST_BLOCK_ENTITY,
                SoundEvents.ENDER_CHEST_OPEN,
                SoundEvents.ENDER_CHEST_CLOSE,
                props
        );
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level world, BlockState state, BlockEntityType<T> type) {
        // createTickerHelper returns null when the type doesn't match, so only diamond chest
        // entities get this ticker.
        return createTickerHelper(type, In2bubble.DIAMOND_CHEST_BLOCK_ENTITY, (level, pos, tickState, blockEntity) -> DiamondChestBlockEntity.tick(level, pos, tickState, blockEntity));
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // As with vanilla chests, the block draws no model of its own.
        return RenderShape.INVISIBLE;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DiamondChestBlockEntity(pos, state);
    }

    @Override
    public MenuProvider getMenuProvider(BlockState state, Level world, BlockPos pos) {
        // With false, a blocked chest yields null, and a null provider means no menu opens. For a
        // double chest this is the combined container of both halves.
        Container container = ChestBlock.getContainer(this, state, world, pos, false);
        if (container == null) return null;

        // A single chest has 135 slots and a double has 270, so any size above 135 picks the
        // double menu type.
        boolean isDouble = container.getContainerSize() > DiamondChestMenu.SIZE;

        return new SimpleMenuProvider(
                (syncId, playerInventory, playerEntity) -> {
                    return new DiamondChestMenu(
                            isDouble ? In2bubbleMenus.DIAMOND_CHEST_DOUBLE : In2bubbleMenus.DIAMOND_CHEST_SINGLE,
                            syncId,
                            playerInventory,
                            container
                    );
                },
                Component.translatable("container.upgraded-iron-chests.diamond_chest")
        );
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        super.animateTick(state, level, pos, random);
        // Cosmetic only. Nothing spawns when particles are switched off or when no one has the
        // chest open.
        if (!In2bubble.showChestParticles) return;

        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof DiamondChestBlockEntity chest)) return;
        if (chest.getOpenCount() <= 0) return;

        double x = pos.getX() + 0.5;
        double y = pos.getY() + 0.5;
        double z = pos.getZ() + 0.5;

        // nextInt(3) gives 0 to 2, so each call spawns 1 to 3 glow particles. They appear within
        // ±0.275 of the centre horizontally and 0.1 to 0.45 above it. The diamond particles take
        // the point they drift to as their last three arguments (see DiamondChestBlockEntity).
        int denseCount = 1 + random.nextInt(3);
        for (int i = 0; i < denseCount; i++) {
            double spawnX = x + (random.nextDouble() - 0.5) * 0.55;
            double spawnY = y + 0.1 + random.nextDouble() * 0.35;
            double spawnZ = z + (random.nextDouble() - 0.5) * 0.55;
            level.addParticle(
                    In2bubble.DIAMOND_GLOW_PARTICLE,
                    spawnX,
                    spawnY,
                    spawnZ,
                    spawnX + (random.nextDouble() - 0.5) * 0.16,
                    spawnY + 0.16 + random.nextDouble() * 0.20,
                    spawnZ + (random.nextDouble() - 0.5) * 0.16);
        }

        // About one call in three adds an end rod on a ring of radius 0.35 to 0.65. Its target lies
        // along the tangent (-sin, cos), so it drifts around the chest.
        if (random.nextInt(3) == 0) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double radius = 0.35 + random.nextDouble() * 0.30;
            double spawnX = x + Math.cos(angle) * radius;
            double spawnY = y + 0.65 + random.nextDouble() * 0.20;
            double spawnZ = z + Math.sin(angle) * radius;
            level.addParticle(
                    In2bubble.DIAMOND_END_ROD_PARTICLE,
                    spawnX,
                    spawnY,
                    spawnZ,
                    spawnX - Math.sin(angle) * 0.3,
                    spawnY + 0.08,
                    spawnZ + Math.cos(angle) * 0.3);
        }

        // About one call in five adds a hover particle within ±0.35 of the centre, rising slowly.
        if (random.nextInt(5) == 0) {
            double spawnX = x + (random.nextDouble() - 0.5) * 0.70;
            double spawnY = y + 0.50 + random.nextDouble() * 0.35;
            double spawnZ = z + (random.nextDouble() - 0.5) * 0.70;
            level.addParticle(
                    In2bubble.DIAMOND_HOVER_PARTICLE,
                    spawnX,
                    spawnY,
                    spawnZ,
                    spawnX + (random.nextDouble() - 0.5) * 0.24,
                    spawnY + 0.10,
                    spawnZ + (random.nextDouble() - 0.5) * 0.24);
        }

        // About one call in eight drops an enchanting glyph from just above the chest, the same
        // glyph the diamond chest's opening burst uses.
        if (random.nextInt(8) == 0) {
            double spawnX = x + (random.nextDouble() - 0.5) * 0.25;
            double spawnY = y + 0.80;
            double spawnZ = z + (random.nextDouble() - 0.5) * 0.25;
            level.addParticle(
                    ParticleTypes.ENCHANT,
                    spawnX,
                    spawnY,
                    spawnZ,
                    (random.nextDouble() - 0.5) * 0.005,
                    -0.015 - random.nextDouble() * 0.020,
                    (random.nextDouble() - 0.5) * 0.005);
        }
    }
}
