// Stand-in for the AE2 mod's appeng.api.stacks.AEItemKey: an item with its data components (count 1), equal by item and components.
package appeng.api.stacks;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class AEItemKey extends AEKey {
    private final ItemStack stack;

    private AEItemKey(ItemStack stack) {
        this.stack = stack;
    }

    /** Null for an empty stack. */
    public static AEItemKey of(ItemStack stack) {
        return stack == null || stack.isEmpty() ? null : new AEItemKey(stack.copyWithCount(1));
    }

    public static AEItemKey of(ItemLike item) {
        return of(new ItemStack(item));
    }

    public Item getItem() {
        return stack.getItem();
    }

    public <T> T get(DataComponentType<T> type) {
        return stack.get(type);
    }

    public boolean matches(ItemStack other) {
        return ItemStack.isSameItemSameComponents(stack, other);
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    public ItemStack toStack(int count) {
        return count <= 0 ? ItemStack.EMPTY : stack.copyWithCount(count);
    }

    @Override
    public ResourceLocation getId() {
        return BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    @Override
    public void writeToPacket(RegistryFriendlyByteBuf data) {
        ItemStack.STREAM_CODEC.encode(data, stack);
    }

    public static AEItemKey fromPacket(RegistryFriendlyByteBuf data) {
        return of(ItemStack.STREAM_CODEC.decode(data));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEItemKey other && ItemStack.isSameItemSameComponents(stack, other.stack);
    }

    @Override
    public int hashCode() {
        // Hashes the item alone, while AE2's own key hash also covers the data components; keys
        // that differ only in components share a hash here, and equals still tells them apart.
        return stack.getItem().hashCode();
    }

    @Override
    public String toString() {
        return stack.toString();
    }
}
