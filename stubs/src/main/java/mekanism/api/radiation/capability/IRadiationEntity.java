// Stand-in for the Mekanism mod's mekanism.api.radiation.capability.IRadiationEntity: the radiation dose of an entity.
package mekanism.api.radiation.capability;

public interface IRadiationEntity {
    double getRadiation();

    void radiate(double magnitude);

    void set(double magnitude);
}
