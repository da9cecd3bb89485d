// Stand-in for the host game's net.minecraft.world.level.dimension.DimensionType: only the members this project calls.
package net.minecraft.world.level.dimension;

public class DimensionType {
}
