// Stand-in for Minecraft's Rarity.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;

public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC;

    /**
     * Encodes upper-case names such as COMMON; Minecraft's codec uses lower-case ones.
     */
    public static final Codec<Rarity> CODEC = Codec.STRING.xmap(Rarity::valueOf, Rarity::name);
}
