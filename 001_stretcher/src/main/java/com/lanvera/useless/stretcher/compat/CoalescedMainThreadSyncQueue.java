/*
 * Coalesces sync work per holder, keyed by identity, and runs it in bounded batches. `submit`
 * records at most one pending task per holder. `drain` polls the ready queue up to a task count
 * and a time budget, and runs a task only when it is due and still the current one for its key. A
 * failing task is rescheduled with its full-sync runnable after a delay. `pending` decides which
 * tasks are live, so `ready` may hold stale tasks that are skipped when polled.
 */
package com.lanvera.useless.stretcher.compat;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;
import java.util.function.LongSupplier;
import java.util.function.Predicate;

final class CoalescedMainThreadSyncQueue<K> {
	/**
	 * Failed tasks retry after 20 ticks, and repeated failure reports for a task are spaced at
	 * least 1200 ticks apart.
	 */
	private static final long RETRY_TICKS = 20;
	private static final long ERROR_LOG_TICKS = 60 * 20;

	private final ConcurrentHashMap<IdentityKey<K>, Task<K>> pending = new ConcurrentHashMap<>();
	private final ConcurrentLinkedQueue<Task<K>> ready = new ConcurrentLinkedQueue<>();

	boolean submit(K holder, Runnable sync) {
		return submit(holder, sync, sync);
	}

	boolean submit(K holder, Runnable sync, Runnable fullSync) {
		var key = new IdentityKey<>(Objects.requireNonNull(holder));
		var task = new Task<>(key, Objects.requireNonNull(sync), Objects.requireNonNull(fullSync));
		// A duplicate holder returns false and its runnables are discarded; the existing task
		// stays.
		if (pending.putIfAbsent(key, task) != null) return false;
		ready.add(task);
		return true;
	}

	int drain(
			long tick,
			int maxTasks,
			long budgetNanos,
			LongSupplier clock,
			Predicate<K> stillPresent,
			BiConsumer<K, Throwable> failureLogger
	) {
		// For example, maxTasks 50 with 8 pending allows at most 8 polls. Requeued, not-yet-due
		// tasks also use up polls.
		int remaining = Math.min(Math.max(0, maxTasks), pending.size());
		int synced = 0;
		long started = clock.getAsLong();
		// The first scan always runs; later scans stop once the time budget is spent
		for (int i = 0; i < remaining && (i == 0 || clock.getAsLong() - started < budgetNanos); i++) {
			var task = ready.poll();
			if (task == null) break;
			// Skips tasks that were cleared or replaced after being queued.
			if (pending.get(task.key) != task) continue;
			if (tick < task.retryTick) {
				ready.add(task);
				continue;
			}
			try {
				// Removing before running lets a `submit` made during the sync create a fresh
				// task.
				pending.remove(task.key, task);
				// Holders rejected by `stillPresent` are counted as synced without running.
				if (stillPresent.test(task.key.value)) task.sync.run();
				synced++;
			} catch (RuntimeException | LinkageError failure) {
				// Retry later with a full sync and throttle repeated failure reports
				task.sync = task.fullSync;
				task.retryTick = tick + RETRY_TICKS;
				// If a newer task arrived in the meantime, the failed one is dropped and the newer
				// one is upgraded to a full sync.
				var newer = pending.putIfAbsent(task.key, task);
				if (newer == null) ready.add(task);
				else newer.sync = newer.fullSync;
				if (!task.reported || tick - task.lastReportTick >= ERROR_LOG_TICKS) {
					task.reported = true;
					task.lastReportTick = tick;
					failureLogger.accept(task.key.value, failure);
				}
			}
		}
		return synced;
	}

	int pendingCount() {
		return pending.size();
	}

	void clear() {
		pending.clear();
		ready.clear();
	}

	private record IdentityKey<K>(K value) {
		@Override
		public int hashCode() {
			return System.identityHashCode(value);
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof IdentityKey<?> key && value == key.value;
		}
	}

	private static final class Task<K> {
		final IdentityKey<K> key;
		Runnable sync;
		final Runnable fullSync;
		/**
		 * `Long.MIN_VALUE` makes a new task due on any tick.
		 */
		long retryTick = Long.MIN_VALUE;
		long lastReportTick;
		boolean reported;

		Task(IdentityKey<K> key, Runnable sync, Runnable fullSync) {
			this.key = key;
			this.sync = sync;
			this.fullSync = fullSync;
		}
	}
}
