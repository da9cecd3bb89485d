/*
 * Server-side game event listeners. Every player tick re-checks beef tool flight, each block break
 * goes to chain mining, and logout clears the player's flight record. Flight is granted only to
 * players who could not already fly, and those players are recorded in FlyEffectedHolder, so only
 * flight granted here is ever revoked.
 */
package com.lanvera.useless.event;

import com.lanvera.useless.UselessMod;
import com.lanvera.useless.content.items.EndlessBeafItem;
import com.lanvera.useless.core.common.FlyEffectedHolder;
import com.lanvera.useless.utils.mining.MiningDispatcher;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = UselessMod.MODID)
public final class EventHandler {
    private EventHandler() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Client-side player ticks are skipped; abilities are changed on the server and sent by
        // onUpdateAbilities.
        if (event.getEntity() instanceof ServerPlayer player) {
            applyBeefToolFlightNow(player);
        }
    }

    /** A block broken by a player is handed to the chain mining with the main-hand stack. */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        MiningDispatcher.dispatchBreak(event, player.getMainHandItem(), player);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the player's UUID so the set keeps no entry for a player who has left.
        FlyEffectedHolder.remove(event.getEntity());
    }

    /**
     * Holding a beef tool outside creative and spectator grants flight; once it is no longer
     * held, the flight it granted is taken back. Changes are sent to the client at once.
     */
    public static void applyBeefToolFlightNow(Player player) {
        // Creative and spectator modes handle flight themselves, so the record is cleared without
        // touching the abilities.
        if (player.isCreative() || player.isSpectator()) {
            FlyEffectedHolder.remove(player);
            return;
        }
        Abilities abilities = player.getAbilities();
        boolean holding = isBeefTool(player.getMainHandItem()) || isBeefTool(player.getOffhandItem());
        if (holding) {
            // A player who can already fly from any other source is not recorded, so putting the
            // tool away later leaves that flight alone.
            if (!abilities.mayfly) {
                FlyEffectedHolder.add(player);
                abilities.mayfly = true;
                player.onUpdateAbilities();
            }
        } else if (FlyEffectedHolder.contains(player)) {
            FlyEffectedHolder.remove(player);
            abilities.mayfly = false;
            // flying is cleared together with mayfly, so a player in the air does not keep flying.
            abilities.flying = false;
            player.onUpdateAbilities();
        }
    }

    private static boolean isBeefTool(ItemStack stack) {
        return stack.getItem() instanceof EndlessBeafItem;
    }
}
