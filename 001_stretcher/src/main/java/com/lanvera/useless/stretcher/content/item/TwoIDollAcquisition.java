/*
 * Sends one server-wide chat message when a doll stack is acquired. The stack is first given a
 * persistent id, and the message goes out only if the server's acquisition record reports that id
 * as new. Each doll therefore announces once, however many times it changes hands.
 */
package com.lanvera.useless.stretcher.content.item;

import com.lanvera.useless.stretcher.content.entity.TwoIDollAcquisitionData;
import com.lanvera.useless.stretcher.init.ModItems;
import com.lanvera.useless.stretcher.init.StretcherComponents;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Broadcasts a server-wide message the first time a given doll is acquired.
 */
public final class TwoIDollAcquisition {
    private TwoIDollAcquisition() {
    }

    public static void notifyAcquired(ServerPlayer player, ItemStack stack) {
        if (player == null || stack == null
                || !stack.is(ModItems.TWO_I_DOLL.get())) {
            return;
        }

        // The id is assigned even if the later checks return early, so the stack keeps a stable
        // identity either way.
        UUID dollId = TwoIDollItem.ensureIdentity(stack);
        MinecraftServer server = player.getServer();
        if (server == null || !TwoIDollAcquisitionData.get(server).markIfNew(dollId)) {
            return;
        }

        UUID ownerId = stack.get(StretcherComponents.TWO_I_OWNER.get());
        Component owner = resolveOwner(player.getServer(), ownerId);
        Component message = Component.translatable(
                "msg.useless_stretcher.two_i.acquired_broadcast",
                Component.literal(player.getGameProfile().getName()),
                Component.translatable("item.useless_stretcher.two_i_doll"),
                owner);

        server.getPlayerList().broadcastSystemMessage(message, false);
    }

    /**
     * Resolves the owner's name in order: the online player's name, then the server's profile
     * cache, then the raw UUID text. A null owner yields the unbound message.
     */
    private static Component resolveOwner(MinecraftServer server, UUID ownerId) {
        if (ownerId == null) {
            return Component.translatable("msg.useless_stretcher.two_i.owner_unbound");
        }
        if (server != null) {
            var online = server.getPlayerList().getPlayer(ownerId);
            if (online != null) {
                return Component.literal(online.getGameProfile().getName());
            }
            var cache = server.getProfileCache();
            if (cache != null) {
                var profile = cache.get(ownerId);
                if (profile.isPresent()) {
                    return Component.literal(profile.get().getName());
                }
            }
        }
        return Component.literal(ownerId.toString());
    }
}
