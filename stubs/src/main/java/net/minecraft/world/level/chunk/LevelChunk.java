// Stand-in for Minecraft's LevelChunk: names a 16x16 column; the stand-in level is not split into chunks.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

public record LevelChunk(Level level, int x, int z) {
}
