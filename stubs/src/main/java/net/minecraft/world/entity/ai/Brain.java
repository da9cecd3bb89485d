// Stand-in for the host game's net.minecraft.world.entity.ai.Brain: only the members this project calls.
package net.minecraft.world.entity.ai;

public class Brain<T0> {
}
