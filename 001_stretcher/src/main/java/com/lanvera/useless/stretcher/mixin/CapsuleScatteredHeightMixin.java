/*
 * Adds a saved ground-anchor flag to scattered feature pieces. The flag is read from the piece's
 * tag on load and written back only when set. While it is set and capsule generation is active for
 * the level, both ground-height adjustments are skipped and report success, so the piece keeps its
 * current height.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.content.capsule.CapsuleGenerationContext;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.ScatteredFeaturePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ScatteredFeaturePiece.class)
public abstract class CapsuleScatteredHeightMixin {
    /**
     * Starts false for newly built pieces, since only the tag constructor assigns it.
     */
    @Unique
    private boolean uselessStretcher$anchored;

    @Inject(method = "<init>(Lnet/minecraft/world/level/levelgen/structure/pieces/StructurePieceType;Lnet/minecraft/nbt/CompoundTag;)V", at = @At("RETURN"))
    private void readAnchor(StructurePieceType type, CompoundTag tag, CallbackInfo ci) {
        // getBoolean gives false when the key is absent, so pieces saved without the flag load
        // unanchored.
        this.uselessStretcher$anchored = tag.getBoolean("useless_stretcher_ground_anchor");
    }

    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void saveAnchor(StructurePieceSerializationContext context, CompoundTag tag, CallbackInfo ci) {
        // The key is left out when false, which reads back as false, so the value survives a save
        // and load.
        if (this.uselessStretcher$anchored) {
            tag.putBoolean("useless_stretcher_ground_anchor", true);
        }
    }

    @Inject(method = "updateAverageGroundHeight", at = @At("HEAD"), cancellable = true)
    private void retainAverageAnchor(LevelAccessor level, BoundingBox box, int verticalOffset, CallbackInfoReturnable<Boolean> cir) {
        // Returning true at HEAD cancels the average-height pass, so the bounding box is not
        // moved. Outside capsule generation the normal adjustment still runs, even for anchored
        // pieces.
        if (this.uselessStretcher$anchored && CapsuleGenerationContext.activeFor(level)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "updateHeightPositionToLowestGroundHeight", at = @At("HEAD"), cancellable = true)
    private void retainLowestAnchor(LevelAccessor level, int maxHeightDiff, CallbackInfoReturnable<Boolean> cir) {
        // Same rule as the average pass: an anchored piece is not lowered to the lowest ground
        // while capsule generation is active.
        if (this.uselessStretcher$anchored && CapsuleGenerationContext.activeFor(level)) {
            cir.setReturnValue(true);
        }
    }
}
