// Stand-in for Minecraft's SoundManager: there is no sound device, so a sound is not played.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void play(SoundInstance sound) {
    }
}
