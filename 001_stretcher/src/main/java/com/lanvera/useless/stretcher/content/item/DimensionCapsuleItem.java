/*
 * An item that stacks to one and, when used on the server, either enters the capsule through
 * DimensionCapsuleService if the player has a return point, or sends the player a capsule catalog
 * over the network. Static helpers test a stack for this item and enter using the stack in a given
 * hand.
 */
package com.lanvera.useless.stretcher.content.item;

import com.lanvera.useless.stretcher.content.capsule.DimensionCapsuleService;
import com.lanvera.useless.stretcher.init.ModItems;
import com.lanvera.useless.stretcher.network.Network;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class DimensionCapsuleItem extends Item {
    public DimensionCapsuleItem(Properties properties) {
        // stacksTo(1) is applied to the passed properties, so any stack size set earlier is
        // replaced.
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only runs when isClientSide is false and the player is a ServerPlayer; in every other case
        // the stack is returned untouched.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            if (DimensionCapsuleService.hasReturnPoint(serverPlayer)) {
                DimensionCapsuleService.enter(serverPlayer, stack);
            } else {
                // The flag is true only for the off hand, so the catalog message carries which
                // hand used the item.
                Network.sendDimensionCapsuleCatalog(serverPlayer, hand == InteractionHand.OFF_HAND);
            }
        }
        // Reached on both sides, even when no branch ran.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    public static boolean is(ItemStack stack) {
        return stack.is(ModItems.DIMENSION_CAPSULE.get());
    }

    /**
     * Reads whatever stack is in the hand at call time and does not check that it is a capsule.
     */
    public static void enter(ServerPlayer player, InteractionHand hand) {
        DimensionCapsuleService.enter(player, player.getItemInHand(hand));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The flavor line comes first, then usage, then any lines the parent adds.
        tooltip.add(Component.translatable("tooltip.useless_stretcher.dimension_capsule.flavor").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.useless_stretcher.dimension_capsule.use").withStyle(ChatFormatting.GRAY));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
