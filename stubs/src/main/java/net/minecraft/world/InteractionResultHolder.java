// Stand-in for the host game's net.minecraft.world.InteractionResultHolder: only the members this project calls.
package net.minecraft.world;

public class InteractionResultHolder<T0> {
}
