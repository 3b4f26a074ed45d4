// Stand-in for Minecraft's SimpleSoundInstance: a sound to play, with its volume and pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public record SimpleSoundInstance(SoundEvent sound, float volume, float pitch) {
    /** A user-interface sound: not placed in the world, at a quarter volume. */
    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) {
        return new SimpleSoundInstance(sound.value(), 0.25F, pitch);
    }
}
