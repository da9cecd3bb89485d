/*
 * Makes desert pyramid pieces keep their suspicious-sand candidate positions and collapsed-roof
 * position across save and load. It stores them under extra keys in the piece's tag and restores
 * them in the tag constructor.
 */
package com.lanvera.useless.stretcher.mixin;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.structures.DesertPyramidPiece;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(DesertPyramidPiece.class)
public abstract class DesertPyramidCheckpointMixin {
    @Shadow
    @Final
    private List<BlockPos> potentialSuspiciousSandWorldPositions;

    @Shadow
    private BlockPos randomCollapsedRoofPos;

    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void saveArchaeology(StructurePieceSerializationContext context, CompoundTag tag, CallbackInfo ci) {
        // Each position is packed with BlockPos.asLong into its own compound under "pos"; for
        // example, three positions become a three-entry list of compounds.
        ListTag positions = new ListTag();
        for (BlockPos pos : this.potentialSuspiciousSandWorldPositions) {
            CompoundTag position = new CompoundTag();
            position.putLong("pos", pos.asLong());
            positions.add(position);
        }
        tag.put("useless_stretcher_archaeology", positions);
        // Written without a check, so randomCollapsedRoofPos must be non-null when the piece is
        // saved.
        tag.putLong("useless_stretcher_collapsed_roof", this.randomCollapsedRoofPos.asLong());
    }

    @Inject(method = "<init>(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("RETURN"))
    private void loadArchaeology(CompoundTag tag, CallbackInfo ci) {
        // 10 is the compound tag type id
        for (Tag position : tag.getList("useless_stretcher_archaeology", 10)) {
            // Entries are appended to whatever the list already holds. A missing key yields an
            // empty list and adds nothing.
            this.potentialSuspiciousSandWorldPositions.add(BlockPos.of(((CompoundTag) position).getLong("pos")));
        }
        // Guarded so a tag without the key leaves the field at the constructor's value rather than
        // BlockPos.of(0).
        if (tag.contains("useless_stretcher_collapsed_roof")) {
            this.randomCollapsedRoofPos = BlockPos.of(tag.getLong("useless_stretcher_collapsed_roof"));
        }
    }
}
