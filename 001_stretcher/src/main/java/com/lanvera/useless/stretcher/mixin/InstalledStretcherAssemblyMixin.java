/*
 * Changes the pattern assembly block entity in two ways. Its constructor's single
 * RecoverableItemStackHandler creation is redirected to build an AssemblyStretcherInventory with
 * the same slot limit, validator and change callback plus the owning block entity, and stretcher
 * patterns are accepted by isAcceptedPattern before the original checks run.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.content.blockentities.RecoverableItemStackHandler;
import com.lanvera.useless.content.blockentities.multiblock.MePatternAssemblyBlockEntity;
import com.lanvera.useless.stretcher.content.ae.AssemblyStretcherInventory;
import com.lanvera.useless.stretcher.content.ae.InstalledStretcherPatterns;

import java.util.function.IntSupplier;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MePatternAssemblyBlockEntity.class)
public abstract class InstalledStretcherAssemblyMixin {
    @Redirect(method = "<init>", at = @At(
            value = "NEW",
            target = "com/lanvera/useless/content/blockentities/RecoverableItemStackHandler"),
            allow = 1, require = 1)
    private RecoverableItemStackHandler uselessStretcher$lockInstalledBindings(
            IntSupplier activeSlotLimit,
            Predicate<ItemStack> validator,
            Runnable changed) {
        // The block entity under construction is passed in; allow = 1 and require = 1 make any
        // other number of matching constructions an error.
        return new AssemblyStretcherInventory(
                activeSlotLimit, validator, changed, (BlockEntity) (Object) this);
    }

    @Inject(method = "isAcceptedPattern", at = @At("HEAD"), cancellable = true)
    private static void uselessStretcher$accept(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        // Other stacks fall through to the original acceptance test.
        if (InstalledStretcherPatterns.isStretcher(stack)) cir.setReturnValue(true);
    }
}
