/*
 * Ties the mod's JEI plugin to catalog publication. Registration resets the publication state and,
 * when publication is enabled, makes the plugin see the catalog as not ready; runtime available
 * and unavailable events are forwarded to both the publication and the client catalog lifecycle;
 * and refresh calls become publication requests instead of running the plugin's own refresh.
 * Publication calls happen only when jeiPublicationEnabled() is true, while the lifecycle hooks
 * always run.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeCatalog;
import com.lanvera.useless.stretcher.client.CatalogJeiPublication;
import com.lanvera.useless.stretcher.client.ClientCatalogLifecycle;
import com.lanvera.useless.stretcher.content.catalog.CatalogPatchSupport;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.lanvera.useless.compat.jei.JEIPlugin", remap = false)
public abstract class CatalogJeiTimingMixin {
    @Inject(method = "registerRecipes", at = @At("HEAD"), require = 1)
    private void stretcher$registrationReset(CallbackInfo ci) {
        if (CatalogPatchSupport.jeiPublicationEnabled()) CatalogJeiPublication.reset();
    }

    @Redirect(method = "registerRecipes",
        at = @At(value = "INVOKE", target = "Lcom/lanvera/useless/content/recipe/AlloyFurnaceRecipeCatalog;isReady(Lnet/minecraft/world/level/Level;)Z"),
        require = 1)
    private boolean stretcher$deferInitialCatalog(Level level) {
        // With publication enabled this returns false without calling isReady; otherwise the
        // original readiness check decides.
        return !CatalogPatchSupport.jeiPublicationEnabled()
            && AlloyFurnaceRecipeCatalog.isReady(level);
    }

    @Inject(method = "onRuntimeAvailable", at = @At("RETURN"), require = 1)
    private void stretcher$runtimeAvailable(CallbackInfo ci) {
        if (CatalogPatchSupport.jeiPublicationEnabled()) CatalogJeiPublication.runtimeAvailable();
        ClientCatalogLifecycle.runtimeAvailable();
    }

    @Inject(method = "onRuntimeUnavailable", at = @At("RETURN"), require = 1)
    private void stretcher$runtimeUnavailable(CallbackInfo ci) {
        if (CatalogPatchSupport.jeiPublicationEnabled()) CatalogJeiPublication.reset();
        ClientCatalogLifecycle.runtimeUnavailable();
    }

    @Inject(method = "refreshAlloyFurnaceRecipes", at = @At("HEAD"), cancellable = true, require = 1)
    private static void stretcher$refreshInSlices(CallbackInfo ci) {
        // When publication is disabled, the original refresh runs unchanged.
        if (CatalogPatchSupport.jeiPublicationEnabled()) {
            CatalogJeiPublication.request();
            ci.cancel();
        }
    }
}
