/*
 * Periodically adds bond to doll items that a server player carries. Every 100 game ticks the main
 * hand, off hand and head slots are passed to sampleCarried, and the Curios compat hook is asked
 * to sample too when the curios mod is loaded. sampleCarried binds an unowned doll to its carrier,
 * asks the server-wide companionship data whether this sample earns an award, and raises the
 * stored bond by the configured gain.
 */
package com.lanvera.useless.stretcher.event;

import com.lanvera.useless.stretcher.compat.TwoICuriosCompat;
import com.lanvera.useless.stretcher.config.StretcherConfig;
import com.lanvera.useless.stretcher.content.entity.TwoICompanionshipData;
import com.lanvera.useless.stretcher.content.entity.TwoIDollMemory;
import com.lanvera.useless.stretcher.content.item.TwoIDollItem;
import com.lanvera.useless.stretcher.init.ModItems;
import com.lanvera.useless.stretcher.init.StretcherComponents;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "useless_stretcher")
public final class TwoICarriedCompanionship {
    private static final EquipmentSlot[] CARRIED_SLOTS = {
        EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND, EquipmentSlot.HEAD
    };

    private TwoICarriedCompanionship() {}

    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post event) {
        // Dead players, spectators and non-server player entities are skipped, so bonding happens
        // only for active players on the server.
        if (!(event.getEntity() instanceof ServerPlayer player) || !player.isAlive() || player.isSpectator()) return;
        long gameTime = player.level().getGameTime();
        // Sample carried dolls every 100 ticks.
        if (gameTime % 100L != 0) return;
        for (EquipmentSlot slot : CARRIED_SLOTS) {
            sampleCarried(player, player.getItemBySlot(slot), gameTime);
        }
        if (ModList.get().isLoaded("curios")) {
            TwoICuriosCompat.sampleEquipped(player, gameTime);
        }
    }

    public static void sampleCarried(ServerPlayer player, ItemStack stack, long gameTime) {
        if (!stack.is(ModItems.TWO_I_DOLL.get())) return;
        // Another player's already-locked doll is never valid carried equipment.
        UUID bound = stack.get(StretcherComponents.TWO_I_OWNER.get());
        // An unbound doll is bound to this player at its first sample, whether or not that sample
        // is awarded.
        if (bound == null) stack.set(StretcherComponents.TWO_I_OWNER.get(), player.getUUID());
        else if (!bound.equals(player.getUUID())) return;
        UUID dollId = TwoIDollItem.ensureIdentity(stack);
        TwoIDollMemory memory = stack.getOrDefault(StretcherComponents.TWO_I_MEMORY.get(), TwoIDollMemory.empty());
        var scan = TwoICompanionshipData.get(player.serverLevel().getServer())
            .sample(dollId, memory, gameTime);
        if (scan.awarded()) {
            int oldBond = TwoIDollItem.getBond(stack);
            // The bond is capped at 100: with a bond of 97 and a gain of 5, newBond is 100 and the
            // message reports a gain of 3.
            int newBond = Math.min(100, oldBond + StretcherConfig.dollBondGain());
            // A doll already at 100, or a configured gain of zero or less, leaves newBond no
            // higher than oldBond, so nothing is written and no message is shown.
            if (newBond > oldBond) {
                stack.set(StretcherComponents.TWO_I_BOND.get(), newBond);
                player.displayClientMessage(
                    Component.translatable("msg.useless_stretcher.two_i.companionship", newBond - oldBond),
                    true);
            }
        }
    }
}
