// Stand-in for the host game's net.minecraft.world.item.Item: an item kind, its default components, and the hooks subclasses override.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.Util;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    public static final int DEFAULT_MAX_STACK_SIZE = 64;
    private DataComponentMap components;
    private final Item craftingRemainingItem;
    private String descriptionId;

    public Item(Properties properties) {
        // The game validates these components and throws if an item is both damageable and
        // stackable; this stub builds them unchecked.
        this.components = properties.components.build();
        this.craftingRemainingItem = properties.craftingRemainingItem;
    }

    public static int getId(Item item) { return item == null ? 0 : BuiltInRegistries.ITEM.getId(item); }
    public static Item byId(int id) { return BuiltInRegistries.ITEM.byId(id); }
    public static Item byBlock(Block block) { Item item = BY_BLOCK.get(block); return item != null ? item : Items.AIR; }

    public Holder.Reference<Item> builtInRegistryHolder() {
        return BuiltInRegistries.ITEM.getHolderOrThrow(BuiltInRegistries.ITEM.getResourceKey(this)
                .orElseThrow(() -> new IllegalStateException("Unregistered item " + getClass().getName())));
    }
    public DataComponentMap components() { return components; }
    /** NeoForge: applies a ModifyDefaultComponentsEvent patch to this item's defaults. */
    public void modifyDefaultComponentsFrom(net.minecraft.core.component.DataComponentPatch patch) {
        net.minecraft.core.component.PatchedDataComponentMap patched = net.minecraft.core.component.PatchedDataComponentMap.fromPatch(components, patch);
        components = DataComponentMap.builder().addAll(patched).build();
    }
    public int getDefaultMaxStackSize() { return components.getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }
    @Override public Item asItem() { return this; }
    public ItemStack getDefaultInstance() { return new ItemStack(this); }
    public Item getCraftingRemainingItem() { return craftingRemainingItem; }
    public boolean hasCraftingRemainingItem() { return craftingRemainingItem != null; }

    protected String getOrCreateDescriptionId() {
        if (descriptionId == null) descriptionId = Util.makeDescriptionId("item", BuiltInRegistries.ITEM.getKey(this));
        return descriptionId;
    }
    public String getDescriptionId() { return getOrCreateDescriptionId(); }
    public String getDescriptionId(ItemStack stack) { return getDescriptionId(); }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId(stack)); }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The game starts eating here when the stack has a food component; this stub always
        // passes.
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) { return InteractionResult.PASS; }
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {}
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) { return false; }
    public void onCraftedBy(ItemStack stack, Level level, Player player) {}
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {}
    /**
     * The game returns whether the stack is enchanted; this stub always returns false.
     */
    public boolean isFoil(ItemStack stack) { return false; }
    /**
     * The game asks the stack's tool component; this stub always returns false.
     */
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) { return false; }
    public boolean canAttackBlock(BlockState state, Level level, net.minecraft.core.BlockPos pos, Player player) { return true; }

    // NeoForge IItemExtension hooks
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return !oldStack.equals(newStack);
    }
    public EquipmentSlot getEquipmentSlot(ItemStack stack) { return null; }
    /**
     * NeoForge's default compares the entity's slot for the stack with the given slot; this stub
     * always refuses.
     */
    public boolean canEquip(ItemStack stack, EquipmentSlot slot, LivingEntity entity) { return false; }

    @Override public String toString() {
        return BuiltInRegistries.ITEM.getResourceKey(this).map(k -> k.location().toString()).orElse(getClass().getSimpleName());
    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};

        default HolderLookup.Provider registries() { return null; }
        default float tickRate() { return 20.0F; }

        static TooltipContext of(Level level) {
            return level == null ? EMPTY : new TooltipContext() {
                @Override public HolderLookup.Provider registries() { return level.registryAccess(); }
            };
        }
        static TooltipContext of(HolderLookup.Provider registries) {
            return new TooltipContext() { @Override public HolderLookup.Provider registries() { return registries; } };
        }
    }

    public static class Properties {
        private final DataComponentMap.Builder components = DataComponentMap.builder().set(DataComponents.MAX_STACK_SIZE, DEFAULT_MAX_STACK_SIZE);
        Item craftingRemainingItem;

        public <T> Properties component(DataComponentType<T> type, T value) { components.set(type, value); return this; }
        public Properties stacksTo(int max) { return component(DataComponents.MAX_STACK_SIZE, max); }
        public Properties durability(int max) {
            component(DataComponents.MAX_DAMAGE, max);
            component(DataComponents.MAX_STACK_SIZE, 1);
            return component(DataComponents.DAMAGE, 0);
        }
        public Properties craftRemainder(Item item) { this.craftingRemainingItem = item; return this; }
        /**
         * The game marks the item fire resistant here, and NeoForge's setNoRepair blocks repairs;
         * this stub ignores both.
         */
        public Properties fireResistant() { return this; }
        public Properties setNoRepair() { return this; }
    }
}
