// Stand-in for the host game's net.minecraft.world.InteractionResult: only the members this project calls.
package net.minecraft.world;

public class InteractionResult {
}
