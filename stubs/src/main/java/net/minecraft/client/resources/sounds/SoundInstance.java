// Stand-in for the host game's net.minecraft.client.resources.sounds.SoundInstance: only the members this project calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation getLocation();

    float getVolume();

    float getPitch();
}
