/*
 * Checks safe-chest codes that a player submits to the server. handle first finds the safe within
 * reach. Then, by mode, it sets a first code, opens the safe with a code, or changes the code, and
 * answers with a new prompt or a result message plus sounds. Wrong codes are counted per player
 * and safe position in one shared static map. Five failures start a timed lockout that grows with
 * each repeat, and a correct unlock clears the record.
 */
package in2bubble.upgradedironchests.storage;

import in2bubble.upgradedironchests.In2bubble;
import in2bubble.upgradedironchests.block.entity.SafeChestBlockEntity;
import in2bubble.upgradedironchests.network.SafePasswordPromptPayload;
import in2bubble.upgradedironchests.network.SafePasswordResultPayload;
import in2bubble.upgradedironchests.network.SafePasswordSubmitPayload;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public final class SafePasswordService {
    /**
     * Squared so it compares directly with distanceToSqr; 64 means within 8 blocks of the block
     * centre.
     */
    private static final double MAX_DISTANCE_SQUARED = 64.0;
    public static final int MAX_FAILED_ATTEMPTS = 5;
    /**
     * 30 seconds at 20 ticks per second, the length of a first lockout.
     */
    private static final long BASE_LOCKOUT_TICKS = 20L * 30L;
    /**
     * Ten minutes, or 12000 ticks, the longest any lockout can be.
     */
    private static final long MAX_LOCKOUT_TICKS = 20L * 60L * 10L;
    /**
     * Size cap for the map; recordFailure evicts the earliest inserted entry once it is reached.
     */
    private static final int MAX_TRACKED = 4096;
    /**
     * The dimension is part of the key, so the same coordinates in different dimensions are
     * tracked separately.
     */
    private record AttemptKey(UUID player, GlobalPos safe) {}

    /**
     * failures counts wrong codes since the last lockout, lockouts counts lockouts so far and sets
     * the next length, and lockedUntil is the game time at which the current lockout ends.
     */
    private static final class Attempts {
        int failures;
        int lockouts;
        long lockedUntil;
    }

    /**
     * Insertion order makes the first key the oldest one, which eviction relies on; shared by all
     * players and safes and emptied by resetAttemptTracking.
     */
    private static final Map<AttemptKey, Attempts> ATTEMPTS = new LinkedHashMap<>();

    private static AttemptKey keyFor(ServerPlayer player, SafeChestBlockEntity safe) {
        return new AttemptKey(player.getUUID(), GlobalPos.of(player.level().dimension(), safe.getBlockPos()));
    }

    private static String lockedMessage(ServerPlayer player, SafeChestBlockEntity safe) {
        Attempts attempts = ATTEMPTS.get(keyFor(player, safe));
        long remainingTicks = attempts == null ? 0L : attempts.lockedUntil - player.level().getGameTime();
        // Rounds the remaining ticks up to whole seconds with a floor of 1, so 21 ticks shows 2
        // and an expired or missing record shows 1.
        long seconds = Math.max(1L, (remainingTicks + 19L) / 20L);
        return "message.upgraded-iron-chests.safe_locked_out:" + seconds;
    }

    public static boolean isLockedOut(ServerPlayer player, SafeChestBlockEntity safe) {
        Attempts attempts = ATTEMPTS.get(keyFor(player, safe));
        // Locked only while game time is strictly before lockedUntil; no record means not locked.
        return attempts != null && player.level().getGameTime() < attempts.lockedUntil;
    }

    private static void recordFailure(ServerPlayer player, SafeChestBlockEntity safe) {
        // Drop the oldest entry once the tracking map is full
        if (ATTEMPTS.size() >= MAX_TRACKED) ATTEMPTS.remove(ATTEMPTS.keySet().iterator().next());
        Attempts attempts = ATTEMPTS.computeIfAbsent(keyFor(player, safe), key -> new Attempts());
        attempts.failures++;
        if (attempts.failures >= MAX_FAILED_ATTEMPTS) {
            // Lockout doubles with each repeated lockout, capped at the maximum
            long ticks = Math.min(MAX_LOCKOUT_TICKS, BASE_LOCKOUT_TICKS << Math.min(attempts.lockouts, 5));
            attempts.lockedUntil = player.level().getGameTime() + ticks;
            attempts.lockouts++;
            // Failures restart from zero, so another five wrong codes are needed after this
            // lockout ends.
            attempts.failures = 0;
        }
    }

    /**
     * Removing the record also resets the lockout count, so any later lockout starts at the base
     * length again.
     */
    private static void recordSuccess(ServerPlayer player, SafeChestBlockEntity safe) { ATTEMPTS.remove(keyFor(player, safe)); }
    public static void resetAttemptTracking() { ATTEMPTS.clear(); }

    private SafePasswordService() {}

    /**
     * Asks the client to show the code prompt for this safe again, in the given mode and with a
     * message key.
     */
    public static void prompt(ServerPlayer player, SafeChestBlockEntity safe, byte mode, String messageKey) {
        ServerPlayNetworking.send(player, new SafePasswordPromptPayload(safe.getBlockPos(), mode, messageKey));
    }

    public static void handle(ServerPlayer player, SafePasswordSubmitPayload payload) {
        SafeChestBlockEntity safe = findSafe(player, payload.pos());
        // A null safe covers both being out of reach and the block no longer being a safe.
        if (safe == null) {
            result(player, false, "message.upgraded-iron-chests.safe_too_far");
            return;
        }

        // Modes: 0 = set initial code, 1 = open with code, 2 = change code
        byte mode = payload.mode();
        if (mode == SafePasswordPromptPayload.SETUP) {
            if (safe.hasOwner() && !safe.isOwnedBy(player.getUUID())) {
                reject(player, safe);
                result(player, false, "message.upgraded-iron-chests.safe_code_owner_only");
                return;
            }

            // A safe that already has a code is not overwritten; the player is sent to the unlock
            // prompt instead.
            if (safe.hasPassword()) {
                prompt(player, safe, SafePasswordPromptPayload.UNLOCK, "message.upgraded-iron-chests.safe_already_configured");
                return;
            }
            if (!SafeChestBlockEntity.isValidPassword(payload.newPassword())) {
                reject(player, safe);
                prompt(player, safe, mode, "message.upgraded-iron-chests.safe_invalid_password");
                return;
            }

            safe.setPassword(payload.newPassword());
            accept(player, safe);
            openSafeAndRememberForFinder(player, safe);
        } else if ((mode == SafePasswordPromptPayload.UNLOCK || mode == SafePasswordPromptPayload.CHANGE) && isLockedOut(player, safe)) {
            reject(player, safe);
            result(player, false, lockedMessage(player, safe));
        } else if (mode == SafePasswordPromptPayload.UNLOCK) {
            if (!safe.matchesPassword(payload.currentPassword())) {
                recordFailure(player, safe);
                reject(player, safe);
                // isLockedOut runs after recordFailure, so the failure that triggers a lockout
                // already reports its duration.
                prompt(player, safe, mode, isLockedOut(player, safe) ? lockedMessage(player, safe) : "message.upgraded-iron-chests.safe_wrong_password");
                return;
            }
            recordSuccess(player, safe);
            accept(player, safe);
            openSafeAndRememberForFinder(player, safe);
        } else if (mode == SafePasswordPromptPayload.CHANGE) {
            if (safe.hasOwner() && !safe.isOwnedBy(player.getUUID())) {
                reject(player, safe);
                result(player, false, "message.upgraded-iron-chests.safe_code_owner_only");
                return;
            }
            // A wrong current code counts toward the same lockout as a wrong unlock.
            if (!safe.matchesPassword(payload.currentPassword())) {
                recordFailure(player, safe);
                reject(player, safe);
                result(player, false, isLockedOut(player, safe) ? lockedMessage(player, safe) : "message.upgraded-iron-chests.safe_wrong_password");
                return;
            }
            if (!SafeChestBlockEntity.isValidPassword(payload.newPassword())) {
                reject(player, safe);
                result(player, false, "message.upgraded-iron-chests.safe_invalid_password");
                return;
            }

            safe.setPassword(payload.newPassword());
            accept(player, safe);
            // A change replies with a result message and leaves the safe closed.
            result(player, true, "message.upgraded-iron-chests.safe_password_changed");
        }
    }

    private static SafeChestBlockEntity findSafe(ServerPlayer player, BlockPos pos) {
        if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > MAX_DISTANCE_SQUARED) {
            return null;
        }

        return player.level().getBlockEntity(pos) instanceof SafeChestBlockEntity safe ? safe : null;
    }

    private static void openSafeAndRememberForFinder(ServerPlayer player, SafeChestBlockEntity safe) {
        // Ownership claim, finder record and menu opening run in this order after every successful
        // setup or unlock.
        safe.claimOwnerIfUnset(player.getUUID());
        // The finder record is kept only when the safe's level is a server level.
        if (safe.getLevel() instanceof ServerLevel level) LinkedChestManager.rememberOpenedChest(player, level, safe.getBlockPos());
        player.openMenu(safe);
    }

    private static void result(ServerPlayer player, boolean success, String messageKey) {
        ServerPlayNetworking.send(player, new SafePasswordResultPayload(success, messageKey));
    }

    private static void accept(ServerPlayer player, SafeChestBlockEntity safe) {
        play(player, safe.getBlockPos(), In2bubble.SAFE_CODE_ACCEPT_SOUND, 0.76F, 1.0F);
        play(player, safe.getBlockPos(), SoundEvents.COPPER_BULB_TURN_ON, 0.18F, 0.92F);
    }

    private static void reject(ServerPlayer player, SafeChestBlockEntity safe) {
        play(player, safe.getBlockPos(), In2bubble.SAFE_CODE_REJECT_SOUND, 0.82F, 0.94F);
        play(player, safe.getBlockPos(), SoundEvents.CHEST_LOCKED, 0.24F, 0.78F);
    }

    private static void play(ServerPlayer player, BlockPos pos, SoundEvent sound, float volume, float pitch) {
        // Played at the safe's position in the block sound category with no excluded player, so
        // the submitter hears it as well.
        player.level().playSound(null, pos, sound, SoundSource.BLOCKS, volume, pitch);
    }
}
