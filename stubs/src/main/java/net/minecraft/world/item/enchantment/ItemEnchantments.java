// Stand-in for Minecraft's ItemEnchantments component: enchantment ids and levels.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;

import java.util.Map;

/**
 * Keyed by id strings, where Minecraft keys enchantment holders.
 */
public record ItemEnchantments(Map<String, Integer> levels) {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    public static final Codec<ItemEnchantments> CODEC = Codec.unboundedMap(Codec.STRING, Codec.INT).xmap(ItemEnchantments::new, ItemEnchantments::levels);

    public ItemEnchantments {
        levels = Map.copyOf(levels);
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }
}
