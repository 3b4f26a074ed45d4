/*
 * Enlarges the vanilla chest block entity to 81 slots by installing its own list into the vanilla
 * items field through a mixin accessor, so code reading that field sees the larger inventory.
 * replaceItems checks the size and keeps goldItems and the vanilla field pointing at the same
 * list. Open and close transitions play gold-themed sounds from signalOpenCount. On the client,
 * triggerEvent tracks the viewer count and spawns rate-limited particle bursts. Opening a menu on
 * the server may first compact the contents.
 */
package in2bubble.upgradedironchests.block.entity;

import in2bubble.upgradedironchests.In2bubble;
import in2bubble.upgradedironchests.In2bubbleMenus;
import in2bubble.upgradedironchests.inventory.GoldChestMenu;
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

public class GoldChestBlockEntity extends ChestBlockEntity {
    public static final ThreadLocal<Boolean> IS_GOLD_CHEST = ThreadLocal.withInitial(() -> false);

    /**
     * Minimum gap in game ticks between two open bursts, and separately between two close bursts,
     * on the client.
     */
    private static final long PARTICLE_COOLDOWN = 20L;

    /**
     * After replaceItems this is the same list object as the vanilla items field, always 81 long.
     */
    private NonNullList<ItemStack> goldItems = NonNullList.withSize(81, ItemStack.EMPTY);
    /**
     * Last known number of viewers, set by signalOpenCount and by triggerEvent; both clamp it so
     * it never goes negative.
     */
    private int customOpenCount;
    /**
     * Starts far below any game time, so the first open or close passes the cooldown check
     * straight away.
     */
    private long lastOpenParticleTick = -4611686018427387904L;
    private long lastCloseParticleTick = -4611686018427387904L;

    public GoldChestBlockEntity(BlockPos blockPos, BlockState blockState) {
        super(In2bubble.GOLD_CHEST_BLOCK_ENTITY, blockPos, blockState);
        // Swaps the 81-slot list in for the one the superclass constructor built, before anything
        // reads the inventory.
        this.replaceItems(this.goldItems);
    }

    @Override
    public BlockEntityType<?> getType() {
        return In2bubble.GOLD_CHEST_BLOCK_ENTITY;
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.upgraded-iron-chests.gold_chest");
    }

    @Override
    public int getContainerSize() {
        return this.goldItems.size();
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        // Reads the vanilla field, which replaceItems keeps identical to goldItems.
        return ((ChestBlockEntityItemsAccessor) this)
                .upgradedironchests$getVanillaItems();
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        // Routed through the size check, so no list of the wrong length can be installed this way.
        this.replaceItems(items);
    }

    private void replaceItems(NonNullList<ItemStack> items) {
        // A wrong size throws rather than padding or truncating; for example, a 27-slot list fails
        // with "from 81 to 27".
        if (items.size() != 81) {
            throw new IllegalArgumentException("Gold chest inventory size changed from 81 to " + items.size());
        }

        this.goldItems = items;
        ((ChestBlockEntityItemsAccessor) this)
                .upgradedironchests$setVanillaItems(items);
    }

    @Override
    protected AbstractContainerMenu createMenu(int syncId, Inventory playerInventory) {
        // Compaction runs only on the server and only for players who enabled it. It runs before
        // the menu is built, so the menu opens on the already compacted slots.
        if (this.level != null && !this.level.isClientSide() && In2bubble.isAutoCompactionEnabled(playerInventory.player)) {
            LinkedChestManager.compactContainerNow(this);
        }

        return new GoldChestMenu(In2bubbleMenus.GOLD_CHEST_SINGLE, syncId, playerInventory, this);
    }

    @Override
    public void setChanged() {
        super.setChanged();
    }

    public static <T extends BlockEntity> void tick(Level level, BlockPos pos, BlockState state, T blockEntity) {
        if (blockEntity instanceof GoldChestBlockEntity chest) {
            // Only the lid animation is driven here; a block entity of any other class is ignored.
            ChestBlockEntity.lidAnimateTick(level, pos, state, chest);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);

        // With a loot table set, nothing is added here. Otherwise the Items entry written by super
        // is dropped and rewritten from the full 81-slot list.
        if (this.getLootTable() == null) {
            output.discard("Items");
            ContainerHelper.saveAllItems(output, this.getItems());
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Resetting after super runs gives goldItems and the vanilla field one fresh empty 81-slot
        // list, whatever super stored. With a loot table set, no items are read, so the chest
        // stays empty here.
        this.replaceItems(NonNullList.withSize(81, ItemStack.EMPTY));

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

        // Sounds play only on the edges: 0 to 1 plays the open pair, 2 to 1 plays nothing, and 1
        // to 0 plays the close pair.
        if (oldCount <= 0 && newCount > 0) {
            level.playSound(null, pos, SoundEvents.METAL_PRESSURE_PLATE_CLICK_ON, SoundSource.BLOCKS, 0.30F, 1.55F);
            level.playSound(null, pos, SoundEvents.ARMOR_EQUIP_GOLD.value(), SoundSource.BLOCKS, 0.24F, 1.36F);
        } else if (oldCount > 0 && newCount <= 0) {
            level.playSound(null, pos, SoundEvents.METAL_PRESSURE_PLATE_CLICK_OFF, SoundSource.BLOCKS, 0.28F, 1.42F);
            level.playSound(null, pos, SoundEvents.ARMOR_EQUIP_GOLD.value(), SoundSource.BLOCKS, 0.20F, 1.02F);
        }
    }

    public int getOpenCount() {
        return this.customOpenCount;
    }

    @Override
    public boolean triggerEvent(int id, int type) {
        // Id 1 carries the viewer count, as in the vanilla chest; other ids pass straight to the
        // superclass.
        if (id == 1) {
            type = Math.max(0, type);

            if (this.level != null && this.level.isClientSide()) {
                long now = this.level.getGameTime();

                // A burst needs a real change: 0 to positive opens, positive to 0 closes. With
                // opens at ticks 100 and 110 and a close between them, the second open is only 10
                // ticks after the first and gets no particles.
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

            // Stored on both sides after the check, so the next event is compared against this
            // count.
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

        // Fifteen points lie within ±0.4 blocks horizontally and ±0.25 vertically of the centre.
        // Each gets a rising end-rod particle and a glow particle with a small random sideways
        // drift.
        for (int i = 0; i < 15; i++) {
            double x = this.worldPosition.getX() + 0.5D + (this.level.getRandom().nextDouble() - 0.5D) * 0.8D;
            double y = this.worldPosition.getY() + 0.5D
                    + (this.level.getRandom().nextDouble() - 0.5D) * 0.5D;
            double z = this.worldPosition.getZ() + 0.5D + (this.level.getRandom().nextDouble() - 0.5D) * 0.8D;

            this.level.addParticle(In2bubble.GOLD_END_ROD_PARTICLE, x, y, z, 0.0D, 0.05D, 0.0D);
            this.level.addParticle(
                    In2bubble.GOLD_GLOW_PARTICLE,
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

        // Ten motionless smoke particles at one height just above the block's base, scattered ±0.4
        // blocks horizontally.
        for (int i = 0; i < 10; i++) {
            double x = this.worldPosition.getX() + 0.5D + (this.level.getRandom().nextDouble() - 0.5D) * 0.8D;
            double y = this.worldPosition.getY() + 0.2D;
            double z = this.worldPosition.getZ() + 0.5D + (this.level.getRandom().nextDouble() - 0.5D) * 0.8D;

            this.level.addParticle(ParticleTypes.SMOKE, x, y, z, 0.0D, 0.0D, 0.0D);
        }
    }
}
