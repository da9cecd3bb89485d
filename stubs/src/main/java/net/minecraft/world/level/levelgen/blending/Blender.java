// Stand-in for the host game's net.minecraft.world.level.levelgen.blending.Blender: no old-chunk blending.
package net.minecraft.world.level.levelgen.blending;

public class Blender {
    private static final Blender EMPTY = new Blender();

    public static Blender empty() { return EMPTY; }
}
