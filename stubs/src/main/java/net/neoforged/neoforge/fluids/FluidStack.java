// Stand-in for the host game's net.neoforged.neoforge.fluids.FluidStack: only the members this project calls.
package net.neoforged.neoforge.fluids;

public class FluidStack {
}
