/*
 * Plays the layered open and close sounds for four chest tiers at a block's centre. Each tier
 * method picks a fixed set of sounds, volumes and pitches from the opening flag and sends each one
 * through play, which adds 0.5 to every block coordinate; nothing is stored between calls. Gold
 * and diamond layer two sounds in each direction, while netherite layers two on opening and three
 * on closing.
 */
package in2bubble.upgradedironchests.block.entity;

import in2bubble.upgradedironchests.compat.SoundCompat;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

final class LegacyChestSounds {
    private LegacyChestSounds() {}

    /**
     * Example: opening at block (3, 64, -2) plays one sound at (3.5, 64.5, -1.5) with volume 0.3
     * and pitch 1.4; closing plays a different sound there with pitch 1.2.
     */
    static void playIron(class_1937 level, class_2338 pos, boolean opening) {
        if (opening) {
            play(level, pos, class_3417.field_14567, 0.3F, 1.4F);
        } else {
            play(level, pos, class_3417.field_14819, 0.3F, 1.2F);
        }
    }

    static void playGold(class_1937 level, class_2338 pos, boolean opening) {
        if (opening) {
            play(level, pos, class_3417.field_14988, 0.3F, 1.55F);
            play(level, pos, SoundCompat.goldArmor(), 0.24F, 1.36F);
        } else {
            play(level, pos, class_3417.field_15100, 0.28F, 1.42F);
            play(level, pos, SoundCompat.goldArmor(), 0.2F, 1.02F);
        }
    }

    static void playDiamond(class_1937 level, class_2338 pos, boolean opening) {
        if (opening) {
            play(level, pos, class_3417.field_14891, 0.22F, 1.5F);
            play(level, pos, class_3417.field_14703, 0.11F, 1.85F);
        } else {
            play(level, pos, class_3417.field_14891, 0.18F, 1.3F);
            play(level, pos, class_3417.field_19344, 0.1F, 1.75F);
        }
    }

    /**
     * Netherite is the only tier whose pitches are all below 1.0, so its layers play lower than
     * the base sounds.
     */
    static void playNetherite(class_1937 level, class_2338 pos, boolean opening) {
        if (opening) {
            play(level, pos, class_3417.field_23199, 0.38F, 0.65F);
            play(level, pos, class_3417.field_19197, 0.22F, 0.8F);
        } else {
            play(level, pos, class_3417.field_23199, 0.32F, 0.6F);
            play(level, pos, class_3417.field_19344, 0.16F, 0.68F);
            play(level, pos, class_3417.field_21923, 0.2F, 0.75F);
        }
    }

    private static void play(class_1937 level, class_2338 pos, class_3414 sound, float volume, float pitch) {
        level.method_8486(
                pos.method_10263() + 0.5D,
                pos.method_10264() + 0.5D,
                pos.method_10260() + 0.5D,
                sound,
                class_3419.field_15245,
                volume,
                pitch,
                false
        );
    }
}
