// Stand-in for the host game's com.mojang.blaze3d.systems.RenderSystem: only the members this project calls.
package com.mojang.blaze3d.systems;

/** No GPU in the stand-in host: every state change is a no-op. */
public final class RenderSystem {
    private RenderSystem() {}

    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void defaultBlendFunc() {}

    public static void enableDepthTest() {}

    public static void disableDepthTest() {}

    public static void setShaderColor(float red, float green, float blue, float alpha) {}
}
