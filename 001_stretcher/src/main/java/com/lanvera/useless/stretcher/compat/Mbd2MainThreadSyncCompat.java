/*
 * Moves MBD2 managed syncs that arrive off the server thread onto the server thread. defer
 * recognizes holders by reflection, caches the result per class in MBD2_HOLDERS, queues two
 * guarded actions per block entity in a per-server coalescing queue, and returns true so the
 * caller skips its own sync. onServerTick drains that server's queue under a count and time
 * budget. onServerStopped marks the server stopped and discards its queue. QUEUE_LIFECYCLE orders
 * the stop against defer, so no queue is created for a server after it stops.
 */
package com.lanvera.useless.stretcher.compat;

import com.mojang.logging.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "useless_stretcher")
public final class Mbd2MainThreadSyncCompat {
    private static final String MACHINE_HOLDER =
            "com.lowdragmc.mbd2.api.blockentity.IMachineBlockEntity";
    private static final String SYNC_HOLDER =
            "com.lowdragmc.lowdraglib2.syncdata.holder.ISyncMangedHolder";
    /**
     * These are passed to drain as the per-tick entry cap and time budget; 2_000_000 ns is 2 ms.
     */
    private static final int MAX_SYNCS_PER_TICK = 128;
    private static final long SYNC_BUDGET_NANOS = 2_000_000L;
    /**
     * Holds one queue per server, created lazily in defer and removed in onServerStopped.
     */
    private static final ConcurrentHashMap<MinecraftServer, CoalescedMainThreadSyncQueue<BlockEntity>>
            QUEUES = new ConcurrentHashMap<>();
    private static final Object QUEUE_LIFECYCLE = new Object();
    /**
     * WeakHashMap is not synchronized, so it is read and written only under QUEUE_LIFECYCLE; weak
     * keys let a stopped server be remembered without this map keeping it reachable.
     */
    private static final Map<MinecraftServer, Boolean> STOPPED_SERVERS = new WeakHashMap<>();
    /**
     * Computed once per class and cached. The result is NONE unless the type implements
     * MACHINE_HOLDER somewhere in its hierarchy, its public asyncTick(long) is declared by
     * SYNC_HOLDER itself, and sync(boolean), getRootStorage() and the storage type's
     * markAllDirty() all exist; any missing method also gives NONE.
     */
    private static final ClassValue<SyncContract> MBD2_HOLDERS = new ClassValue<>() {
        @Override
        protected SyncContract computeValue(final Class<?> type) {
            if (!implementsMachineHolder(type)) return SyncContract.NONE;
            try {
                // getMethod also finds inherited methods, so comparing the declaring class rejects
                // any type whose hierarchy redeclares asyncTick.
                if (!SYNC_HOLDER.equals(type.getMethod("asyncTick", long.class).getDeclaringClass().getName()))
                    return SyncContract.NONE;
                final Method storage = type.getMethod("getRootStorage");
                return new SyncContract(
                        type.getMethod("sync", boolean.class),
                        storage,
                        storage.getReturnType().getMethod("markAllDirty"));
            } catch (final NoSuchMethodException ignored) {
                return SyncContract.NONE;
            }
        }
    };

    private Mbd2MainThreadSyncCompat() {
    }

    // Queues an off-thread MBD2 sync for the server thread; true means the caller must skip its own sync.
    public static boolean defer(final ServerLevel dispatcherLevel, final Object holder, final Runnable original) {
        // Each false return means the caller runs its own sync: the holder is not a block entity,
        // has no contract, or the call is already on the server thread.
        if (!(holder instanceof final BlockEntity blockEntity)) return false;
        final SyncContract contract = MBD2_HOLDERS.get(holder.getClass());
        if (contract.fullSync == null) return false;
        final MinecraftServer server = dispatcherLevel.getServer();
        if (server.isSameThread()) return false;
        final CoalescedMainThreadSyncQueue<BlockEntity> queue;
        synchronized (QUEUE_LIFECYCLE) {
            // Once the server has stopped, returning true drops the sync instead of letting it run
            // off-thread. Holding the lock across this check and computeIfAbsent keeps
            // onServerStopped from removing a queue that is then recreated.
            if (STOPPED_SERVERS.containsKey(server) || server.isStopped()) return true;
            queue = QUEUES.computeIfAbsent(server, ignored -> new CoalescedMainThreadSyncQueue<>());
        }
        // The first action runs the caller's original sync and the second forces a full sync. Both
        // first confirm that the block entity is still in dispatcherLevel, not removed, in a
        // loaded chunk, and still the block entity at its position.
        queue.submit(blockEntity, () -> {
            if (blockEntity.getLevel() != dispatcherLevel || blockEntity.isRemoved()) return;
            if (!dispatcherLevel.hasChunkAt(blockEntity.getBlockPos())
                    || dispatcherLevel.getBlockEntity(blockEntity.getBlockPos()) != blockEntity) return;
            original.run();
        }, () -> {
            if (blockEntity.getLevel() != dispatcherLevel || blockEntity.isRemoved()) return;
            if (!dispatcherLevel.hasChunkAt(blockEntity.getBlockPos())
                    || dispatcherLevel.getBlockEntity(blockEntity.getBlockPos()) != blockEntity) return;
            contract.forceSync(blockEntity);
        });
        return true;
    }

    @SubscribeEvent
    public static void onServerTick(final ServerTickEvent.Post event) {
        final MinecraftServer server = event.getServer();
        final CoalescedMainThreadSyncQueue<BlockEntity> queue = QUEUES.get(server);
        if (queue == null) return;
        // Reached only when a queue exists for this server, because tick events are expected on
        // the server thread.
        if (!server.isSameThread())
            throw new IllegalStateException("MBD2 sync bridge requires the server thread");

        // An entry is drained only while its block entity is not removed and sits in a ServerLevel
        // of this same server. Failures are logged with the block position.
        queue.drain(server.getTickCount(), MAX_SYNCS_PER_TICK, SYNC_BUDGET_NANOS, System::nanoTime, blockEntity -> {
            if (blockEntity.isRemoved()) return false;
            final var level = blockEntity.getLevel();
            return level instanceof final ServerLevel serverLevel && serverLevel.getServer() == server;
        }, (blockEntity, failure) -> LogUtils.getLogger().error(
                        "MBD2 managed sync failed on server thread at {}; keeping a full sync pending, retry in at least 20 ticks",
                        blockEntity.getBlockPos(), failure));
    }

    @SubscribeEvent
    public static void onServerStopped(final ServerStoppedEvent event) {
        final CoalescedMainThreadSyncQueue<BlockEntity> queue;
        synchronized (QUEUE_LIFECYCLE) {
            STOPPED_SERVERS.put(event.getServer(), Boolean.TRUE);
            queue = QUEUES.remove(event.getServer());
        }
        // Clearing happens outside the lock; the queue is already unreachable through QUEUES.
        if (queue != null) queue.clear();
    }

    /**
     * Walks interfaces recursively and then the superclass chain, stopping at null past Object or
     * an interface's missing superclass.
     */
    private static boolean implementsMachineHolder(final Class<?> type) {
        if (type == null) return false;
        if (MACHINE_HOLDER.equals(type.getName())) return true;
        for (final Class<?> contract : type.getInterfaces()) {
            if (implementsMachineHolder(contract)) return true;
        }
        return implementsMachineHolder(type.getSuperclass());
    }

    private record SyncContract(Method fullSync, Method rootStorage, Method markAllDirty) {
        private static final SyncContract NONE = new SyncContract(null, null, null);

        /**
         * Marking the whole root storage dirty before sync(true) makes the sync see every field as
         * changed. Runtime exceptions and errors thrown by the target are rethrown unwrapped, and
         * checked ones are wrapped.
         */
        void forceSync(final Object holder) {
            try {
                markAllDirty.invoke(rootStorage.invoke(holder));
                fullSync.invoke(holder, true);
            } catch (final IllegalAccessException failure) {
                throw new IllegalStateException("Cannot invoke MBD2 full managed sync", failure);
            } catch (final InvocationTargetException failure) {
                final Throwable cause = failure.getCause();
                if (cause instanceof final RuntimeException runtime) throw runtime;
                if (cause instanceof final Error error) throw error;
                throw new IllegalStateException("MBD2 full managed sync failed", cause);
            }
        }
    }
}
