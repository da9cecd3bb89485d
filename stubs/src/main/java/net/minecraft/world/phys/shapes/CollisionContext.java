// Stand-in for the host game's net.minecraft.world.phys.shapes.CollisionContext: only the members this project calls.
package net.minecraft.world.phys.shapes;

public class CollisionContext {
}
