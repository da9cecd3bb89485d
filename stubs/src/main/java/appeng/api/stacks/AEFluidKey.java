// Stand-in for the AE2 mod's appeng.api.stacks.AEFluidKey: a fluid kind held by ME storage; amounts are in millibuckets.
package appeng.api.stacks;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

public final class AEFluidKey extends AEKey {
    public static final Codec<AEFluidKey> CODEC = ResourceLocation.CODEC.xmap(
            id -> new AEFluidKey(BuiltInRegistries.FLUID.get(id)), AEFluidKey::getId);

    /**
     * Keeps only the fluid: AE2's fluid key also carries data components, so here keys differing
     * only in components are equal.
     */
    private final Fluid fluid;

    private AEFluidKey(Fluid fluid) {
        this.fluid = fluid;
    }

    /** Null for the empty fluid. */
    public static AEFluidKey of(Fluid fluid) {
        return fluid == null || fluid == Fluids.EMPTY ? null : new AEFluidKey(fluid);
    }

    /** Null for an empty stack. */
    public static AEFluidKey of(FluidStack stack) {
        return stack.isEmpty() ? null : of(stack.getFluid());
    }

    public Fluid getFluid() {
        return fluid;
    }

    public FluidStack toStack(int amount) {
        return new FluidStack(fluid, amount);
    }

    @Override
    public ResourceLocation getId() {
        return BuiltInRegistries.FLUID.getKey(fluid);
    }

    @Override
    public void writeToPacket(RegistryFriendlyByteBuf data) {
        data.writeResourceLocation(getId());
    }

    public static AEFluidKey fromPacket(RegistryFriendlyByteBuf data) {
        return new AEFluidKey(BuiltInRegistries.FLUID.get(data.readResourceLocation()));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEFluidKey other && other.fluid == fluid;
    }

    @Override
    public int hashCode() {
        return fluid.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(getId());
    }
}
