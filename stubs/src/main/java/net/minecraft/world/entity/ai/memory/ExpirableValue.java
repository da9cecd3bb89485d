// Stand-in for the host game's net.minecraft.world.entity.ai.memory.ExpirableValue: only the members this project calls.
package net.minecraft.world.entity.ai.memory;

public class ExpirableValue<T0> {
}
