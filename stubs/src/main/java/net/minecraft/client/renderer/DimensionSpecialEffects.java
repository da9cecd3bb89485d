// Stand-in for the host game's net.minecraft.client.renderer.DimensionSpecialEffects: only the members this project calls.
package net.minecraft.client.renderer;

import net.minecraft.world.phys.Vec3;

public abstract class DimensionSpecialEffects {
    private final float cloudLevel;
    private final boolean hasGround;
    private final SkyType skyType;
    private final boolean forceBrightLightmap;
    private final boolean constantAmbientLight;

    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType, boolean forceBrightLightmap,
                                   boolean constantAmbientLight) {
        this.cloudLevel = cloudLevel;
        this.hasGround = hasGround;
        this.skyType = skyType;
        this.forceBrightLightmap = forceBrightLightmap;
        this.constantAmbientLight = constantAmbientLight;
    }

    /** Host hook: the effects by dimension type "effects" id, filled through RegisterDimensionSpecialEffectsEvent. */
    public static final java.util.Map<net.minecraft.resources.ResourceLocation, DimensionSpecialEffects> EFFECTS = new java.util.HashMap<>();

    public static DimensionSpecialEffects forType(net.minecraft.world.level.dimension.DimensionType type) { return EFFECTS.get(type.effectsLocation()); }

    /**
     * Always null in this stub; the game returns a sunrise or sunset colour with alpha while the
     * sun is near the horizon.
     */
    public float[] getSunriseColor(float timeOfDay, float partialTicks) { return null; }

    public float getCloudHeight() { return cloudLevel; }

    public boolean hasGround() { return hasGround; }

    public abstract Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness);

    public abstract boolean isFoggyAt(int x, int y);

    public SkyType skyType() { return skyType; }

    public boolean forceBrightLightmap() { return forceBrightLightmap; }

    public boolean constantAmbientLight() { return constantAmbientLight; }

    public enum SkyType { NONE, NORMAL, END }
}
