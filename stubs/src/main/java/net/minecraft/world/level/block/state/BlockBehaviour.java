// Stand-in for the host game's net.minecraft.world.level.block.state.BlockBehaviour: only the members this project calls.
package net.minecraft.world.level.block.state;

public class BlockBehaviour {
    public static class Properties {}
}
