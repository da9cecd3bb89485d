// Stand-in for the host game's net.neoforged.neoforge.registries.DeferredItem: a deferred holder for an item.
package net.neoforged.neoforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class DeferredItem<T extends Item> extends DeferredHolder<Item, T> {
    protected DeferredItem(ResourceKey<Item> key) {
        super(key);
    }

    public static <T extends Item> DeferredItem<T> createItem(ResourceLocation id) {
        return new DeferredItem<>(ResourceKey.create(Registries.ITEM, id));
    }

    public Item asItem() {
        return get();
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    /**
     * Builds a new ItemStack from get() and so skips Item.getDefaultInstance, which NeoForge's
     * toStack copies and checks for emptiness.
     */
    public ItemStack toStack(int count) {
        return new ItemStack(get(), count);
    }
}
