// Stand-in for the AE2 mod's appeng.crafting.pattern.EncodedSmithingTablePattern: the inputs and result stored on a smithing pattern.
package appeng.crafting.pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record EncodedSmithingTablePattern(ItemStack template, ItemStack base, ItemStack addition, ItemStack resultItem,
                                          boolean canSubstitute, ResourceLocation recipeId) {
}
