// Stand-in for the host game's net.minecraft.world.level.material.Fluids: the vanilla fluids, registered in BuiltInRegistries.FLUID.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers five vanilla fluids, then pairs water and lava with their flowing forms once every
 * field exists.
 */
public class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid());
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new FlowingFluid(false));
    public static final FlowingFluid WATER = register("water", new FlowingFluid(true));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new FlowingFluid(false));
    public static final FlowingFluid LAVA = register("lava", new FlowingFluid(true));

    static {
        FlowingFluid.pair(WATER, FLOWING_WATER);
        FlowingFluid.pair(LAVA, FLOWING_LAVA);
    }

    private static <T extends Fluid> T register(String name, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(name), fluid);
    }
}
