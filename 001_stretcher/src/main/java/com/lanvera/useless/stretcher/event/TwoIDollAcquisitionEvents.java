/*
 * Gives a doll item stack an identity just before a player picks it up, then finds the stack that
 * landed in the player's inventory and passes it to the ownership claim and the acquisition
 * notice. The Pre handler must run first so that the ID read in the Post handler is present.
 */
package com.lanvera.useless.stretcher.event;

import com.lanvera.useless.stretcher.content.item.TwoIDollAcquisition;
import com.lanvera.useless.stretcher.content.item.TwoIDollItem;
import com.lanvera.useless.stretcher.init.ModItems;
import com.lanvera.useless.stretcher.init.StretcherComponents;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

@EventBusSubscriber(modid = "useless_stretcher")
public final class TwoIDollAcquisitionEvents {
    private TwoIDollAcquisitionEvents() {
    }

    /**
     * Lowest priority makes this run after all higher-priority pickup handlers.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void beforeItemPickup(ItemEntityPickupEvent.Pre event) {
        var stack = event.getItemEntity().getItem();
        if (stack.is(ModItems.TWO_I_DOLL.get())) {
            TwoIDollItem.ensureIdentity(stack);
        }
    }

    @SubscribeEvent
    public static void onItemPickup(ItemEntityPickupEvent.Post event) {
        // Ownership and notification happen only on the server side.
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        if (!event.getOriginalStack().is(ModItems.TWO_I_DOLL.get())) {
            return;
        }
        var original = event.getOriginalStack();
        // This is null only if ensureIdentity left the stack without an ID. In that case the match
        // falls back to comparing the item and all of its components.
        UUID id = original.get(StretcherComponents.TWO_I_DOLL_ID.get());
        // Slots are scanned by index and the first match wins. With two identical stacks that have
        // no ID, the lower slot is claimed.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            var received = player.getInventory().getItem(i);
            if (!received.is(ModItems.TWO_I_DOLL.get())) {
                continue;
            }
            if (id == null
                    ? ItemStack.isSameItemSameComponents(original, received)
                    : id.equals(received.get(StretcherComponents.TWO_I_DOLL_ID.get()))) {
                TwoIDollItem.claimOrCheckOwner(received, player);
                TwoIDollAcquisition.notifyAcquired(player, received);
                break;
            }
        }
    }
}
