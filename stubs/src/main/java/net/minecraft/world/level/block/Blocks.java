// Stand-in for Minecraft's Blocks: the vanilla blocks this mod names plus a few for tests.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Only these few blocks exist here, each with bare properties; the game's blocks also set
 * hardness, blast resistance, map colour and more, none of which this stub gives them.
 */
public final class Blocks {
    public static final Block AIR = register("air", Block::new, BlockBehaviour.Properties.of().air());
    public static final Block STONE = register("stone", Block::new, BlockBehaviour.Properties.of().requiresCorrectToolForDrops());
    public static final Block DIRT = register("dirt", Block::new, BlockBehaviour.Properties.of());
    public static final Block IRON_ORE = register("iron_ore", Block::new, BlockBehaviour.Properties.of().requiresCorrectToolForDrops());
    public static final Block IRON_BLOCK = register("iron_block", Block::new,
            BlockBehaviour.Properties.of().sound(SoundType.METAL).requiresCorrectToolForDrops());
    public static final Block DIAMOND_BLOCK = register("diamond_block", Block::new,
            BlockBehaviour.Properties.of().sound(SoundType.METAL).requiresCorrectToolForDrops());
    public static final Block CHEST = register("chest",
            properties -> new ChestBlock(() -> BlockEntityType.CHEST, SoundEvents.CHEST_OPEN, SoundEvents.CHEST_CLOSE, properties),
            BlockBehaviour.Properties.of().sound(SoundType.WOOD));
    public static final Block TRAPPED_CHEST = register("trapped_chest",
            properties -> new ChestBlock(() -> BlockEntityType.TRAPPED_CHEST, SoundEvents.CHEST_OPEN, SoundEvents.CHEST_CLOSE, properties),
            BlockBehaviour.Properties.of().sound(SoundType.WOOD));
    public static final Block ENDER_CHEST = register("ender_chest", EnderChestBlock::new,
            BlockBehaviour.Properties.of().requiresCorrectToolForDrops());

    private Blocks() {
    }

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }
}
