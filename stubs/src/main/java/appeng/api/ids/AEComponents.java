// Stand-in for the AE2 mod's appeng.api.ids.AEComponents: AE2's data component types (kept out of the host's registries, since AE2 is absent).
package appeng.api.ids;

import appeng.crafting.pattern.EncodedCraftingPattern;
import appeng.crafting.pattern.EncodedProcessingPattern;
import appeng.crafting.pattern.EncodedSmithingTablePattern;
import appeng.crafting.pattern.EncodedStonecuttingPattern;
import net.minecraft.core.component.DataComponentType;

public final class AEComponents {
    /**
     * Built with no codec, unlike AE2's registered components, so these are left out when a stack
     * is saved.
     */
    public static final DataComponentType<EncodedProcessingPattern> ENCODED_PROCESSING_PATTERN = DataComponentType.<EncodedProcessingPattern>builder().build();
    public static final DataComponentType<EncodedCraftingPattern> ENCODED_CRAFTING_PATTERN = DataComponentType.<EncodedCraftingPattern>builder().build();
    public static final DataComponentType<EncodedStonecuttingPattern> ENCODED_STONECUTTING_PATTERN = DataComponentType.<EncodedStonecuttingPattern>builder().build();
    public static final DataComponentType<EncodedSmithingTablePattern> ENCODED_SMITHING_TABLE_PATTERN = DataComponentType.<EncodedSmithingTablePattern>builder().build();

    private AEComponents() {
    }
}
