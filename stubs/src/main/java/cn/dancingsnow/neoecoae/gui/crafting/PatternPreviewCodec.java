// Stand-in for the NeoECOAE mod's cn.dancingsnow.neoecoae.gui.crafting.PatternPreviewCodec: the pattern preview payload (an NBT compound).
package cn.dancingsnow.neoecoae.gui.crafting;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;

public final class PatternPreviewCodec {
    private PatternPreviewCodec() {
    }

    public static CompoundTag read(RegistryFriendlyByteBuf buf) {
        return buf.readNbt();
    }

    public static void write(RegistryFriendlyByteBuf buf, CompoundTag tag) {
        buf.writeNbt(tag);
    }
}
