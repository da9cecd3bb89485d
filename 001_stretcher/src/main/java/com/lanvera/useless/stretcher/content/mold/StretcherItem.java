/*
 * Defines the item class behind the registered stretcher. It keeps no state of its own and
 * overrides only use, so the server builds the menu while the client just reports success for the
 * swing.
 */
package com.lanvera.useless.stretcher.content.mold;

import com.lanvera.useless.stretcher.menu.OmniversalMyriadMenu;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The stretcher: right-clicked in the main hand, it opens its pattern library (the omniversal_myriad menu). */
public final class StretcherItem extends Item {
    public StretcherItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // An offhand use returns PASS and opens nothing.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResultHolder.pass(stack);
        if (!level.isClientSide) {
            // Only the server opens the menu. The menu is built from the container id and the
            // player's inventory alone, not from this stack; the stack only supplies the screen
            // title through its hover name.
            player.openMenu(new SimpleMenuProvider((id, inventory, opener) -> new OmniversalMyriadMenu(id, inventory), stack.getHoverName()));
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
