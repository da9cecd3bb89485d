// Stand-in for the host game's net.minecraft.world.level.levelgen.RandomState: only the members this project calls.
package net.minecraft.world.level.levelgen;

public class RandomState {
}
