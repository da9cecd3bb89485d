// Stand-in for the host game's net.minecraft.world.level.ServerLevelAccessor: only the members this project calls.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();
}
