// Stand-in for the host game's net.minecraft.client.DeltaTracker: only the members this project calls.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new DefaultValue(0.0F);
    DeltaTracker ONE = new DefaultValue(1.0F);

    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    float getRealtimeDeltaTicks();

    final class DefaultValue implements DeltaTracker {
        private final float value;

        DefaultValue(float value) { this.value = value; }

        @Override public float getGameTimeDeltaTicks() { return value; }

        @Override public float getGameTimeDeltaPartialTick(boolean runsNormally) { return value; }

        @Override public float getRealtimeDeltaTicks() { return value; }
    }
}
