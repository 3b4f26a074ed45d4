/*
 * Extends the vanilla chest block entity to hold 270 slots by pointing the vanilla items field,
 * through a mixin accessor, at the same list this class keeps, so inherited container code works
 * on the larger inventory. Saving swaps in an empty list while the vanilla save runs, then writes
 * the non-empty slots as a sparse slot/stack list. Loading accepts either the vanilla Items list
 * or that sparse list. Open-count changes play sounds, and the block event drives client-side
 * particle bursts, with a delayed second wave fired by the static tick method. Opening a menu may
 * first compact the contents through the linked chest manager.
 */
package in2bubble.upgradedironchests.block.entity;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import in2bubble.upgradedironchests.In2bubble;
import in2bubble.upgradedironchests.In2bubbleMenus;
import in2bubble.upgradedironchests.inventory.NetheriteChestMenu;
import in2bubble.upgradedironchests.mixin.ChestBlockEntityItemsAccessor;
import in2bubble.upgradedironchests.storage.LinkedChestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.ItemStackWithSlot;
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

public class NetheriteChestBlockEntity extends ChestBlockEntity {

    /**
     * Per-thread flag, false on each thread until that thread sets it.
     */
    public static final ThreadLocal<Boolean> IS_NETHERITE_CHEST = ThreadLocal.withInitial(() -> false);

    /**
     * Backing list for all 270 slots. replaceItems keeps it the same object as the vanilla items
     * field, so writes through either reference land in one place.
     */
    private NonNullList<ItemStack> netheriteItems = NonNullList.withSize(270, ItemStack.EMPTY);
    /**
     * Last open count seen from signalOpenCount or the block event. The particle logic compares
     * the new count against it to tell an open from a close.
     */
    private int customOpenCount;
    // Unset tick marker; kept well above Long.MIN_VALUE so "now - tick" cannot overflow
    private long lastOpenParticleTick = -4611686018427387904L;
    private long lastCloseParticleTick = -4611686018427387904L;
    /**
     * Minimum game ticks between two open bursts, and separately between two close bursts.
     */
    private static final long PARTICLE_COOLDOWN = 20L;
    /**
     * Client tick at which the resonance pulse fires. The sentinel means none is pending.
     */
    private long secondWaveTick = -4611686018427387904L;
    private static final long SECOND_WAVE_DELAY = 14L;
    /**
     * Client tick of the last open that produced particles. A close only spawns particles if at
     * least MIN_OPEN_DURATION ticks have passed since it.
     */
    private long openedAtTick = -4611686018427387904L;
    private static final long MIN_OPEN_DURATION = 8L;

    public NetheriteChestBlockEntity(BlockPos pos, BlockState state) {
        super(In2bubble.NETHERITE_CHEST_BLOCK_ENTITY, pos, state);
        // Replaces whatever list the vanilla constructor set up with the 270-slot list before
        // anything uses the inventory.
        this.replaceItems(this.netheriteItems);
    }

    @Override
    public BlockEntityType<?> getType() {
        return In2bubble.NETHERITE_CHEST_BLOCK_ENTITY;
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.upgraded-iron-chests.netherite_chest");
    }

    @Override
    public int getContainerSize() {
        // Always 270, because replaceItems rejects lists of any other size.
        return this.netheriteItems.size();
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        // Reads the vanilla field rather than netheriteItems. The two are the same list after
        // every replaceItems call.
        return ((ChestBlockEntityItemsAccessor) this).upgradedironchests$getVanillaItems();
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        // Routed through replaceItems so that a list of any size other than 270 is rejected and
        // both references stay in step.
        this.replaceItems(items);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder builder) {
        ChestBlockEntityItemsAccessor accessor = (ChestBlockEntityItemsAccessor) this;
        NonNullList<ItemStack> realItems = accessor.upgradedironchests$getVanillaItems();

        // While super collects components it sees an empty 27-slot list, so none of the 270 stored
        // stacks end up in the components built here. The finally block puts the real list back
        // even if super throws.
        accessor.upgradedironchests$setVanillaItems(NonNullList.withSize(27, ItemStack.EMPTY));
        try {
            super.collectImplicitComponents(builder);
        } finally {
            accessor.upgradedironchests$setVanillaItems(realItems);
        }
    }

    /**
     * The only path that swaps the inventory list. It enforces the 270 size and updates both this
     * class's field and the vanilla field, so they never diverge.
     */
    private void replaceItems(NonNullList<ItemStack> items) {
        if (items.size() != 270) {
            throw new IllegalArgumentException("Netherite chest inventory size changed from 270 to " + items.size());
        }

        this.netheriteItems = items;
        ((ChestBlockEntityItemsAccessor) this).upgradedironchests$setVanillaItems(items);
    }

    @Override
    protected AbstractContainerMenu createMenu(int syncId, Inventory playerInventory) {
        // Compaction runs only on the server and only for players with the setting on. It happens
        // before the menu is built, so the menu shows the compacted layout.
        if (this.level != null && !this.level.isClientSide() && In2bubble.isAutoCompactionEnabled(playerInventory.player)) {
            LinkedChestManager.compactContainerNow(this);
        }

        return new NetheriteChestMenu(In2bubbleMenus.NETHERITE_CHEST_SINGLE, syncId, playerInventory, this);
    }

    /**
     * One non-empty slot in saved form: its index and its stack, stored under the keys slot and
     * stack.
     */
    public record SavedSlot(int slot, ItemStack stack) {
        public static final Codec<SavedSlot> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.fieldOf("slot").forGetter(SavedSlot::slot),
                ItemStack.CODEC.fieldOf("stack").forGetter(SavedSlot::stack)
        ).apply(instance, SavedSlot::new));
    }

    @Override
    public void setChanged() {
        super.setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        // With a loot table set, the vanilla save runs unchanged and no CustomItems list is
        // written.
        if (this.getLootTable() != null) {
            super.saveAdditional(output);
            return;
        }

        NonNullList<ItemStack> items = this.getItems();
        // The vanilla save sees only empty slots while it runs. The finally block restores the
        // real list even if the save throws.
        this.replaceItems(NonNullList.withSize(270, ItemStack.EMPTY));
        try {
            super.saveAdditional(output);
        } finally {
            this.replaceItems(items);
        }
        
        // Drops any Items entry the vanilla save produced, so the stacks are written only once,
        // under CustomItems.
        output.discard("Items");

        // Sparse form: only non-empty slots are stored, each as a copy. A chest with stacks in
        // slots 0 and 269 writes two entries.
        List<SavedSlot> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (!stack.isEmpty()) {
                list.add(new SavedSlot(i, stack.copy()));
            }
        }

        // Written under its own key. loadAdditional reads it back only when no Items list is
        // present.
        output.store("CustomItems", SavedSlot.CODEC.listOf(), list);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        
        // Super may leave a different list in the vanilla field, so netheriteItems is re-pointed
        // at that list. replaceItems throws if it is not 270 long.
        this.replaceItems(((ChestBlockEntityItemsAccessor) this).upgradedironchests$getVanillaItems());
        
        // Chests with a pending loot table keep what super loaded and skip the custom list.
        if (this.getLootTable() != null) {
            return;
        }

        // Data in the vanilla Items form wins. CustomItems is read only when no Items list exists.
        boolean standardItemsPresent = input.list("Items", ItemStackWithSlot.CODEC).isPresent();

        if (!standardItemsPresent) {
            Optional<List<SavedSlot>> customList = input.read("CustomItems", SavedSlot.CODEC.listOf());
            if (customList.isPresent()) {
                // Starts from an empty list, so slots missing from the saved list end up empty.
                this.replaceItems(NonNullList.withSize(270, ItemStack.EMPTY));
                for (SavedSlot entry : customList.get()) {
                    // Entries with an index outside 0 to 269, or with an empty stack, are skipped
                    // rather than failing the load.
                    if (entry.slot() >= 0 && entry.slot() < this.getItems().size() && !entry.stack().isEmpty()) {
                        this.getItems().set(entry.slot(), entry.stack().copy());
                    }
                }
            }
        }
    }

    @Override
    public void startOpen(ContainerUser user) {
        super.startOpen(user);
    }

    @Override
    public void stopOpen(ContainerUser user) {
        super.stopOpen(user);
    }

    @Override
    protected void signalOpenCount(Level level, BlockPos pos, BlockState state, int oldCount, int newCount) {
        super.signalOpenCount(level, pos, state, oldCount, newCount);
        // Negative counts are clamped to 0.
        this.customOpenCount = Math.max(0, newCount);

        // Sounds play only on the change from closed to open or from open to closed; a change
        // between two positive counts is silent. With a null player argument, no player is left
        // out of hearing them.
        if (oldCount <= 0 && newCount > 0) {
            level.playSound(null, pos, SoundEvents.LODESTONE_COMPASS_LOCK, SoundSource.BLOCKS, 0.38F, 0.65F);
            level.playSound(null, pos, SoundEvents.END_PORTAL_FRAME_FILL, SoundSource.BLOCKS, 0.22F, 0.8F);
        } else if (oldCount > 0 && newCount <= 0) {
            level.playSound(null, pos, SoundEvents.LODESTONE_COMPASS_LOCK, SoundSource.BLOCKS, 0.32F, 0.6F);
            level.playSound(null, pos, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 0.16F, 0.68F);
            level.playSound(null, pos, SoundEvents.NETHERITE_BLOCK_FALL, SoundSource.BLOCKS, 0.20F, 0.75F);
        }
    }

    /**
     * Returns the count last recorded by either signalOpenCount or the block event.
     */
    public int getOpenCount() {
        return this.customOpenCount;
    }

    @Override
    public boolean triggerEvent(int id, int type) {
        // Block event 1 carries the new open count. Other ids pass straight to super.
        if (id == 1) {
            type = Math.max(0, type);
            // Particles are client-only, but customOpenCount still takes the new count on both
            // sides.
            if (this.level != null && this.level.isClientSide()) {
                long now = this.level.getGameTime();
                
                // Open means the count rises from 0. Example: opened at tick 100 with no earlier
                // burst, particles spawn, openedAtTick becomes 100 and the second wave is due at
                // 114.
                if (type > 0 && this.customOpenCount == 0) {
                    if (now - this.lastOpenParticleTick >= PARTICLE_COOLDOWN) {
                        this.lastOpenParticleTick = now;
                        this.openedAtTick = now;
                        this.secondWaveTick = now + SECOND_WAVE_DELAY;
                        this.spawnOpenParticles();
                    }
                } else if (type == 0 && this.customOpenCount > 0) {
                    // Closing cancels any pending second wave.
                    this.secondWaveTick = -4611686018427387904L;

                    // Example: opened at tick 100 and closed at 105 gives 5 ticks, below 8, so no
                    // close burst. An open suppressed by the cooldown leaves openedAtTick at the
                    // sentinel, so its close spawns nothing either.
                    boolean openedLongEnough = this.openedAtTick != -4611686018427387904L && now - this.openedAtTick >= MIN_OPEN_DURATION;

                    if (openedLongEnough && now - this.lastCloseParticleTick >= PARTICLE_COOLDOWN) {
                        this.lastCloseParticleTick = now;
                        this.spawnCloseParticles();
                    }
                    // Reset so the next close needs a fresh open burst to measure from.
                    this.openedAtTick = -4611686018427387904L;
                }
            }

            this.customOpenCount = type;
        }

        // Super still handles the event, receiving the clamped count for id 1.
        return super.triggerEvent(id, type);
    }

    public static <T extends BlockEntity> void tick(Level level, BlockPos pos, BlockState state, T blockEntity) {
        // The ticker can be handed any block entity; others are ignored.
        if (!(blockEntity instanceof NetheriteChestBlockEntity chest)) {
            return;
        }

        // Client-only. The pulse fires once, on the first tick at or after secondWaveTick, and the
        // tick is cleared first so the pulse cannot repeat.
        if (level.isClientSide() && chest.secondWaveTick != -4611686018427387904L) {
            long now = level.getGameTime();
            if (now >= chest.secondWaveTick) {
                chest.secondWaveTick = -4611686018427387904L;
                // Skipped if the chest closed in the meantime; triggerEvent also clears the
                // pending tick on close.
                if (chest.customOpenCount > 0) {
                    chest.spawnResonancePulse();
                }
            }
        }

        // Runs on every call, whether or not a pulse is pending.
        ChestBlockEntity.lidAnimateTick(level, pos, state, chest);
    }

    /**
     * Twelve particles start on a small ring 0.3 above the centre, alternating hover and end-rod
     * types, each passed a target 2.2 to 2.8 blocks out at the same angle. Eight glow particles
     * from the centre aim between them, offset by π/8, and five soul flames rise.
     */
    private void spawnResonancePulse() {
        // Also gated by the global particle setting; each spawn method opens with this check.
        if (this.level == null || !In2bubble.showChestParticles) return;
        RandomSource rng = this.level.getRandom();

        double cx = this.worldPosition.getX() + 0.5;
        double cy = this.worldPosition.getY() + 0.5;
        double cz = this.worldPosition.getZ() + 0.5;

        for (int i = 0; i < 12; i++) {
            // Twelve even steps of 30 degrees, each jittered by up to 0.2 radians.
            double angle = i * (Math.PI * 2.0 / 12.0) + rng.nextDouble() * 0.2;
            double r = 0.15 + rng.nextDouble() * 0.15;
            double targetX = cx + Math.cos(angle) * (2.2 + rng.nextDouble() * 0.6);
            double targetY = cy + 0.35 + rng.nextDouble() * 0.5;
            double targetZ = cz + Math.sin(angle) * (2.2 + rng.nextDouble() * 0.6);

            if (i % 2 == 0) {
                this.level.addParticle(In2bubble.NETHERITE_HOVER_PARTICLE,
                        cx + Math.cos(angle) * r, cy + 0.3, cz + Math.sin(angle) * r,
                        targetX, targetY, targetZ);
            } else {
                this.level.addParticle(In2bubble.NETHERITE_END_ROD_PARTICLE,
                        cx + Math.cos(angle) * r, cy + 0.3, cz + Math.sin(angle) * r,
                        targetX, targetY, targetZ);
            }
        }

        for (int i = 0; i < 8; i++) {
            double angle = i * (Math.PI / 4.0) + Math.PI / 8.0 + rng.nextDouble() * 0.25;
            double targetX = cx + Math.cos(angle) * (1.8 + rng.nextDouble() * 0.8);
            double targetY = cy + 0.1 + rng.nextDouble() * 0.7;
            double targetZ = cz + Math.sin(angle) * (1.8 + rng.nextDouble() * 0.8);

            this.level.addParticle(In2bubble.NETHERITE_GLOW_PARTICLE, cx, cy + 0.3, cz, targetX, targetY, targetZ);
        }

        for (int i = 0; i < 5; i++) {
            double ox = (rng.nextDouble() - 0.5) * 0.25;
            double oz = (rng.nextDouble() - 0.5) * 0.25;
            // For vanilla particles the last three arguments are velocity, here a slow upward
            // drift of 0.06 to 0.10 per tick.
            this.level.addParticle(ParticleTypes.SOUL_FIRE_FLAME,
                    cx + ox, cy + 0.4, cz + oz,
                    (rng.nextDouble() - 0.5) * 0.015, 0.06 + rng.nextDouble() * 0.04, (rng.nextDouble() - 0.5) * 0.015);
        }
    }

    /**
     * Every custom particle starts at the block centre and is passed a target point on one of
     * several rings, so the burst spreads outward. The vanilla flame, lava and soul fire types get
     * velocities instead of targets.
     */
    private void spawnOpenParticles() {
        if (this.level == null || !In2bubble.showChestParticles) return;
        RandomSource rng = this.level.getRandom();

        double cx = this.worldPosition.getX() + 0.5;
        double cy = this.worldPosition.getY() + 0.5;
        double cz = this.worldPosition.getZ() + 0.5;

        for (int i = 0; i < 8; i++) {
            double angle = i * (Math.PI / 4.0) + rng.nextDouble() * 0.3;
            double r = 0.7 + rng.nextDouble() * 0.35;
            double targetX = cx + Math.cos(angle) * r;
            double targetY = cy - 0.15 + rng.nextDouble() * 0.25;
            double targetZ = cz + Math.sin(angle) * r;
            this.level.addParticle(In2bubble.NETHERITE_GLOW_PARTICLE, cx, cy, cz, targetX, targetY, targetZ);
        }

        for (int i = 0; i < 9; i++) {
            // Shifted by half a step, π/9, from angle zero.
            double angle = i * (Math.PI * 2.0 / 9.0) + Math.PI / 9.0 + rng.nextDouble() * 0.25;
            double r = 1.05 + rng.nextDouble() * 0.45;
            double targetX = cx + Math.cos(angle) * r;
            double targetY = cy + 0.2 + rng.nextDouble() * 0.35;
            double targetZ = cz + Math.sin(angle) * r;
            this.level.addParticle(In2bubble.NETHERITE_END_ROD_PARTICLE, cx, cy, cz, targetX, targetY, targetZ);
        }

        for (int i = 0; i < 7; i++) {
            // A step of π/3.5 equals 2π/7, so the seven particles cover the full circle evenly.
            double angle = i * (Math.PI / 3.5) + rng.nextDouble() * 0.3;
            double r = 0.8 + rng.nextDouble() * 0.5;
            double targetX = cx + Math.cos(angle) * r;
            double targetY = cy + 0.6 + rng.nextDouble() * 0.3;
            double targetZ = cz + Math.sin(angle) * r;
            this.level.addParticle(In2bubble.NETHERITE_HOVER_PARTICLE, cx, cy, cz, targetX, targetY, targetZ);
        }

        for (int i = 0; i < 6; i++) {
            double angle = i * (Math.PI * 2.0 / 6.0) + rng.nextDouble() * 0.35;
            double r = 1.5 + rng.nextDouble() * 0.7;
            double targetX = cx + Math.cos(angle) * r;
            double targetY = cy + 0.25 + rng.nextDouble() * 0.6;
            double targetZ = cz + Math.sin(angle) * r;
            this.level.addParticle(In2bubble.NETHERITE_GLOW_PARTICLE, cx, cy, cz, targetX, targetY, targetZ);
        }

        for (int i = 0; i < 6; i++) {
            double angle = i * (Math.PI * 2.0 / 6.0) + rng.nextDouble() * 0.4;
            double r = 0.35 + rng.nextDouble() * 0.35;
            double targetX = cx + Math.cos(angle) * r;
            double targetY = cy + 0.9 + rng.nextDouble() * 0.35;
            double targetZ = cz + Math.sin(angle) * r;
            if (i % 2 == 0) {
                this.level.addParticle(In2bubble.NETHERITE_END_ROD_PARTICLE, cx, cy, cz, targetX, targetY, targetZ);
            } else {
                this.level.addParticle(In2bubble.NETHERITE_HOVER_PARTICLE, cx, cy, cz, targetX, targetY, targetZ);
            }
        }

        for (int i = 0; i < 14; i++) {
            // Flames start in a 1×1 square just below the centre and drift outward in proportion
            // to their offset. An offset of 0.5 gives a sideways speed of 0.02.
            double ox = (rng.nextDouble() - 0.5) * 1.00;
            double oz = (rng.nextDouble() - 0.5) * 1.00;
            this.level.addParticle(ParticleTypes.FLAME,
                    cx + ox, cy - 0.10, cz + oz, ox * 0.04, 0.10 + rng.nextDouble() * 0.08, oz * 0.04);
        }

        for (int i = 0; i < 10; i++) {
            double angle = i * (Math.PI * 2.0 / 10.0);
            // Ten lava particles at even 36-degree steps, thrown outward at 0.1 and upward.
            this.level.addParticle(ParticleTypes.LAVA, cx, cy + 0.1, cz,
                    Math.cos(angle) * 0.1, 0.1 + rng.nextDouble() * 0.06, Math.sin(angle) * 0.1);
        }

        for (int i = 0; i < 8; i++) {
            double ox = (rng.nextDouble() - 0.5) * 0.8;
            double oz = (rng.nextDouble() - 0.5) * 0.8;
            // Soul flames start a block above the centre and move downward.
            this.level.addParticle(ParticleTypes.SOUL_FIRE_FLAME,
                    cx + ox, cy + 1.0, cz + oz, (rng.nextDouble() - 0.5) * 0.03, -(0.04 + rng.nextDouble() * 0.04), (rng.nextDouble() - 0.5) * 0.03);
        }
    }

    /**
     * Mirror of the open burst. Custom particles start on rings around the chest and are passed a
     * point near the centre as their target, so the effect draws inward. Vanilla particles get
     * velocities that point inward or down.
     */
    private void spawnCloseParticles() {
        if (this.level == null || !In2bubble.showChestParticles) return;
        RandomSource rng = this.level.getRandom();

        double cx = this.worldPosition.getX() + 0.5;
        double cy = this.worldPosition.getY() + 0.5;
        double cz = this.worldPosition.getZ() + 0.5;

        for (int i = 0; i < 8; i++) {
            double angle = i * (Math.PI / 4.0) + rng.nextDouble() * 0.3;
            double r = 1.3 + rng.nextDouble() * 0.55;
            double sx = cx + Math.cos(angle) * r;
            double sy = cy + 0.15 + rng.nextDouble() * 0.35;
            double sz = cz + Math.sin(angle) * r;
            this.level.addParticle(In2bubble.NETHERITE_GLOW_PARTICLE, sx, sy, sz, cx, cy + 0.1, cz);
        }

        for (int i = 0; i < 9; i++) {
            double angle = i * (Math.PI * 2.0 / 9.0) + Math.PI / 9.0 + rng.nextDouble() * 0.25;
            double r = 1.05 + rng.nextDouble() * 0.45;
            double sx = cx + Math.cos(angle) * r;
            double sy = cy + 0.3 + rng.nextDouble() * 0.30;
            double sz = cz + Math.sin(angle) * r;
            this.level.addParticle(In2bubble.NETHERITE_END_ROD_PARTICLE, sx, sy, sz, cx, cy + 0.25, cz);
        }

        for (int i = 0; i < 7; i++) {
            double angle = i * (Math.PI / 3.5) + rng.nextDouble() * 0.3;
            double r = 0.85 + rng.nextDouble() * 0.45;
            double sx = cx + Math.cos(angle) * r;
            double sy = cy + 0.55 + rng.nextDouble() * 0.30;
            double sz = cz + Math.sin(angle) * r;
            this.level.addParticle(In2bubble.NETHERITE_HOVER_PARTICLE, sx, sy, sz, cx, cy + 0.4, cz);
        }

        for (int i = 0; i < 6; i++) {
            double angle = i * (Math.PI * 2.0 / 6.0) + rng.nextDouble() * 0.35;
            double r = 1.6 + rng.nextDouble() * 0.65;
            double sx = cx + Math.cos(angle) * r;
            double sy = cy + 0.2 + rng.nextDouble() * 0.55;
            double sz = cz + Math.sin(angle) * r;
            this.level.addParticle(In2bubble.NETHERITE_GLOW_PARTICLE, sx, sy, sz, cx, cy + 0.15, cz);
        }

        for (int i = 0; i < 6; i++) {
            double angle = i * (Math.PI * 2.0 / 6.0) + rng.nextDouble() * 0.4;
            double r = 0.4 + rng.nextDouble() * 0.35;
            double sx = cx + Math.cos(angle) * r;
            double sy = cy + 0.95 + rng.nextDouble() * 0.30;
            double sz = cz + Math.sin(angle) * r;
            if (i % 2 == 0) {
                this.level.addParticle(In2bubble.NETHERITE_END_ROD_PARTICLE, sx, sy, sz, cx, cy + 0.2, cz);
            } else {
                this.level.addParticle(In2bubble.NETHERITE_HOVER_PARTICLE, sx, sy, sz, cx, cy + 0.2, cz);
            }
        }

        for (int i = 0; i < 8; i++) {
            double ox = (rng.nextDouble() - 0.5) * 0.9;
            double oz = (rng.nextDouble() - 0.5) * 0.9;
            // Negated offsets make each soul flame move toward the vertical axis while it falls.
            this.level.addParticle(ParticleTypes.SOUL_FIRE_FLAME,
                    cx + ox, cy + 1.05, cz + oz, -ox * 0.04, -(0.09 + rng.nextDouble() * 0.06), -oz * 0.04);
        }

        for (int i = 0; i < 8; i++) {
            double angle = i * (Math.PI / 4.0);
            double r = 0.95 + rng.nextDouble() * 0.35;
            double sx = Math.cos(angle) * r;
            double sz = Math.sin(angle) * r;
            // Lava starts on a ring of radius 0.95 to 1.3 and moves inward at 6% of its offset:
            // 0.06 per tick at radius 1.0.
            this.level.addParticle(ParticleTypes.LAVA, cx + sx, cy + 0.1, cz + sz,
                    -sx * 0.06, 0.05, -sz * 0.06);
        }

        for (int i = 0; i < 12; i++) {
            double ox = (rng.nextDouble() - 0.5) * 1.10;
            double oz = (rng.nextDouble() - 0.5) * 1.10;
            // Velocity also points inward, as the negated offset times 0.04, with a rising
            // vertical speed.
            this.level.addParticle(ParticleTypes.FLAME,
                    cx + ox, cy - 0.10, cz + oz, -ox * 0.04, 0.07 + rng.nextDouble() * 0.05, -oz * 0.04);
        }
    }
}
