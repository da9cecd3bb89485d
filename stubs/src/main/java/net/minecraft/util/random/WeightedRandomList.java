// Stand-in for the host game's net.minecraft.util.random.WeightedRandomList: only the members this project calls.
package net.minecraft.util.random;

public class WeightedRandomList<T0> {
}
