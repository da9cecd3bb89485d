// Stand-in for the host game's net.minecraft.world.item.ItemStack: an item, a count and its data components (defaults plus patch).
package net.minecraft.world.item;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentHolder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemStack implements DataComponentHolder {
    public static final ItemStack EMPTY = new ItemStack((Void) null);
    /** Encodes a non-empty stack as {id, count, components}, through NBT. */
    public static final Codec<ItemStack> CODEC = new StackCodec(false);
    public static final Codec<ItemStack> OPTIONAL_CODEC = new StackCodec(true);
    /** count (0 = empty), item id, then the component patch: added types with their values, removed types. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override public ItemStack decode(RegistryFriendlyByteBuf buf) { return readStack(buf); }
        @Override public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) { writeStack(buf, stack); }
    };
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = new StreamCodec<>() {
        @Override public ItemStack decode(RegistryFriendlyByteBuf buf) {
            ItemStack stack = readStack(buf);
            // The game throws Netty's DecoderException here and EncoderException below, not
            // IllegalStateException.
            if (stack.isEmpty()) throw new IllegalStateException("Empty ItemStack not allowed");
            return stack;
        }
        @Override public void encode(RegistryFriendlyByteBuf buf, ItemStack stack) {
            if (stack.isEmpty()) throw new IllegalStateException("Empty ItemStack not allowed");
            writeStack(buf, stack);
        }
    };
    /**
     * The game collects into a NonNullList; this stub collects into an ArrayList.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, List<ItemStack>> OPTIONAL_LIST_STREAM_CODEC =
            OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.collection(java.util.ArrayList::new));

    private final Item item;
    private int count;
    private final PatchedDataComponentMap components;

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(Holder<Item> item) { this(item.value(), 1); }
    public ItemStack(Holder<Item> item, int count) { this(item.value(), count); }
    public ItemStack(Holder<Item> item, int count, DataComponentPatch patch) {
        this(item.value(), count, PatchedDataComponentMap.fromPatch(item.value().components(), patch));
    }
    public ItemStack(ItemLike item, int count) { this(item, count, new PatchedDataComponentMap(item.asItem().components())); }
    private ItemStack(ItemLike item, int count, PatchedDataComponentMap components) {
        this.item = item.asItem();
        this.count = count;
        this.components = components;
    }
    private ItemStack(Void unused) {
        this.item = null;
        this.count = 0;
        this.components = new PatchedDataComponentMap(DataComponentMap.EMPTY);
    }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public Holder<Item> getItemHolder() { return getItem().builtInRegistryHolder(); }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void limitSize(int max) { if (!isEmpty() && count > max) setCount(max); }
    public void grow(int n) { setCount(getCount() + n); }
    public void shrink(int n) { grow(-n); }
    public void consume(int n, LivingEntity entity) {
        // The game skips the shrink when the entity has infinite materials, as in creative mode;
        // this stub always shrinks.
        shrink(n);
    }
    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }
    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count, components.copy()); }
    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack out = copy();
        out.setCount(n);
        return out;
    }
    public ItemStack copyAndClear() {
        if (isEmpty()) return EMPTY;
        ItemStack out = copy();
        setCount(0);
        return out;
    }

    public boolean is(Item other) { return getItem() == other; }
    public boolean is(Holder<Item> holder) { return is(holder.value()); }
    public boolean is(TagKey<Item> tag) { return getItemHolder().is(tag); }
    public boolean is(Predicate<Holder<Item>> predicate) { return predicate.test(getItemHolder()); }

    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }
    public boolean isStackable() { return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged()); }
    /**
     * The game also requires the stack to lack the unbreakable component; this stub ignores it.
     */
    public boolean isDamageableItem() { return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE); }
    public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }
    public int getDamageValue() { return Mth.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, getMaxDamage()); }
    public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Mth.clamp(damage, 0, getMaxDamage())); }
    public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, 0); }
    public boolean hasFoil() {
        Boolean glint = get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        return glint != null ? glint : getItem().isFoil(this);
    }
    /**
     * The game checks the enchantments component for entries; this stub always returns false.
     */
    public boolean isEnchanted() { return false; }
    public boolean isCorrectToolForDrops(BlockState state) { return getItem().isCorrectToolForDrops(this, state); }

    public InteractionResult useOn(UseOnContext context) { return getItem().useOn(context); }
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }
    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) {
        return getItem().interactLivingEntity(this, player, target, hand);
    }
    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
        if (!isEmpty()) getItem().inventoryTick(this, level, entity, slot, selected);
    }

    public String getDescriptionId() { return getItem().getDescriptionId(this); }
    public Component getHoverName() {
        // The game falls back to the item-name component before the item's own name; this stub
        // skips that component.
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        // The game also adds lore, enchantments, attribute modifiers, durability and other lines,
        // and styles the name by rarity; this stub gives only the name, the item's own lines and
        // the event's additions.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.ItemTooltipEvent(this, player, lines, flag, context));
        return lines;
    }

    // Components
    @Override public DataComponentMap getComponents() { return components; }
    public DataComponentMap getPrototype() { return getItem().components(); }
    public DataComponentPatch getComponentsPatch() { return isEmpty() ? DataComponentPatch.EMPTY : components.asPatch(); }
    public <T> T set(DataComponentType<? super T> type, T value) { return components.set(type, value); }
    public <T, U> T update(DataComponentType<T> type, T defaultValue, U extra, BiFunction<T, U, T> updater) {
        return set(type, updater.apply(getOrDefault(type, defaultValue), extra));
    }
    public <T> T update(DataComponentType<T> type, T defaultValue, UnaryOperator<T> updater) {
        return set(type, updater.apply(getOrDefault(type, defaultValue)));
    }
    public <T> T remove(DataComponentType<? extends T> type) { return components.remove(type); }
    /**
     * The game validates after patching, restores the old patch and throws when the result is
     * invalid; this stub applies the patch without checks.
     */
    public void applyComponentsAndValidate(DataComponentPatch patch) { applyComponents(patch); }
    public void applyComponents(DataComponentPatch patch) { components.applyPatch(patch); }
    public void applyComponents(DataComponentMap map) { components.setAll(map); }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }
    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.is(b.getItem()); }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || Objects.equals(a.components, b.components);
    }
    public static int hashItemAndComponents(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        return 31 * stack.getItem().hashCode() + stack.getComponents().hashCode();
    }
    public static boolean listMatches(List<ItemStack> a, List<ItemStack> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) if (!matches(a.get(i), b.get(i))) return false;
        return true;
    }

    // Saving
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        return save(registries, new CompoundTag());
    }
    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag out = prefix instanceof CompoundTag c ? c : new CompoundTag();
        out.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        out.putInt("count", getCount());
        DataComponentPatch patch = getComponentsPatch();
        if (!patch.isEmpty()) {
            RegistryOps<Tag> ops = registries.createSerializationContext(NbtOps.INSTANCE);
            CompoundTag tags = new CompoundTag();
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.entrySet()) {
                ResourceLocation key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey());
                if (key == null || e.getKey().isTransient()) continue;
                if (e.getValue().isEmpty()) tags.put("!" + key, new CompoundTag());
                else tags.put(key.toString(), encodeComponent(e.getKey(), e.getValue().get(), ops));
            }
            if (!tags.isEmpty()) out.put("components", tags);
        }
        return out;
    }
    @SuppressWarnings("unchecked")
    private static <T> Tag encodeComponent(DataComponentType<T> type, Object value, RegistryOps<Tag> ops) {
        return type.codecOrThrow().encodeStart(ops, (T) value).getOrThrow(msg -> new IllegalStateException("Cannot encode component " + type + ": " + msg));
    }
    public Tag saveOptional(HolderLookup.Provider registries) { return isEmpty() ? new CompoundTag() : save(registries, new CompoundTag()); }

    /**
     * The game logs a failed parse as an error; this stub returns empty silently.
     */
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) { return decode(registries, tag).result(); }
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    static DataResult<ItemStack> decode(HolderLookup.Provider registries, Tag input) {
        if (!(input instanceof CompoundTag tag)) return DataResult.error(() -> "Not a compound: " + input);
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return DataResult.error(() -> "Unknown item id: " + tag.getString("id"));
        Item item = BuiltInRegistries.ITEM.get(id);
        // The game limits count to 1 through 99 and validates the components; this stub takes any
        // count, and only an empty result fails, at the end.
        ItemStack stack = new ItemStack(item, tag.contains("count", Tag.TAG_ANY_NUMERIC) ? tag.getInt("count") : 1);
        CompoundTag components = tag.getCompound("components");
        RegistryOps<Tag> ops = registries.createSerializationContext(NbtOps.INSTANCE);
        for (String key : components.getAllKeys()) {
            boolean removed = key.startsWith("!");
            ResourceLocation typeId = ResourceLocation.tryParse(removed ? key.substring(1) : key);
            DataComponentType type = typeId == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(typeId);
            if (type == null) return DataResult.error(() -> "Unknown component: " + key);
            if (removed) { stack.remove(type); continue; }
            if (type.codec() == null) continue;
            DataResult<?> value = type.codec().parse(ops, components.get(key));
            if (value.error().isPresent()) return DataResult.error(() -> "Bad component " + key + ": " + ((DataResult.Error<?>) value.error().get()).message());
            stack.set(type, value.result().get());
        }
        return stack.isEmpty() ? DataResult.error(() -> "Empty stack") : DataResult.success(stack);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void writeStack(RegistryFriendlyByteBuf buf, ItemStack stack) {
        if (stack.isEmpty()) { ByteBufCodecs.VAR_INT.encode(buf, 0); return; }
        ByteBufCodecs.VAR_INT.encode(buf, stack.getCount());
        // The game writes the item and each component type as a numeric registry id; this stub
        // writes full resource locations, so the bytes differ from the game's.
        buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        List<Map.Entry<DataComponentType<?>, Optional<?>>> added = new ArrayList<>(), removed = new ArrayList<>();
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : stack.getComponentsPatch().entrySet()) {
            if (e.getKey().streamCodec() == null) continue;
            (e.getValue().isPresent() ? added : removed).add(e);
        }
        ByteBufCodecs.VAR_INT.encode(buf, added.size());
        ByteBufCodecs.VAR_INT.encode(buf, removed.size());
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : added) {
            buf.writeResourceLocation(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey()));
            ((StreamCodec) e.getKey().streamCodec()).encode(buf, e.getValue().get());
        }
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : removed) buf.writeResourceLocation(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey()));
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ItemStack readStack(RegistryFriendlyByteBuf buf) {
        int count = ByteBufCodecs.VAR_INT.decode(buf);
        if (count <= 0) return EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(buf.readResourceLocation()), count);
        int added = ByteBufCodecs.VAR_INT.decode(buf), removed = ByteBufCodecs.VAR_INT.decode(buf);
        for (int i = 0; i < added; i++) {
            DataComponentType type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(buf.readResourceLocation());
            stack.set(type, type.streamCodec().decode(buf));
        }
        for (int i = 0; i < removed; i++) stack.remove(BuiltInRegistries.DATA_COMPONENT_TYPE.get(buf.readResourceLocation()));
        return stack;
    }

    @Override public String toString() { return getCount() + " " + getItem(); }

    private record StackCodec(boolean optional) implements Codec<ItemStack> {
        private static HolderLookup.Provider registries(DynamicOps<?> ops) {
            return ops instanceof RegistryOps<?> r ? r.lookupProvider() : RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
        }
        @Override public <T> DataResult<T> encode(ItemStack input, DynamicOps<T> ops, T prefix) {
            if (input.isEmpty()) {
                return optional ? DataResult.success(ops.emptyMap()) : DataResult.error(() -> "Empty ItemStack not allowed");
            }
            return ops.mergeToPrimitive(prefix, NbtOps.INSTANCE.convertTo(ops, input.save(registries(ops))));
        }
        @Override public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            Tag tag = ops.convertTo(NbtOps.INSTANCE, input);
            if (optional && tag instanceof CompoundTag c && c.isEmpty()) return DataResult.success(Pair.of(EMPTY, ops.empty()));
            return ItemStack.decode(registries(ops), tag).map(stack -> Pair.of(stack, ops.empty()));
        }
    }
}
