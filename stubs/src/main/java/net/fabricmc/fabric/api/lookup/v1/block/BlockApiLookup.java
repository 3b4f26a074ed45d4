// Stand-in for Fabric API's BlockApiLookup: finds an API object (e.g. an item storage) for a block,
// from providers registered per block entity type, else from a fallback.
package net.fabricmc.fabric.api.lookup.v1.block;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockApiLookup<A, C> {
    private final Map<BlockEntityType<?>, BiFunction<BlockEntity, C, A>> providers = new HashMap<>();
    private final BiFunction<BlockEntity, C, A> fallback;

    public BlockApiLookup(BiFunction<BlockEntity, C, A> fallback) {
        this.fallback = fallback;
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> void registerForBlockEntity(BiFunction<? super T, C, A> provider, BlockEntityType<T> type) {
        if (providers.putIfAbsent(type, (blockEntity, context) -> provider.apply((T) blockEntity, context)) != null) {
            throw new IllegalArgumentException("A provider is already registered for this block entity type");
        }
    }

    /** The API object at pos, or null when the block offers none. */
    public A find(Level level, BlockPos pos, C context) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null) {
            return null;
        }
        BiFunction<BlockEntity, C, A> provider = providers.get(blockEntity.getType());
        return provider != null ? provider.apply(blockEntity, context) : fallback.apply(blockEntity, context);
    }
}
