/*
 * Injects at the head of a static sound method of the mixed-in class and picks a replacement sound
 * from the block's chest tier, checked as five instanceof branches in order. Whether the chest is
 * opening or closing is decided by comparing the requested sound to one constant. When a tier
 * matches, it plays the replacement and cancels, so the original body never runs; otherwise it
 * returns without cancelling.
 */
package in2bubble.upgradedironchests.mixin;

import in2bubble.upgradedironchests.In2bubble;
import in2bubble.upgradedironchests.block.DiamondChestBlock;
import in2bubble.upgradedironchests.block.GoldChestBlock;
import in2bubble.upgradedironchests.block.IronChestBlock;
import in2bubble.upgradedironchests.block.NetheriteChestBlock;
import in2bubble.upgradedironchests.block.SafeChestBlock;
import in2bubble.upgradedironchests.compat.SoundCompat;

import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2595;
import net.minecraft.class_2680;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2595.class)
abstract class LegacyChestSoundMixin {
	// Plays a tier-specific sound for this mod's chests instead of the vanilla one; other blocks keep the vanilla sound.
	@Inject(method = "method_11050", at = @At("HEAD"), cancellable = true)
	@SuppressWarnings("deprecation")
	private static void upgradedIronChests$replaceVanillaSound(class_1937 level, class_2338 pos, class_2680 state, class_3414 requestedSound, CallbackInfo callback) {
		class_2248 block = state.method_26204();
		// Any requested sound other than this constant counts as closing, so it gets the close
		// variant.
		boolean opening = requestedSound == class_3417.field_14982;
		class_3414 replacement;
		if (block instanceof IronChestBlock) {
			replacement = opening ? class_3417.field_15082 : class_3417.field_15131;
		} else if (block instanceof GoldChestBlock) {
			replacement = opening ? SoundCompat.goldOpen() : SoundCompat.goldClose();
		} else if (block instanceof DiamondChestBlock) {
			replacement = opening ? class_3417.field_14952 : class_3417.field_15206;
		} else if (block instanceof NetheriteChestBlock) {
			// Netherite ignores the opening flag and uses the same sound both ways.
			replacement = class_3417.field_21921;
		} else if (block instanceof SafeChestBlock) {
			replacement = opening ? In2bubble.SAFE_OPEN_SOUND : In2bubble.SAFE_CLOSE_SOUND;
		} else {
			return;
		}
		// Volume is fixed at 0.55, and pitch is 0.92 plus 0.12 times a value from the level's
		// random source; a value of 0.5 gives a pitch of 0.98.
		level.method_8396(null, pos, replacement, class_3419.field_15245, 0.55F, 0.92F + level.method_8409().method_43057() * 0.12F);
		// Cancelling only after the replacement has played stops the original method from also
		// playing the requested sound.
		callback.cancel();
	}
}
