// Stand-in for the AE2 mod's appeng.worldgen.meteorite.MeteoriteStructurePiece: a meteorite, a ball of stone around its center ("c") under a sand and gravel fallout cover, box y = center ± 8.
package appeng.worldgen.meteorite;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public class MeteoriteStructurePiece extends StructurePiece {
    public static final StructurePieceType TYPE = Registry.register(BuiltInRegistries.STRUCTURE_PIECE,
            ResourceLocation.fromNamespaceAndPath("ae2", "meteorite"), (StructurePieceType.ContextlessType) MeteoriteStructurePiece::new);

    private final PlacedMeteoriteSettings settings;

    public MeteoriteStructurePiece(BlockPos center, float radius) {
        super(TYPE, 0, boxAround(center, radius));
        this.settings = new PlacedMeteoriteSettings(center, radius);
    }

    public MeteoriteStructurePiece(CompoundTag tag) {
        super(TYPE, tag);
        this.settings = new PlacedMeteoriteSettings(BlockPos.of(tag.getLong("c")), tag.contains("r") ? tag.getFloat("r") : 4.0F);
    }

    private static BoundingBox boxAround(BlockPos center, float radius) {
        int range = (int) Math.ceil(radius) + 4;
        return new BoundingBox(center.getX() - range, center.getY() - 8, center.getZ() - range,
                center.getX() + range, center.getY() + 8, center.getZ() + range);
    }

    public PlacedMeteoriteSettings getSettings() {
        return settings;
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putLong("c", settings.getPos().asLong());
        tag.putFloat("r", settings.getMeteoriteRadius());
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator, RandomSource random,
                            BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        BlockPos center = settings.getPos();
        float radius = settings.getMeteoriteRadius();
        int r = (int) Math.ceil(radius);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                    BlockPos pos = center.offset(dx, dy, dz);
                    // Plain stone here; AE2's meteorite is built from sky stone and holds a
                    // mysterious cube, which this stub never places.
                    if (box.isInside(pos) && boundingBox.isInside(pos)) level.setBlock(pos, Blocks.STONE.defaultBlockState(), 2);
                    // Fallout: loose sand and gravel cover the top of the ball.
                    BlockPos top = pos.above();
                    if (dx * dx + (dy + 1) * (dy + 1) + dz * dz > radius * radius && box.isInside(top) && boundingBox.isInside(top))
                        level.setBlock(top, ((dx + dz) & 1) == 0 ? Blocks.SAND.defaultBlockState() : Blocks.GRAVEL.defaultBlockState(), 2);
                }
            }
        }
    }
}
