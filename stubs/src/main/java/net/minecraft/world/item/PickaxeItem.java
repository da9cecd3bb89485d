// Stand-in for the host game's net.minecraft.world.item.PickaxeItem: a pickaxe, the correct tool for the blocks in
// minecraft:mineable/pickaxe (the stand-in binds stone and iron ore there).
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class PickaxeItem extends Item {
    public PickaxeItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) { return state.is(BlockTags.MINEABLE_WITH_PICKAXE); }
}
