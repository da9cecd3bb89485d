// Stand-in for the host game's net.minecraft.server.packs.resources.PreparableReloadListener: reloads in a prepare and an apply step.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public interface PreparableReloadListener {
    CompletableFuture<Void> reload(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller prepareProfiler,
                                   ProfilerFiller applyProfiler, Executor backgroundExecutor, Executor gameExecutor);

    default String getName() { return getClass().getSimpleName(); }

    /** Waits until every listener has prepared; a host running listeners one by one can pass CompletableFuture::completedFuture. */
    interface PreparationBarrier {
        <T> CompletableFuture<T> wait(T value);
    }
}
