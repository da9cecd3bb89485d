// Stand-in for the host game's net.minecraft.world.level.storage.DerivedLevelData: only the members this project calls.
package net.minecraft.world.level.storage;

public class DerivedLevelData {
}
