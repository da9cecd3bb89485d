// Stand-in for the host game's net.minecraft.world.level.material.FlowingFluid: a fluid with a source and a flowing form.
package net.minecraft.world.level.material;

public class FlowingFluid extends Fluid {
    private final boolean source;
    private FlowingFluid other;
    private final FluidState sourceState;

    protected FlowingFluid(boolean source) {
        this.source = source;
        this.sourceState = new FluidState(this, true);
    }

    static void pair(FlowingFluid source, FlowingFluid flowing) {
        source.other = flowing;
        flowing.other = source;
    }

    public Fluid getSource() { return source ? this : other; }

    public Fluid getFlowing() { return source ? other : this; }

    public FluidState getSource(boolean falling) { return ((FlowingFluid) getSource()).sourceState; }

    @Override
    public FluidState defaultFluidState() { return source ? sourceState : super.defaultFluidState(); }

    @Override
    public boolean isSource(FluidState state) { return source; }

    /**
     * A flowing fluid always gives 7 here; the game's class reads the amount from the state's
     * level.
     */
    @Override
    public int getAmount(FluidState state) { return source ? 8 : 7; }

    @Override
    public boolean isSame(Fluid fluid) { return fluid == this || fluid == other; }
}
