// Stand-in for the AE2 mod's appeng.crafting.pattern.EncodedPatternItem: the encoded processing pattern item
// ("ae2:processing_pattern"); what it encodes sits in its data components.
package appeng.crafting.pattern;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public class EncodedPatternItem extends Item {
    public static final Item PROCESSING_PATTERN = Registry.register(BuiltInRegistries.ITEM, "ae2:processing_pattern",
            new EncodedPatternItem(new Item.Properties()));

    public EncodedPatternItem(Item.Properties properties) {
        super(properties);
    }
}
