/*
 * Hides recipes of the catalog's target type from JEI lookups while publication is blocked. In
 * that case get returns a fresh empty stream, so JEI sees no recipes of that type; lookups for
 * other types, or once blocking has ended, run unchanged.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.client.CatalogJeiPublication;

import java.util.stream.Stream;

import mezz.jei.api.recipe.RecipeType;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "mezz.jei.library.recipes.RecipeLookup", remap = false)
public abstract class CatalogJeiLookupMixin {
    @Shadow @Final private RecipeType<?> recipeType;

    @Inject(method = "get", at = @At("HEAD"), cancellable = true, require = 1)
    private void stretcher$pendingLookup(CallbackInfoReturnable<Stream<?>> cir) {
        // recipeType is this lookup's own final field, so the check is made per lookup.
        if (CatalogJeiPublication.blocked() && CatalogJeiPublication.isTargetRecipeType(this.recipeType)) {
            cir.setReturnValue(Stream.empty());
        }
    }
}
