/*
 * Supplies the diamond tier of the safe chest: the block entity type, slot count, translated title
 * and menu it hands to SafeChestBlockEntity, plus the layered sounds and particle bursts for its
 * open and close hooks. The sound methods take the level and position as arguments. Both particle
 * methods instead read this entity's own level and position, and do nothing when there is no level
 * or when chest particles are turned off in In2bubble.
 */
package in2bubble.upgradedironchests.block.entity;

import in2bubble.upgradedironchests.In2bubble;
import in2bubble.upgradedironchests.inventory.DiamondSafeChestMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class DiamondSafeChestBlockEntity extends SafeChestBlockEntity {
    public DiamondSafeChestBlockEntity(BlockPos pos, BlockState state) {
        // The slot count comes from DiamondSafeChestMenu.SIZE, so the stored inventory and the
        // menu layout share one number.
        super(In2bubble.DIAMOND_SAFE_CHEST_BLOCK_ENTITY, pos, state, DiamondSafeChestMenu.SIZE);
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.upgraded-iron-chests.diamond_safe_chest");
    }

    @Override
    protected AbstractContainerMenu createMenu(int syncId, Inventory playerInventory) {
        return new DiamondSafeChestMenu(syncId, playerInventory, this);
    }

    @Override
    protected void playSafeOpenSound(Level level, BlockPos pos) {
        // Three sounds stack into one chime; the null player argument means no nearby player is
        // left out of hearing them.
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.52F, 1.46F);
        level.playSound(null, pos, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 0.30F, 1.62F);
        level.playSound(null, pos, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 0.15F, 1.28F);
    }

    @Override
    protected void playSafeCloseSound(Level level, BlockPos pos) {
        level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.38F, 0.92F);
        level.playSound(null, pos, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 0.18F, 1.55F);
    }

    @Override
    protected void spawnOpenParticles() {
        if (this.level == null || !In2bubble.showChestParticles) return;

        RandomSource random = this.level.getRandom();
        double x = this.worldPosition.getX() + 0.5D;
        double y = this.worldPosition.getY() + 0.5D;
        double z = this.worldPosition.getZ() + 0.5D;

        for (int i = 0; i < 9; i++) {
            // Nine points sit evenly around a circle, 40 degrees apart, each nudged by up to 0.18
            // rad; for i = 3 the angle is 2π·3/9 ≈ 2.09 rad plus that jitter. Every particle
            // starts at the block centre, and the last three arguments carry a ring point 0.48 to
            // 0.72 blocks out and 0.08 to 0.36 above centre.
            double angle = Math.PI * 2.0D * i / 9.0D + random.nextDouble() * 0.18D;
            double radius = 0.48D + random.nextDouble() * 0.24D;
            this.level.addParticle(
                    In2bubble.DIAMOND_GLOW_PARTICLE,
                    x,
                    y,
                    z,
                    x + Math.cos(angle) * radius,
                    y + 0.08D + random.nextDouble() * 0.28D,
                    z + Math.sin(angle) * radius
            );
        }

        for (int i = 0; i < 6; i++) {
            // Six particles 60 degrees apart, with a fixed 0.22 rad offset and no angular jitter,
            // on a wider and higher ring: radius 0.74 to 0.94 and 0.32 to 0.58 above centre.
            double angle = Math.PI * 2.0D * i / 6.0D + 0.22D;
            double radius = 0.74D + random.nextDouble() * 0.20D;
            this.level.addParticle(
                    In2bubble.DIAMOND_END_ROD_PARTICLE,
                    x,
                    y,
                    z,
                    x + Math.cos(angle) * radius,
                    y + 0.32D + random.nextDouble() * 0.26D,
                    z + Math.sin(angle) * radius
            );
        }
    }

    @Override
    protected void spawnCloseParticles() {
        if (this.level == null || !In2bubble.showChestParticles) return;

        double x = this.worldPosition.getX() + 0.5D;
        double y = this.worldPosition.getY() + 0.44D;
        double z = this.worldPosition.getZ() + 0.5D;

        // Four enchanted-hit particles start from one point just below centre, each drifting
        // straight up at 0.025.
        for (int i = 0; i < 4; i++) {
            this.level.addParticle(ParticleTypes.ENCHANTED_HIT, x, y, z, 0.0D, 0.025D, 0.0D);
        }
    }
}
