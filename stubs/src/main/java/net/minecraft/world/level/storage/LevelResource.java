// Stand-in for the host game's net.minecraft.world.level.storage.LevelResource: only the members this project calls.
package net.minecraft.world.level.storage;

public class LevelResource {
}
