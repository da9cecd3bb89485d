/*
 * Applies to both the single-block and multiblock alloy furnace block entities, making each one an
 * InstalledPatternHost. The pattern stacks they report are passed through
 * InstalledStretcherPatterns.expand along with the furnace block entity. A refresh request is
 * forwarded to the furnace's AE manager so it updates its patterns.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.content.blockentities.AdvancedAlloyFurnaceBlockEntity;
import com.lanvera.useless.content.blockentities.multiblock.MultiblockAlloyFurnaceCoreBlockEntity;
import com.lanvera.useless.content.machines.advanced_alloy_furnace.ae.AdvancedAlloyFurnaceAeManager;
import com.lanvera.useless.stretcher.content.ae.InstalledPatternHost;
import com.lanvera.useless.stretcher.content.ae.InstalledStretcherPatterns;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin({AdvancedAlloyFurnaceBlockEntity.class, MultiblockAlloyFurnaceCoreBlockEntity.class})
public abstract class InstalledStretcherFurnaceMixin implements InstalledPatternHost {
    // remap = false because the field belongs to a mod class, so its name is used exactly as
    // written.
    @Shadow(remap = false)
    @Final
    private AdvancedAlloyFurnaceAeManager aeManager;

    @Inject(method = "getPatternStacks", at = @At("RETURN"), cancellable = true)
    private void uselessStretcher$expand(CallbackInfoReturnable<Iterable<ItemStack>> cir) {
        // Runs at RETURN so expand receives the furnace's original pattern list. The double cast
        // supplies the furnace itself as the block entity.
        cir.setReturnValue(InstalledStretcherPatterns.expand(cir.getReturnValue(), (BlockEntity) (Object) this));
    }

    @Override
    public void uselessStretcher$refreshInstalledPatterns() {
        this.aeManager.updatePatterns();
    }
}
