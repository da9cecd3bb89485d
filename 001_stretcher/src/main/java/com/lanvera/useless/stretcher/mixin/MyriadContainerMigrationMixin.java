/*
 * Moves legacy mold data held inline on item stacks into overworld-level storage whenever a
 * container menu syncs. Before broadcastChanges or sendAllDataToRemote runs, the hook checks each
 * slot and the carried stack with MyriadMoldData.isLegacyInline. Only if one of them matches does
 * it call externalize on all of them, so the rewritten stacks are what the sync then sends.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.content.mold.MyriadMoldData;

import net.minecraft.core.NonNullList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.util.thread.EffectiveSide;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerMenu.class)
public abstract class MyriadContainerMigrationMixin {
    @Shadow
    @Final
    public NonNullList<Slot> slots;

    @Shadow
    public abstract ItemStack getCarried();

    @Inject(method = {"broadcastChanges", "sendAllDataToRemote"}, at = @At("HEAD"))
    private void uselessStretcher$migrate(CallbackInfo ci) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Menus also exist on the client, so the EffectiveSide check limits the migration to the
        // server side, and a running server is required to reach the overworld.
        if (server == null || !EffectiveSide.get().isServer()) {
            return;
        }

        // Data is always stored against the overworld level, whichever level the menu belongs to.
        ServerLevel level = server.overworld();
        // This detection pass runs first so that menus with no legacy stack skip every externalize
        // call.
        boolean candidate = false;
        for (Slot slot : this.slots) {
            ItemStack stack = slot.getItem();
            if (MyriadMoldData.isLegacyInline(stack)) {
                candidate = true;
                break;
            }
        }
        if (!candidate && MyriadMoldData.isLegacyInline(this.getCarried())) {
            candidate = true;
        }
        if (!candidate) {
            return;
        }

        // Only slots whose stack changed are told via setChanged. The carried stack has no slot, so
        // its result is ignored.
        for (Slot slot : this.slots) {
            if (MyriadMoldData.externalize(level, slot.getItem())) {
                slot.setChanged();
            }
        }
        MyriadMoldData.externalize(level, this.getCarried());
    }
}
