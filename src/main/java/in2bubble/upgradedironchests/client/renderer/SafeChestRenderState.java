/*
 * Per-frame snapshot for drawing a safe: its facing, defaulting to north, and how open its door
 * is.
 */
package in2bubble.upgradedironchests.client.renderer;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.core.Direction;

public final class SafeChestRenderState extends BlockEntityRenderState {
    public Direction facing = Direction.NORTH;
    public float open;
}
