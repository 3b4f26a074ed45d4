// Stand-in for Minecraft's CopperGolemAi: which blocks a copper golem carries items to, and its
// choice of the nearest such block.
package net.minecraft.world.entity.animal.golem;

import java.util.Comparator;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class CopperGolemAi {
    private static final Predicate<BlockState> TRANSPORT_ITEM_DESTINATION_BLOCK;

    static {
        TRANSPORT_ITEM_DESTINATION_BLOCK = state -> state.is(Blocks.CHEST) || state.is(Blocks.TRAPPED_CHEST);
    }

    private CopperGolemAi() {
    }

    /** The nearest block within range (in blocks) of from that the golem would carry items to. */
    public static Optional<BlockPos> findItemDestination(Level level, BlockPos from, int range) {
        return level.blockPositions().stream()
                .filter(pos -> pos.distSqr(from) <= (double) range * range)
                .filter(pos -> TRANSPORT_ITEM_DESTINATION_BLOCK.test(level.getBlockState(pos)))
                .min(Comparator.comparingDouble(pos -> pos.distSqr(from)));
    }
}
