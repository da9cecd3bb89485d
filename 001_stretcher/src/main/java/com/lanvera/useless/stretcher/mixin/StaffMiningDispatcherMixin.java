/*
 * Runs the shared mining dispatcher inside StaffMiningContext whenever the breaking tool is the
 * wondrous staff. Both dispatchBreak and dispatchForceBreak are wrapped: each checks the item and,
 * for the staff, passes the original call as a lambda to StaffMiningContext.run. For any other
 * item it calls the original directly, so their behaviour is unchanged.
 */
package com.lanvera.useless.stretcher.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.lanvera.useless.stretcher.content.item.StaffMiningContext;
import com.lanvera.useless.stretcher.init.ModItems;
import com.lanvera.useless.utils.mining.MiningDispatcher;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(MiningDispatcher.class)
public abstract class StaffMiningDispatcherMixin {
    /**
     * require = 1 fails mixin application if this exact descriptor is missing, so a changed
     * dispatcher signature shows up at load time instead of the staff context being silently lost.
     */
    @WrapMethod(
            method = "dispatchBreak(Lnet/neoforged/neoforge/event/level/BlockEvent$BreakEvent;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/entity/player/Player;)V",
            remap = false,
            require = 1
    )
    private static void uselessStretcher$mine(
            BlockEvent.BreakEvent event,
            ItemStack stack,
            Player player,
            Operation<Void> original
    ) {
        // Here the stack passed with the break event decides the context, not the player's hand.
        if (stack.is((Item) ModItems.WONDROUS_STAFF.get())) {
            StaffMiningContext.run(() -> original.call(event, stack, player));
        } else {
            original.call(event, stack, player);
        }
    }

    @WrapMethod(
            method = "dispatchForceBreak(Lnet/minecraft/world/entity/player/Player;Z)V",
            remap = false,
            require = 1
    )
    private static void uselessStretcher$force(Player player, boolean chain, Operation<Void> original) {
        // Force breaks carry no stack, so the item from player.getMainHandItem() decides whether the
        // staff context applies.
        if (player.getMainHandItem().is((Item) ModItems.WONDROUS_STAFF.get())) {
            StaffMiningContext.run(() -> original.call(player, chain));
        } else {
            original.call(player, chain);
        }
    }
}
