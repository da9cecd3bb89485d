/*
 * Registers the mod's items: the wondrous staff, the doll, the dimension capsule, the stretcher
 * and four useful armor pieces. The order of registration here is the order in which
 * ModCreativeTabs lists them.
 */
package com.lanvera.useless.stretcher.init;

import com.lanvera.useless.stretcher.UselessStretcherMod;
import com.lanvera.useless.stretcher.content.item.DimensionCapsuleItem;
import com.lanvera.useless.stretcher.content.item.TwoIDollItem;
import com.lanvera.useless.stretcher.content.item.UsefulArmorItem;
import com.lanvera.useless.stretcher.content.item.WondrousStaffItem;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    private ModItems() {
    }

    /**
     * createItems gives a register whose register method returns DeferredItem holders. Calling
     * get() on any of them only works after registration has run.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(UselessStretcherMod.MODID);

    /**
     * The staff stacks to 1, so its settings components, such as mode and fluid collection, always
     * belong to one item.
     */
    public static final DeferredItem<WondrousStaffItem> WONDROUS_STAFF =
            ITEMS.register("wondrous_staff", () -> new WondrousStaffItem(new Item.Properties().stacksTo(1)));
    /**
     * No properties are passed here; TwoIDollItem::new builds its own.
     */
    public static final DeferredItem<TwoIDollItem> TWO_I_DOLL = ITEMS.register("two_i_doll", TwoIDollItem::new);
    /**
     * One capsule per stack, like the staff and the stretcher.
     */
    public static final DeferredItem<DimensionCapsuleItem> DIMENSION_CAPSULE =
            ITEMS.register("dimension_capsule", () -> new DimensionCapsuleItem(new Item.Properties().stacksTo(1)));
    // The stretcher holds a pattern library and is installed in machines, so one stack is one library.
    public static final DeferredItem<Item> USELESS_STRETCHER = ITEMS.register("useless_stretcher",
            () -> new com.lanvera.useless.stretcher.content.mold.StretcherItem(new Item.Properties().stacksTo(1)));

    /**
     * All four armor pieces share one class. ArmorItem.Type picks the slot, and that argument is
     * the only thing that differs between them.
     */
    public static final DeferredItem<UsefulArmorItem> USEFUL_ARMOR_HELMET =
            ITEMS.register("useful_armor_helmet", () -> new UsefulArmorItem(ArmorItem.Type.HELMET));
    public static final DeferredItem<UsefulArmorItem> USEFUL_ARMOR_CHESTPLATE =
            ITEMS.register("useful_armor_chestplate", () -> new UsefulArmorItem(ArmorItem.Type.CHESTPLATE));
    public static final DeferredItem<UsefulArmorItem> USEFUL_ARMOR_LEGGINGS =
            ITEMS.register("useful_armor_leggings", () -> new UsefulArmorItem(ArmorItem.Type.LEGGINGS));
    public static final DeferredItem<UsefulArmorItem> USEFUL_ARMOR_BOOTS =
            ITEMS.register("useful_armor_boots", () -> new UsefulArmorItem(ArmorItem.Type.BOOTS));
}
