// Stand-in for the host game's net.minecraft.world.level.block.state.properties.IntegerProperty: only the members this project calls.
package net.minecraft.world.level.block.state.properties;

public class IntegerProperty {
}
