// Stand-in for Fabric API's ItemStorage: the item storage of a block, as hoppers and pipes see it.
// Containers without a registered provider get a storage over their slots (a double chest over both
// halves).
package net.fabricmc.fabric.api.transfer.v1.item;

import net.fabricmc.fabric.api.lookup.v1.block.BlockApiLookup;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.ChestBlock;

public final class ItemStorage {
    public static final BlockApiLookup<Storage<ItemVariant>, Direction> SIDED = new BlockApiLookup<>((blockEntity, direction) -> {
        Container container = blockEntity.getBlockState().getBlock() instanceof ChestBlock chest
                ? ChestBlock.getContainer(chest, blockEntity.getBlockState(), blockEntity.getLevel(), blockEntity.getBlockPos(), true)
                : blockEntity instanceof Container plain ? plain : null;
        return container == null ? null : InventoryStorage.of(container, direction);
    });

    private ItemStorage() {
    }
}
