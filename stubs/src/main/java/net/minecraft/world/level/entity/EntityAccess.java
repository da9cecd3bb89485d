// Stand-in for the host game's net.minecraft.world.level.entity.EntityAccess: only the members this project calls.
package net.minecraft.world.level.entity;

public class EntityAccess {
}
