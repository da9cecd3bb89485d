// Stand-in for the AE2 mod's appeng.api.crafting.PatternDetailsHelper: recognizes and decodes encoded pattern items (AE2 is absent from the host, so nothing is an AE2 pattern).
package appeng.api.crafting;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class PatternDetailsHelper {
    private PatternDetailsHelper() {
    }

    public static boolean isEncodedPattern(ItemStack stack) {
        return stack != null && !stack.isEmpty()
                && (stack.has(AEComponents.ENCODED_PROCESSING_PATTERN) || stack.has(AEComponents.ENCODED_CRAFTING_PATTERN)
                || stack.has(AEComponents.ENCODED_STONECUTTING_PATTERN) || stack.has(AEComponents.ENCODED_SMITHING_TABLE_PATTERN));
    }

    /** Null when the stack is no pattern this host can decode. */
    public static IPatternDetails decodePattern(ItemStack stack, Level level) {
        return null;
    }

    public static IPatternDetails decodePattern(AEItemKey what, Level level) {
        return null;
    }
}
