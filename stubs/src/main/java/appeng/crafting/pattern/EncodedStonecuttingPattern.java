// Stand-in for the AE2 mod's appeng.crafting.pattern.EncodedStonecuttingPattern: the input and output stored on a stonecutting pattern.
package appeng.crafting.pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record EncodedStonecuttingPattern(ItemStack input, ItemStack output, boolean canSubstitute, ResourceLocation recipeId) {
}
