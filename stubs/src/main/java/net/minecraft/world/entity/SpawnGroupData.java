// Stand-in for the host game's net.minecraft.world.entity.SpawnGroupData: only the members this project calls.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
