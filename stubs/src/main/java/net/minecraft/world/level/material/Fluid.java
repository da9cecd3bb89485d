// Stand-in for the host game's net.minecraft.world.level.material.Fluid: a fluid type.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

public class Fluid {
    private final FluidState defaultFluidState;

    protected Fluid() {
        this.defaultFluidState = new FluidState(this, false);
    }

    public FluidState defaultFluidState() { return defaultFluidState; }

    public boolean isSame(Fluid fluid) { return fluid == this; }

    public boolean is(TagKey<Fluid> tag) { return BuiltInRegistries.FLUID.wrapAsHolder(this).is(tag); }

    /**
     * Fixed false here, and 0 from getAmount below; the game's Fluid leaves both abstract for each
     * fluid type to define.
     */
    public boolean isSource(FluidState state) { return false; }

    public int getAmount(FluidState state) { return 0; }

    @Override
    public String toString() { return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}"; }
}
