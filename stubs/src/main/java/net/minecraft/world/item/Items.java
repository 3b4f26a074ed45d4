// Stand-in for Minecraft's Items: a handful of vanilla items for the game and its tests.
package net.minecraft.world.item;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air", Item::new, new Item.Properties());
    public static final Item STONE = registerBlock(Blocks.STONE);
    public static final Item DIRT = registerBlock(Blocks.DIRT);
    public static final Item IRON_ORE = registerBlock(Blocks.IRON_ORE);
    public static final Item IRON_BLOCK = registerBlock(Blocks.IRON_BLOCK);
    public static final Item DIAMOND_BLOCK = registerBlock(Blocks.DIAMOND_BLOCK);
    public static final Item CHEST = registerBlock(Blocks.CHEST);
    public static final Item TRAPPED_CHEST = registerBlock(Blocks.TRAPPED_CHEST);
    public static final Item ENDER_CHEST = registerBlock(Blocks.ENDER_CHEST);
    public static final Item DIAMOND = register("diamond", Item::new, new Item.Properties());
    public static final Item IRON_INGOT = register("iron_ingot", Item::new, new Item.Properties());
    public static final Item RAW_IRON = register("raw_iron", Item::new, new Item.Properties());
    public static final Item ENDER_PEARL = register("ender_pearl", Item::new, new Item.Properties().stacksTo(16));
    /**
     * Minecraft's iron sword, pickaxe and helmet also carry durability and attribute modifiers;
     * these items only have a stack size and a tool or wear slot.
     */
    public static final Item IRON_SWORD = register("iron_sword", Item::new,
            new Item.Properties().stacksTo(1).component(DataComponents.TOOL, new Tool(false)));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", Item::new,
            new Item.Properties().stacksTo(1).component(DataComponents.TOOL, new Tool(true)));
    public static final Item IRON_HELMET = register("iron_helmet", Item::new,
            new Item.Properties().stacksTo(1).component(DataComponents.EQUIPPABLE, new Equippable(EquipmentSlot.HEAD)));

    private Items() {
    }

    private static Item registerBlock(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), properties -> new BlockItem(block, properties), new Item.Properties());
    }

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }
}
