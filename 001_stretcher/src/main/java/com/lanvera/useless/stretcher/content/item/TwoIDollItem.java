/*
 * Item form of the doll: a single-stack block item that places the display block, is worn on the
 * head, and is bound to one owner. On the server, the first holder or user is recorded as owner,
 * and the stack receives a random identity that the acquisition broadcast and the re-equip check
 * rely on. Using it opens a dialogue, sneak-using spawns a doll entity, and using it on a doll
 * entity opens that doll's dialogue. Every use path goes through `claimOrCheckOwner`.
 */
package com.lanvera.useless.stretcher.content.item;

import com.lanvera.useless.stretcher.content.entity.TwoIDollEntity;
import com.lanvera.useless.stretcher.init.ModBlocks;
import com.lanvera.useless.stretcher.init.ModEntities;
import com.lanvera.useless.stretcher.init.ModItems;
import com.lanvera.useless.stretcher.init.StretcherComponents;
import com.lanvera.useless.stretcher.network.Network;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

public final class TwoIDollItem extends BlockItem {
    public TwoIDollItem() {
        super(ModBlocks.TWO_I_DOLL_DISPLAY.get(), new Properties().stacksTo(1));
    }

    @Override
    public String getDescriptionId() {
        return "item.useless_stretcher.two_i_doll";
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Only a slot change, a different item or a different doll id replays the equip animation.
        // Edits to other components, such as bond, do not.
        return slotChanged
                || !ItemStack.isSameItem(oldStack, newStack)
                || !Objects.equals(
                        oldStack.get(StretcherComponents.TWO_I_DOLL_ID.get()),
                        newStack.get(StretcherComponents.TWO_I_DOLL_ID.get()));
    }

    @Override
    public EquipmentSlot getEquipmentSlot(ItemStack stack) {
        return EquipmentSlot.HEAD;
    }

    @Override
    public boolean canEquip(ItemStack stack, EquipmentSlot slot, LivingEntity wearer) {
        return slot == EquipmentSlot.HEAD;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!claimOrCheckOwner(stack, player)) {
            return InteractionResultHolder.fail(stack);
        }
        // On the client this only returns success. The server performs the deploy and consumes the
        // stack.
        if (player.isShiftKeyDown()) {
            if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
                deploy(serverPlayer, hand);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
        }
        if (player instanceof ServerPlayer serverPlayer) {
            Network.sendTwoIItemDialogue(serverPlayer, hand, stack);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    /**
     * Returns false with the stack untouched if it is not a doll, belongs to someone else, or the
     * entity cannot be created or added.
     */
    public static boolean deploy(ServerPlayer player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!stack.is(ModItems.TWO_I_DOLL.get()) || !claimOrCheckOwner(stack, player)) {
            return false;
        }
        TwoIDollEntity doll = ModEntities.TWO_I_DOLL.get().create(player.serverLevel());
        if (doll == null) {
            return false;
        }
        Vec3 look = player.getLookAngle();
        // The doll spawns 0.9 blocks ahead along the horizontal part of the look direction, at the
        // player's feet height, facing the player's yaw with zero pitch.
        doll.moveTo(player.getX() + look.x * 0.9D, player.getY(), player.getZ() + look.z * 0.9D,
                player.getYRot(), 0.0F);
        doll.setOwnerId(player.getUUID());
        doll.restoreFromItem(stack);
        if (!player.serverLevel().addFreshEntity(doll)) {
            return false;
        }
        // Creative players keep the stack.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        return true;
    }

    /**
     * Ids and owners are written only on the server. On the client an unowned stack therefore
     * passes this check and is claimed when the server handles the same action.
     */
    public static boolean claimOrCheckOwner(ItemStack stack, Player player) {
        if (!player.level().isClientSide) {
            ensureIdentity(stack);
        }
        UUID owner = stack.get(StretcherComponents.TWO_I_OWNER.get());
        if (owner == null) {
            if (!player.level().isClientSide) {
                stack.set(StretcherComponents.TWO_I_OWNER.get(), player.getUUID());
            }
            return true;
        }
        if (owner.equals(player.getUUID())) {
            return true;
        }
        if (!player.level().isClientSide) {
            // The refusal text goes to the action bar (second argument true) instead of chat.
            player.displayClientMessage(Component.translatable(
                    "msg.useless_stretcher.two_i.owner_only"), true);
        }
        return false;
    }

    public static UUID ensureIdentity(ItemStack stack) {
        UUID id = stack.get(StretcherComponents.TWO_I_DOLL_ID.get());
        if (id == null) {
            id = UUID.randomUUID();
            stack.set(StretcherComponents.TWO_I_DOLL_ID.get(), id);
        }
        return id;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Contexts without a player skip the ownership check and place the block normally.
        if (context.getPlayer() != null
                && !claimOrCheckOwner(context.getItemInHand(), context.getPlayer())) {
            return InteractionResult.FAIL;
        }
        return super.useOn(context);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity holder, int slot, boolean selected) {
        super.inventoryTick(stack, level, holder, slot, selected);
        if (level.isClientSide || !(holder instanceof Player player)) {
            return;
        }
        // Computed before the components are added below, so it is true only on the tick a stack
        // first lacks an id or owner. The holder then becomes owner and the broadcast is
        // attempted.
        boolean newlyReceived = !stack.has(StretcherComponents.TWO_I_DOLL_ID.get())
                || !stack.has(StretcherComponents.TWO_I_OWNER.get());
        ensureIdentity(stack);
        if (!stack.has(StretcherComponents.TWO_I_OWNER.get())) {
            stack.set(StretcherComponents.TWO_I_OWNER.get(), player.getUUID());
        }
        if (newlyReceived && player instanceof ServerPlayer serverPlayer) {
            TwoIDollAcquisition.notifyAcquired(serverPlayer, stack);
        }
    }

    /**
     * A stored bond is clamped to −100..100. Otherwise the older gift score is scaled by 10 and
     * clamped to 0..100, so a score of 7 gives 70, 15 gives 100 and −2 gives 0.
     */
    public static int getBond(ItemStack stack) {
        if (stack.has(StretcherComponents.TWO_I_BOND.get())) {
            return Math.max(-100, Math.min(100, stack.getOrDefault(StretcherComponents.TWO_I_BOND.get(), 0)));
        }
        int legacyScore = stack.getOrDefault(StretcherComponents.TWO_I_GIFT_SCORE.get(), 0);
        return Math.max(0, Math.min(100, legacyScore * 10));
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target,
                                                  InteractionHand hand) {
        if (target instanceof TwoIDollEntity doll) {
            if (!player.level().isClientSide && player instanceof ServerPlayer serverPlayer) {
                doll.openDialogue(serverPlayer);
            }
            return InteractionResult.sidedSuccess(player.level().isClientSide);
        }
        return InteractionResult.PASS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.useless_stretcher.two_i_doll.flavor")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.translatable("tooltip.useless_stretcher.two_i_doll.use")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.useless_stretcher.two_i_doll.headwear")
                .withStyle(ChatFormatting.GRAY));
        // The extra tooltip line appears only when the Curios mod is loaded.
        if (ModList.get().isLoaded("curios")) {
            tooltip.add(Component.translatable("tooltip.useless_stretcher.two_i_doll.curios")
                    .withStyle(ChatFormatting.GRAY));
        }
        tooltip.add(Component.translatable("tooltip.useless_stretcher.two_i_doll.remote")
                .withStyle(ChatFormatting.GRAY));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
