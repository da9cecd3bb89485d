// Stand-in for the host game's net.minecraft.world.level.material.Fluids: only the members this project calls.
package net.minecraft.world.level.material;

public class Fluids {
}
