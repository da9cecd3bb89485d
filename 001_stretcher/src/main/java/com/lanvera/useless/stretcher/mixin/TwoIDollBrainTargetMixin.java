/*
 * Filters writes to any Brain's attack-target memory so that a doll is never stored as a target.
 * Other memory types and other targets pass through.
 */
package com.lanvera.useless.stretcher.mixin;

import com.lanvera.useless.stretcher.content.entity.TwoIDollEntity;

import java.util.Optional;

import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.ExpirableValue;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Brain.class)
public abstract class TwoIDollBrainTargetMixin {

    @Inject(method = "setMemoryInternal", at = @At("HEAD"), cancellable = true)
    private void uselessStretcher$ignoreDollAttackMemory(
            MemoryModuleType<?> type,
            Optional<? extends ExpirableValue<?>> value,
            CallbackInfo ci
    ) {
        // Only a present value whose payload is a doll is filtered. An empty Optional, which
        // clears the memory, goes through as usual, including the erase issued just below.
        if (type == MemoryModuleType.ATTACK_TARGET && value.isPresent()
                && value.get().getValue() instanceof TwoIDollEntity) {
            ((Brain<?>) (Object) this).eraseMemory(MemoryModuleType.ATTACK_TARGET);
            // Erasing before cancelling leaves the mob with no attack target, rather than keeping
            // whatever target it had before this write.
            ci.cancel();
        }
    }
}
