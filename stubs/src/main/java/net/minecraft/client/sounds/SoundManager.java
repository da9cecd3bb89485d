// Stand-in for the host game's net.minecraft.client.sounds.SoundManager: only the members this project calls.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Sound is a no-op in the stand-in host. */
public class SoundManager {
    public void play(SoundInstance sound) {}

    public void stop(SoundInstance sound) {}

    public void stop() {}
}
