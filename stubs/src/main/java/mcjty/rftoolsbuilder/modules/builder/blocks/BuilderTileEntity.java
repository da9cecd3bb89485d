// Stand-in for the host game's mcjty.rftoolsbuilder.modules.builder.blocks.BuilderTileEntity: only the members this project calls.
package mcjty.rftoolsbuilder.modules.builder.blocks;

public class BuilderTileEntity {
}
