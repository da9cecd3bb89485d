// Stand-in for the host game's net.minecraft.client.resources.sounds.SimpleSoundInstance: only the members this project calls.
package net.minecraft.client.resources.sounds;

public class SimpleSoundInstance {
}
