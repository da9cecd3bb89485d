/*
 * Calls StaffPhaseManager.movementTick for a player at two points: inside tick, right after
 * noPhysics is assigned, and at the start of travel.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.content.entity.StaffPhaseManager;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class StaffPhaseMovementMixin {

    /**
     * Shifting after the PUTFIELD runs the hook once tick has written noPhysics, so anything
     * movementTick sets there is not overwritten by that assignment.
     */
    @Inject(method = "tick", at = @At(
            value = "FIELD",
            target = "Lnet/minecraft/world/entity/player/Player;noPhysics:Z",
            opcode = Opcodes.PUTFIELD,
            shift = At.Shift.AFTER
    ))
    private void phaseBeforeMovement(CallbackInfo ci) {
        StaffPhaseManager.movementTick((Player) (Object) this);
    }

    /**
     * The same hook runs again here, so one update can call movementTick twice, and it has to cope
     * with repeated calls.
     */
    @Inject(method = "travel", at = @At("HEAD"))
    private void phaseBeforeTravel(Vec3 movementInput, CallbackInfo ci) {
        StaffPhaseManager.movementTick((Player) (Object) this);
    }
}
