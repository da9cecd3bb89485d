// Stand-in for the AE2 mod's appeng.worldgen.meteorite.MeteoriteStructure (ae2:meteorite): one MeteoriteStructurePiece
// half buried at the chunk's centre, radius 4 to 6.
package appeng.worldgen.meteorite;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;

public class MeteoriteStructure extends Structure {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("ae2", "meteorite");

    public MeteoriteStructure(StructureSettings settings) { super(settings); }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        ChunkPos chunk = context.chunkPos();
        int x = chunk.getMiddleBlockX(), z = chunk.getMiddleBlockZ();
        int y = context.chunkGenerator().getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, context.heightAccessor(),
                context.randomState()) - 2;
        float radius = 4.0F + context.random().nextFloat() * 2.0F;
        BlockPos center = new BlockPos(x, y, z);
        return Optional.of(new GenerationStub(center, builder -> builder.addPiece(new MeteoriteStructurePiece(center, radius))));
    }
}
