// Stand-in for the host game's net.minecraft.world.level.CustomSpawner: an extra spawner ticked with a level.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface CustomSpawner {
    int tick(ServerLevel level, boolean spawnEnemies, boolean spawnFriendlies);
}
