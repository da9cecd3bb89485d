/*
 * Plays one short UI sound for each voiced cue, picking the sound by the cue's timbre and applying
 * its pitch and volume. It stops the previous sound first, so cues never overlap.
 */
package com.lanvera.useless.stretcher.client.dialogue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class TwoIStoryVoice {
    /**
     * Indexed by Timbre ordinal, so this order must match NATURAL, SOFT, BRIGHT, PLAYER.
     */
    private static final SoundEvent[] SOUNDS = {
            sound("two_i_voice"), sound("two_i_voice_soft"),
            sound("two_i_voice_bright"), sound("player_voice")
    };
    private SimpleSoundInstance active;
    private long pulses;

    private static SoundEvent sound(String name) {
        return SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("useless_stretcher", name));
    }

    public void play(TwoIStoryTimeline.Cue cue, boolean enabled) {
        if (!enabled || !cue.voiced()) return;
        stop();
        active = SimpleSoundInstance.forUI(SOUNDS[cue.timbre().ordinal()], cue.pitch(), cue.volume());
        Minecraft.getInstance().getSoundManager().play(active);
        // Counts the sounds started.
        pulses++;
    }

    public void stop() {
        if (active != null) {
            Minecraft.getInstance().getSoundManager().stop(active);
            active = null;
        }
    }

    /**
     * Stays true after a sound ends on its own, until stop() runs.
     */
    public boolean hasActiveCue() {
        return active != null;
    }

    public long pulses() {
        return pulses;
    }
}
