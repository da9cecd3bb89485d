// Stand-in for the AE2 mod's appeng.api.stacks.AEKey: a kind of resource (item or fluid, with its components) held by ME storage.
package appeng.api.stacks;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public abstract class AEKey {
    public abstract ResourceLocation getId();

    public abstract void writeToPacket(RegistryFriendlyByteBuf data);
}
