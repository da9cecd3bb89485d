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
        super(properties.m_41487_(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only runs when f_46443_ is false and the player is a ServerPlayer; in every other case
        // the stack is returned untouched.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            // With a return point stored, the capsule enters directly. Without one, the catalog is
            // sent, flagged with whether the off hand was used.
            if (DimensionCapsuleService.hasReturnPoint(serverPlayer)) {
                DimensionCapsuleService.enter(serverPlayer, stack);
            } else {
                Network.sendDimensionCapsuleCatalog(serverPlayer, hand == InteractionHand.OFF_HAND);
            }
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    public static boolean is(ItemStack stack) {
        return stack.m_150930_(ModItems.DIMENSION_CAPSULE.get());
    }

    /**
     * Reads the stack from the hand at call time, so whatever is held then is used.
     */
    public static void enter(ServerPlayer player, InteractionHand hand) {
        DimensionCapsuleService.enter(player, player.m_21120_(hand));
    }

    @Override
    public void m_7373_(ItemStack stack, Level context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.useless_stretcher.dimension_capsule.flavor").m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("tooltip.useless_stretcher.dimension_capsule.use").m_130940_(ChatFormatting.GRAY));
        super.m_7373_(stack, context, tooltip, flag);
    }
}
