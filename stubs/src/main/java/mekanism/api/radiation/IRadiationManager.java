// Stand-in for the host game's mekanism.api.radiation.IRadiationManager: only the members this project calls.
package mekanism.api.radiation;

public class IRadiationManager {
}
