// Stand-in for the host game's net.minecraft.world.flag.FeatureFlags: the feature flag sets.
package net.minecraft.world.flag;

public class FeatureFlags {
    public static final FeatureFlagSet VANILLA_SET = FeatureFlagSet.VANILLA;
    public static final FeatureFlagSet DEFAULT_FLAGS = VANILLA_SET;
}
