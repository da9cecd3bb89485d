// Stand-in for the host game's net.minecraft.client.resources.sounds.SimpleSoundInstance: only the members this project calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Holds only an id, volume and pitch, whereas the game's class also carries a sound category,
 * position, attenuation and looping flag.
 */
public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;
    private final float volume;
    private final float pitch;

    public SimpleSoundInstance(ResourceLocation location, float volume, float pitch) {
        this.location = location;
        this.volume = volume;
        this.pitch = pitch;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.getLocation(), volume, pitch);
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) { return forUI(sound, pitch, 0.25F); }

    @Override public ResourceLocation getLocation() { return location; }

    @Override public float getVolume() { return volume; }

    @Override public float getPitch() { return pitch; }
}
