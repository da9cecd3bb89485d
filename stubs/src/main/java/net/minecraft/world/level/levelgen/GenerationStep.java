// Stand-in for the host game's net.minecraft.world.level.levelgen.GenerationStep: only the members this project calls.
package net.minecraft.world.level.levelgen;

public class GenerationStep {
    public static class Carving {}
}
