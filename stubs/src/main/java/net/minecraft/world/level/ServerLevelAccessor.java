// Stand-in for the host game's net.minecraft.world.level.ServerLevelAccessor: only the members this project calls.
package net.minecraft.world.level;

public class ServerLevelAccessor {
}
