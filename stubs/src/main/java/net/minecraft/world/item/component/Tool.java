// Stand-in for Minecraft's Tool component. The stand-in has one tool rule: a tool either harvests
// blocks that need the correct tool (pickaxes) or it does not (swords).
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.block.state.BlockState;

public record Tool(boolean correctForDrops) {
    public static final Codec<Tool> CODEC = Codec.BOOL.xmap(Tool::new, Tool::correctForDrops);

    public boolean isCorrectForDrops(BlockState state) {
        return correctForDrops;
    }
}
