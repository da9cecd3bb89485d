/*
 * Drains full source-fluid blocks in a cube around each player into the AE2 grid linked to an
 * enabled staff held in either hand. Each server tick, `tick` shares a block budget (512 per
 * player, 4096 in total) and a 2 ms deadline across players, starting from a rotating player.
 * `collect` keeps a per-player `Scan` cursor in `SCANS` that walks the cube outward from the
 * player. It earns drain credit at the configured rate and first retries any fluid left on the
 * stack as `PendingFluid` before scanning again. Radius and rate live as components on the staff
 * stack.
 */
package com.lanvera.useless.stretcher.content.item;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEFluidKey;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.lanvera.useless.compat.AE2Compat;
import com.lanvera.useless.core.component.UComponents;
import com.lanvera.useless.stretcher.content.entity.StaffPhaseManager;
import com.lanvera.useless.stretcher.content.entity.TimeStopManager;
import com.lanvera.useless.stretcher.init.ModItems;
import com.lanvera.useless.stretcher.init.StretcherComponents;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Drains full source fluid blocks around the player into the linked AE2 network.
 */
public final class StaffFluidCollector {
    public static final int MAX_RADIUS = 16;
    public static final int MAX_RATE = 64;
    private static final int PLAYER_SCAN_LIMIT = 512;
    private static final int SERVER_SCAN_LIMIT = 4096;
    private static final long SERVER_SCAN_NANOS = 2_000_000L;
    private static final Map<UUID, Scan> SCANS = new HashMap<>();
    private static int rotation;

    private StaffFluidCollector() {
    }

    public static boolean enabled(ItemStack stack) {
        return stack.getOrDefault(StretcherComponents.STAFF_FLUID_COLLECT.get(), false);
    }

    public static int radius(ItemStack stack) {
        // Missing or out-of-range values fall back into 1..16; the default is 4, giving a 9×9×9
        // cube.
        return Math.clamp(stack.getOrDefault(StretcherComponents.STAFF_FLUID_RADIUS.get(), 4), 1, MAX_RADIUS);
    }

    public static int rate(ItemStack stack) {
        // The default rate of 4 adds 4 credit per tick, so a 20-credit bucket is affordable on the
        // fifth tick.
        return Math.clamp(stack.getOrDefault(StretcherComponents.STAFF_FLUID_RATE.get(), 4), 1, MAX_RATE);
    }

    public static void configure(ItemStack stack, boolean enabled, int radius, int rate) {
        stack.set(StretcherComponents.STAFF_FLUID_COLLECT.get(), enabled);
        stack.set(StretcherComponents.STAFF_FLUID_RADIUS.get(), Math.clamp(radius, 1, MAX_RADIUS));
        stack.set(StretcherComponents.STAFF_FLUID_RATE.get(), Math.clamp(rate, 1, MAX_RATE));
    }

    /**
     * Called once per server tick. It prunes scan state for players who have left before spending
     * any budget.
     */
    public static void tick(MinecraftServer server) {
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        SCANS.keySet().removeIf(id -> server.getPlayerList().getPlayer(id) == null);
        if (players.isEmpty()) {
            return;
        }
        long deadline = System.nanoTime() + SERVER_SCAN_NANOS;
        // The start index rotates each call, so with 3 players and rotation 4 the loop begins at
        // player 1. The player scanned last still gets a turn first on a later tick when the
        // budget runs out.
        int first = Math.floorMod(rotation++, players.size());
        int remaining = SERVER_SCAN_LIMIT;
        for (int n = 0; n < players.size() && remaining > 0 && System.nanoTime() < deadline; n++) {
            // Each player gets at most 512 checks or what is left of the 4096 total, whichever is
            // smaller, and the return value is subtracted from the shared budget.
            remaining -= tickPlayer(players.get((first + n) % players.size()), Math.min(PLAYER_SCAN_LIMIT, remaining), deadline);
        }
    }

    /**
     * Returns how many blocks were checked, so the caller can charge them to the server budget. A
     * player in a failure back-off returns 0 at once.
     */
    public static int tickPlayer(ServerPlayer player, int scanLimit, long deadline) {
        Scan retrying = SCANS.get(player.getUUID());
        if (retrying != null && player.serverLevel().getGameTime() < retrying.retryAt) {
            return 0;
        }
        try {
            return collect(player, scanLimit, deadline);
        } catch (RuntimeException failure) {
            // After any runtime failure, collection for this player pauses for 200 game ticks. The
            // full scan limit is reported as used so the failure still consumes budget.
            SCANS.computeIfAbsent(player.getUUID(), ignored -> new Scan()).retryAt =
                    player.serverLevel().getGameTime() + 200L;
            LogUtils.getLogger().warn("Staff fluid collection paused for {} after an integration error", player.getUUID(), failure);
            return Math.max(0, scanLimit);
        }
    }

    /**
     * Returns the number of positions examined. Any disqualifying state (no enabled staff, dead,
     * spectator, cannot build, phase or time-stop block, storage-priority flag off, or no
     * resolvable grid) drops the player's scan state, so cursor and credit start over later.
     */
    private static int collect(ServerPlayer player, int scanLimit, long deadline) {
        var staff = activeStaff(player);
        if (staff.isEmpty() || !player.isAlive() || player.isSpectator() || !player.mayBuild()
                || StaffPhaseManager.blocksInteraction(player)
                || (TimeStopManager.isPaused(player.serverLevel()) && !TimeStopManager.mayPlayerTickDuringPause(player))) {
            SCANS.remove(player.getUUID());
            return 0;
        }
        if (!(Boolean) staff.getOrDefault(UComponents.AEStoragePriorityComponent.get(), false)) {
            SCANS.remove(player.getUUID());
            return 0;
        }
        var access = AE2Compat.resolveLinkedGrid(staff, player);
        if (access == null) {
            SCANS.remove(player.getUUID());
            return 0;
        }
        // Captured now so a change of link target during the permission event can be detected
        // before a block is removed.
        var linkedTarget = staff.get(UComponents.WIRELESS_LINK_TARGET.get());

        var storage = access.grid().getStorageService().getInventory();
        var pending = staff.get(StretcherComponents.STAFF_FLUID_PENDING.get());
        // Fluid already taken from the world but not yet stored must go in first. While any of it
        // remains, the method returns without scanning, so no further blocks are drained until the
        // grid accepts it.
        if (pending != null) {
            long inserted = storage.insert(pending.key(), pending.amount(), Actionable.MODULATE, access.source());
            int left = pending.amount() - (int) Math.clamp(inserted, 0L, pending.amount());
            if (left > 0) {
                // The stack is only rewritten when some fluid was actually accepted, avoiding a
                // needless component change when nothing fit.
                if (left != pending.amount()) {
                    staff.set(StretcherComponents.STAFF_FLUID_PENDING.get(), new PendingFluid(pending.key(), left));
                }
                return 0;
            }
            staff.remove(StretcherComponents.STAFF_FLUID_PENDING.get());
        }

        var scan = SCANS.computeIfAbsent(player.getUUID(), ignored -> new Scan());
        int radius = radius(staff);
        int rate = rate(staff);
        var center = player.blockPosition();
        // Staff is compared by stack identity. Changing stack, level, radius or block position
        // restarts the sweep at the center. Credit is kept when the player merely moves or changes
        // radius, but lost on a new stack or level.
        if (scan.staff != staff || scan.level != player.serverLevel() || scan.radius != radius || !center.equals(scan.center)) {
            if (scan.staff != staff || scan.level != player.serverLevel()) {
                scan.credit = 0;
            }
            scan.cursor = 0;
            scan.nextSweep = 0L;
            scan.center = center;
            scan.level = player.serverLevel();
            scan.radius = radius;
            scan.staff = staff;
        }
        // Each drained bucket costs 20 credit; the rate adds credit every tick.
        scan.credit = Math.min(scan.credit + rate, 19 + rate);
        // After a full pass, `nextSweep` holds scanning back for 20 ticks while credit keeps
        // accumulating up to the cap.
        if (scan.credit < 20 || player.serverLevel().getGameTime() < scan.nextSweep) {
            return 0;
        }

        int width = radius * 2 + 1;
        int volume = width * width * width;
        var pos = new BlockPos.MutableBlockPos();
        // Fluid types whose simulated insert fell short are remembered for this call only, so
        // later blocks of the same fluid skip the simulation.
        Set<AEFluidKey> full = new HashSet<>();
        int checked = 0;
        // The negative-budget guard makes a zero or negative limit check nothing.
        int limit = Math.min(PLAYER_SCAN_LIMIT, Math.max(0, scanLimit));
        while (checked < limit && scan.credit >= 20 && System.nanoTime() < deadline) {
            int index = scan.cursor++;
            checked++;
            // The cursor decodes as x fastest, then z, then y layer, each via `offset`. With
            // radius 1 (width 3), index 5 gives x +1, z −1, y 0.
            pos.set(
                    center.getX() + offset(index % width),
                    center.getY() + offset(index / (width * width)),
                    center.getZ() + offset(index / width % width)
            );
            // When the cursor passes the last cell it wraps to 0 and schedules the next pass.
            // Every branch below then breaks, so one call never covers more than a single full
            // pass.
            boolean end = scan.cursor >= volume;
            if (end) {
                scan.cursor = 0;
                scan.nextSweep = player.serverLevel().getGameTime() + 20L;
            }
            var level = player.serverLevel();
            // Positions outside the build height, outside the world border or in unloaded chunks
            // are skipped without loading anything.
            if (!level.isInWorldBounds(pos) || !level.getWorldBorder().isWithinBounds(pos) || !level.hasChunkAt(pos)) {
                if (end) {
                    break;
                }
                continue;
            }
            var state = level.getBlockState(pos);
            if (!isFullSource(state) || !level.mayInteract(player, pos)) {
                if (end) {
                    break;
                }
                continue;
            }
            var fluid = new FluidStack(state.getFluidState().getType(), 1000);
            var key = AEFluidKey.of(fluid);
            if (full.contains(key)) {
                if (end) {
                    break;
                }
                continue;
            }
            // Only a simulated acceptance of a full 1000 mB allows removal, so the world is never
            // drained into a grid that cannot hold the whole bucket.
            if (storage.insert(key, 1000L, Actionable.SIMULATE, access.source()) >= 1000L) {
                var removeCheck = new DrainPermissionCheck(level, pos.immutable(), state, player);
                // Listeners run between the simulation and the removal. The held item, link
                // target, priority flag and the block itself are therefore all re-checked before
                // anything is changed.
                NeoForge.EVENT_BUS.post(removeCheck);
                if (removeCheck.isCanceled() || activeStaff(player) != staff
                        || !Objects.equals(linkedTarget, staff.get(UComponents.WIRELESS_LINK_TARGET.get()))
                        || !(Boolean) staff.getOrDefault(UComponents.AEStoragePriorityComponent.get(), false)
                        || level.getBlockState(pos) != state) {
                    if (end) {
                        break;
                    }
                    continue;
                }
                // The pending record is written before the block becomes air. If the real insert
                // below falls short, the remainder survives on the stack and is retried at the top
                // of a later call.
                staff.set(StretcherComponents.STAFF_FLUID_PENDING.get(), new PendingFluid(key, 1000));
                // Flag 3 notifies neighbours and sends the change to clients. If the set fails,
                // the record is withdrawn and no credit is spent.
                if (!level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3)) {
                    staff.remove(StretcherComponents.STAFF_FLUID_PENDING.get());
                    if (end) {
                        break;
                    }
                    continue;
                }
                scan.credit -= 20;
                long inserted = storage.insert(key, 1000L, Actionable.MODULATE, access.source());
                int left = 1000 - (int) Math.clamp(inserted, 0L, 1000L);
                // A partial insert leaves the shortfall pending and stops this call at once, since
                // the next call will retry it before scanning.
                if (left > 0) {
                    staff.set(StretcherComponents.STAFF_FLUID_PENDING.get(), new PendingFluid(key, left));
                    return checked;
                }
                staff.remove(StretcherComponents.STAFF_FLUID_PENDING.get());
            } else {
                full.add(key);
            }
            if (end) {
                break;
            }
        }
        return checked;
    }

    public static boolean isFullSource(BlockState state) {
        // Requires a `LiquidBlock` whose fluid state is a source at level 0 and which has no block
        // entity. Flowing fluid and fluids held by other blocks are never drained.
        return state.getBlock() instanceof LiquidBlock && state.getFluidState().isSource()
                && state.getValue(BlockStateProperties.LEVEL) == 0
                && !state.hasBlockEntity();
    }

    // Maps 0, 1, 2, 3, 4, ... to 0, -1, 1, -2, 2, ... so the scan spreads outward from the center.
    private static int offset(int i) {
        return i == 0 ? 0 : (i % 2 == 1 ? -(i + 1) / 2 : i / 2);
    }

    /**
     * The main hand wins when both hands hold an enabled staff. A staff with collection switched
     * off is ignored in either hand.
     */
    private static ItemStack activeStaff(ServerPlayer player) {
        var main = player.getMainHandItem();
        if (main.is(ModItems.WONDROUS_STAFF.get()) && enabled(main)) {
            return main;
        }
        var off = player.getOffhandItem();
        return off.is(ModItems.WONDROUS_STAFF.get()) && enabled(off) ? off : ItemStack.EMPTY;
    }

    /**
     * Drops all per-player scan state and restarts the player rotation from 0.
     */
    public static void clear() {
        SCANS.clear();
        rotation = 0;
    }

    /**
     * The amount is always 1..1000 mB, matching the codec range and enforced again in the
     * constructor, so stored and decoded values are both checked.
     */
    public record PendingFluid(AEFluidKey key, int amount) {
        public static final Codec<PendingFluid> CODEC = RecordCodecBuilder.create(i -> i.group(
                AEFluidKey.CODEC.fieldOf("fluid").forGetter(PendingFluid::key),
                Codec.intRange(1, 1000).fieldOf("amount").forGetter(PendingFluid::amount)
        ).apply(i, PendingFluid::new));
        /**
         * Network form is the AE key followed by the amount as a varint. Decoding goes through the
         * constructor, so an out-of-range amount throws.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, PendingFluid> STREAM_CODEC = StreamCodec.of((buf, value) -> {
            value.key().writeToPacket(buf);
            buf.writeVarInt(value.amount());
        }, buf -> new PendingFluid(AEFluidKey.fromPacket(buf), buf.readVarInt()));

        public PendingFluid {
            Objects.requireNonNull(key);
            if (amount < 1 || amount > 1000) {
                throw new IllegalArgumentException("Invalid pending bucket amount");
            }
        }
    }

    /**
     * Per-player sweep state. `cursor` indexes the cube and `credit` is spent at 20 per bucket.
     * `nextSweep` and `retryAt` are game times that gate the next pass and the post-failure pause.
     */
    private static final class Scan {
        ItemStack staff;
        ServerLevel level;
        BlockPos center;
        int radius;
        int cursor;
        int credit;
        long nextSweep;
        long retryAt;
    }

    /**
     * A distinct subclass of the block-break event, posted before draining, so protection
     * listeners can cancel it and can tell a drain apart from an ordinary break.
     */
    public static final class DrainPermissionCheck extends BlockEvent.BreakEvent {
        public DrainPermissionCheck(ServerLevel level, BlockPos pos, BlockState state, ServerPlayer player) {
            super(level, pos, state, player);
        }
    }
}
