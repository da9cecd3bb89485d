// Stand-in for the host game's net.minecraft.util.profiling.ProfilerFiller: profiler sections (ignored in the stand-in host).
package net.minecraft.util.profiling;

import java.util.function.Supplier;

public interface ProfilerFiller {
    ProfilerFiller EMPTY = new ProfilerFiller() {};

    default void startTick() {}
    default void endTick() {}
    default void push(String name) {}
    default void push(Supplier<String> name) {}
    default void pop() {}
    default void popPush(String name) {}
    default void incrementCounter(String name) {}
}
