// Stand-in for Minecraft's DataComponents: the item components this mod and the stand-in read.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.equipment.Equippable;

/**
 * Only these four components exist here, so any other id, even a vanilla one, makes byId throw.
 */
public final class DataComponents {
    private static final Map<String, DataComponentType<?>> BY_ID = new LinkedHashMap<>();

    public static final DataComponentType<Equippable> EQUIPPABLE = register("minecraft:equippable", Equippable.CODEC);
    public static final DataComponentType<Tool> TOOL = register("minecraft:tool", Tool.CODEC);
    public static final DataComponentType<Rarity> RARITY = register("minecraft:rarity", Rarity.CODEC);
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("minecraft:enchantments", ItemEnchantments.CODEC);

    private DataComponents() {
    }

    public static DataComponentType<?> byId(String id) {
        DataComponentType<?> type = BY_ID.get(id);
        if (type == null) {
            throw new IllegalArgumentException("Unknown component " + id);
        }
        return type;
    }

    private static <T> DataComponentType<T> register(String id, Codec<T> codec) {
        DataComponentType<T> type = new DataComponentType<>(id, codec);
        BY_ID.put(id, type);
        return type;
    }
}
