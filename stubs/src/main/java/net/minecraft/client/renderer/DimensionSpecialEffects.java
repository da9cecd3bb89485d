// Stand-in for the host game's net.minecraft.client.renderer.DimensionSpecialEffects: only the members this project calls.
package net.minecraft.client.renderer;

public class DimensionSpecialEffects {
    public static class SkyType {}
}
