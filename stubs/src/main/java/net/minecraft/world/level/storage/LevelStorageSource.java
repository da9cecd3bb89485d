// Stand-in for the host game's net.minecraft.world.level.storage.LevelStorageSource: only the members this project calls.
package net.minecraft.world.level.storage;

public class LevelStorageSource {
    public static class LevelStorageAccess {}
}
