// Stand-in for the host game's net.minecraft.server.packs.resources.SimplePreparableReloadListener: prepare off-thread, then apply.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    public final CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller prepareProfiler,
                                                ProfilerFiller applyProfiler, Executor backgroundExecutor, Executor gameExecutor) {
        // Matches the game's listener: prepare runs on the background executor, waits at the
        // barrier, then apply runs on the game executor.
        return CompletableFuture.supplyAsync(() -> prepare(manager, prepareProfiler), backgroundExecutor)
                .thenCompose(barrier::wait)
                .thenAcceptAsync(value -> apply(value, manager, applyProfiler), gameExecutor);
    }

    protected abstract T prepare(ResourceManager manager, ProfilerFiller profiler);

    protected abstract void apply(T value, ResourceManager manager, ProfilerFiller profiler);
}
