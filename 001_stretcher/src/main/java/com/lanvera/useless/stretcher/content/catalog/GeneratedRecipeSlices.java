/*
 * Builds the JDTE infusion adapter's generated recipes one small step at a time, with the
 * adapter's own static factory methods doing the actual construction through reflection. tryCreate
 * resolves a JdteAbi once per adapter class, and only after the adapter's class bytes hash to the
 * expected digest. It then wraps that JdteAbi in a Cursor tied to one level and the creating
 * thread. The caller alternates advance and poll: each step may leave one recipe pending, and
 * advance will not move again until poll takes it. A cache-miss run walks item×fluid container
 * recipes, then water and honey bottles, then publishes that base list into the adapter's
 * per-RecipeManager map so later cursors replay it, and finishes with spawn egg recipes.
 */
package com.lanvera.useless.stretcher.content.catalog;

import com.mojang.logging.LogUtils;
import com.lanvera.useless.api.recipe.IRecipeAdapter;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * 只切片 JDTE 原生生成配方的收集循环。
 * 具体配方构造仍通过反射交给原生代码。
 */
public final class GeneratedRecipeSlices {
    /**
     * Exact binary name compared by both tryCreate and JdteAbi; any other class, including a
     * subclass, is refused.
     */
    private static final String JDTE_ADAPTER =
            "com.lanvera.useless.content.recipe.adapters.justdirethings.jdte.InfusionRecipeAdapter";
    // 这些反射入口只在该校验通过时使用。
    private static final String VERIFIED_ADAPTER_SHA256 =
            "a10245fbcb26de8e194e726676409da2bc0ba15902deeaee73d32638fe59dd45";
    // 按 adapter 类缓存解析出的反射入口；解析失败时为空。
    private static final ClassValue<Optional<JdteAbi>> ADAPTERS = new ClassValue<>() {
        // ClassValue computes this once per adapter class, so a failed resolution is logged once
        // and the empty result is kept; later lookups for that class get no cursor without
        // retrying.
        @Override
        protected Optional<JdteAbi> computeValue(Class<?> type) {
            try {
                return Optional.of(new JdteAbi(type));
            } catch (RuntimeException | ReflectiveOperationException | LinkageError exception) {
                // LinkageError is caught as well, so a missing helper class or a changed signature
                // only turns slicing off for this class rather than propagating.
                LogUtils.getLogger().warn(
                        "Generated recipe slicing unavailable for {}; native callback retained: {}",
                        type.getName(),
                        exception.toString()
                );
                return Optional.empty();
            }
        }
    };

    private GeneratedRecipeSlices() {
    }

    /**
     * Returns null, never throws, for a null adapter or level, a non-JDTE adapter, or a failed
     * resolution. Cursors made here read the global item and fluid registries, which is the
     * condition for publishing to the shared cache.
     */
    public static Cursor tryCreate(IRecipeAdapter<?> adapter, Level level) {
        if (adapter == null || level == null || !adapter.getClass().getName().equals(JDTE_ADAPTER)) {
            return null;
        }
        return ADAPTERS.get(adapter.getClass())
                .map(abi -> new Cursor(abi, level, BuiltInRegistries.ITEM, BuiltInRegistries.FLUID))
                .orElse(null);
    }

    public static final class Cursor {
        private final JdteAbi abi;
        private final Level level;
        private final HolderLookup.Provider registries;
        private final RecipeManager manager;
        /**
         * Captured at construction; advance, hasOutput, poll and done all check it, so the cursor
         * must be driven on the thread that created it.
         */
        private final Thread owner = Thread.currentThread();
        private final Iterable<Item> itemSource;
        private final Iterable<Fluid> fluidSource;
        /**
         * Base recipes from this cursor keyed by id in insertion order; it deduplicates by id and
         * becomes the published list in CACHE_BASE.
         */
        private final Map<ResourceLocation, RecipeHolder<?>> base = new LinkedHashMap<>();
        /**
         * Left null on the cache-hit path, where CONTAINERS is never reached.
         */
        private Iterator<Item> items;
        private Iterator<Fluid> fluids = Collections.emptyIterator();
        private Iterator<RecipeHolder<?>> cached = Collections.emptyIterator();
        private Iterator<Map.Entry<Item, ItemStack>> eggs = Collections.emptyIterator();
        /**
         * Item being paired with each fluid in CONTAINERS; null means the next step picks a new
         * item.
         */
        private ItemStack input;
        /**
         * Single pending result; while non-null, advance returns false until poll clears it.
         */
        private RecipeHolder<?> output;
        private Phase phase;

        private long steps;
        private long attemptedPairs;
        private long emitted;

        private Cursor(JdteAbi abi, Level level, Iterable<Item> itemSource, Iterable<Fluid> fluidSource) {
            this.abi = abi;
            this.level = level;
            this.registries = level.registryAccess();
            this.manager = level.getRecipeManager();
            this.itemSource = itemSource;
            this.fluidSource = fluidSource;

            List<RecipeHolder<?>> published;
            // 生成的基础配方按 RecipeManager 缓存；命中时直接重放。
            synchronized (abi.cache) {
                // Locks the adapter's map object itself, the same monitor CACHE_BASE uses, so this
                // read and that putIfAbsent don't interleave.
                published = abi.cache.get(manager);
            }
            // On a hit the cursor replays the list and then goes to spawn eggs, so CONTAINERS, the
            // bottle phases and CACHE_BASE don't run and attemptedPairs stays 0.
            if (published != null) {
                cached = published.iterator();
                phase = Phase.CACHED_BASE;
            } else {
                items = itemSource.iterator();
                phase = Phase.CONTAINERS;
            }
        }

        /**
         * 一次只推进一项工作；已有未取走的输出或已完成时返回 false。
         */
        public boolean advance() {
            checkOwner();
            if (output != null || phase == Phase.DONE) {
                return false;
            }
            // A true return means a step ran, not that a recipe was produced; check hasOutput
            // after it.
            steps++;
            switch (phase) {
                case CACHED_BASE -> {
                    if (cached.hasNext()) {
                        emit(cached.next());
                    } else {
                        // The replayed list is already published, so CACHE_BASE is skipped.
                        phase = Phase.SPAWN_CAPTURE;
                    }
                }
                case CONTAINERS -> containerStep();
                case WATER_BOTTLE -> {
                    // The water bottle is added once, then fluids is reset so HONEY_BOTTLES scans
                    // the fluid source from its start.
                    addBase(abi.bottle(registries, new FluidStack(Fluids.WATER, 250)));
                    fluids = fluidSource.iterator();
                    phase = Phase.HONEY_BOTTLES;
                }
                case HONEY_BOTTLES -> {
                    if (fluids.hasNext()) {
                        Fluid fluid = fluids.next();
                        // Honey fluids must also pass the fillable check, and Fluids.EMPTY is
                        // excluded first; a bottle whose id is already in base is dropped by
                        // addBase.
                        if (fluid != Fluids.EMPTY && abi.fillable(fluid) && abi.honey(fluid)) {
                            addBase(abi.bottle(registries, new FluidStack(fluid, 250)));
                        }
                    } else {
                        phase = Phase.CACHE_BASE;
                    }
                }
                case CACHE_BASE -> {
                    // An unmodifiable copy, so later changes to base cannot alter what is shared.
                    List<RecipeHolder<?>> published = List.copyOf(base.values());
                    // Only the global registries give a complete list worth sharing.
                    if (itemSource == BuiltInRegistries.ITEM && fluidSource == BuiltInRegistries.FLUID) {
                        synchronized (abi.cache) {
                            // putIfAbsent keeps the first list published for this manager; a
                            // cursor finishing later leaves it untouched, its recipes having
                            // already been emitted.
                            abi.cache.putIfAbsent(manager, published);
                        }
                    }
                    phase = Phase.SPAWN_CAPTURE;
                }
                case SPAWN_CAPTURE -> {
                    // Spawn egg recipes are not cached: every cursor, hit or miss, fetches the map
                    // for its level.
                    eggs = abi.spawnEggRecipes(level).entrySet().iterator();
                    phase = Phase.SPAWN_EGGS;
                }
                case SPAWN_EGGS -> {
                    if (eggs.hasNext()) {
                        spawnEggStep(eggs.next());
                    } else {
                        phase = Phase.DONE;
                    }
                }
                case DONE -> {
                    return false;
                }
            }
            // Each non-DONE phase counts as progress, including transitions that emit nothing.
            return true;
        }

        /**
         * An items×fluids nested loop unrolled so each call picks one item or tries one fluid.
         * With items A,B and fillable fluids W,L: pick A, A+W, A+L, clear input, pick B, B+W, B+L,
         * clear input, then the item source is exhausted and the phase becomes WATER_BOTTLE, which
         * is 9 steps with attemptedPairs 4.
         */
        private void containerStep() {
            if (input == null) {
                if (items.hasNext()) {
                    ItemStack stack = items.next().getDefaultInstance();
                    // Items whose default stack is empty are skipped without touching fluids.
                    if (!stack.isEmpty()) {
                        input = stack;
                        fluids = fluidSource.iterator();
                    }
                } else {
                    phase = Phase.WATER_BOTTLE;
                }
                return;
            }
            if (!fluids.hasNext()) {
                input = null;
                return;
            }
            Fluid fluid = fluids.next();
            // Non-fillable fluids cost a step but are not counted in attemptedPairs.
            if (!abi.fillable(fluid)) {
                return;
            }
            // 每个物品与可填充流体的组合计一次尝试；单个组合构造失败时跳过它。
            attemptedPairs++;
            try {
                // Only a RuntimeException is swallowed here; an Error from the factory still
                // propagates out of advance.
                addBase(abi.container(registries, input, new FluidStack(fluid, 8000)));
            } catch (RuntimeException ignored) {
            }
        }

        /**
         * Skips entries with a null egg, a null or empty entity stack, or an egg whose max stack
         * size is 1 or less. These recipes go through emit rather than addBase, so they are
         * neither deduplicated by id nor added to base.
         */
        private void spawnEggStep(Map.Entry<Item, ItemStack> entry) {
            Item egg = entry.getKey();
            ItemStack entity = entry.getValue();
            if (egg == null || entity == null || entity.isEmpty()) {
                return;
            }
            ItemStack item = egg.getDefaultInstance();
            if (item.isEmpty() || item.getMaxStackSize() <= 1) {
                return;
            }
            // The input is a full stack, e.g. max stack size 64 gives 64 eggs; the result is a
            // single copy of the entity stack.
            item.setCount(item.getMaxStackSize());
            emit(abi.holder(
                    registries,
                    "spawn_egg",
                    item,
                    new FluidStack(abi.lifeFluid(), 64000),
                    entity.copyWithCount(1),
                    100_000
            ));
        }

        private void addBase(RecipeHolder<?> recipe) {
            // Null recipes and ids already in base emit nothing, so that step leaves output empty
            // and the next advance simply continues.
            if (recipe == null || base.putIfAbsent(recipe.id(), recipe) != null) {
                return;
            }
            emit(recipe);
        }

        private void emit(RecipeHolder<?> recipe) {
            // Overwrites without checking; advance refusing to run while output is set keeps this
            // to at most one emit per step.
            output = recipe;
            emitted++;
        }

        private void checkOwner() {
            if (Thread.currentThread() != owner) {
                throw new IllegalStateException("Generated recipe cursor advanced off owner thread");
            }
        }

        public boolean hasOutput() {
            checkOwner();
            return output != null;
        }

        /**
         * Returns null when nothing is pending; clearing output is what lets the next advance
         * proceed.
         */
        public RecipeHolder<?> poll() {
            checkOwner();
            RecipeHolder<?> value = output;
            output = null;
            return value;
        }

        public boolean done() {
            checkOwner();
            // True only after DONE is reached and the last emitted recipe has been polled.
            return phase == Phase.DONE && output == null;
        }

        public String phase() {
            return phase.name();
        }

        public long steps() {
            return steps;
        }

        public long attemptedPairs() {
            return attemptedPairs;
        }

        public long emitted() {
            return emitted;
        }
    }

    /**
     * Cache-miss order: CONTAINERS, WATER_BOTTLE, HONEY_BOTTLES, CACHE_BASE, SPAWN_CAPTURE,
     * SPAWN_EGGS, DONE; a hit runs CACHED_BASE and then continues from SPAWN_CAPTURE.
     */
    private enum Phase {
        CACHED_BASE,
        CONTAINERS,
        WATER_BOTTLE,
        HONEY_BOTTLES,
        CACHE_BASE,
        SPAWN_CAPTURE,
        SPAWN_EGGS,
        DONE
    }

    /**
     * 包私有入口，可指定物品与流体来源；适配器不可用时抛出异常。
     */
    static Cursor forInputs(IRecipeAdapter<?> adapter, Level level, Iterable<Item> itemSource, Iterable<Fluid> fluidSource) {
        // The name is not checked here first, but JdteAbi rejects other classes, so orElseThrow
        // throws NoSuchElementException for them; custom sources keep CACHE_BASE from publishing.
        JdteAbi abi = ADAPTERS.get(adapter.getClass()).orElseThrow();
        return new Cursor(abi, level, itemSource, fluidSource);
    }

    /**
     * Static entry points of the adapter and its helpers, resolved once per class by ADAPTERS;
     * each call passes a null receiver through invoke.
     */
    private static final class JdteAbi {
        /**
         * The adapter's own static map, held by reference, so cursors and the adapter see the same
         * entries; cursors lock on this object.
         */
        final Map<RecipeManager, List<RecipeHolder<?>>> cache;
        final Method container;
        final Method bottle;
        final Method holder;
        final Method eggs;
        final Method fillable;
        final Method honey;
        final Field life;

        JdteAbi(Class<?> adapter) throws ReflectiveOperationException {
            // Name and hash are checked before any lookup, so a class with matching signatures but
            // different bytes is still rejected.
            if (!adapter.getName().equals(JDTE_ADAPTER) || !verifiedBytes(adapter)) {
                throw new IllegalStateException("Unverified JDTE adapter bytes");
            }
            container = method(adapter, "createFluidContainerRecipe", HolderLookup.Provider.class, ItemStack.class, FluidStack.class);
            bottle = method(adapter, "createBottleRecipe", HolderLookup.Provider.class, FluidStack.class);
            holder = method(adapter, "holder", HolderLookup.Provider.class, String.class, ItemStack.class, FluidStack.class, ItemStack.class, int.class);
            eggs = method(adapter, "spawnEggRecipes", Level.class);
            Field cacheField = adapter.getDeclaredField("GENERATED_BASE_RECIPES");
            if (!cacheField.trySetAccessible()) {
                throw new IllegalAccessException(cacheField.getName());
            }
            Object published = cacheField.get(null);
            // Only the Map type is checked at runtime; key and value types pass through the
            // unchecked cast below.
            if (!(published instanceof Map<?, ?>)) {
                throw new IllegalStateException("Unexpected native base cache");
            }
            // 缓存入口由已校验的 adapter 得出；其类型形状已在 verifiedBytes 中锁定。
            @SuppressWarnings("unchecked")
            Map<RecipeManager, List<RecipeHolder<?>>> nativeCache = (Map<RecipeManager, List<RecipeHolder<?>>>) published;
            cache = nativeCache;
            ClassLoader loader = adapter.getClassLoader();
            // Loaded through the adapter's class loader without initialization, so the helpers
            // resolve in the adapter's loader rather than this class's.
            Class<?> helper = Class.forName("com.jdte.common.utils.InfusionFluidHelper", false, loader);
            fillable = method(helper, "isFillableSourceFluid", Fluid.class);
            honey = method(helper, "isHoneyFluid", Fluid.class);
            // getField finds public fields only, so no accessibility change is made for it.
            life = Class.forName("com.jdte.setup.JDTEFluids", false, loader).getField("LIFE_FLUID_SOURCE");
        }

        RecipeHolder<?> container(HolderLookup.Provider registries, ItemStack item, FluidStack fluid) {
            return (RecipeHolder<?>) invoke(container, registries, item, fluid);
        }

        RecipeHolder<?> bottle(HolderLookup.Provider registries, FluidStack fluid) {
            return (RecipeHolder<?>) invoke(bottle, registries, fluid);
        }

        RecipeHolder<?> holder(
                HolderLookup.Provider registries,
                String id,
                ItemStack item,
                FluidStack fluid,
                ItemStack result,
                int energy
        ) {
            return (RecipeHolder<?>) invoke(holder, registries, id, item, fluid, result, energy);
        }

        boolean fillable(Fluid fluid) {
            return (boolean) invoke(fillable, fluid);
        }

        boolean honey(Fluid fluid) {
            return (boolean) invoke(honey, fluid);
        }

        @SuppressWarnings("unchecked")
        Map<Item, ItemStack> spawnEggRecipes(Level level) {
            return (Map<Item, ItemStack>) invoke(eggs, level);
        }

        Fluid lifeFluid() {
            try {
                // LIFE_FLUID_SOURCE 是 Supplier，取其当前提供的流体。
                Object supplier = life.get(null);
                return ((Supplier<Fluid>) supplier).get();
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Cannot read native life fluid", exception);
            }
        }
    }

    private static boolean verifiedBytes(Class<?> adapter) {
        // Leading slash makes the resource path absolute, e.g. a.b.C becomes /a/b/C.class; the
        // digest is compared as lowercase hex.
        String classPath = "/" + adapter.getName().replace('.', '/') + ".class";
        try (InputStream raw = adapter.getResourceAsStream(classPath)) {
            if (raw == null) {
                return false;
            }
            byte[] data = raw.readAllBytes();
            byte[] actual = MessageDigest.getInstance("SHA-256").digest(data);
            return VERIFIED_ADAPTER_SHA256.equals(HexFormat.of().formatHex(actual));
        } catch (Exception exception) {
            // Read or digest failures become IllegalStateException, which computeValue catches and
            // turns into an empty ABI.
            throw new IllegalStateException("Cannot verify generated-recipe adapter", exception);
        }
    }

    private static Method method(Class<?> owner, String name, Class<?>... parameters) throws ReflectiveOperationException {
        // Declared methods only, not inherited ones; if trySetAccessible fails, resolution fails
        // at setup rather than on a later call.
        Method method = owner.getDeclaredMethod(name, parameters);
        if (!method.trySetAccessible()) {
            throw new IllegalAccessException(name);
        }
        return method;
    }

    /**
     * Unwraps InvocationTargetException so a callback's RuntimeException or Error reaches the
     * caller unchanged, which lets containerStep skip one failing pair; checked causes and
     * reflection failures become IllegalStateException.
     */
    private static Object invoke(Method method, Object... arguments) {
        try {
            return method.invoke(null, arguments);
        } catch (InvocationTargetException exception) {
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException("Native generated recipe callback failed", cause);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Native generated recipe ABI failed", exception);
        }
    }
}
