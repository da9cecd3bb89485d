// Stand-in for the host game's net.minecraft.world.level.chunk.ChunkGeneratorStructureState: the structure sets a generator can place.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public class ChunkGeneratorStructureState {
    private final RandomState randomState;
    private final long levelSeed;
    private final List<Holder<StructureSet>> possibleStructureSets;

    private ChunkGeneratorStructureState(RandomState randomState, long levelSeed, List<Holder<StructureSet>> possibleStructureSets) {
        this.randomState = randomState;
        this.levelSeed = levelSeed;
        this.possibleStructureSets = possibleStructureSets;
    }

    /** Stand-in factory: the given structure sets are the ones this generator may place. */
    public static ChunkGeneratorStructureState create(RandomState randomState, long levelSeed, List<Holder<StructureSet>> sets) {
        return new ChunkGeneratorStructureState(randomState, levelSeed, List.copyOf(sets));
    }

    public List<Holder<StructureSet>> possibleStructureSets() { return possibleStructureSets; }

    public List<StructurePlacement> getPlacementsForStructure(Holder<Structure> structure) {
        List<StructurePlacement> list = new ArrayList<>();
        for (Holder<StructureSet> set : possibleStructureSets)
            for (StructureSet.StructureSelectionEntry entry : set.value().structures())
                if (entry.structure().value() == structure.value()) list.add(set.value().placement());
        return list;
    }

    /**
     * Asks the placement on every call, unlike the game's class, which works out ring positions
     * once for the placements in its structure sets and gives null for any other placement.
     */
    @Nullable
    public List<ChunkPos> getRingPositionsFor(ConcentricRingsStructurePlacement placement) { return placement.ringPositions(levelSeed); }

    public RandomState randomState() { return randomState; }

    public long getLevelSeed() { return levelSeed; }
}
