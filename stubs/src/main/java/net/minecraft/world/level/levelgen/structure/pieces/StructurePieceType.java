// Stand-in for the host game's net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType: rebuilds a piece from NBT;
// registered in BuiltInRegistries.STRUCTURE_PIECE.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.Locale;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.structures.DesertPyramidPiece;

/**
 * Piece types that rebuild a piece from its tag, registered under lowercased ids.
 */
@FunctionalInterface
public interface StructurePieceType {
    StructurePieceType DESERT_PYRAMID_PIECE = setPieceId(DesertPyramidPiece::new, "TeDP");
    /**
     * Unlike the game, which rebuilds end city and woodland mansion pieces from templates, these
     * two throw on load.
     */
    StructurePieceType END_CITY_PIECE = setTemplatePieceId((context, tag) -> {
        throw new UnsupportedOperationException("End city pieces are not part of the stand-in host");
    }, "ECP");
    StructurePieceType WOODLAND_MANSION_PIECE = setTemplatePieceId((context, tag) -> {
        throw new UnsupportedOperationException("Woodland mansion pieces are not part of the stand-in host");
    }, "WMP");

    StructurePiece load(StructurePieceSerializationContext context, CompoundTag tag);

    private static StructurePieceType setFullContextPieceId(StructurePieceType type, String id) {
        return Registry.register(BuiltInRegistries.STRUCTURE_PIECE, ResourceLocation.withDefaultNamespace(id.toLowerCase(Locale.ROOT)), type);
    }

    private static StructurePieceType setPieceId(ContextlessType type, String id) { return setFullContextPieceId(type, id); }

    private static StructurePieceType setTemplatePieceId(StructureTemplateType type, String id) { return setFullContextPieceId(type, id); }

    interface ContextlessType extends StructurePieceType {
        StructurePiece load(CompoundTag tag);

        @Override
        default StructurePiece load(StructurePieceSerializationContext context, CompoundTag tag) { return load(tag); }
    }

    interface StructureTemplateType extends StructurePieceType {
        StructurePiece load(net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager templates, CompoundTag tag);

        @Override
        default StructurePiece load(StructurePieceSerializationContext context, CompoundTag tag) {
            return load(context.structureTemplateManager(), tag);
        }
    }
}
