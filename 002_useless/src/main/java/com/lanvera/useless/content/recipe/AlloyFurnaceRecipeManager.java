/*
 * Keeps, in registration order, the recipe adapters the catalog consults and the source id each
 * one was registered under. Every method synchronizes on the single instance.
 */
package com.lanvera.useless.content.recipe;

import com.lanvera.useless.api.recipe.IRecipeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The registered recipe adapters and the mod each one speaks for.
 */
public final class AlloyFurnaceRecipeManager {
    private static final AlloyFurnaceRecipeManager INSTANCE = new AlloyFurnaceRecipeManager();

    private final List<IRecipeAdapter<?>> adapters = new ArrayList<>();
    private final Map<IRecipeAdapter<?>, String> sources = new IdentityHashMap<>();

    private AlloyFurnaceRecipeManager() {
    }

    public static AlloyFurnaceRecipeManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerAdapter(String sourceId, IRecipeAdapter<?> adapter) {
        // Adapters are keyed by identity. Registering the same object again is ignored and leaves
        // the catalog alone, while a new adapter invalidates every cached snapshot.
        if (sources.putIfAbsent(adapter, sourceId) == null) {
            adapters.add(adapter);
            AlloyFurnaceRecipeCatalog.invalidate();
        }
    }

    public synchronized List<IRecipeAdapter<?>> getRegisteredAdapters() {
        // Returns a copy, so callers iterate a fixed list even if adapters are registered
        // meanwhile.
        return Collections.unmodifiableList(new ArrayList<>(adapters));
    }

    /** The mod id the adapter was registered for; "unknown" for a foreign adapter. */
    public synchronized String getAdapterSourceId(IRecipeAdapter<?> adapter) {
        return sources.getOrDefault(adapter, "unknown");
    }
}
