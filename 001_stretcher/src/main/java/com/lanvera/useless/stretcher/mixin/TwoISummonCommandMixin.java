/*
 * Hooks the summon command's entity creation at its head. It throws the standard summon-failed
 * error when the requested type is the doll or TwoICaptureProtection.containsDoll finds one in the
 * supplied NBT. The inject is not cancellable, so it fails by throwing. The method declares
 * CommandSyntaxException, so the exception propagates to the command's caller.
 */
package com.lanvera.useless.stretcher.mixin;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.lanvera.useless.stretcher.content.entity.TwoICaptureProtection;
import com.lanvera.useless.stretcher.init.ModEntities;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.SummonCommand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SummonCommand.class)
public abstract class TwoISummonCommandMixin {
    /**
     * Fails the summon when it would create the doll, either directly or through its NBT.
     */
    @Inject(method = "createEntity", at = @At("HEAD"))
    private static void uselessStretcher$rejectDoll(final CommandSourceStack source,
                                                    final Holder.Reference<EntityType<?>> entityType,
                                                    final Vec3 position, final CompoundTag target,
                                                    final boolean randomizeProperties,
                                                    final CallbackInfoReturnable<Entity> callback)
            throws CommandSyntaxException {
        // The NBT check catches a doll described in the tag even when the summoned type itself is
        // something else.
        if (entityType.value() == ModEntities.TWO_I_DOLL.get() || TwoICaptureProtection.containsDoll(target)) {
            // Reusing the vanilla translation key gives the same message as any other failed
            // summon. No entity is created, since the throw happens before vanilla runs.
            throw new SimpleCommandExceptionType(
                    Component.translatable("commands.summon.failed")).create();
        }
    }
}
