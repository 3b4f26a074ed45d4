/*
 * A ChestBlockEntity whose item list is replaced, through a mixin accessor, by a fixed 135-slot
 * list so that inherited chest logic works on the larger inventory. replaceItems keeps
 * diamondItems and the vanilla field on one shared list and rejects any other size. Loading resets
 * that list before reading saved items. Opening can compact the contents on the server before
 * building a DiamondChestMenu. Opener-count changes play beacon sounds in signalOpenCount, and the
 * id 1 block event updates the tracked count on the client, where it also fires open and close
 * particle bursts limited by a 20-tick cooldown.
 */
package in2bubble.upgradedironchests.block.entity;

import in2bubble.upgradedironchests.In2bubble;
import in2bubble.upgradedironchests.In2bubbleMenus;
import in2bubble.upgradedironchests.inventory.DiamondChestMenu;
import in2bubble.upgradedironchests.mixin.ChestBlockEntityItemsAccessor;
import in2bubble.upgradedironchests.storage.LinkedChestManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class DiamondChestBlockEntity extends ChestBlockEntity {
    /**
     * Starts as false on every thread; nothing in this class reads or sets it.
     */
    public static final ThreadLocal<Boolean> IS_DIAMOND_CHEST = ThreadLocal.withInitial(() -> false);
    /**
     * Holds exactly 135 slots; replaceItems enforces this size for every list this entity adopts.
     */
    private NonNullList<ItemStack> diamondItems = NonNullList.withSize(135, ItemStack.EMPTY);
    /**
     * The latest opener count, clamped to zero or more, kept in step from signalOpenCount and from
     * the id 1 block event.
     */
    private int customOpenCount;
    // Far in the past, but far enough from Long.MIN_VALUE that "now - tick" cannot overflow
    private long lastOpenParticleTick = -4611686018427387904L;
    private long lastCloseParticleTick = -4611686018427387904L;
    /**
     * Minimum gap in game ticks between two bursts of the same kind: after an open burst at tick
     * 100, the next one is allowed at tick 120.
     */
    private static final long PARTICLE_COOLDOWN = 20L;

    public DiamondChestBlockEntity(BlockPos pos, BlockState state) {
        super(In2bubble.DIAMOND_CHEST_BLOCK_ENTITY, pos, state);
        // Swaps in the 135-slot list right after the super constructor, so from here on the
        // inherited field and diamondItems are the same list.
        replaceItems(diamondItems);
    }

    @Override
    public BlockEntityType<?> getType() {
        return In2bubble.DIAMOND_CHEST_BLOCK_ENTITY;
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.upgraded-iron-chests.diamond_chest");
    }

    @Override
    public int getContainerSize() {
        // Always 135, because replaceItems accepts no other size.
        return diamondItems.size();
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        // Reads the vanilla field through the accessor; replaceItems keeps it identical to
        // diamondItems.
        return ((ChestBlockEntityItemsAccessor) this).upgradedironchests$getVanillaItems();
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        // Sends inherited and external replacements through the size check, so a list of the wrong
        // size throws instead of being stored.
        replaceItems(items);
    }

    private void replaceItems(NonNullList<ItemStack> items) {
        if (items.size() != 135) {
            throw new IllegalArgumentException("Diamond chest inventory size changed from 135 to " + items.size());
        }
        diamondItems = items;
        ((ChestBlockEntityItemsAccessor) this).upgradedironchests$setVanillaItems(items);
    }

    @Override
    protected AbstractContainerMenu createMenu(int syncId, Inventory playerInventory) {
        // Compacts the chest on open when the player has auto-compaction on.
        if (level != null && !level.isClientSide() && In2bubble.isAutoCompactionEnabled(playerInventory.player)) {
            // Runs before the menu is built, so the menu starts with the compacted contents.
            LinkedChestManager.compactContainerNow(this);
        }
        // Always uses the single diamond type, with this entity alone as the container.
        return new DiamondChestMenu(In2bubbleMenus.DIAMOND_CHEST_SINGLE, syncId, playerInventory, this);
    }

    @Override
    public void setChanged() {
        super.setChanged();
    }

    public static <T extends BlockEntity> void tick(Level world, BlockPos pos, BlockState state, T blockEntity) {
        if (blockEntity instanceof DiamondChestBlockEntity chest) {
            // Only runs the vanilla lid animation when the entity really is a diamond chest.
            ChestBlockEntity.lidAnimateTick(world, pos, state, chest);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput viewOutput) {
        super.saveAdditional(viewOutput);
        // With a loot table set, the inherited save is kept unchanged. Otherwise any existing
        // "Items" entry is discarded and the full 135-slot list is written once.
        if (this.getLootTable() == null) {
            viewOutput.discard("Items");
            ContainerHelper.saveAllItems(viewOutput, this.getItems());
        }
    }

    @Override
    protected void loadAdditional(ValueInput viewInput) {
        super.loadAdditional(viewInput);
        // Resets to an empty 135-slot list before reading, so slots missing from the saved data
        // end up empty and loadAllItems fills the new list through getItems.
        replaceItems(NonNullList.withSize(135, ItemStack.EMPTY));
        if (this.getLootTable() == null) {
            ContainerHelper.loadAllItems(viewInput, this.getItems());
        }
    }

    @Override
    public void startOpen(ContainerUser player) {
        super.startOpen(player);
    }

    @Override
    public void stopOpen(ContainerUser player) {
        super.stopOpen(player);
    }

    @Override
    protected void signalOpenCount(Level world, BlockPos pos, BlockState state, int oldOpenCount, int openCount) {
        super.signalOpenCount(world, pos, state, oldOpenCount, openCount);
        // Negative counts are stored as zero.
        this.customOpenCount = Math.max(0, openCount);
        
        // --- DIAMOND CHEST SOUNDS ---
        if (oldOpenCount <= 0 && openCount > 0) {
            world.playSound(null, pos, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 0.22F, 1.5F);
            world.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.11F, 1.85F);
        } else if (oldOpenCount > 0 && openCount <= 0) {
            world.playSound(null, pos, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 0.18F, 1.3F);
            world.playSound(null, pos, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 0.10F, 1.75F);
        }
    }

    /**
     * Returns whichever value was stored last, by signalOpenCount or by the block event.
     */
    public int getOpenCount() {
        return this.customOpenCount;
    }

    @Override
    public boolean triggerEvent(int id, int data) {
        // Id 1 is the chest opener-count event, whose data is the new count.
        if (id == 1) {
            data = Math.max(0, data);
            // The cooldown and particles run only on the client; the count below is updated on
            // either side.
            if (this.level != null && this.level.isClientSide()) {
                long now = this.level.getGameTime();
                // Compares the new count with the stored one before it is overwritten, so a burst
                // fires only when the count goes from zero to positive.
                if (data > 0 && this.customOpenCount == 0) {
                    if (now - this.lastOpenParticleTick >= PARTICLE_COOLDOWN) {
                        this.lastOpenParticleTick = now;
                        this.spawnOpenParticles();
                    }
                } else if (data == 0 && this.customOpenCount > 0) {
                    if (now - this.lastCloseParticleTick >= PARTICLE_COOLDOWN) {
                        this.lastCloseParticleTick = now;
                        this.spawnCloseParticles();
                    }
                }
            }
            // Must come after the checks above, or the transition from zero or to zero could no
            // longer be detected.
            this.customOpenCount = data;
        }
        // The clamped count is passed to the inherited handler.
        return super.triggerEvent(id, data);
    }

    /**
     * Each custom diamond particle is placed at the block centre, with its ring point px, py, pz
     * passed in the three speed arguments.
     */
    private void spawnOpenParticles() {
        if (this.level == null || !In2bubble.showChestParticles) {
            return;
        }

        RandomSource rng = this.level.getRandom();
        double cx = this.worldPosition.getX() + 0.5;
        double cy = this.worldPosition.getY() + 0.5;
        double cz = this.worldPosition.getZ() + 0.5;

        // Eight points, π/4 (45 degrees) apart plus up to 0.3 rad of jitter, at radius 0.70 to
        // 1.05 and from 0.15 below to 0.10 above the centre.
        for (int ring = 0; ring < 8; ring++) {
            double a = Math.PI * 0.25 * ring + rng.nextDouble() * 0.3;
            double r = 0.70 + rng.nextDouble() * 0.35;
            double px = cx + Math.cos(a) * r;
            double py = cy - 0.15 + rng.nextDouble() * 0.25;
            double pz = cz + Math.sin(a) * r;
            this.level.addParticle(In2bubble.DIAMOND_GLOW_PARTICLE, cx, cy, cz, px, py, pz);
        }

        for (int ring = 0; ring < 9; ring++) {
            // Nine points, 40 degrees apart and shifted by 20 degrees, at the wider radius of 1.05
            // to 1.50.
            double a = Math.PI * 2.0 / 9.0 * ring + Math.PI / 9.0 + rng.nextDouble() * 0.25;
            double r = 1.05 + rng.nextDouble() * 0.45;
            double px = cx + Math.cos(a) * r;
            double py = cy + 0.20 + rng.nextDouble() * 0.35;
            double pz = cz + Math.sin(a) * r;
            this.level.addParticle(In2bubble.DIAMOND_END_ROD_PARTICLE, cx, cy, cz, px, py, pz);
        }

        for (int ring = 0; ring < 7; ring++) {
            // Seven points at radius 0.80 to 1.30, placed 0.6 to 0.9 above the centre.
            double a = Math.PI * 2.0 / 7.0 * ring + rng.nextDouble() * 0.3;
            double r = 0.80 + rng.nextDouble() * 0.50;

            double px = cx + Math.cos(a) * r;
            double py = cy + 0.60 + rng.nextDouble() * 0.3;
            double pz = cz + Math.sin(a) * r;

            this.level.addParticle(In2bubble.DIAMOND_HOVER_PARTICLE, cx, cy, cz, px, py, pz);
        }

        for (int ring = 0; ring < 6; ring++) {
            // Six points 60 degrees apart on the widest ring, radius 1.50 to 2.20.
            double a = Math.PI / 3.0 * ring + rng.nextDouble() * 0.35;
            double r = 1.50 + rng.nextDouble() * 0.70;
            double px = cx + Math.cos(a) * r;
            double py = cy + 0.25 + rng.nextDouble() * 0.6;
            double pz = cz + Math.sin(a) * r;
            this.level.addParticle(In2bubble.DIAMOND_GLOW_PARTICLE, cx, cy, cz, px, py, pz);
        }

        for (int ring = 0; ring < 6; ring++) {
            double a = Math.PI / 3.0 * ring + rng.nextDouble() * 0.4;
            double r = 0.35 + rng.nextDouble() * 0.35;
            double px = cx + Math.cos(a) * r;
            double py = cy + 0.90 + rng.nextDouble() * 0.35;
            double pz = cz + Math.sin(a) * r;
            // Even steps 0, 2 and 4 get end rods; odd steps 1, 3 and 5 get hover particles.
            if (ring % 2 == 0) {
                this.level.addParticle(In2bubble.DIAMOND_END_ROD_PARTICLE, cx, cy, cz, px, py, pz);
            } else {
                this.level.addParticle(In2bubble.DIAMOND_HOVER_PARTICLE, cx, cy, cz, px, py, pz);
            }
        }

        for (int i = 0; i < 14; i++) {
            // Horizontal speed is the offset times 0.04, so particles move outward; at an offset
            // of 0.5 the speed is 0.02.
            double px = (rng.nextDouble() - 0.5) * 1.0;
            double pz = (rng.nextDouble() - 0.5) * 1.0;
            this.level.addParticle(ParticleTypes.ENCHANTED_HIT, cx + px, cy - 0.10, cz + pz,
                    px * 0.04, 0.10 + rng.nextDouble() * 0.08, pz * 0.04);
        }

        for (int ring = 0; ring < 10; ring++) {
            // Ten sparks 36 degrees apart, each moving outward at 0.13 from just above the centre.
            double a = Math.PI * 0.2 * ring;
            this.level.addParticle(ParticleTypes.ELECTRIC_SPARK, cx, cy + 0.10, cz,
                    Math.cos(a) * 0.13, 0.10 + rng.nextDouble() * 0.06, Math.sin(a) * 0.13);
        }

        // Eight enchant particles start 1.0 above the centre and fall at 0.04 to 0.08.
        for (int i = 0; i < 8; i++) {
            double px = (rng.nextDouble() - 0.5) * 0.8;
            double pz = (rng.nextDouble() - 0.5) * 0.8;
            this.level.addParticle(ParticleTypes.ENCHANT, cx + px, cy + 1.0, cz + pz,
                    (rng.nextDouble() - 0.5) * 0.03, -0.04 - rng.nextDouble() * 0.04, (rng.nextDouble() - 0.5) * 0.03);
        }

    }

    private void spawnCloseParticles() {
        if (this.level == null || !In2bubble.showChestParticles) {
            return;
        }

        RandomSource rng = this.level.getRandom();
        double cx = this.worldPosition.getX() + 0.5;
        double cy = this.worldPosition.getY() + 0.5;
        double cz = this.worldPosition.getZ() + 0.5;

        // A small burst of eight particles within plus or minus 0.175 of the centre, each drifting
        // outward slightly and rising at 0.02.
        for (int i = 0; i < 8; i++) {
            double px = (rng.nextDouble() - 0.5) * 0.35;
            double pz = (rng.nextDouble() - 0.5) * 0.35;
            this.level.addParticle(ParticleTypes.ENCHANTED_HIT, cx + px, cy + 0.05, cz + pz,
                    px * 0.05, 0.02, pz * 0.05);
        }
    }
}
