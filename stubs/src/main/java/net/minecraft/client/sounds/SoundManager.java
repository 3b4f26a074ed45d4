// Stand-in for Minecraft's SoundManager: nothing is heard; every sound played is recorded.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public class SoundManager {
    private final List<SimpleSoundInstance> played = new ArrayList<>();

    public void play(SimpleSoundInstance sound) {
        played.add(sound);
    }

    /** Every sound played so far, oldest first. */
    public List<SimpleSoundInstance> played() {
        return played;
    }
}
