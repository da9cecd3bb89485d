/*
 * Builds and caches, per recipe manager, a sorted and de-duplicated list of alloy furnace recipes.
 * The recipes come from the furnace's own recipe type, from registered adapters and from the ae2lt
 * loader. snapshot reads the cache under the CACHE lock and builds outside it when the cached
 * snapshot is missing or stale. It publishes the result only if the manager's generation has not
 * moved during the build. Generations live in GENERATIONS: invalidate(level) gives one manager a
 * new generation and invalidate() drops all of them. REVISION is a separate global counter bumped
 * on every publication and invalidation, and generation() exposes it.
 */
package com.lanvera.useless.content.recipe;

import com.lanvera.useless.UselessMod;
import com.lanvera.useless.api.recipe.IRecipeAdapter;
import com.lanvera.useless.content.recipe.adapters.RecipeAdapterCompatRegistry;
import com.lanvera.useless.content.recipe.adapters.ae.ae2cs.CrystalGrowthRecipeAdapter;
import com.lanvera.useless.content.recipe.adapters.ae.ae2lt.AELightningTechCompatLoader;
import com.lanvera.useless.content.recipe.adapters.mysticalagriculture.SeedEssenceRecipeAdapter;
import com.lanvera.useless.init.ModRecipeTypes;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

/**
 * Every alloy furnace recipe known to a recipe manager: the furnace's own recipes, adapter
 * recipes and converted recipes of other mods, de-duplicated by identity and frozen into one
 * immutable snapshot per manager. A snapshot stays valid until its manager is invalidated.
 */
public final class AlloyFurnaceRecipeCatalog {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Moves on every publication and invalidation; readers compare it to drop their caches. */
    private static final AtomicLong REVISION = new AtomicLong();
    /**
     * Published snapshots by recipe manager. Also the lock for every generation read or write.
     * Every put is a publication, whoever makes it.
     */
    private static final Map<Object, Snapshot> CACHE = new WeakHashMap<>() {
        @Override
        public Snapshot put(Object key, Snapshot value) {
            REVISION.incrementAndGet();
            return super.put(key, value);
        }
    };
    /** Size of the last published snapshot. */
    private static final AtomicInteger CURRENT_RECIPE_COUNT = new AtomicInteger();
    /**
     * Generation number per recipe manager. A cached snapshot is current only while its own
     * generation equals this value.
     */
    private static final Map<Object, Long> GENERATIONS = new WeakHashMap<>();
    /**
     * Source of new generations. Values only grow, so a generation is never handed out twice, even
     * after invalidate() clears the map.
     */
    private static final AtomicLong NEXT_GENERATION = new AtomicLong();

    private AlloyFurnaceRecipeCatalog() {
    }

    /**
     * One catalog row: the identity, the recipe, and its source id, such as "core", "ae2lt" or the
     * mod id an adapter was registered under.
     */
    public record Entry(AlloyFurnaceRecipeIdentity identity, AdvancedAlloyFurnaceRecipe recipe, String sourceId) {
    }

    private record CollectedRecipe(AdvancedAlloyFurnaceRecipe recipe, String sourceId) {
    }

    private record FingerprintedRecipe(AlloyFurnaceRecipeIdentity identity, CollectedRecipe collected) {
    }

    /**
     * Key for grouping entries by source and recipe id together.
     */
    private record SourceRecipeKey(String sourceId, ResourceLocation recipeId) {
    }

    /**
     * The first five maps are the frozen indexes; the last three containers are query caches
     * ({@code find} fills {@code missing}).
     */
    private record Snapshot(
            List<Entry> entries,
            Map<AlloyFurnaceRecipeIdentity, Entry> byIdentity,
            Map<ResourceLocation, List<Entry>> byId,
            Map<String, List<Entry>> bySource,
            Map<SourceRecipeKey, List<Entry>> bySourceRecipe,
            long generation,
            Map<Item, List<Entry>> byOutput,
            Map<Item, List<Entry>> byInput,
            Set<AlloyFurnaceRecipeIdentity> missing
    ) {
        /**
         * Used only for a null level. Generation 0 is never handed out by NEXT_GENERATION, whose
         * first value is 1, and this snapshot is never cached.
         */
        private static Snapshot empty(long generation) {
            return new Snapshot(List.of(), Map.of(), Map.of(), Map.of(), Map.of(), generation,
                    new ConcurrentHashMap<>(), new ConcurrentHashMap<>(), ConcurrentHashMap.newKeySet());
        }
    }

    /** The snapshot for the level's recipe manager, built on the calling thread when missing. */
    public static Snapshot snapshot(Level level) {
        if (level == null) {
            return Snapshot.empty(0L);
        }
        RecipeManager manager = level.getRecipeManager();
        long generation;
        synchronized (CACHE) {
            Snapshot cached = CACHE.get(manager);
            // May give a manager seen for the first time its first generation, which ties the
            // build below to that number.
            generation = currentGenerationLocked(manager);
            if (cached != null && cached.generation() == generation) {
                return cached;
            }
        }
        // Built without the lock, so two threads that miss the cache together may each build, and
        // each gets its own snapshot back.
        Snapshot built = build(level, manager, generation);
        synchronized (CACHE) {
            // A manager invalidated while building keeps its newer state; the result is returned
            // to this caller only.
            if (currentGenerationLocked(manager) == generation) {
                CACHE.put(manager, built);
                // Tracks the last publication for any manager, not a count per manager.
                CURRENT_RECIPE_COUNT.set(built.entries().size());
            }
        }
        return built;
    }

    public static void prewarm(Level level) {
        snapshot(level);
    }

    /**
     * Never builds anything; it stays false until a snapshot for the current generation has been
     * published. It can still assign a first generation to a new manager.
     */
    public static boolean isReady(Level level) {
        if (level == null) {
            return false;
        }
        RecipeManager manager = level.getRecipeManager();
        synchronized (CACHE) {
            Snapshot cached = CACHE.get(manager);
            return cached != null && cached.generation() == currentGenerationLocked(manager);
        }
    }

    /** The same list instance is returned for as long as the snapshot stays current. */
    public static List<Entry> entries(Level level) {
        return snapshot(level).entries();
    }

    public static Entry find(Level level, AlloyFurnaceRecipeIdentity identity) {
        Snapshot snapshot = snapshot(level);
        Entry entry = snapshot.byIdentity().get(identity);
        // Missing identities are remembered in the snapshot, so each one is logged once per
        // snapshot. A rebuilt snapshot starts with an empty set.
        if (entry == null && snapshot.missing().add(identity)) {
            LOGGER.debug("Alloy furnace recipe not in catalog: {}", identity);
        }
        return entry;
    }

    /**
     * Returns the global REVISION counter, not a manager's generation.
     */
    public static long generation() {
        return REVISION.get();
    }

    /**
     * Clearing GENERATIONS gives every manager a fresh generation on next use, so a snapshot still
     * being built under an old generation fails its publish check.
     */
    public static void invalidate() {
        synchronized (CACHE) {
            CACHE.clear();
            GENERATIONS.clear();
            CURRENT_RECIPE_COUNT.set(0);
            REVISION.incrementAndGet();
        }
    }

    public static void invalidate(Level level) {
        if (level == null) {
            invalidate();
            return;
        }
        synchronized (CACHE) {
            RecipeManager manager = level.getRecipeManager();
            CACHE.remove(manager);
            // Assigns a new generation instead of removing the entry, so a build already running
            // for this manager fails its publish check.
            GENERATIONS.put(manager, NEXT_GENERATION.incrementAndGet());
            REVISION.incrementAndGet();
        }
    }

    /** Callers hold the CACHE lock. A manager seen for the first time gets a fresh generation. */
    private static long currentGenerationLocked(Object manager) {
        return GENERATIONS.computeIfAbsent(manager, ignored -> NEXT_GENERATION.incrementAndGet());
    }

    /**
     * Names the recipe when it has no id and digests it. Recipes without any output are dropped.
     */
    private static FingerprintedRecipe fingerprint(CollectedRecipe collected, Level level) {
        AdvancedAlloyFurnaceRecipe recipe = collected.recipe();
        // A recipe with neither item nor fluid outputs yields null and is left out of the catalog.
        if (recipe == null || (recipe.outputs().isEmpty() && recipe.outputFluids().isEmpty())) {
            return null;
        }
        String fingerprint = AlloyFurnaceRecipeIdentity.fingerprintOf(recipe);
        // Example: a recipe without an id from source "ae2cs" gets the id <mod
        // namespace>:generated/ae2cs/<fingerprint>, so identical contents from the same source get
        // the same id.
        ResourceLocation id = recipe.id() != null ? recipe.id()
                : ResourceLocation.fromNamespaceAndPath(UselessMod.MODID, "generated/" + collected.sourceId() + "/" + fingerprint);
        return new FingerprintedRecipe(new AlloyFurnaceRecipeIdentity(id, fingerprint), collected);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static List<AdvancedAlloyFurnaceRecipe> convert(IRecipeAdapter<?> adapter, RecipeHolder<?> holder, Level level) {
        IRecipeAdapter raw = adapter;
        // A failure skips only this holder, until the adapter's sixteenth convertAll failure
        // switches conversion off for that adapter.
        return AdapterGuards.callEach(adapter, "convertAll",
                () -> RecipeConversionUtils.<Recipe<?>>convertAll(raw, holder, level), List.of());
    }

    private static Snapshot build(Level level, RecipeManager manager, long generation) {
        // Order of collection is core recipes, then adapter lists and generated recipes, then
        // converted manager recipes, then ae2lt. This order matters because de-duplication below
        // keeps the first recipe of each identity.
        List<CollectedRecipe> collected = new ArrayList<>();
        for (RecipeHolder<AdvancedAlloyFurnaceRecipe> holder : manager.getAllRecipesFor(ModRecipeTypes.ADVANCED_ALLOY_FURNACE_TYPE.get())) {
            AdvancedAlloyFurnaceRecipe recipe = holder.value();
            // Core recipes without their own id take the holder's id, so their identity carries
            // the recipe's registered name.
            collected.add(new CollectedRecipe(recipe.id() == null ? recipe.withId(holder.id()) : recipe, "core"));
        }
        AlloyFurnaceRecipeManager adapters = AlloyFurnaceRecipeManager.getInstance();
        List<IRecipeAdapter<?>> converting = new ArrayList<>();
        for (IRecipeAdapter<?> adapter : adapters.getRegisteredAdapters()) {
            // Adapters in an ae2lt package are skipped here. ae2lt recipes enter through
            // AELightningTechCompatLoader at the end, and only when that mod is loaded.
            if (adapter.getClass().getPackageName().contains(".ae.ae2lt")) continue;
            String source = adapters.getAdapterSourceId(adapter);
            // List-based adapters hand over complete recipes and convert nothing.
            List<AdvancedAlloyFurnaceRecipe> listed = adapter instanceof SeedEssenceRecipeAdapter seeds
                    ? AdapterGuards.call(adapter, "getAllRecipes", seeds::getAllRecipes, List.of())
                    : adapter instanceof CrystalGrowthRecipeAdapter crystals
                    ? AdapterGuards.call(adapter, "getAllRecipes", crystals::getAllRecipes, List.of())
                    : null;
            if (listed != null) {
                listed.forEach(recipe -> collected.add(new CollectedRecipe(recipe, source)));
                continue;
            }
            // Every other adapter may contribute recipes of its own, converted one holder at a
            // time. It then joins the list that is offered every manager recipe below.
            List<RecipeHolder<?>> generated = AdapterGuards.call(adapter, "getGeneratedRecipes",
                    () -> adapter.getGeneratedRecipes(level), List.of());
            for (RecipeHolder<?> holder : generated) {
                for (AdvancedAlloyFurnaceRecipe recipe : convert(adapter, holder, level)) {
                    collected.add(new CollectedRecipe(recipe, source));
                }
            }
            converting.add(adapter);
        }
        // Each manager recipe goes to every converting adapter whose recipe class it is an
        // instance of, so one recipe can yield entries from several adapters.
        for (RecipeHolder<?> holder : manager.getRecipes()) {
            for (IRecipeAdapter<?> adapter : converting) {
                if (adapter.getRecipeClass() != null && adapter.getRecipeClass().isInstance(holder.value())) {
                    String source = adapters.getAdapterSourceId(adapter);
                    for (AdvancedAlloyFurnaceRecipe recipe : convert(adapter, holder, level)) {
                        collected.add(new CollectedRecipe(recipe, source));
                    }
                }
            }
        }
        if (RecipeAdapterCompatRegistry.isLoaded("ae2lt")) {
            for (AdvancedAlloyFurnaceRecipe recipe : AELightningTechCompatLoader.getJeiRecipes(manager, level)) {
                collected.add(new CollectedRecipe(recipe, "ae2lt"));
            }
        }

        // The first recipe per identity wins, in collection order.
        LinkedHashMap<AlloyFurnaceRecipeIdentity, Entry> unique = new LinkedHashMap<>();
        for (CollectedRecipe item : collected) {
            FingerprintedRecipe fingerprinted = fingerprint(item, level);
            if (fingerprinted != null) {
                unique.putIfAbsent(fingerprinted.identity(), new Entry(fingerprinted.identity(), item.recipe(), item.sourceId()));
            }
        }
        List<Entry> ordered = new ArrayList<>(unique.values());
        // Sorting by id text and then fingerprint makes the entry order independent of adapter
        // registration order. The identity map keeps collection order instead.
        ordered.sort(Comparator.comparing((Entry entry) -> entry.identity().recipeId().toString())
                .thenComparing(entry -> entry.identity().fingerprint()));

        Map<ResourceLocation, List<Entry>> byId = new LinkedHashMap<>();
        Map<String, List<Entry>> bySource = new LinkedHashMap<>();
        Map<SourceRecipeKey, List<Entry>> bySourceRecipe = new LinkedHashMap<>();
        for (Entry entry : ordered) {
            byId.computeIfAbsent(entry.identity().recipeId(), ignored -> new ArrayList<>()).add(entry);
            bySource.computeIfAbsent(entry.sourceId(), ignored -> new ArrayList<>()).add(entry);
            bySourceRecipe.computeIfAbsent(new SourceRecipeKey(entry.sourceId(), entry.identity().recipeId()),
                    ignored -> new ArrayList<>()).add(entry);
        }
        // The buckets are frozen only after filling, because computeIfAbsent needed them mutable.
        byId.replaceAll((key, value) -> Collections.unmodifiableList(value));
        bySource.replaceAll((key, value) -> Collections.unmodifiableList(value));
        bySourceRecipe.replaceAll((key, value) -> Collections.unmodifiableList(value));
        LOGGER.info("Alloy furnace catalog built: generation={}, recipes={}, sources={}", generation, ordered.size(), bySource.size());
        // The query caches start empty and concurrent because they are filled after publication
        // without holding CACHE.
        return new Snapshot(Collections.unmodifiableList(ordered), Collections.unmodifiableMap(unique),
                Collections.unmodifiableMap(byId), Collections.unmodifiableMap(bySource),
                Collections.unmodifiableMap(bySourceRecipe), generation,
                new ConcurrentHashMap<>(), new ConcurrentHashMap<>(), ConcurrentHashMap.newKeySet());
    }
}
