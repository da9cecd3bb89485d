/*
 * Reaches AlloyFurnaceRecipeCatalog's private nested types, static fields and methods by
 * reflection so snapshots can be built and published from outside it. Every handle is resolved in
 * static initializers, so any name or signature mismatch fails this class's initialization. Access
 * to the shared snapshot map synchronizes on that map. A snapshot is published or returned only
 * when its generation equals the catalog's current generation for the same authority.
 */
package com.lanvera.useless.stretcher.content.catalog;

import com.lanvera.useless.content.recipe.AdvancedAlloyFurnaceRecipe;
import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeCatalog;
import com.lanvera.useless.content.recipe.AlloyFurnaceRecipeIdentity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * 通过反射访问 AlloyFurnaceRecipeCatalog 内部的快照、缓存与指纹逻辑。
 */
final class NativeCatalogAccess {
    private static final Class<?> CATALOG = AlloyFurnaceRecipeCatalog.class;
    private static final Class<?> SNAPSHOT = nested("Snapshot");
    private static final Class<?> COLLECTED = nested("CollectedRecipe");
    private static final Class<?> FINGERPRINTED = nested("FingerprintedRecipe");
    private static final Class<?> SOURCE_KEY = nested("SourceRecipeKey");

    /**
     * Nine parameters whose order must match the construct call in snapshot(), ending with two
     * maps and a set.
     */
    private static final Constructor<?> NEW_SNAPSHOT = constructor(SNAPSHOT, List.class, Map.class, Map.class,
            Map.class, Map.class, long.class, Map.class, Map.class, Set.class);
    private static final Constructor<?> NEW_COLLECTED =
            constructor(COLLECTED, AdvancedAlloyFurnaceRecipe.class, String.class);
    private static final Constructor<?> NEW_SOURCE_KEY = constructor(SOURCE_KEY, String.class, ResourceLocation.class);

    private static final Method FINGERPRINT = method(CATALOG, "fingerprint", COLLECTED, Level.class);
    private static final Method IDENTITY = method(FINGERPRINTED, "identity");
    /**
     * Called here only while holding CACHE, as generation() does.
     */
    private static final Method GENERATION = method(CATALOG, "currentGenerationLocked", Object.class);
    private static final Method SNAPSHOT_GENERATION = method(SNAPSHOT, "generation");

    /**
     * Live reference to the catalog's own static map, also used as the lock; the raw cast is
     * unchecked.
     */
    static final Map<Object, Object> CACHE = (Map<Object, Object>) field("CACHE");
    /**
     * A single static counter, so publish sets it for the catalog as a whole, not per authority.
     */
    private static final AtomicInteger COUNT = (AtomicInteger) field("CURRENT_RECIPE_COUNT");

    private NativeCatalogAccess() {
    }

    static long generation(Object authority) {
        // ready and publish call this while already holding CACHE; monitors are reentrant, so the
        // nested lock is taken again without blocking.
        synchronized (CACHE) {
            return (long) invoke(GENERATION, authority);
        }
    }

    static Object ready(Object authority) {
        synchronized (CACHE) {
            Object snapshot = CACHE.get(authority);
            // A snapshot stored at generation 3 is treated as absent once the catalog reports 4.
            return snapshot != null && (long) invoke(SNAPSHOT_GENERATION, snapshot, true) == generation(authority)
                    ? snapshot : null;
        }
    }

    static boolean publish(Object authority, long generation, Object snapshot, int minimum) {
        synchronized (CACHE) {
            // If the generation moved since the caller read it, the snapshot is stale and nothing
            // is written.
            if (generation(authority) != generation) {
                return false;
            }
            // Replaces any earlier snapshot for this authority.
            CACHE.put(authority, snapshot);
            COUNT.set(minimum);
            return true;
        }
    }

    static AlloyFurnaceRecipeIdentity fingerprint(
            AdvancedAlloyFurnaceRecipe parsed,
            String sourceMod,
            Level level
    ) {
        // Wraps the recipe and source mod in the catalog's CollectedRecipe, fingerprints it, and
        // returns its identity, or null when fingerprint returns null.
        Object collected = construct(NEW_COLLECTED, parsed, sourceMod);
        Object fingerprinted = invoke(FINGERPRINT, collected, level);
        return fingerprinted == null ? null : (AlloyFurnaceRecipeIdentity) invoke(IDENTITY, fingerprinted, true);
    }

    static Object sourceKey(String namespace, ResourceLocation id) {
        return construct(NEW_SOURCE_KEY, namespace, id);
    }

    static Object snapshot(
            List<AlloyFurnaceRecipeCatalog.Entry> entries,
            Map<AlloyFurnaceRecipeIdentity, AlloyFurnaceRecipeCatalog.Entry> byIdentity,
            Map<ResourceLocation, List<AlloyFurnaceRecipeCatalog.Entry>> boundById,
            Map<String, List<AlloyFurnaceRecipeCatalog.Entry>> byNamespace,
            Map<Object, List<AlloyFurnaceRecipeCatalog.Entry>> bySourceRecipe,
            long generation
    ) {
        // The maps are wrapped as read-only views, not copies, so callers must not change them
        // afterwards; the last three collections start empty.
        return construct(
                NEW_SNAPSHOT,
                Collections.unmodifiableList(entries),
                Collections.unmodifiableMap(byIdentity),
                Collections.unmodifiableMap(boundById),
                Collections.unmodifiableMap(byNamespace),
                Collections.unmodifiableMap(bySourceRecipe),
                generation,
                new ConcurrentHashMap<>(),
                new ConcurrentHashMap<>(),
                ConcurrentHashMap.newKeySet()
        );
    }

    static Object empty(long generation) {
        return snapshot(List.of(), Map.of(), Map.of(), Map.of(), Map.of(), generation);
    }

    private static Class<?> nested(String name) {
        try {
            // Binary name with '$' for a nested class; Class.forName here uses this class's loader
            // and initializes the class.
            return Class.forName(CATALOG.getName() + "$" + name);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Unsupported native catalog ABI: " + name, exception);
        }
    }

    private static Constructor<?> constructor(Class<?> type, Class<?>... parameters) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor(parameters);
            if (!constructor.trySetAccessible()) {
                throw new IllegalAccessException(type.getName());
            }
            return constructor;
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Unsupported native catalog constructor", exception);
        }
    }

    private static Method method(Class<?> owner, String name, Class<?>... parameters) {
        try {
            Method method = owner.getDeclaredMethod(name, parameters);
            if (!method.trySetAccessible()) {
                throw new IllegalAccessException(name);
            }
            return method;
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Unsupported native catalog method: " + name, exception);
        }
    }

    private static Object field(String name) {
        try {
            Field field = CATALOG.getDeclaredField(name);
            if (!field.trySetAccessible()) {
                throw new IllegalAccessException(name);
            }
            return field.get(null);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Unsupported native catalog field: " + name, exception);
        }
    }

    private static Object construct(Constructor<?> constructor, Object... arguments) {
        try {
            return constructor.newInstance(arguments);
        } catch (ReflectiveOperationException exception) {
            throw failure(exception);
        }
    }

    private static Object invoke(Method method, Object... arguments) {
        try {
            // Static call with a null receiver.
            return method.invoke(null, arguments);
        } catch (ReflectiveOperationException exception) {
            throw failure(exception);
        }
    }

    // 在 target 上调用无参实例方法；boolean 参数只用于与静态调用的重载区分。
    private static Object invoke(Method method, Object target, boolean instance) {
        try {
            return method.invoke(target);
        } catch (ReflectiveOperationException exception) {
            throw failure(exception);
        }
    }

    /**
     * Returns the catalog's own RuntimeException, throws an Error at once, and wraps checked
     * causes or reflection errors in IllegalStateException; callers write throw failure(e) so each
     * path ends in a throw.
     */
    private static RuntimeException failure(ReflectiveOperationException exception) {
        Throwable cause = exception instanceof InvocationTargetException invocation
                ? invocation.getCause() : exception;
        if (cause instanceof RuntimeException runtime) {
            return runtime;
        }
        if (cause instanceof Error error) {
            throw error;
        }
        return new IllegalStateException("Native catalog invocation failed", cause);
    }
}
