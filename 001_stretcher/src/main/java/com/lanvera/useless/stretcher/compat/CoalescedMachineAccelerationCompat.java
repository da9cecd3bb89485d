/*
 * Lets machine block entities that implement one of two interfaces, found by name through
 * reflection, batch extra ticks. `accumulate` passes the ticks to the machine's accumulate method
 * and queues the machine. `flush` runs at both the start and the end of each server tick. It calls
 * each queued machine's flush method at most once per tick count, as long as the
 * `AccelerationExecutionBudget` deadlines allow. Each server gets its own `Queue`, holding a
 * pending map, a round-robin order deque, a flushed-this-tick set and a weak set of failed
 * targets. Both entry points must run on the server thread, and a server's queue is discarded when
 * it stops.
 */
package com.lanvera.useless.stretcher.compat;

import com.mojang.logging.LogUtils;
import com.lanvera.useless.stretcher.content.acceleration.AccelerationExecutionBudget;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "useless_stretcher")
public final class CoalescedMachineAccelerationCompat {
	private static final String JDTE =
			"com.jdte.common.blockentities.CoalescedAcceleratedMachine";

	private static final String PBG =
			"com.ayoshiko.productivebeesgenesis.mek.IJdteCentrifugeFactory";
	/**
	 * Caps distinct queued targets per server. New targets past the cap get 0, while targets
	 * already queued keep accumulating.
	 */
	private static final int MAX_QUEUED_TARGETS = 4096;

	private static final Map<MinecraftServer, Queue> QUEUES = new WeakHashMap<>();

	/**
	 * Cached per concrete class. `NONE` is compared by identity, so a class that has an interface
	 * but not a usable method set gets a separate empty `Contract` and goes down the failure path
	 * instead of being reported as unsupported.
	 */
	private static final ClassValue<Contract> CONTRACTS = new ClassValue<>() {
		@Override
		protected Contract computeValue(Class<?> type) {
			Class<?> api = findInterface(type, JDTE);
			if (api != null) {
				return contract(api, "accumulateAcceleratedTicks", "flushAcceleratedTicks");
			}
			api = findInterface(type, PBG);
			return api == null ? Contract.NONE : contract(
					api,
					"productivebeesgenesis$accumulateAcceleratedTicks",
					"productivebeesgenesis$flushAcceleratedTicks"
					);
		}
	};

	private CoalescedMachineAccelerationCompat() {
	}

	/**
	 * Returns null for unsupported classes. Returns 0 when ticks is not positive, the target is
	 * removed or not in a server level, or the queue is full. Otherwise it returns ticks;
	 * previously failed targets also get ticks back, without being invoked.
	 */
	public static Integer accumulate(BlockEntity target, int ticks) {
		var contract = CONTRACTS.get(target.getClass());
		if (contract == Contract.NONE) return null;
		if (ticks <= 0 || target.isRemoved() || !(target.getLevel() instanceof ServerLevel level)) return 0;

		var server = level.getServer();
		if (!server.isSameThread()) {
			throw new IllegalStateException("Machine acceleration requires the server thread");
		}

		var queue = QUEUES.computeIfAbsent(server, ignored -> new Queue());
		// Starts a new flushed set whenever the server tick count has changed.
		queue.begin(server.getTickCount());
		if (queue.failed.contains(target)) return ticks;
		boolean queued = queue.pending.containsKey(target);
		if (!queued && queue.pending.size() >= MAX_QUEUED_TARGETS) {
			return 0;
		}
		try {
			if (contract.accumulate == null) {
				throw new IllegalStateException("Unsupported batching API signature");
			}
			// The target is queued only after accumulate succeeds, so a failed call never leaves a
			// pending entry behind.
			contract.accumulate.invoke(target, ticks);
			if (!queued) {
				queue.pending.put(target, new Pending(level, contract));
				queue.order.addLast(target);
			}
		} catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
			fail(queue, target, failure);
		}
		return ticks;
	}

	public static void flush(MinecraftServer server) {
		var queue = QUEUES.get(server);
		if (queue == null) return;
		if (!server.isSameThread()) {
			throw new IllegalStateException("Machine acceleration requires the server thread");
		}
		queue.begin(server.getTickCount());

		// The loop is bounded by the starting size, so entries rotated to the back cannot make one
		// call spin forever.
		int cycles = queue.order.size();
		while (cycles-- > 0 && !queue.order.isEmpty()) {
			var target = queue.order.peekFirst();
			var pending = queue.pending.get(target);
			// Drops entries that have failed or whose block entity is no longer the live one at
			// its position.
			if (pending == null || queue.failed.contains(target) || !isCurrent(target, pending.level)) {
				queue.order.removeFirst();
				queue.pending.remove(target);
				continue;
			}
			// Each target is flushed at most once per server tick
			if (queue.flushed.contains(target)) {
				queue.order.addLast(queue.order.removeFirst());
				continue;
			}
			// If there is time left before the target's own deadline, the target is flushed. If
			// not, the loop stops once the global deadline has also passed; otherwise the target
			// is rotated to the back for a later call.
			long budgetDeadline = AccelerationExecutionBudget.deadline(server, target);
			long started = System.nanoTime();
			if (started < budgetDeadline) {
				// The target is dequeued and marked flushed before the call, so a throwing flush
				// still leaves it out of the queue for this tick.
				queue.order.removeFirst();
				queue.pending.remove(target);
				queue.flushed.add(target);
				try {
					pending.contract.flush.invoke(target);
				} catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
					fail(queue, target, failure);
				} finally {
					// Time is recorded in `finally`, so failed flushes are still charged to the
					// budget.
					AccelerationExecutionBudget.recordWork(server, target, started);
				}
				continue;
			}
			if (System.nanoTime() >= AccelerationExecutionBudget.deadline(server)) break;
			queue.order.addLast(queue.order.removeFirst());
		}
	}

	private static boolean isCurrent(BlockEntity target, ServerLevel level) {
		return !target.isRemoved()
				&& target.getLevel() == level
				&& level.hasChunkAt(target.getBlockPos())
				&& level.getBlockEntity(target.getBlockPos()) == target;
	}

	/**
	 * Unwraps reflective wrapping, then rethrows VM errors and `ThreadDeath`. Anything else
	 * removes the target from the queue and marks it failed. The warning is logged only the first
	 * time a target is added to the failed set.
	 */
	private static void fail(Queue queue, BlockEntity target, Throwable failure) {
		var cause = failure instanceof InvocationTargetException error
				&& error.getCause() != null ? error.getCause() : failure;
		if (cause instanceof VirtualMachineError virtualError) throw virtualError;
		if (cause instanceof ThreadDeath threadDeath) throw threadDeath;

		queue.pending.remove(target);
		queue.order.removeIf(workTarget -> workTarget == target);
		if (queue.failed.add(target)) {
			LogUtils.getLogger().warn(
					"Paused extra staff ticks for {} at {} after its batching callback failed; accepted work will not be replayed. Normal machine ticks remain enabled.",
					target.getClass().getName(),
					target.getBlockPos(),
					cause
					);
		}
	}

	private static Contract contract(Class<?> api, String accumulate, String flush) {
		try {
			// `getMethod` finds public methods only. Both methods must return void, or the
			// `Contract` is left empty.
			var acceptedMethod = api.getMethod(accumulate, int.class);
			var flushedMethod = api.getMethod(flush);
			return acceptedMethod.getReturnType() == void.class
					&& flushedMethod.getReturnType() == void.class
					? new Contract(acceptedMethod, flushedMethod)
					: new Contract(null, null);
		} catch (ReflectiveOperationException | LinkageError ignored) {
			return new Contract(null, null);
		}
	}

	/**
	 * Depth-first search through interfaces and then superclasses, matching the exact binary name.
	 */
	private static Class<?> findInterface(Class<?> type, String name) {
		if (type == null) return null;
		if (name.equals(type.getName())) return type;
		for (var api : type.getInterfaces()) {
			var found = findInterface(api, name);
			if (found != null) return found;
		}
		return findInterface(type.getSuperclass(), name);
	}

	public static void clear(MinecraftServer server) {
		QUEUES.remove(server);
	}

	/**
	 * Flushing at both the pre and post tick events is limited by the flushed set to once per
	 * target per tick count.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onServerTickStart(ServerTickEvent.Pre event) {
		flush(event.getServer());
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onServerTickEnd(ServerTickEvent.Post event) {
		flush(event.getServer());
	}

	@SubscribeEvent
	public static void onServerStopped(ServerStoppedEvent event) {
		clear(event.getServer());
	}

	private static final class Queue {
		private final Map<BlockEntity, Pending> pending = new IdentityHashMap<>();
		private final ArrayDeque<BlockEntity> order = new ArrayDeque<>();
		private final WeakIdentitySet failed = new WeakIdentitySet();
		private final Set<BlockEntity> flushed = Collections.newSetFromMap(new IdentityHashMap<>());

		/**
		 * Starting at `Integer.MIN_VALUE` makes the first `begin` start a fresh flushed set.
		 */
		private int tick = Integer.MIN_VALUE;

		private void begin(int currentTick) {
			if (tick != currentTick) {
				tick = currentTick;
				flushed.clear();
			}
		}
	}

	// Identity set that does not keep failed block entities alive
	private static final class WeakIdentitySet {
		private final ReferenceQueue<BlockEntity> collected = new ReferenceQueue<>();
		private final Set<IdentityReference> entries = new HashSet<>();

		boolean contains(BlockEntity target) {
			reap();
			// The probe has no reference queue. It matches an entry only while both refer to the
			// same live object.
			return entries.contains(new IdentityReference(target, null));
		}

		boolean add(BlockEntity target) {
			reap();
			return entries.add(new IdentityReference(target, collected));
		}

		private void reap() {
			IdentityReference reference;
			while ((reference = (IdentityReference) collected.poll()) != null) entries.remove(reference);
		}
	}

	/**
	 * The hash is captured at construction so it stays stable after the referent is collected.
	 * Once cleared, a reference equals only itself, which lets `reap` remove exactly the enqueued
	 * instance.
	 */
	private static final class IdentityReference extends WeakReference<BlockEntity> {
		private final int hash;

		IdentityReference(BlockEntity target, ReferenceQueue<BlockEntity> queue) {
			super(target, queue);
			this.hash = System.identityHashCode(target);
		}

		@Override
		public int hashCode() {
			return hash;
		}

		@Override
		public boolean equals(Object other) {
			return this == other
					|| other instanceof IdentityReference reference
					&& get() != null
					&& get() == reference.get();
		}
	}

	private record Contract(Method accumulate, Method flush) {
		private static final Contract NONE = new Contract(null, null);
	}

	private record Pending(ServerLevel level, Contract contract) {
	}
}
