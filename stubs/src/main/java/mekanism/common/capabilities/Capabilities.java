// Stand-in for the Mekanism mod's mekanism.common.capabilities.Capabilities: Mekanism's capabilities.
package mekanism.common.capabilities;

import mekanism.api.radiation.capability.IRadiationEntity;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.EntityCapability;

public final class Capabilities {
    public static final EntityCapability<IRadiationEntity, Void> RADIATION_ENTITY =
            EntityCapability.createVoid(ResourceLocation.fromNamespaceAndPath("mekanism", "radiation_entity"), IRadiationEntity.class);

    private Capabilities() {
    }
}
