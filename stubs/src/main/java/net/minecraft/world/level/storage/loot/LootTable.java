// Stand-in for Minecraft's LootTable: only named by keys; the stand-in has no loot tables to roll.
package net.minecraft.world.level.storage.loot;

public final class LootTable {
    private LootTable() {
    }
}
