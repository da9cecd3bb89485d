package com.lanvera.useless.stretcher.content.entity;

import com.lanvera.useless.stretcher.init.ModEntities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * One time stop per level at a time. While it runs, every entity in that level stands still except
 * the player who started it (and the time-flow marker showing where it began). A staff stop lasts
 * 200 ticks, the doll's cockroach panic 60.
 */
@EventBusSubscriber(modid = "useless_stretcher")
public final class TimeStopManager {
    static final int STAFF_TICKS = 200;
    static final int PANIC_TICKS = 60;
    private static final Map<ResourceKey<Level>, Stop> STOPS = new HashMap<>();

    private record Stop(UUID owner, long end) {}

    private TimeStopManager() {
    }

    public static boolean isPaused(ServerLevel level) {
        Stop stop = STOPS.get(level.dimension());
        return stop != null && level.getGameTime() < stop.end();
    }

    /** Only the player who started the stop keeps moving during it. */
    public static boolean mayPlayerTickDuringPause(ServerPlayer player) {
        Stop stop = STOPS.get(player.level().dimension());
        return stop == null || stop.owner().equals(player.getUUID());
    }

    /** Starts a staff time stop in the player's level; false when one is already running there. */
    public static boolean start(ServerPlayer player) {
        return begin(player, STAFF_TICKS, false);
    }

    /** The doll's panic: a short stop owned by the player who frightened it. */
    public static boolean startPanic(ServerPlayer player) {
        return begin(player, PANIC_TICKS, true);
    }

    private static boolean begin(ServerPlayer player, int ticks, boolean panic) {
        ServerLevel level = player.serverLevel();
        if (isPaused(level)) return false;
        STOPS.put(level.dimension(), new Stop(player.getUUID(), level.getGameTime() + ticks));
        TimeFlowEntity flow = ModEntities.TIME_FLOW.get().create(level);
        if (flow != null) {
            flow.moveTo(player.getX(), player.getY() + 1.0, player.getZ(), 0.0F, 0.0F);
            level.addFreshEntity(flow);
        }
        player.displayClientMessage(Component.translatable(panic
                ? "msg.useless_stretcher.time_stop.panic" : "msg.useless_stretcher.time_stop.start"), true);
        return true;
    }

    /** Ends the stop in this level. */
    public static void stop(ServerLevel level) {
        Stop stop = STOPS.remove(level.dimension());
        if (stop == null) return;
        ServerPlayer owner = level.getServer().getPlayerList().getPlayer(stop.owner());
        if (owner != null) {
            owner.displayClientMessage(Component.translatable("msg.useless_stretcher.time_stop.end"), true);
        }
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        for (ServerLevel level : event.getServer().getAllLevels()) {
            if (STOPS.containsKey(level.dimension()) && !isPaused(level)) stop(level);
        }
    }

    @SubscribeEvent
    public static void freeze(EntityTickEvent.Pre event) {
        Entity entity = event.getEntity();
        if (!(entity.level() instanceof ServerLevel level) || !isPaused(level) || entity instanceof TimeFlowEntity) return;
        if (entity instanceof ServerPlayer player && mayPlayerTickDuringPause(player)) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        STOPS.clear();
    }
}
