// Stand-in for the host game's net.minecraft.world.level.entity.PersistentEntitySectionManager: only the members this project calls.
package net.minecraft.world.level.entity;

public class PersistentEntitySectionManager {
}
