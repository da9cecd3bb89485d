// Stand-in for the Mekanism mod's mekanism.api.radiation.IRadiationManager: the radiation system.
package mekanism.api.radiation;

public interface IRadiationManager {
    IRadiationManager INSTANCE = () -> 0.000_000_1;

    /** The radiation level everything sits at without a source, in Sv. */
    double baselineRadiation();
}
