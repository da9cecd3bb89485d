/*
 * Armor piece with the diamond material, whose durability comes from the piece type using
 * multiplier 33.
 */
package com.lanvera.useless.stretcher.content.item;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;

public final class UsefulArmorItem extends ArmorItem {
    public UsefulArmorItem(Type type) {
        super(ArmorMaterials.DIAMOND, type, new Properties().durability(type.getDurability(33)));
    }
}
