// Stand-in for the host game's net.minecraft.world.item.crafting.Ingredient: a set of accepted items (listed items and/or item tags).
package net.minecraft.world.item.crafting;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(new Value[0]);
    public static final Codec<Ingredient> CODEC = new IngredientCodec(true);
    public static final Codec<Ingredient> CODEC_NONEMPTY = new IngredientCodec(false);

    private final Value[] values;
    private ItemStack[] itemStacks;

    private Ingredient(Value[] values) { this.values = values; }
    private Ingredient(Stream<? extends Value> values) { this(values.toArray(Value[]::new)); }

    public static Ingredient fromValues(Stream<? extends Value> values) {
        Ingredient ingredient = new Ingredient(values);
        return ingredient.values.length == 0 ? EMPTY : ingredient;
    }
    public static Ingredient of() { return EMPTY; }
    public static Ingredient of(ItemLike... items) { return of(Arrays.stream(items).map(ItemStack::new)); }
    public static Ingredient of(ItemStack... stacks) { return of(Arrays.stream(stacks)); }
    public static Ingredient of(Stream<ItemStack> stacks) { return fromValues(stacks.filter(s -> !s.isEmpty()).map(ItemValue::new)); }
    public static Ingredient of(TagKey<Item> tag) { return fromValues(Stream.of(new TagValue(tag))); }

    public ItemStack[] getItems() {
        if (itemStacks == null) itemStacks = Arrays.stream(values).flatMap(v -> v.getItems().stream()).distinct().toArray(ItemStack[]::new);
        return itemStacks;
    }
    public Value[] getValues() { return values; }
    @Override public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (isEmpty()) return stack.isEmpty();
        for (ItemStack candidate : getItems()) if (candidate.is(stack.getItem())) return true;
        return false;
    }
    public boolean isEmpty() { return values.length == 0; }
    public boolean hasNoItems() { return getItems().length == 0; }

    @Override public boolean equals(Object o) { return o instanceof Ingredient i && Arrays.equals(values, i.values); }
    @Override public int hashCode() { return Arrays.hashCode(values); }
    @Override public String toString() { return "Ingredient" + Arrays.toString(values); }

    public interface Value {
        List<ItemStack> getItems();
    }
    public record ItemValue(ItemStack item) implements Value {
        @Override public List<ItemStack> getItems() { return List.of(item); }
        @Override public boolean equals(Object o) { return o instanceof ItemValue v && v.item.getItem() == item.getItem() && v.item.getCount() == item.getCount(); }
        @Override public int hashCode() { return item.getItem().hashCode(); }
    }
    public record TagValue(TagKey<Item> tag) implements Value {
        @Override public List<ItemStack> getItems() {
            List<ItemStack> out = new ArrayList<>();
            for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) out.add(new ItemStack(holder));
            return out;
        }
    }

    /** {"item": id} | {"tag": id} | a list of those. */
    private record IngredientCodec(boolean allowEmpty) implements Codec<Ingredient> {
        @Override public <T> DataResult<T> encode(Ingredient input, DynamicOps<T> ops, T prefix) {
            if (input.isEmpty() && !allowEmpty) return DataResult.error(() -> "Cannot serialize empty ingredient");
            List<T> encoded = new ArrayList<>();
            for (Value value : input.values) {
                if (value instanceof ItemValue item) encoded.add(ops.createMap(java.util.Map.of(ops.createString("item"),
                        ops.createString(BuiltInRegistries.ITEM.getKey(item.item().getItem()).toString()))));
                else if (value instanceof TagValue tag) encoded.add(ops.createMap(java.util.Map.of(ops.createString("tag"),
                        ops.createString(tag.tag().location().toString()))));
            }
            T out = encoded.size() == 1 ? encoded.get(0) : ops.createList(encoded.stream());
            return ops.mergeToPrimitive(prefix, out);
        }
        @Override public <T> DataResult<Pair<Ingredient, T>> decode(DynamicOps<T> ops, T input) {
            List<T> entries = ops.getStream(input).result().map(Stream::toList).orElse(List.of(input));
            List<Value> values = new ArrayList<>();
            for (T entry : entries) {
                DataResult<String> item = ops.get(entry, "item").flatMap(ops::getStringValue);
                DataResult<String> tag = ops.get(entry, "tag").flatMap(ops::getStringValue);
                // An entry holding both item and tag is read as an item here, while the game
                // builds this codec with Codec.xor, so such an entry fails.
                if (item.result().isPresent()) {
                    ResourceLocation id = ResourceLocation.tryParse(item.result().get());
                    // Any registered id passes here, air included, while the game's ingredient
                    // codec rejects minecraft:air.
                    if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return DataResult.error(() -> "Unknown item: " + item.result().get());
                    values.add(new ItemValue(new ItemStack(BuiltInRegistries.ITEM.get(id))));
                } else if (tag.result().isPresent()) {
                    ResourceLocation id = ResourceLocation.tryParse(tag.result().get());
                    if (id == null) return DataResult.error(() -> "Bad tag: " + tag.result().get());
                    values.add(new TagValue(TagKey.create(Registries.ITEM, id)));
                } else {
                    return DataResult.error(() -> "Ingredient entry needs 'item' or 'tag': " + entry);
                }
            }
            if (values.isEmpty() && !allowEmpty) return DataResult.error(() -> "Item array cannot be empty, at least one item must be defined");
            return DataResult.success(Pair.of(fromValues(values.stream()), ops.empty()));
        }
    }
}
