/*
 * Lets a brushable block be brushed again and again while a staff brush context is active for it.
 * The block's loot table key and seed are captured just before vanilla unpacks them, written to
 * NBT once the live key has been cleared, and read back on load. When brushing completes under
 * that context, the setBlock call that would replace the block is intercepted instead: the
 * captured key and seed, or a copied fixed reward, are put back, brushing progress is zeroed and
 * the dusted state is reset, so the same block yields again.
 */
package com.lanvera.useless.stretcher.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.lanvera.useless.stretcher.content.item.StaffBrushContext;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BrushableBlockEntity.class)
public abstract class BrushableBlockEntityMixin {
    @Shadow private int brushCount;
    @Shadow private long brushCountResetsAtTick;
    @Shadow private long coolDownEndsAtTick;
    @Shadow private ItemStack item;
    @Shadow @Nullable private Direction hitDirection;
    @Shadow @Nullable private ResourceKey<LootTable> lootTable;
    @Shadow private long lootTableSeed;

    /**
     * Loot key seen at the last server-side unpack; it is null when the block never had one or was
     * loaded without the saved key, and in that case the exposed item is kept as a fixed reward
     * instead.
     */
    @Unique private @Nullable ResourceKey<LootTable> uselessStretcher$originalLoot;
    @Unique private long uselessStretcher$originalSeed;
    /**
     * Reward to restore on the next repeat when there is no loot key to roll again; it is cleared
     * once it has been used.
     */
    @Unique private ItemStack uselessStretcher$fixedReward = ItemStack.EMPTY;

    /** Capture the first natural loot key before vanilla consumes it. */
    @Inject(method = "unpackLootTable", at = @At("HEAD"))
    private void uselessStretcher$rememberLoot(Player player, CallbackInfo ci) {
        BrushableBlockEntity entity = (BrushableBlockEntity) (Object) this;
        // Client-side unpacks and calls with no pending key are ignored, so a later unpack after
        // the key has been consumed does not overwrite the remembered key with null.
        if (lootTable != null && entity.getLevel() != null && !entity.getLevel().isClientSide) {
            uselessStretcher$originalLoot = lootTable;
            uselessStretcher$originalSeed = lootTableSeed;
        }
    }

    @Inject(method = "loadAdditional", at = @At("TAIL"))
    private void uselessStretcher$loadOriginalLoot(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        // A missing or unparsable id leaves the remembered key null; getLong yields 0 when the
        // seed entry is absent.
        ResourceLocation id = tag.contains("useless_stretcher_original_brush_loot", Tag.TAG_STRING)
            ? ResourceLocation.tryParse(tag.getString("useless_stretcher_original_brush_loot")) : null;
        uselessStretcher$originalLoot = id == null ? null : ResourceKey.create(Registries.LOOT_TABLE, id);
        uselessStretcher$originalSeed = tag.getLong("useless_stretcher_original_brush_seed");
    }

    @Inject(method = "saveAdditional", at = @At("TAIL"))
    private void uselessStretcher$saveOriginalLoot(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        // Written only after the live key has been cleared; while lootTable is still set, the
        // remembered copy is not stored.
        if (lootTable == null && uselessStretcher$originalLoot != null) {
            tag.putString(
                "useless_stretcher_original_brush_loot",
                uselessStretcher$originalLoot.location().toString());
            tag.putLong("useless_stretcher_original_brush_seed", uselessStretcher$originalSeed);
        }
    }

    /** Keep the exposed reward when the block has no original loot table to roll again. */
    @Inject(method = "brushingCompleted", at = @At("HEAD"))
    private void uselessStretcher$keepFixedReward(Player player, CallbackInfo ci) {
        if (StaffBrushContext.active((BrushableBlockEntity) (Object) this)) {
            // With an original loot key, the next brush rolls the table again, so no copy is kept;
            // the copy is taken at the head of brushingCompleted, before the rest of the method
            // handles the item.
            uselessStretcher$fixedReward = uselessStretcher$originalLoot == null ? item.copy() : ItemStack.EMPTY;
        }
    }

    @WrapOperation(method = "brushingCompleted", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z"))
    private boolean uselessStretcher$repeat(Level level, BlockPos pos, BlockState placed, int flags, Operation<Boolean> original) {
        BrushableBlockEntity entity = (BrushableBlockEntity) (Object) this;
        // Outside the staff context, or when a different block entity now sits at pos, the block
        // replacement runs unchanged.
        if (!StaffBrushContext.active(entity) || level.getBlockEntity(pos) != entity) return original.call(level, pos, placed, flags);

        // Restoring the key and seed lets the next completed brush unpack the same table again;
        // item receives the fixed reward, or EMPTY when a table will roll.
        lootTable = uselessStretcher$originalLoot;
        lootTableSeed = uselessStretcher$originalSeed;
        item = uselessStretcher$fixedReward;
        uselessStretcher$fixedReward = ItemStack.EMPTY;
        // Keep the block in place and reset its brushing progress so it can be brushed again.
        brushCount = 0;
        brushCountResetsAtTick = 0L;
        coolDownEndsAtTick = 0L;
        hitDirection = null;
        entity.setChanged();
        BlockState state = entity.getBlockState();
        BlockState restored = state.setValue(BlockStateProperties.DUSTED, 0);
        // setValue returns the same state object when DUSTED is already 0, and setBlock would then
        // report no change, so the update is sent directly and true is returned as if the block
        // had been placed.
        return state == restored ? uselessStretcher$synchronize(level, pos, state) : original.call(level, pos, restored, flags);
    }

    @Unique
    private boolean uselessStretcher$synchronize(Level level, BlockPos pos, BlockState state) {
        // Publish the visual progress reset even when the source is already 0.
        level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        // Returning true tells brushingCompleted that the placement went ahead.
        return true;
    }
}
