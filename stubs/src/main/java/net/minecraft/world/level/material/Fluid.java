// Stand-in for the host game's net.minecraft.world.level.material.Fluid: only the members this project calls.
package net.minecraft.world.level.material;

public class Fluid {
}
