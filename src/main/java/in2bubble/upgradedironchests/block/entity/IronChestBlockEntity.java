/*
 * Enlarges the vanilla chest block entity to 54 slots, keeping its own list and the vanilla items
 * field (reached through a mixin accessor) as one list object. All list changes made here pass
 * through replaceItems, which rejects any other size. On the server, signalOpenCount plays iron
 * door sounds when the chest first opens or fully closes. On the client, triggerEvent compares
 * each new viewer count with the stored one to fire particle bursts, limited to one per 20 ticks
 * for each direction. Opening a menu may first compact the contents for players who turned that
 * on.
 */
package in2bubble.upgradedironchests.block.entity;

import in2bubble.upgradedironchests.In2bubble;
import in2bubble.upgradedironchests.In2bubbleMenus;
import in2bubble.upgradedironchests.inventory.IronChestMenu;
import in2bubble.upgradedironchests.mixin.ChestBlockEntityItemsAccessor;
import in2bubble.upgradedironchests.storage.LinkedChestManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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

public class IronChestBlockEntity extends ChestBlockEntity {
    public static final ThreadLocal<Boolean> IS_IRON_CHEST = ThreadLocal.withInitial(() -> false);

    /**
     * Ticks that must pass between two open bursts, or between two close bursts; the two are timed
     * separately.
     */
    private static final long PARTICLE_COOLDOWN = 20L;

    /**
     * Shares identity with the vanilla items field once replaceItems has run.
     */
    private NonNullList<ItemStack> ironItems = NonNullList.withSize(54, ItemStack.EMPTY);
    /**
     * Viewer count mirrored from signalOpenCount on the server and from event data on the client,
     * clamped at 0.
     */
    private int customOpenCount;
    /**
     * A large negative start makes the first subtraction in triggerEvent exceed the cooldown, so
     * the first burst is never suppressed.
     */
    private long lastOpenParticleTick = -4611686018427387904L;
    private long lastCloseParticleTick = -4611686018427387904L;

    public IronChestBlockEntity(BlockPos blockPos, BlockState blockState) {
        super(In2bubble.IRON_CHEST_BLOCK_ENTITY, blockPos, blockState);
        // Replaces the list the superclass constructor created, so the vanilla field holds 54
        // slots from the start.
        this.replaceItems(this.ironItems);
    }

    @Override
    public BlockEntityType<?> getType() {
        return In2bubble.IRON_CHEST_BLOCK_ENTITY;
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.upgraded-iron-chests.iron_chest");
    }

    @Override
    public int getContainerSize() {
        // Fixed at 54, which matches the only list size replaceItems accepts.
        return 54;
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return ((ChestBlockEntityItemsAccessor) this)
                .upgradedironchests$getVanillaItems();
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.replaceItems(items);
    }

    private void replaceItems(NonNullList<ItemStack> items) {
        // Any other length fails fast; a 27-slot list gives "from 54 to 27".
        if (items.size() != 54) {
            throw new IllegalArgumentException("Iron chest inventory size changed from 54 to " + items.size());
        }

        this.ironItems = items;
        ((ChestBlockEntityItemsAccessor) this)
                .upgradedironchests$setVanillaItems(items);
    }

    @Override
    protected AbstractContainerMenu createMenu(int syncId, Inventory playerInventory) {
        // Server-side only, and only when the opening player has auto compaction on; it runs
        // before the IronChestMenu wraps this container.
        if (this.level != null && !this.level.isClientSide() && In2bubble.isAutoCompactionEnabled(playerInventory.player)) {
            LinkedChestManager.compactContainerNow(this);
        }

        return new IronChestMenu(In2bubbleMenus.IRON_CHEST_SINGLE, syncId, playerInventory, this);
    }

    @Override
    public void setChanged() {
        super.setChanged();
    }

    public static <T extends BlockEntity> void tick(Level level, BlockPos pos, BlockState state, T blockEntity) {
        if (blockEntity instanceof IronChestBlockEntity chest) {
            // Any block entity that is not an iron chest gets no lid animation from this ticker.
            ChestBlockEntity.lidAnimateTick(level, pos, state, chest);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);

        // Leaves the loot table reference alone when one is set; otherwise it replaces super's
        // Items entry with all 54 slots from getItems.
        if (this.getLootTable() == null) {
            output.discard("Items");
            ContainerHelper.saveAllItems(output, this.getItems());
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Whatever list super assigned while loading, this puts one empty 54-slot list back into
        // both fields before the stored items are read into it.
        this.replaceItems(NonNullList.withSize(54, ItemStack.EMPTY));

        if (this.getLootTable() == null) {
            ContainerHelper.loadAllItems(input, this.getItems());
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
        this.customOpenCount = Math.max(0, newCount);

        // Only the edges make a sound: 0 to 2 opens, 2 to 1 is silent, 1 to 0 closes.
        if (oldCount <= 0 && newCount > 0) {
            level.playSound(null, pos, SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 0.30F, 1.40F);
        } else if (oldCount > 0 && newCount <= 0) {
            level.playSound(null, pos, SoundEvents.IRON_DOOR_CLOSE, SoundSource.BLOCKS, 0.30F, 1.20F);
        }
    }

    public int getOpenCount() {
        return this.customOpenCount;
    }

    @Override
    public boolean triggerEvent(int id, int type) {
        // Id 1 is the chest's viewer-count event; negative counts are treated as 0 before use.
        if (id == 1) {
            type = Math.max(0, type);

            if (this.level != null && this.level.isClientSide()) {
                long now = this.level.getGameTime();

                // Compares the incoming count with the stored one. An open at tick 40 followed by
                // a close and reopen at tick 55 is only 15 ticks later, so it shows no burst; a
                // reopen at tick 60 would show one.
                if (type > 0 && this.customOpenCount == 0) {
                    if (now - this.lastOpenParticleTick >= PARTICLE_COOLDOWN) {
                        this.lastOpenParticleTick = now;
                        this.spawnOpenParticles();
                    }
                } else if (type == 0 && this.customOpenCount > 0) {
                    if (now - this.lastCloseParticleTick >= PARTICLE_COOLDOWN) {
                        this.lastCloseParticleTick = now;
                        this.spawnCloseParticles();
                    }
                }
            }

            // Stored after the comparison, including on the server where no particles are spawned.
            this.customOpenCount = type;
        }

        return super.triggerEvent(id, type);
    }
    // Particle logic

    private void spawnOpenParticles() {
        if (!In2bubble.showChestParticles) {
            return;
        }

        if (this.level == null) return;

        // Fifteen random points in a box ±0.4 wide and ±0.25 tall around the centre, each with an
        // end-rod particle rising at 0.05 and a glow particle drifting up to 0.05 sideways.
        for (int i = 0; i < 15; i++) {
            double x = this.worldPosition.getX() + 0.5D + (this.level.getRandom().nextDouble() - 0.5D) * 0.8D;
            double y = this.worldPosition.getY() + 0.5D
                    + (this.level.getRandom().nextDouble() - 0.5D) * 0.5D;
            double z = this.worldPosition.getZ() + 0.5D + (this.level.getRandom().nextDouble() - 0.5D) * 0.8D;

            this.level.addParticle(ParticleTypes.END_ROD, x, y, z, 0.0D, 0.05D, 0.0D);
            this.level.addParticle(
                    ParticleTypes.GLOW,
                    x,
                    y,
                    z,
                    (this.level.getRandom().nextDouble() - 0.5D) * 0.1D,
                    0.05D,
                    (this.level.getRandom().nextDouble() - 0.5D) * 0.1D
            );
        }
    }

    private void spawnCloseParticles() {
        if (!In2bubble.showChestParticles) {
            return;
        }

        if (this.level == null) return;

        // Ten still smoke particles 0.2 above the block's base, spread ±0.4 horizontally.
        for (int i = 0; i < 10; i++) {
            double x = this.worldPosition.getX() + 0.5D + (this.level.getRandom().nextDouble() - 0.5D) * 0.8D;
            double y = this.worldPosition.getY() + 0.2D;
            double z = this.worldPosition.getZ() + 0.5D + (this.level.getRandom().nextDouble() - 0.5D) * 0.8D;

            this.level.addParticle(ParticleTypes.SMOKE, x, y, z, 0.0D, 0.0D, 0.0D);
        }
    }
}
