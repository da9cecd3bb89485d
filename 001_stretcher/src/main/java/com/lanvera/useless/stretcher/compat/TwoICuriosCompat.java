/*
 * Registers the doll as a Curios item that players may wear only if it is unowned or theirs, and
 * binds ownership when it is equipped. A lowest-priority equip listener overrides Curios slot
 * rules for the doll, so it fits any slot that passes the owner test. sampleEquipped feeds the
 * stack in every active curio slot to the companionship sampler.
 */
package com.lanvera.useless.stretcher.compat;

import com.lanvera.useless.stretcher.content.item.TwoIDollItem;
import com.lanvera.useless.stretcher.event.TwoICarriedCompanionship;
import com.lanvera.useless.stretcher.init.ModItems;
import com.lanvera.useless.stretcher.init.StretcherComponents;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.event.CurioCanEquipEvent;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class TwoICuriosCompat {
    private TwoICuriosCompat() {
    }

    /**
     * Resolves the doll's registry holder, so the item must already be registered when this runs.
     */
    public static void register() {
        CuriosApi.registerCurio(ModItems.TWO_I_DOLL.get(), new ICurioItem() {
            @Override
            public boolean canEquip(SlotContext context, ItemStack stack) {
                return mayWear(context, stack);
            }

            // Using the doll never equips it straight into a curio slot.
            @Override
            public boolean canEquipFromUse(SlotContext context, ItemStack stack) {
                return false;
            }

            @Override
            public void onEquip(SlotContext context, ItemStack previous, ItemStack stack) {
                bindEquipped(context, stack);
            }

            @Override
            public void onEquipFromUse(SlotContext context, ItemStack stack) {
                bindEquipped(context, stack);
            }
        });
        // Runs after listeners with higher priority, so the result it sets replaces theirs.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, TwoICuriosCompat::allowAnySlot);
    }

    /**
     * Only players may wear the doll. A doll with no owner UUID fits anyone, and otherwise only
     * the matching player.
     */
    private static boolean mayWear(SlotContext context, ItemStack stack) {
        if (context.entity() instanceof Player player) {
            UUID owner = stack.get(StretcherComponents.TWO_I_OWNER.get());
            return owner == null || owner.equals(player.getUUID());
        }
        return false;
    }

    /**
     * Passes the stack to claimOrCheckOwner only on the server and only for a permitted wearer.
     */
    private static void bindEquipped(SlotContext context, ItemStack stack) {
        if (context.entity() instanceof ServerPlayer player && mayWear(context, stack)) {
            TwoIDollItem.claimOrCheckOwner(stack, player);
        }
    }

    /**
     * Other items keep whatever result Curios chose. The doll's result rests only on ownership and
     * ignores slot type.
     */
    private static void allowAnySlot(CurioCanEquipEvent event) {
        if (!event.getStack().is(ModItems.TWO_I_DOLL.get())) {
            return;
        }
        event.setEquipResult(mayWear(event.getSlotContext(), event.getStack())
                ? TriState.TRUE : TriState.FALSE);
    }

    /**
     * Does nothing for players without a Curios inventory. Inactive slots are skipped, and each
     * active slot's stack, empty or not, is passed on.
     */
    public static void sampleEquipped(ServerPlayer player, long time) {
        CuriosApi.getCuriosInventory(player).ifPresent(inventory -> {
            for (Map.Entry<String, ICurioStacksHandler> entry : inventory.getCurios().entrySet()) {
                IDynamicStackHandler stacks = entry.getValue().getStacks();
                for (int i = 0; i < stacks.getSlots(); i++) {
                    if (inventory.isSlotActive(entry.getKey(), i)) {
                        TwoICarriedCompanionship.sampleCarried(player, stacks.getStackInSlot(i), time);
                    }
                }
            }
        });
    }
}
