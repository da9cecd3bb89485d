// Stand-in for the host game's net.minecraft.world.level.material.FluidState: the fluid content of a block position.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid fluid;
    private final boolean source;

    FluidState(Fluid fluid, boolean source) {
        this.fluid = fluid;
        this.source = source;
    }

    public Fluid getType() { return fluid; }

    public boolean isEmpty() { return fluid == Fluids.EMPTY; }

    public boolean isSource() { return source && !isEmpty(); }

    /**
     * Every non-empty flowing state reports 7 here; in the game a flowing fluid's amount comes
     * from the state's level, from 1 to 8.
     */
    public int getAmount() { return isEmpty() ? 0 : source ? 8 : 7; }

    public boolean is(Fluid other) { return fluid == other; }

    public boolean is(TagKey<Fluid> tag) { return fluid.is(tag); }

    public boolean isSourceOfType(Fluid other) { return fluid == other && isSource(); }

    public BlockState createLegacyBlock() {
        if (fluid.isSame(Fluids.WATER)) return Blocks.WATER.defaultBlockState();
        if (fluid.isSame(Fluids.LAVA)) return Blocks.LAVA.defaultBlockState();
        return Blocks.AIR.defaultBlockState();
    }
}
