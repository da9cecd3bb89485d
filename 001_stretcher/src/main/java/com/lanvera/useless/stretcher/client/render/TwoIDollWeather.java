/*
 * Turns a carrier's surroundings into a doll weather pose, updating at most once per game tick.
 * State for each key lives in a WeakHashMap, so an entry lasts only while its key is strongly
 * reachable elsewhere. Flag value 1 eases open between 0 and 1, and flag value 2 enables a sneeze
 * progress; otherwise sneeze is -1, as in CLEAR.
 */
package com.lanvera.useless.stretcher.client.render;

import com.lanvera.useless.stretcher.content.entity.TwoIDollEnvironment;

import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

/** Client-side weather pose state, kept per carrier. */
public final class TwoIDollWeather {
    public record Pose(int flags, float open, float sneeze) {
        public static final Pose CLEAR = new Pose(0, 0.0F, -1.0F);
    }

    private static final WeakHashMap<Object, State> STATES = new WeakHashMap<>();

    private static final class State {
        Level level;
        long last = Long.MIN_VALUE;
        float open;
        int flags;
    }

    private TwoIDollWeather() {}

    /** Samples each carrier's conditions once per game tick. */
    public static Pose sample(Object key, Level level, BlockPos pos, float partial, int salt) {
        if (level == null) return Pose.CLEAR;
        State state = STATES.computeIfAbsent(key, ignored -> new State());
        long now = level.getGameTime();
        // A new level or a clock that ran backwards resets the state, so the next check treats
        // this call as exactly one tick later, with open at 0.
        if (state.level != level || now < state.last) {
            state.level = level;
            state.last = now - 1L;
            state.open = 0.0F;
        }
        if (now != state.last) {
            state.flags = TwoIDollEnvironment.conditions(level, pos);
            // Open moves by elapsed ticks over 20, capped at one full step. For example, 5 ticks
            // since the last sample gives 0.25, so open goes from 0.5 to 0.75 while flag 1 holds,
            // and 40 ticks still moves it by only 1.0.
            float step = Math.min(20L, now - state.last) / 20.0F;
            state.open = Mth.clamp(state.open + ((state.flags & 1) != 0 ? step : -step), 0.0F, 1.0F);
            state.last = now;
        }
        return new Pose(state.flags, state.open,
                (state.flags & 2) != 0 ? TwoIDollEnvironment.sneezeProgress(now + partial, salt) : -1.0F);
    }
}
