// Stand-in for the host game's net.minecraft.world.level.levelgen.structure.BuiltinStructures: the structure keys, and
// (as the stand-in host loads no data packs) the worldgen/structure registry holding the desert pyramid and AE2's
// meteorite, which AE2's data adds in the real game.
package net.minecraft.world.level.levelgen.structure;

import appeng.worldgen.meteorite.MeteoriteStructure;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.structure.structures.DesertPyramidStructure;

public final class BuiltinStructures {
    static {
        // The biome-source codec first: it is built from the fixed source's codec.
        java.util.Objects.requireNonNull(net.minecraft.world.level.biome.BiomeSource.CODEC);
    }

    public static final ResourceKey<Structure> DESERT_PYRAMID = ResourceKey.create(Registries.STRUCTURE,
            ResourceLocation.withDefaultNamespace("desert_pyramid"));
    public static final ResourceKey<Structure> METEORITE = ResourceKey.create(Registries.STRUCTURE, MeteoriteStructure.ID);
    public static final Registry<Structure> REGISTRY = BuiltInRegistries.register(new MappedRegistry<>(Registries.STRUCTURE));

    static {
        Registry.register(REGISTRY, DESERT_PYRAMID, new DesertPyramidStructure(new Structure.StructureSettings(
                HolderSet.direct(biome("desert")), GenerationStep.Decoration.SURFACE_STRUCTURES)));
        Registry.register(REGISTRY, METEORITE, new MeteoriteStructure(new Structure.StructureSettings(
                HolderSet.direct(biome("plains"), biome("desert")), GenerationStep.Decoration.TOP_LAYER_MODIFICATION)));
    }

    private BuiltinStructures() {}

    private static net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome(String id) {
        return FixedBiomeSource.byId(ResourceLocation.withDefaultNamespace(id));
    }
}
