/*
 * Handles a server player's request to teleport, throttled per player and refused while time is
 * paused for them. activate checks the player's state and rate limit, then dispatch picks a
 * backend. Unshifted requests blink through a reflectively found base-mod helper or
 * StandaloneBlink. Shifted requests do an anchor teleport only when Ender IO is loaded, through
 * the base-mod helper or Ender IO's TravelHandler. A PASS result becomes an on-screen hint;
 * reflection failures become an unavailable message and are logged once.
 */
package com.lanvera.useless.stretcher.content.travel;

import com.mojang.logging.LogUtils;
import com.lanvera.useless.stretcher.content.entity.TimeStopManager;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

/**
 * Selects the installed compatible travel backend without creating an Ender IO
 * compile or load dependency. Plain activation uses either the base mod helper
 * or Stretcher's own compact resolver; shifted activation delegates to a present
 * Ender IO implementation and otherwise returns PASS.
 */
public final class StandaloneTeleport {
    /**
     * Holds the earliest tick each player may try again; weak keys let an entry go once its player
     * object is no longer referenced elsewhere.
     */
    private static final Map<ServerPlayer, Integer> NEXT_ATTEMPT = new WeakHashMap<>();
    /**
     * Both helpers are looked up once at class load; a null field makes dispatch use its fallback
     * path.
     */
    private static final Method NATIVE_BLINK =
            nativeHelper("tryShortTeleport", Level.class, Player.class);
    private static final Method NATIVE_ANCHOR = nativeHelper(
            "tryAnchorTeleport", Level.class, Player.class, boolean.class);
    /**
     * Set on the first reflection failure, so the warning is logged once while the player message
     * still shows on every failure.
     */
    private static boolean reportedFailure;

    private StandaloneTeleport() {}

    public static void activate(ServerPlayer player) {
        if (!player.isAlive() || player.isRemoved() || player.isSpectator()
                || player.isPassenger()
                || (TimeStopManager.isPaused(player.serverLevel())
                && !TimeStopManager.mayPlayerTickDuringPause(player))) {
            return;
        }
        int now = player.getServer().getTickCount();
        // Absent players default to Integer.MIN_VALUE, so their first attempt passes. Example: an
        // attempt at tick 100 stores 105, so ticks 101 to 104 return here and tick 105 proceeds;
        // the limit is stored before dispatch, so failed attempts count too.
        if (now < NEXT_ATTEMPT.getOrDefault(player, Integer.MIN_VALUE)) {
            return;
        }
        // Allows at most one attempt every five server ticks per player.
        NEXT_ATTEMPT.put(player, now + 5);
        boolean enderIo = ModList.get().isLoaded("enderio");
        try {
            InteractionResult result = dispatch(player, enderIo, NATIVE_BLINK, NATIVE_ANCHOR);
            if (result == InteractionResult.PASS) {
                // Shift without Ender IO can only PASS in dispatch, so it gets the
                // missing-anchor-mod hint; any other PASS gets the no-target message.
                player.displayClientMessage(Component.translatable(player.isShiftKeyDown() && !enderIo
                        ? "msg.useless_stretcher.teleport.needs_anchor_mod"
                        : "msg.useless_stretcher.teleport.no_target"), true);
            }
        } catch (ReflectiveOperationException | LinkageError failure) {
            if (!reportedFailure) {
                reportedFailure = true;
                LogUtils.getLogger().warn("Standalone travel could not "
                        + "invoke the installed travel integration", failure);
            }
            player.displayClientMessage(Component.translatable(
                    "msg.useless_stretcher.teleport.unavailable"), true);
        }
    }

    private static InteractionResult dispatch(
            ServerPlayer player,
            boolean enderIo,
            Method blink,
            Method anchor) throws ReflectiveOperationException {
        // Plain activation never needs Ender IO: the base-mod helper is preferred, otherwise
        // Stretcher's own resolver is used.
        if (!player.isShiftKeyDown()) {
            return blink != null
                    ? (InteractionResult) blink.invoke(null, player.level(), player)
                    : StandaloneBlink.tryShortTeleport(player.level(), player);
        }
        if (!enderIo) {
            return InteractionResult.PASS;
        }
        if (anchor != null) {
            return (InteractionResult) anchor.invoke(
                    null, player.level(), player, true);
        }
        // Without the base-mod anchor helper, Ender IO's handler is called directly: blockTeleport
        // first, and interact only if that returns false.
        Class<?> handler = Class.forName(
                "com.enderio.enderio.content.travel.TravelHandler");
        boolean success = (boolean) handler.getMethod(
                "blockTeleport", Level.class, Player.class)
                .invoke(null, player.level(), player);
        if (!success) {
            success = (boolean) handler.getMethod(
                    "interact", Level.class, Player.class)
                    .invoke(null, player.level(), player);
        }
        return success ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    /**
     * Looks up an optional travel helper of the base mod once. Returns null when
     * the helper is absent or cannot be made accessible, so callers fall back to
     * another backend.
     */
    private static Method nativeHelper(String name, Class<?>... parameters) {
        try {
            Method method = Class.forName(
                    "com.lanvera.useless.content.items.BeefTeleportHandler")
                    .getDeclaredMethod(name, parameters);
            // A helper that cannot be made accessible is treated like a missing one.
            return method.trySetAccessible() ? method : null;
        } catch (ReflectiveOperationException | LinkageError unavailableInOlderBase) {
            return null;
        }
    }
}
