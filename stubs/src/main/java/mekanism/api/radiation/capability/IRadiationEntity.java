// Stand-in for the host game's mekanism.api.radiation.capability.IRadiationEntity: only the members this project calls.
package mekanism.api.radiation.capability;

public class IRadiationEntity {
}
