/*
 * Converts a recipe handled by one specific adapter into AdvancedAlloyFurnaceRecipe values through
 * a cursor that does a little work per call. tryCreate matches the adapter by exact class name.
 * VatCursor then binds, by reflection, the adapter's static helpers, the recipe's accessors and a
 * nested pair-result type; a binding failure is logged and yields null. Each advance validates the
 * recipe, expands and deduplicates both reagent tags, tries every stack pair in both orders
 * through the adapter's pairing helper, and then emits one tag-based recipe or one exact recipe
 * per pair.
 */
package com.lanvera.useless.stretcher.content.catalog;

import com.mojang.logging.LogUtils;
import com.lanvera.useless.api.recipe.IRecipeAdapter;
import com.lanvera.useless.content.recipe.AdvancedAlloyFurnaceRecipe;
import com.lanvera.useless.content.recipe.CountedIngredient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

/** Converts supported expensive recipe callbacks into bounded catalog cursors. */
public final class SlicedRecipeConversions {
    /**
     * Compared with the adapter's runtime class name exactly, so subclasses of that adapter do not
     * match.
     */
    private static final String VAT_ADAPTER =
            "com.lanvera.useless.content.recipe.adapters.enderio.VatFermentingRecipeAdapter";

    /**
     * advance does one bounded unit of work per call and returns true once finished; phase names
     * the current stage, defaulting to STEP.
     */
    public interface Cursor {
        boolean advance(Consumer<AdvancedAlloyFurnaceRecipe> output);

        default String phase() {
            return "STEP";
        }
    }

    private SlicedRecipeConversions() {
    }

    public static Cursor tryCreate(
            IRecipeAdapter<?> adapter,
            RecipeHolder<?> holder,
            Level level) {
        // A null adapter or any other adapter class yields null.
        if (adapter == null
                || !adapter.getClass().getName().equals(VAT_ADAPTER)) {
            return null;
        }
        return probe(adapter.getClass(), holder);
    }

    private static Cursor probe(Class<?> adapter, RecipeHolder<?> holder) {
        try {
            VatCursor cursor = new VatCursor(adapter, holder);
            cursor.initialize();
            return cursor;
        } catch (RuntimeException | LinkageError error) {
            LogUtils.getLogger().warn(
                    "Recipe conversion slicing unavailable for {}; native callback retained: {}",
                    adapter.getName(),
                    error.toString());
            return null;
        }
    }

    /**
     * Run in declared order, except that PAIR and REVERSE alternate once per stack pair; VALIDATE,
     * SECOND_DISTINCT, PAIR, REVERSE and OUTPUT can each move to DONE.
     */
    private enum Stage {
        VALIDATE, FIRST_TAG, FIRST_DISTINCT, SECOND_TAG, SECOND_DISTINCT,
        PAIR, REVERSE, OUTPUT, DONE
    }

    /**
     * Walks a candidate array one element per advance, keeping a copy of each non-empty stack
     * whose item and components are new; advance returns true once the array is used up, and at
     * once for an empty array.
     */
    private static final class DistinctStacks {
        private final ItemStack[] candidates;
        private final List<ItemStack> values = new ArrayList<>();
        private final Set<StackKey> seen = new LinkedHashSet<>();
        private int position;

        private DistinctStacks(ItemStack[] candidates) {
            this.candidates = candidates;
        }

        private boolean advance() {
            if (position == candidates.length) {
                return true;
            }
            ItemStack stack = candidates[position++];
            if (stack != null && !stack.isEmpty() && seen.add(new StackKey(stack))) {
                values.add(stack.copy());
            }
            return position == candidates.length;
        }
    }

    /**
     * Equality and hash use item and components only, so stacks that differ only in count collapse
     * into one.
     */
    private record StackKey(ItemStack stack) {
        @Override
        public boolean equals(Object object) {
            return object instanceof StackKey other
                    && ItemStack.isSameItemSameComponents(stack, other.stack);
        }

        @Override
        public int hashCode() {
            return ItemStack.hashItemAndComponents(stack);
        }
    }

    private static final class VatCursor implements Cursor {
        private final Thread owner = Thread.currentThread();
        private final Class<?> adapter;
        private final RecipeHolder<?> holder;
        /**
         * Passed to the adapter's addPairResult together with seen; the helper may append pair
         * results here, and emit later reads them by index.
         */
        private final List<Object> pairs = new ArrayList<>();
        private final Set<String> seen = new LinkedHashSet<>();

        private Stage stage;
        private Object recipe;
        private List<ItemStack> first;
        private List<ItemStack> second;
        private DistinctStacks distinct;
        private int firstIndex;
        private int secondIndex;
        private int outputIndex;
        /**
         * Stays true while every appended pair has the first pair's multiplier and output amount;
         * it decides between one tag-based recipe and one exact recipe per pair.
         */
        private boolean allSame = true;
        private double firstMultiplier;
        private long firstAmount;

        private Method valid;
        private Method addPair;
        private Method exact;
        private Method variantId;
        private Method createRecipe;
        private Method firstReagent;
        private Method secondReagent;
        private Method input;
        private Method outputFluid;
        private Method pairFirst;
        private Method pairSecond;
        private Method pairMultiplier;
        private Method pairAmount;
        private Method copyWithAmount;

        private VatCursor(Class<?> adapter, RecipeHolder<?> holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        public String phase() {
            return stage.name();
        }

        @Override
        public boolean advance(Consumer<AdvancedAlloyFurnaceRecipe> output) {
            // Every call must come from the constructing thread, and output is required even after
            // DONE.
            if (Thread.currentThread() != owner) {
                throw new IllegalStateException("Conversion owner thread changed");
            }
            if (output == null) {
                throw new NullPointerException("output");
            }
            switch (stage) {
                // valid is invoked with a null target, as a static adapter method; false ends the
                // cursor with no output.
                case VALIDATE -> stage = ((Boolean) call(valid, recipe))
                        ? Stage.FIRST_TAG : Stage.DONE;
                case FIRST_TAG -> {
                    // The tag from the recipe's firstReagent accessor is expanded to its item
                    // stacks; deduplication then takes one candidate per advance call.
                    distinct = new DistinctStacks(Ingredient.of(tag(callOn(firstReagent, recipe)))
                            .getItems());
                    stage = Stage.FIRST_DISTINCT;
                }
                case FIRST_DISTINCT -> {
                    if (distinct.advance()) {
                        first = distinct.values;
                        distinct = null;
                        stage = Stage.SECOND_TAG;
                    }
                }
                case SECOND_TAG -> {
                    distinct = new DistinctStacks(Ingredient.of(tag(callOn(secondReagent, recipe)))
                            .getItems());
                    stage = Stage.SECOND_DISTINCT;
                }
                case SECOND_DISTINCT -> {
                    if (distinct.advance()) {
                        second = distinct.values;
                        distinct = null;
                        // If either reagent has no distinct stacks, no pair is tried and nothing
                        // is emitted.
                        stage = first.isEmpty() || second.isEmpty()
                                ? Stage.DONE : Stage.PAIR;
                    }
                }
                case PAIR -> {
                    // A false result from the pairing helper stops the whole conversion before
                    // OUTPUT, so pairs already collected are never emitted.
                    if (!add(first.get(firstIndex), second.get(secondIndex))) {
                        stage = Stage.DONE;
                    } else {
                        stage = Stage.REVERSE;
                    }
                }
                case REVERSE -> {
                    // Also try the swapped order when each stack matches the other reagent's tag
                    ItemStack firstStack = first.get(firstIndex);
                    ItemStack secondStack = second.get(secondIndex);
                    if (firstStack.is(tag(callOn(secondReagent, recipe)))
                            && secondStack.is(tag(callOn(firstReagent, recipe)))
                            && !add(secondStack, firstStack)) {
                        stage = Stage.DONE;
                    } else {
                        // Indexes advance row by row: with 2 first and 3 second stacks the order
                        // is (0,0), (0,1), (0,2), (1,0), (1,1), (1,2), each taking one PAIR and
                        // one REVERSE call, then OUTPUT.
                        if (++secondIndex == second.size()) {
                            secondIndex = 0;
                            firstIndex++;
                        }
                        stage = firstIndex == first.size() ? Stage.OUTPUT : Stage.PAIR;
                    }
                }
                case OUTPUT -> emit(output);
                case DONE -> {}
            }
            return stage == Stage.DONE;
        }

        private void initialize() {
            // A missing holder or recipe makes the cursor finished from the start, with no
            // reflection done.
            if (holder == null || holder.value() == null) {
                stage = Stage.DONE;
                return;
            }
            recipe = holder.value();
            // getDeclaredMethod searches only the recipe's runtime class, so an accessor inherited
            // from a superclass is not found and the binding fails.
            Class<?> recipeType = recipe.getClass();
            // Adapter helpers are later invoked with a null target, so they must be static.
            valid = method(adapter, "valid", recipeType);
            addPair = method(adapter, "addPairResult", recipeType,
                    ItemStack.class, ItemStack.class, List.class, Set.class);
            exact = method(adapter, "exact", ItemStack.class);
            variantId = method(adapter, "variantId", ResourceLocation.class,
                    int.class, int.class);
            firstReagent = method(recipeType, "firstReagent");
            secondReagent = method(recipeType, "secondReagent");
            input = method(recipeType, "input");
            outputFluid = method(recipeType, "output");
            // The fluid type is the return type of output(); copyWithAmount is looked up on it,
            // and createRecipe's parameter list is built from it and from input()'s return type.
            Class<?> fluidType = outputFluid.getReturnType();
            copyWithAmount = method(fluidType, "copyWithAmount", int.class);
            createRecipe = method(adapter, "createRecipe", ResourceLocation.class,
                    recipeType, CountedIngredient.class, CountedIngredient.class,
                    input.getReturnType(), fluidType, ResourceLocation.class);
            Class<?> pairType;
            try {
                // Loaded without initialization through the adapter's own class loader.
                pairType = Class.forName(
                        adapter.getName() + "$PairResult", false,
                        adapter.getClassLoader());
            } catch (ClassNotFoundException error) {
                throw new IllegalStateException(
                        "Native Vat pair ABI changed", error);
            }
            pairFirst = method(pairType, "first");
            pairSecond = method(pairType, "second");
            pairMultiplier = method(pairType, "multiplier");
            pairAmount = method(pairType, "outputAmount");
            // The stage is set only after every lookup succeeds.
            stage = Stage.VALIDATE;
        }

        private boolean add(ItemStack firstStack, ItemStack secondStack) {
            int before = pairs.size();
            if (!(Boolean) call(addPair, recipe, firstStack, secondStack, pairs, seen)) {
                return false;
            }
            // Only a call that appended a pair updates the sameness check; the first appended pair
            // sets the reference values, and Double.compare treats NaN as equal to NaN.
            if (pairs.size() > before) {
                Object pair = pairs.getLast();
                double multiplier = (double) callOn(pairMultiplier, pair);
                long amount = (long) callOn(pairAmount, pair);
                if (before == 0) {
                    firstMultiplier = multiplier;
                    firstAmount = amount;
                } else if (Double.compare(multiplier, firstMultiplier) != 0
                        || amount != firstAmount) {
                    allSame = false;
                }
            }
            return true;
        }

        private void emit(Consumer<AdvancedAlloyFurnaceRecipe> output) {
            // Each advance call in OUTPUT emits at most one recipe.
            if (pairs.isEmpty()) {
                stage = Stage.DONE;
                return;
            }
            Object pair = pairs.get(outputIndex);
            // When all pairs agree, the reagent tags become the ingredients and a single recipe
            // with variant index 0 is emitted; otherwise the adapter's exact helper builds each
            // ingredient from the pair's stacks and the pair index is the variant.
            Ingredient firstIngredient = allSame
                    ? Ingredient.of(tag(callOn(firstReagent, recipe)))
                    : (Ingredient) call(exact, callOn(pairFirst, pair));
            Ingredient secondIngredient = allSame
                    ? Ingredient.of(tag(callOn(secondReagent, recipe)))
                    : (Ingredient) call(exact, callOn(pairSecond, pair));
            Object outputValue = callOn(outputFluid, recipe);
            // The pair's output amount is narrowed with intValue to size the copied fluid; both
            // ingredients use a count of 1.
            Object fluid = callOn(copyWithAmount, outputValue,
                    ((Long) callOn(pairAmount, pair)).intValue());
            ResourceLocation id = (ResourceLocation) call(
                    variantId, holder.id(), 0, allSame ? 0 : outputIndex);
            output.accept((AdvancedAlloyFurnaceRecipe) call(
                    createRecipe, holder.id(), recipe,
                    new CountedIngredient(firstIngredient, 1L),
                    new CountedIngredient(secondIngredient, 1L),
                    callOn(input, recipe), fluid, id));
            // With 3 differing pairs, OUTPUT runs three times with indexes 0, 1 and 2 before DONE.
            if (allSame || ++outputIndex == pairs.size()) {
                stage = Stage.DONE;
            }
        }
    }

    /**
     * The cast to TagKey is checked at runtime; only the type argument is unchecked.
     */
    @SuppressWarnings("unchecked")
    private static <T> TagKey<T> tag(Object value) {
        return (TagKey<T>) value;
    }

    /**
     * Makes the declared method accessible so non-public helpers can be invoked; a missing method
     * becomes an IllegalStateException that names it.
     */
    private static Method method(Class<?> type, String name, Class<?>... args) {
        try {
            Method method = type.getDeclaredMethod(name, args);
            method.setAccessible(true);
            return method;
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Native conversion ABI changed: " + name, error);
        }
    }

    private static Object call(Method method, Object... args) {
        return callOn(method, null, args);
    }

    private static Object callOn(Method method, Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (IllegalAccessException error) {
            throw new IllegalStateException("Cannot access native conversion helper", error);
        } catch (InvocationTargetException error) {
            // Unwraps the reflected call so a helper's runtime exception or error reaches the
            // caller unchanged; only a checked cause is wrapped.
            if (error.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (error.getCause() instanceof Error fatal) {
                throw fatal;
            }
            throw new IllegalStateException(
                    "Native conversion helper failed", error.getCause());
        }
    }
}
