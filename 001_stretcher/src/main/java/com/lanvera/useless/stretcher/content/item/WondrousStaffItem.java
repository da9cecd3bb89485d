package com.lanvera.useless.stretcher.content.item;

import com.lanvera.useless.stretcher.config.StretcherConfig;
import com.lanvera.useless.stretcher.content.apotheosis.ApotheosisStaffSettings;
import com.lanvera.useless.stretcher.content.apotheosis.ApotheosisTableData;
import com.lanvera.useless.stretcher.content.entity.EntityTimerAcceleration;
import com.lanvera.useless.stretcher.content.entity.WondrousStaffAccelerationEntity;
import com.lanvera.useless.stretcher.init.ModEntities;
import com.lanvera.useless.stretcher.init.ModItems;
import com.lanvera.useless.stretcher.init.StretcherComponents;
import com.lanvera.useless.stretcher.network.ApotheosisNetwork;
import com.lanvera.useless.stretcher.network.ClientStateReceiver;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * The wondrous staff. Using it opens the configurator on the client. Used on a block it brushes
 * the block when loot refresh is on, and, with the Apotheosis compat on, marks or unmarks an
 * enchanting table for the boost; on another block entity it sets a machine-acceleration marker.
 * Used on a living entity it advances that entity's timers.
 */
public final class WondrousStaffItem extends Item {
    public WondrousStaffItem(Properties properties) {
        super(properties);
    }

    /** The staff in the main hand, else the one in the offhand, else EMPTY. */
    public static ItemStack held(Player player) {
        if (player.getMainHandItem().is(ModItems.WONDROUS_STAFF.get())) return player.getMainHandItem();
        if (player.getOffhandItem().is(ModItems.WONDROUS_STAFF.get())) return player.getOffhandItem();
        return ItemStack.EMPTY;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide) ClientStateReceiver.openStaff(hand);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        ItemStack stack = context.getItemInHand();
        if (stack.getOrDefault(StretcherComponents.WONDROUS_STAFF_LOOT_REFRESH.get(), false)) {
            InteractionResult brushed = StaffBrushHelper.tryBrush(context);
            if (brushed != InteractionResult.PASS) return brushed;
        }
        if (StretcherConfig.enableApotheosisCompat()
                && ApotheosisStaffSettings.isTable(context.getLevel().getBlockState(context.getClickedPos()))) {
            if (context.getLevel() instanceof ServerLevel level && context.getPlayer() instanceof ServerPlayer player) {
                toggleTable(level, player, context);
            }
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
        }
        // A machine gets an acceleration marker on its block, unless one already sits there.
        BlockPos pos = context.getClickedPos();
        if (context.getLevel().getBlockEntity(pos) == null) return InteractionResult.PASS;
        if (context.getLevel() instanceof ServerLevel level
                && level.getEntitiesOfClass(WondrousStaffAccelerationEntity.class, new AABB(pos)).isEmpty()) {
            WondrousStaffAccelerationEntity marker = ModEntities.WONDROUS_STAFF_ACCELERATION.get().create(level);
            marker.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0.0F, 0.0F);
            level.addFreshEntity(marker);
        }
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }

    /** Advances the living target's timers (age, eggs, wool, nectar) at the default speed. */
    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (!player.level().isClientSide) EntityTimerAcceleration.advance(target, EntityTimerAcceleration.DEFAULT_SPEED);
        return InteractionResult.sidedSuccess(player.level().isClientSide);
    }

    private static void toggleTable(ServerLevel level, ServerPlayer player, UseOnContext context) {
        ApotheosisTableData data = ApotheosisTableData.get(level.getServer());
        ResourceLocation dimension = level.dimension().location();
        boolean marked = data.contains(dimension, context.getClickedPos());
        if (marked) {
            data.remove(dimension, context.getClickedPos());
        } else {
            data.put(dimension, context.getClickedPos(), player.getUUID(), ApotheosisStaffSettings.TABLE_BOOST);
        }
        player.displayClientMessage(Component.translatable(marked
                ? "msg.useless_stretcher.apotheosis.unmarked" : "msg.useless_stretcher.apotheosis.marked"), true);
        ApotheosisNetwork.sendMarkers(player);
    }
}
