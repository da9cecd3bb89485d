/*
 * Turns the wondrous staff's phase setting into collision-free forced flight for the player
 * carrying it, and undoes that when the staff is dropped or switched off. The server tick reads
 * each player's state from their items, toggles noPhysics through the accessor mixin, updates the
 * flight-stride attachment and sends the state to the client only when it changed. movementTick
 * handles both client and server players: it forces flight while active, and on exit it restores
 * the saved abilities and may move a stuck player back to a recorded clear spot. The three maps
 * hold per-player bookkeeping and are emptied by clear.
 */
package com.lanvera.useless.stretcher.content.entity;

import com.lanvera.useless.event.EventHandler;
import com.lanvera.useless.stretcher.init.ModItems;
import com.lanvera.useless.stretcher.init.StretcherComponents;
import com.lanvera.useless.stretcher.mixin.EntityNoPhysicsAccessor;
import com.lanvera.useless.stretcher.network.Network;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class StaffPhaseManager {
    /**
     * Last state sent to each player; a put that returns an equal value means the client is
     * already up to date.
     */
    private static final Map<UUID, State> LAST_SENT = new HashMap<>();
    /**
     * Per player, the noPhysics value to restore when phase ends and whether phase last forced it;
     * see applyNoPhysics.
     */
    private static final Map<UUID, CollisionState> COLLISION_STATES = new HashMap<>();
    /**
     * Keyed by object identity, so a new player object for the same person starts fresh; iterating
     * its key set needs the map's own lock, which is why the removeIf calls sit in synchronized
     * blocks.
     */
    private static final Map<Player, FlightState> FLIGHT = Collections.synchronizedMap(new IdentityHashMap<>());

    /**
     * Persistent-data key for the flight abilities saved before phasing began.
     */
    private static final String FLIGHT_SNAPSHOT = "useless_stretcher_phase_flight";

    private StaffPhaseManager() {}

    public static void tick(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            State state = state(player);
            applyNoPhysics(player, state.phase);
            StaffFlightStrideState.update(player, state.phase());
            // put returns the previous value, which is null for a player seen for the first time,
            // so the first tick always sends.
            if (!state.equals(LAST_SENT.put(player.getUUID(), state))) {
                Network.sendStaffPhaseState(player, state.phase(), state.interaction());
            }
        }
        // Drops players who left, so a returning player is sent their state again.
        LAST_SENT.keySet().removeIf(id -> server.getPlayerList().getPlayer(id) == null);
        synchronized (FLIGHT) {
            // Removes server entries whose player object is no longer the one registered for that
            // UUID, as after logout or when the object is replaced.
            FLIGHT.keySet().removeIf(player -> player instanceof ServerPlayer server1
                    && server.getPlayerList().getPlayer(server1.getUUID()) != server1);
        }
    }

    public static void clear() {
        LAST_SENT.clear();
        COLLISION_STATES.clear();
        FLIGHT.clear();
    }

    public static void clientTick(Player player) {
        synchronized (FLIGHT) {
            // Drop client-side entries that belong to players other than the local one.
            FLIGHT.keySet().removeIf(other -> other.level().isClientSide() && other != player);
        }
        // With a null player the pruning above removes every client-side entry, and no movement
        // step runs.
        if (player != null) {
            movementTick(player);
        }
    }

    /**
     * Sends the current state immediately, whatever LAST_SENT holds, and records it so the next
     * tick does not send it again.
     */
    public static void apply(ServerPlayer player) {
        State state = state(player);
        applyNoPhysics(player, state.phase());
        LAST_SENT.put(player.getUUID(), state);
        Network.sendStaffPhaseState(player, state.phase(), state.interaction());
    }

    /**
     * Priority is main hand, then offhand, then the main inventory in slot order; the first staff
     * with phase enabled decides both flags.
     */
    public static State state(Player player) {
        if (player == null) return State.OFF;
        State main = from(player.getMainHandItem());
        if (main.phase()) return main;
        State off = from(player.getOffhandItem());
        if (off.phase()) return off;
        for (ItemStack stack : player.getInventory().items) {
            State state = from(stack);
            if (state.phase()) return state;
        }
        return State.OFF;
    }

    public static boolean blocksInteraction(Player player) {
        State state = state(player);
        // True only while phase is on and the staff's interaction setting is off; State.OFF has
        // interaction true, so an idle player is never blocked.
        return state.phase() && !state.interaction();
    }

    public static boolean ignoresMovementCollision(Player player) {
        // Also requires noPhysics to be set, so this is false until the phase has actually been
        // applied to the entity.
        return noPhysics(player) && isActive(player);
    }

    private static boolean isActive(Player player) {
        return player.isAlive() && !player.isSpectator() && state(player).phase();
    }

    private static AABB standingBounds(Player player) {
        return player.getDimensions(Pose.STANDING).makeBoundingBox(player.position());
    }

    public static void movementTick(Player player) {
        var abilities = player.getAbilities();
        if (isActive(player)) {
            // Runs only on the first active tick for this player object. A player not already
            // flying has vertical motion zeroed. On the server an existing persistent snapshot is
            // reused, so a replaced player object restores the abilities from before phasing
            // rather than the forced ones.
            FlightState state = FLIGHT.computeIfAbsent(player, p -> {
                if (!abilities.flying) {
                    Vec3 motion = p.getDeltaMovement();
                    p.setDeltaMovement(motion.x, 0, motion.z);
                }
                var data = player.getPersistentData();
                if (!player.level().isClientSide() && data.contains(FLIGHT_SNAPSHOT)) {
                    var tag = data.getCompound(FLIGHT_SNAPSHOT);
                    return new FlightState(tag.getBoolean("mayfly"), tag.getBoolean("flying"));
                }
                // The client keeps its copy only in memory; only the server writes the snapshot.
                if (!player.level().isClientSide()) {
                    var tag = new CompoundTag();
                    tag.putBoolean("mayfly", abilities.mayfly);
                    tag.putBoolean("flying", abilities.flying);
                    data.put(FLIGHT_SNAPSHOT, tag);
                }
                return new FlightState(abilities.mayfly, abilities.flying);
            });
            // The spot is recorded at most once per game tick, and only when a standing-size box
            // at the current position is free of collisions, giving a fallback location for when
            // phase ends inside blocks.
            if (state.safeTick != player.level().getGameTime()
                    && player.level().noCollision(player, standingBounds(player))) {
                state.safe = player.position();
                state.dimension = player.level().dimension();
            }
            state.safeTick = player.level().getGameTime();
            abilities.mayfly = true;
            abilities.flying = true;
            if (player instanceof ServerPlayer server) {
                applyNoPhysics(server, true);
            } else {
                setNoPhysics(player, true);
            }
            // Clearing the collision and ground flags and resetting fall distance keeps movement
            // through blocks from registering as contact or building up fall damage.
            player.horizontalCollision = false;
            player.minorHorizontalCollision = false;
            player.verticalCollision = false;
            player.verticalCollisionBelow = false;
            player.setOnGround(false);
            player.fallDistance = 0f;
            return;
        }
        FlightState state = FLIGHT.remove(player);
        // With no in-memory entry, a server-side snapshot still means the abilities were
        // overridden, for example by an earlier player object that was replaced while phasing.
        if (state == null && !player.level().isClientSide() && player.getPersistentData().contains(FLIGHT_SNAPSHOT)) {
            var tag = player.getPersistentData().getCompound(FLIGHT_SNAPSHOT);
            state = new FlightState(tag.getBoolean("mayfly"), tag.getBoolean("flying"));
        }
        // Nothing was changed for this player, so there is nothing to undo.
        if (state == null) return;
        player.getPersistentData().remove(FLIGHT_SNAPSHOT);
        if (player instanceof ServerPlayer server) {
            applyNoPhysics(server, false);
        } else {
            // The client has no saved original, so it falls back to the spectator flag, which
            // keeps noPhysics on for spectators.
            setNoPhysics(player, player.isSpectator());
        }
        // Creative and spectator players keep their own flight abilities; others get the snapshot
        // back, with flying allowed only if mayfly was set, so a snapshot of mayfly=false,
        // flying=true restores as not flying.
        if (!player.isCreative() && !player.isSpectator()) {
            abilities.mayfly = state.mayfly;
            abilities.flying = state.flying && state.mayfly;
        }
        if (player instanceof ServerPlayer server) {
            EventHandler.applyBeefToolFlightNow(player);
            var bounds = standingBounds(player);
            // Teleports to the last clear spot only if the player is inside blocks now, the spot
            // is in the same dimension with its chunk loaded, and a standing box moved there would
            // be free; otherwise the player stays where they are.
            if (!player.level().noCollision(player, bounds)
                    && state.safe != null
                    && player.level().dimension().equals(state.dimension)
                    && player.level().hasChunkAt(BlockPos.containing(state.safe))
                    && player.level().noCollision(player, bounds.move(state.safe.subtract(player.position())))) {
                server.connection.teleport(state.safe.x, state.safe.y, state.safe.z,
                        player.getYRot(), player.getXRot());
            }
            // Sends the restored abilities to the client.
            server.onUpdateAbilities();
        }
    }

    public static void setNoPhysics(Player player, boolean noPhysics) {
        ((EntityNoPhysicsAccessor) player).uselessStretcher$setNoPhysics(noPhysics);
    }

    public static boolean noPhysics(Player player) {
        return ((EntityNoPhysicsAccessor) player).uselessStretcher$getNoPhysics();
    }

    /**
     * Example: noPhysics starts false, phase turns on, and (false, true) is stored before forcing
     * true. When phase ends with noPhysics still true, it is restored to false; if something else
     * has set it to false by then, nothing is written.
     */
    private static void applyNoPhysics(ServerPlayer player, boolean phase) {
        UUID id = player.getUUID();
        boolean current = noPhysics(player);
        if (phase) {
            CollisionState old = COLLISION_STATES.get(id);
            if (old == null) {
                // First activation: remember the value to restore later.
                COLLISION_STATES.put(id, new CollisionState(current, true));
            } else if (current != old.lastApplied()) {
                // noPhysics was changed elsewhere; remember that value instead
                // of restoring the stale one when phase deactivates.
                COLLISION_STATES.put(id, new CollisionState(current, true));
            }
            setNoPhysics(player, true);
            return;
        }
        CollisionState old = COLLISION_STATES.remove(id);
        if (old != null && current == old.lastApplied()) {
            setNoPhysics(player, old.original());
        }
    }

    /**
     * Only a wondrous staff with phase enabled produces an active state; a missing interaction
     * component counts as interaction allowed.
     */
    private static State from(ItemStack stack) {
        if (stack.is(ModItems.WONDROUS_STAFF.get())
                && stack.getOrDefault(StretcherComponents.WONDROUS_STAFF_PHASE_ENABLED.get(), false)) {
            return new State(true, stack.getOrDefault(StretcherComponents.WONDROUS_STAFF_PHASE_INTERACTION.get(), true));
        }
        return State.OFF;
    }

    public record State(boolean phase, boolean interaction) {
        private static final State OFF = new State(false, true);
    }

    private record CollisionState(boolean original, boolean lastApplied) {}

    private static final class FlightState {
        final boolean mayfly;
        final boolean flying;
        Vec3 safe;
        /**
         * Starts at Long.MIN_VALUE so the first per-tick check never matches a real game time.
         */
        long safeTick = Long.MIN_VALUE;
        ResourceKey<Level> dimension;

        FlightState(boolean mayfly, boolean flying) {
            this.mayfly = mayfly;
            this.flying = flying;
        }
    }
}
