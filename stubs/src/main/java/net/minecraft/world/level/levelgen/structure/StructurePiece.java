// Stand-in for the host game's net.minecraft.world.level.levelgen.structure.StructurePiece: one placeable part of a structure.
package net.minecraft.world.level.levelgen.structure;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * One placeable part with a box and an orientation that sets its mirror and rotation; its helpers
 * turn piece-local x, y, z into world coordinates and write only inside the given box.
 */
public abstract class StructurePiece {
    protected BoundingBox boundingBox;
    @Nullable
    private Direction orientation;
    private Mirror mirror = Mirror.NONE;
    private Rotation rotation = Rotation.NONE;
    protected int genDepth;
    private final StructurePieceType type;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox boundingBox) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = boundingBox;
    }

    public StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.getInt("GD"), boxFromTag(tag.getIntArray("BB")));
        int o = tag.getInt("O");
        setOrientation(o == -1 ? null : Direction.from2DDataValue(o));
    }

    private static BoundingBox boxFromTag(int[] bb) {
        // A BB array that is not six ints gives a one-block box at the origin here, where the game
        // fails to load the piece.
        return bb.length == 6 ? new BoundingBox(bb[0], bb[1], bb[2], bb[3], bb[4], bb[5]) : new BoundingBox(0, 0, 0, 0, 0, 0);
    }

    public final CompoundTag createTag(StructurePieceSerializationContext context) {
        CompoundTag tag = new CompoundTag();
        ResourceLocation id = BuiltInRegistries.STRUCTURE_PIECE.getKey(type);
        // An unregistered type is saved as the text null here, where the game's method throws.
        tag.putString("id", String.valueOf(id));
        tag.putIntArray("BB", new int[] {boundingBox.minX(), boundingBox.minY(), boundingBox.minZ(),
                boundingBox.maxX(), boundingBox.maxY(), boundingBox.maxZ()});
        Direction direction = getOrientation();
        tag.putInt("O", direction == null ? -1 : direction.get2DDataValue());
        tag.putInt("GD", genDepth);
        addAdditionalSaveData(context, tag);
        return tag;
    }

    protected abstract void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag);

    public abstract void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator, RandomSource random,
                                     BoundingBox box, ChunkPos chunkPos, BlockPos pivot);

    public BoundingBox getBoundingBox() { return boundingBox; }

    public int getGenDepth() { return genDepth; }

    public void setGenDepth(int genDepth) { this.genDepth = genDepth; }

    public boolean isCloseToChunk(ChunkPos pos, int distance) {
        int minX = pos.getMinBlockX(), minZ = pos.getMinBlockZ();
        return boundingBox.intersects(minX - distance, minZ - distance, minX + 15 + distance, minZ + 15 + distance);
    }

    public BlockPos getLocatorPosition() { return new BlockPos(boundingBox.getCenter()); }

    public void move(int dx, int dy, int dz) { boundingBox.move(dx, dy, dz); }

    @Nullable
    public Direction getOrientation() { return orientation; }

    public void setOrientation(@Nullable Direction orientation) {
        this.orientation = orientation;
        if (orientation == null) {
            rotation = Rotation.NONE;
            mirror = Mirror.NONE;
        } else {
            switch (orientation) {
                case SOUTH -> { mirror = Mirror.LEFT_RIGHT; rotation = Rotation.NONE; }
                case WEST -> { mirror = Mirror.LEFT_RIGHT; rotation = Rotation.CLOCKWISE_90; }
                case EAST -> { mirror = Mirror.NONE; rotation = Rotation.CLOCKWISE_90; }
                default -> { mirror = Mirror.NONE; rotation = Rotation.NONE; }
            }
        }
    }

    public Rotation getRotation() { return rotation; }

    public Mirror getMirror() { return mirror; }

    public StructurePieceType getType() { return type; }

    protected int getWorldX(int x, int z) {
        Direction direction = getOrientation();
        if (direction == null) return x;
        return switch (direction) {
            case NORTH, SOUTH -> boundingBox.minX() + x;
            case WEST -> boundingBox.maxX() - z;
            case EAST -> boundingBox.minX() + z;
            default -> x;
        };
    }

    protected int getWorldY(int y) { return getOrientation() == null ? y : y + boundingBox.minY(); }

    protected int getWorldZ(int x, int z) {
        Direction direction = getOrientation();
        if (direction == null) return z;
        return switch (direction) {
            case NORTH -> boundingBox.maxZ() - z;
            case SOUTH -> boundingBox.minZ() + z;
            case WEST, EAST -> boundingBox.minZ() + x;
            default -> z;
        };
    }

    protected void placeBlock(WorldGenLevel level, BlockState state, int x, int y, int z, BoundingBox box) {
        BlockPos pos = new BlockPos(getWorldX(x, z), getWorldY(y), getWorldZ(x, z));
        // The state is set as given here, whereas the game's placeBlock first mirrors and rotates
        // it by this piece's mirror and rotation.
        if (box.isInside(pos)) level.setBlock(pos, state, 2);
    }

    protected BlockState getBlock(BlockGetter level, int x, int y, int z, BoundingBox box) {
        BlockPos pos = new BlockPos(getWorldX(x, z), getWorldY(y), getWorldZ(x, z));
        return !box.isInside(pos) ? Blocks.AIR.defaultBlockState() : level.getBlockState(pos);
    }

    protected void generateBox(WorldGenLevel level, BoundingBox box, int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                               BlockState edge, BlockState inside, boolean keepAir) {
        for (int y = minY; y <= maxY; y++) for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) {
            if (keepAir && getBlock(level, x, y, z, box).isAir()) continue;
            boolean isEdge = y == minY || y == maxY || x == minX || x == maxX || z == minZ || z == maxZ;
            placeBlock(level, isEdge ? edge : inside, x, y, z, box);
        }
    }
}
