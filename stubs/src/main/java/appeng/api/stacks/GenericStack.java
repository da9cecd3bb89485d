// Stand-in for the AE2 mod's appeng.api.stacks.GenericStack: an amount of one AE key.
package appeng.api.stacks;

import net.minecraft.world.item.ItemStack;

public record GenericStack(AEKey what, long amount) {
    /** Null for an empty stack. */
    public static GenericStack fromItemStack(ItemStack stack) {
        AEItemKey key = AEItemKey.of(stack);
        return key == null ? null : new GenericStack(key, stack.getCount());
    }
}
