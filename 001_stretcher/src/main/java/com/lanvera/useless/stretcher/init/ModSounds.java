/*
 * Declares the mod's sound event registry and its single sound.
 */
package com.lanvera.useless.stretcher.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    private ModSounds() {
    }

    /**
     * Nothing in this register exists in the game until SOUNDS is registered on the mod event bus.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "useless_stretcher");

    /**
     * Uses a variable range, so how far the sound carries scales with its volume.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> TWO_I_PAT =
            SOUNDS.register("two_i_pat", SoundEvent::createVariableRangeEvent);
}
