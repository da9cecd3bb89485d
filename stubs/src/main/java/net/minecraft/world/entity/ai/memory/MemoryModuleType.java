// Stand-in for the host game's net.minecraft.world.entity.ai.memory.MemoryModuleType: only the members this project calls.
package net.minecraft.world.entity.ai.memory;

public class MemoryModuleType<T0> {
}
