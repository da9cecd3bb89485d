// Stand-in for the RFTools Builder mod's mcjty.rftoolsbuilder.modules.builder.blocks.BuilderData: a builder's attached data; scan is the current scan, or null.
package mcjty.rftoolsbuilder.modules.builder.blocks;

import net.minecraft.resources.ResourceLocation;

public record BuilderData(ResourceLocation scan) {
}
