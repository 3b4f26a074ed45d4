/*
 * Decides whether a server player may change the mod's settings. A player is allowed if they own
 * the singleplayer world, are on the server's operator list, or hold the gamemaster command
 * permission. The public method gathers these three facts from the server, and the overload
 * applies the rule.
 */
package in2bubble.upgradedironchests.settings;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

public final class ModSettingsAccess {
    private ModSettingsAccess() {}

    public static boolean canEdit(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        boolean singleplayerOwner = server.isSingleplayerOwner(player.nameAndId());
        boolean listedOperator = server.getPlayerList().isOp(player.nameAndId());
        boolean gameMasterPermission = player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
        return canEdit(singleplayerOwner, listedOperator, gameMasterPermission);
    }

    static boolean canEdit(boolean singleplayerOwner, boolean listedOperator, boolean gameMasterPermission) {
        return singleplayerOwner || listedOperator || gameMasterPermission;
    }
}
