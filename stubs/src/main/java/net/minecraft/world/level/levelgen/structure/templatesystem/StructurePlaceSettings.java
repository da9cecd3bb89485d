// Stand-in for the host game's net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructurePlaceSettings {
    private Mirror mirror = Mirror.NONE;
    private Rotation rotation = Rotation.NONE;
    private BlockPos rotationPivot = BlockPos.ZERO;
    private boolean ignoreEntities;
    @Nullable
    private BoundingBox boundingBox;
    private boolean knownShape;
    private boolean finalizeEntities;
    @Nullable
    private RandomSource random;

    public StructurePlaceSettings copy() {
        StructurePlaceSettings copy = new StructurePlaceSettings();
        copy.mirror = mirror;
        copy.rotation = rotation;
        copy.rotationPivot = rotationPivot;
        copy.ignoreEntities = ignoreEntities;
        copy.boundingBox = boundingBox;
        copy.knownShape = knownShape;
        copy.finalizeEntities = finalizeEntities;
        copy.random = random;
        return copy;
    }

    public StructurePlaceSettings setMirror(Mirror mirror) { this.mirror = mirror; return this; }

    public StructurePlaceSettings setRotation(Rotation rotation) { this.rotation = rotation; return this; }

    public StructurePlaceSettings setRotationPivot(BlockPos pivot) { this.rotationPivot = pivot; return this; }

    public StructurePlaceSettings setIgnoreEntities(boolean ignoreEntities) { this.ignoreEntities = ignoreEntities; return this; }

    public StructurePlaceSettings setBoundingBox(BoundingBox boundingBox) { this.boundingBox = boundingBox; return this; }

    public StructurePlaceSettings setRandom(@Nullable RandomSource random) { this.random = random; return this; }

    public StructurePlaceSettings setKnownShape(boolean knownShape) { this.knownShape = knownShape; return this; }

    public StructurePlaceSettings setFinalizeEntities(boolean finalizeEntities) { this.finalizeEntities = finalizeEntities; return this; }

    public Mirror getMirror() { return mirror; }

    public Rotation getRotation() { return rotation; }

    public BlockPos getRotationPivot() { return rotationPivot; }

    public RandomSource getRandom(@Nullable BlockPos pos) {
        if (random != null) return random;
        // The fallback seed here is pos.asLong(); the game's class seeds from a hash of the
        // coordinates, so the sequence differs.
        return pos == null ? RandomSource.create() : RandomSource.create(pos.asLong());
    }

    public boolean isIgnoreEntities() { return ignoreEntities; }

    @Nullable
    public BoundingBox getBoundingBox() { return boundingBox; }

    public boolean getKnownShape() { return knownShape; }

    public boolean shouldFinalizeEntities() { return finalizeEntities; }
}
