// Stand-in for Minecraft's ServerPlayerGameMode: a player's game mode, using items on blocks and
// breaking blocks.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    public void changeGameModeForPlayer(GameType gameType) {
        this.gameModeForPlayer = gameType;
    }

    /** Removes the block; false when there was none. Drops are not rebuilt. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        if (level.getBlockState(pos).isAir()) {
            return false;
        }
        return level.removeBlock(pos, false);
    }

    /** Uses the block first (open a chest), else the held item on it (place a block). */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hitResult) {
        InteractionResult result = level.getBlockState(hitResult.getBlockPos()).useWithoutItem(level, player, hitResult);
        if (result.consumesAction() || stack.isEmpty()) {
            return result;
        }
        return stack.useOn(new UseOnContext(player, hand, hitResult));
    }
}
