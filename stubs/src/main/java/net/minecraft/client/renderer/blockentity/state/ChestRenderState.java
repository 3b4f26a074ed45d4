// Stand-in for Minecraft's ChestRenderState: facing, single or double half, and how far the lid is open.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.ChestType;

public class ChestRenderState extends BlockEntityRenderState {
    public Direction facing = Direction.NORTH;
    public ChestType type = ChestType.SINGLE;
    /** 0 closed to 1 open, already eased. */
    public float open;
}
