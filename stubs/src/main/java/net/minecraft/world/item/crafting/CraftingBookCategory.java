// Stand-in for the host game's net.minecraft.world.item.crafting.CraftingBookCategory: recipe book tabs.
package net.minecraft.world.item.crafting;

import net.minecraft.util.StringRepresentable;

public enum CraftingBookCategory implements StringRepresentable {
    BUILDING("building"), REDSTONE("redstone"), EQUIPMENT("equipment"), MISC("misc");

    private final String name;
    CraftingBookCategory(String name) { this.name = name; }
    @Override public String getSerializedName() { return name; }
}
