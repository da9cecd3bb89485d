// Stand-in for the AE2 mod's appeng.crafting.pattern.EncodedCraftingPattern: the grid and result stored on a crafting pattern.
package appeng.crafting.pattern;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record EncodedCraftingPattern(List<ItemStack> inputs, ItemStack result, ResourceLocation recipeId,
                                     boolean canSubstitute, boolean canSubstituteFluids) {
}
