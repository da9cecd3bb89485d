// Stand-in for the host game's net.minecraft.sounds.SoundEvent: only the members this project calls.
package net.minecraft.sounds;

public class SoundEvent {
}
