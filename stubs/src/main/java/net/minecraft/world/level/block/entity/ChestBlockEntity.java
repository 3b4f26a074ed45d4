// Stand-in for Minecraft's ChestBlockEntity: 27 slots, the count of players who have it open
// (block event 1 carries it to clients), the open/close sounds of its ChestBlock, the lid
// animation, and "Items" (or a loot table key) in its save.
package net.minecraft.world.level.block.entity;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootTable;

public class ChestBlockEntity extends BaseContainerBlockEntity {
    private static final Codec<ResourceKey<LootTable>> LOOT_TABLE_CODEC =
            Identifier.CODEC.xmap(id -> ResourceKey.create(Registries.LOOT_TABLE, id), ResourceKey::identifier);

    private NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
    private ResourceKey<LootTable> lootTable;
    private int openCount;
    private boolean shouldBeOpen;
    private float openness;
    private float oOpenness;

    protected ChestBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        this(BlockEntityType.CHEST, pos, state);
    }

    @Override
    public int getContainerSize() {
        return 27;
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.chest");
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return ChestMenu.threeRows(containerId, inventory, this);
    }

    /** The loot table still to be rolled into this chest; while set, the items are not saved. */
    public ResourceKey<LootTable> getLootTable() {
        // The table is never rolled here: the game fills the slots from it when the chest is first
        // opened or its items are read, while this stub keeps only the key.
        return lootTable;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (lootTable != null) {
            // The game also saves a loot table seed beside the key; there is none here.
            output.store("LootTable", LOOT_TABLE_CODEC, lootTable);
        } else {
            ContainerHelper.saveAllItems(output, items);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        this.items = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        this.lootTable = input.read("LootTable", LOOT_TABLE_CODEC).orElse(null);
        if (lootTable == null) {
            ContainerHelper.loadAllItems(input, items);
        }
    }

    public void startOpen(ContainerUser user) {
        // The user is ignored, so spectators count as openers, unlike the game; nor is the count
        // ever rechecked against the players actually viewing, as the game's opener counter does.
        if (!isRemoved() && level != null) {
            int oldCount = openCount++;
            openerCountChanged(oldCount, openCount);
        }
    }

    public void stopOpen(ContainerUser user) {
        if (!isRemoved() && level != null && openCount > 0) {
            int oldCount = openCount--;
            openerCountChanged(oldCount, openCount);
        }
    }

    private void openerCountChanged(int oldCount, int newCount) {
        BlockState state = getBlockState();
        if (state.getBlock() instanceof ChestBlock chestBlock) {
            if (oldCount == 0 && newCount > 0) {
                playSound(level, worldPosition, state, chestBlock.getOpenChestSound());
            } else if (oldCount > 0 && newCount == 0) {
                playSound(level, worldPosition, state, chestBlock.getCloseChestSound());
            }
        }
        signalOpenCount(level, worldPosition, state, oldCount, newCount);
    }

    /** A double chest sounds once, from its RIGHT half. */
    private static void playSound(Level level, BlockPos pos, BlockState state, SoundEvent sound) {
        if (state.getValue(ChestBlock.TYPE) != ChestType.LEFT) {
            level.playSound(null, pos, sound, SoundSource.BLOCKS, 0.5F, level.getRandom().nextFloat() * 0.1F + 0.9F);
        }
    }

    protected void signalOpenCount(Level level, BlockPos pos, BlockState state, int oldCount, int newCount) {
        level.blockEvent(pos, state.getBlock(), 1, newCount);
    }

    @Override
    public boolean triggerEvent(int id, int type) {
        if (id == 1) {
            this.shouldBeOpen = type > 0;
            return true;
        }
        return super.triggerEvent(id, type);
    }

    public static void lidAnimateTick(Level level, BlockPos pos, BlockState state, ChestBlockEntity blockEntity) {
        blockEntity.oOpenness = blockEntity.openness;
        blockEntity.openness = Math.max(0.0F, Math.min(1.0F, blockEntity.openness + (blockEntity.shouldBeOpen ? 0.1F : -0.1F)));
    }

    public float getOpenNess(float partialTicks) {
        return oOpenness + (openness - oOpenness) * partialTicks;
    }

    /** How many players have the chest at pos open, on the server. */
    public static int getOpenCount(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof ChestBlockEntity chest ? chest.openCount : 0;
    }
}
