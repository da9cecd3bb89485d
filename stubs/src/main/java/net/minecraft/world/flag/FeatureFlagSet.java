// Stand-in for the host game's net.minecraft.world.flag.FeatureFlagSet: a set of enabled feature flags (the stand-in host has one, vanilla).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    static final FeatureFlagSet VANILLA = new FeatureFlagSet();
    private FeatureFlagSet() {}
    public boolean isSubsetOf(FeatureFlagSet other) { return true; }
}
