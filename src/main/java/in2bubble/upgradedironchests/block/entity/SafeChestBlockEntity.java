package in2bubble.upgradedironchests.block.entity;

import in2bubble.upgradedironchests.In2bubble;
import in2bubble.upgradedironchests.inventory.SafeChestMenu;
import in2bubble.upgradedironchests.mixin.ChestBlockEntityItemsAccessor;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Single chest with an owner and a four-digit code, 54 slots unless a subclass passes another
 * size. Its list is shared with the vanilla item field. SafePasswordService opens it only after the
 * right code.
 */
public class SafeChestBlockEntity extends ChestBlockEntity {
    /**
     * At 20 ticks per second, a burst of either kind repeats at most once per second.
     */
    private static final long PARTICLE_COOLDOWN = 20L;

    private final int size;
    private int customOpenCount;
    /**
     * -2^62 keeps "now - last" from overflowing, so the very first open or close always passes the
     * cooldown.
     */
    private long lastOpenParticleTick = -4611686018427387904L;
    private long lastCloseParticleTick = -4611686018427387904L;
    private UUID owner;
    /**
     * Empty until the first code is set.
     */
    private String password = "";

    public SafeChestBlockEntity(BlockPos pos, BlockState state) {
        this(In2bubble.SAFE_CHEST_BLOCK_ENTITY, pos, state, SafeChestMenu.SIZE);
    }

    public SafeChestBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state);
        this.size = size;
        // The parent constructor installs its own 27-slot list; this one replaces it.
        this.replaceItems(NonNullList.withSize(size, ItemStack.EMPTY));
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.upgraded-iron-chests.safe_chest");
    }

    @Override
    public int getContainerSize() {
        return this.size;
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return ((ChestBlockEntityItemsAccessor) this).upgradedironchests$getVanillaItems();
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.replaceItems(items);
    }

    private void replaceItems(NonNullList<ItemStack> items) {
        // Lists of any other size fail loudly instead of changing the slot count.
        if (items.size() != this.size) {
            throw new IllegalArgumentException("Safe inventory size changed from " + this.size + " to " + items.size());
        }
        ((ChestBlockEntityItemsAccessor) this).upgradedironchests$setVanillaItems(items);
    }

    @Override
    protected AbstractContainerMenu createMenu(int syncId, Inventory playerInventory) {
        return new SafeChestMenu(syncId, playerInventory, this);
    }

    public boolean hasOwner() {
        return this.owner != null;
    }

    public boolean isOwnedBy(UUID player) {
        return this.owner != null && this.owner.equals(player);
    }

    /**
     * The first player to set a code, open or break the safe becomes its owner; later calls change
     * nothing.
     */
    public void claimOwnerIfUnset(UUID player) {
        if (this.owner == null) {
            this.owner = player;
            this.setChanged();
        }
    }

    public boolean hasPassword() {
        return !this.password.isEmpty();
    }

    public void setPassword(String password) {
        this.password = password;
        this.setChanged();
    }

    public boolean matchesPassword(String password) {
        return this.hasPassword() && this.password.equals(password);
    }

    /**
     * Exactly four digits, for example "0407".
     */
    public static boolean isValidPassword(String password) {
        return password != null && password.length() == 4 && password.chars().allMatch(c -> c >= '0' && c <= '9');
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (this.owner != null) {
            output.store("Owner", UUIDUtil.CODEC, this.owner);
        }
        output.putString("Code", this.password);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // The parent load assigns a fresh list of getContainerSize() slots to the vanilla field;
        // this checks it through the same size rule.
        this.replaceItems(((ChestBlockEntityItemsAccessor) this).upgradedironchests$getVanillaItems());
        this.owner = input.read("Owner", UUIDUtil.CODEC).orElse(null);
        this.password = input.getStringOr("Code", "");
    }

    @Override
    protected void signalOpenCount(Level level, BlockPos pos, BlockState state, int oldCount, int newCount) {
        super.signalOpenCount(level, pos, state, oldCount, newCount);
        this.customOpenCount = Math.max(0, newCount);

        // Only the first viewer opening and the last one leaving make a sound.
        if (oldCount <= 0 && newCount > 0) {
            this.playSafeOpenSound(level, pos);
        } else if (oldCount > 0 && newCount <= 0) {
            this.playSafeCloseSound(level, pos);
        }
    }

    /**
     * Played on top of the block's safe open sound: the bolt sliding back.
     */
    protected void playSafeOpenSound(Level level, BlockPos pos) {
        level.playSound(null, pos, SoundEvents.METAL_PRESSURE_PLATE_CLICK_ON, SoundSource.BLOCKS, 0.35F, 0.80F);
    }

    protected void playSafeCloseSound(Level level, BlockPos pos) {
        level.playSound(null, pos, SoundEvents.METAL_PRESSURE_PLATE_CLICK_OFF, SoundSource.BLOCKS, 0.35F, 0.70F);
    }

    @Override
    public boolean triggerEvent(int id, int type) {
        // Event 1 carries the viewer count.
        if (id == 1) {
            type = Math.max(0, type);

            if (this.level != null && this.level.isClientSide()) {
                long now = this.level.getGameTime();

                // The new count is compared with the stored one before it is overwritten.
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

            this.customOpenCount = type;
        }

        return super.triggerEvent(id, type);
    }

    protected void spawnOpenParticles() {
        if (this.level == null || !In2bubble.showChestParticles) return;

        RandomSource random = this.level.getRandom();
        double x = this.worldPosition.getX() + 0.5D;
        double y = this.worldPosition.getY() + 0.5D;
        double z = this.worldPosition.getZ() + 0.5D;

        for (int i = 0; i < 8; i++) {
            // Eight directions 45 degrees apart. Like the gold chest's burst, the last three
            // arguments are a speed: each glow moves out by a twentieth of its 0.45 to 0.65 radius
            // per tick and rises slowly.
            double angle = Math.PI * 2.0D * i / 8.0D + random.nextDouble() * 0.2D;
            double radius = 0.45D + random.nextDouble() * 0.20D;
            this.level.addParticle(
                    In2bubble.SAFE_GLOW_PARTICLE,
                    x,
                    y,
                    z,
                    Math.cos(angle) * radius * 0.05D,
                    0.005D + random.nextDouble() * 0.0125D,
                    Math.sin(angle) * radius * 0.05D
            );
        }

        for (int i = 0; i < 5; i++) {
            // Sparks from the door seam, flying up and a little away from the centre.
            double offsetX = (random.nextDouble() - 0.5D) * 0.6D;
            double offsetZ = (random.nextDouble() - 0.5D) * 0.6D;
            this.level.addParticle(
                    In2bubble.SAFE_SPARK_PARTICLE,
                    x + offsetX,
                    y + 0.2D,
                    z + offsetZ,
                    offsetX * 0.04D,
                    0.025D + random.nextDouble() * 0.015D,
                    offsetZ * 0.04D
            );
        }
    }

    protected void spawnCloseParticles() {
        if (this.level == null || !In2bubble.showChestParticles) return;

        RandomSource random = this.level.getRandom();
        double x = this.worldPosition.getX() + 0.5D;
        double y = this.worldPosition.getY() + 0.5D;
        double z = this.worldPosition.getZ() + 0.5D;

        for (int i = 0; i < 4; i++) {
            // Four sparks from the centre, rising at 0.025 per tick and drifting sideways.
            this.level.addParticle(
                    In2bubble.SAFE_SPARK_PARTICLE,
                    x,
                    y,
                    z,
                    (random.nextDouble() - 0.5D) * 0.04D,
                    0.025D,
                    (random.nextDouble() - 0.5D) * 0.04D
            );
        }
    }
}
