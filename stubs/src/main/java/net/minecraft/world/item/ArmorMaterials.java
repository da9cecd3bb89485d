// Stand-in for the host game's net.minecraft.world.item.ArmorMaterials: only the members this project calls.
package net.minecraft.world.item;

public class ArmorMaterials {
}
