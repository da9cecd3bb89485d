/*
 * Publishes a synced boolean attachment on each player that marks whether the player is flying
 * under the staff's phase or under a fly effect tracked by FlyEffectedHolder. The attachment type
 * is registered on the mod bus, and update, given the staff's phase flag, adds or removes it.
 */
package com.lanvera.useless.stretcher.content.entity;

import com.lanvera.useless.core.common.FlyEffectedHolder;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

@EventBusSubscriber(modid = "useless_stretcher", bus = EventBusSubscriber.Bus.MOD)
public final class StaffFlightStrideState {
    public static final AttachmentType<Boolean> ACTIVE = AttachmentType.builder(() -> false)
            .sync(ByteBufCodecs.BOOL)
            .build();

    private StaffFlightStrideState() {}

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(NeoForgeRegistries.Keys.ATTACHMENT_TYPES,
                ResourceLocation.fromNamespaceAndPath("useless_stretcher", "staff_flight_stride"),
                () -> ACTIVE);
    }

    static void update(ServerPlayer player, boolean staffActive) {
        // Creative players count only through the staff, not through the fly effect; dead players
        // and spectators never count.
        boolean flying = player.isAlive()
                && !player.isSpectator()
                && player.getAbilities().flying
                && (staffActive
                || (!player.isCreative() && FlyEffectedHolder.contains(player)));
        // The presence of the attachment is the signal, so it is written only when missing and is
        // removed rather than stored as false.
        if (flying) {
            if (!player.hasData(ACTIVE)) {
                player.setData(ACTIVE, true);
            }
        } else if (player.hasData(ACTIVE)) {
            player.removeData(ACTIVE);
        }
    }
}
