/*
 * Moves a server player between their own area of the starfield dimension and where they came
 * from, and runs the timed show and reward drops while they are there. The first
 * sendPlayerToStarfield overloads default to a first invitation with no companion. The full
 * overload saves a return point in TwoIStarfieldData, teleports to a safe spot near the courtyard
 * entrance, and can take the owner's companion along, tagging it in persistent data.
 * returnFromStarfield, tickCompanion and restoreCompanion later bring the player and the companion
 * back. Once a second the tick handler rescues fallen players, starts the show and drops rewards.
 * Every teleport target comes from safeLocation.
 */
package com.lanvera.useless.stretcher.content.entity;

import com.lanvera.useless.stretcher.config.StretcherConfig;
import com.lanvera.useless.stretcher.dimension.world.TwoIStarfieldChunkGenerator;
import com.lanvera.useless.stretcher.dimension.world.TwoIStarfieldCourtyard;
import com.lanvera.useless.stretcher.dimension.world.TwoIStarfieldDimensions;
import com.lanvera.useless.stretcher.network.TwoIStarfieldShowNetwork;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "useless_stretcher")
public final class TwoIDollService {

    /**
     * Persistent-data key holding the visitor UUID and the companion's origin dimension and
     * coordinates; while the compound is present the companion counts as away on a visit.
     */
    private static final String COMPANION_VISIT = "two_i_starfield_companion";

    private TwoIDollService() {}

    public static boolean sendPlayerToStarfield(ServerPlayer player) {
        return sendPlayerToStarfield(player, true);
    }

    public static boolean sendPlayerToStarfield(ServerPlayer player, boolean firstInvitation) {
        return sendPlayerToStarfield(player, firstInvitation, null);
    }

    /**
     * Checks run in order: config, companion, not already in the starfield, dimension loaded, safe
     * arrival. Each failure messages the player and returns false before any data is saved. A
     * companion must be in the player's level, not removed, owned by the player and within 10
     * blocks (squared distance 100).
     */
    public static boolean sendPlayerToStarfield(ServerPlayer player, boolean firstInvitation, TwoIDollEntity companion) {
        if (!StretcherConfig.starfieldInvitationEnabled()) {
            message(player, "starfield_disabled", true);
            return false;
        }
        if (companion != null && (companion.isRemoved() || companion.level() != player.level()
                || !player.getUUID().equals(companion.getOwnerId())
                || companion.distanceToSqr(player) > 100.0D)) {
            message(player, "starfield_owner_only", true);
            return false;
        }
        if (player.level().dimension().equals(TwoIStarfieldDimensions.KEY)) {
            message(player, "starfield_active", true);
            return false;
        }
        ServerLevel starfield = player.getServer().getLevel(TwoIStarfieldDimensions.KEY);
        if (starfield == null) {
            message(player, "no_starfield", true);
            return false;
        }
        TwoIStarfieldData data = TwoIStarfieldData.get(player.getServer());
        if (starfield.getChunkSource().getGenerator() instanceof TwoIStarfieldChunkGenerator generator) {
            generator.resolveFloorState();
        }
        // The player's slot picks their own area, and the arrival spot is searched near that
        // area's courtyard entrance.
        BlockPos area = areaCenter(data.slotFor(player.getUUID()));
        Vec3 target = safeLocation(starfield, player, Vec3.atBottomCenterOf(
                TwoIStarfieldCourtyard.entrance(area)));
        if (target == null) {
            message(player, "arrival_blocked", true);
            return false;
        }
        // The return point is saved before the teleport and cleared again if the player did not
        // land in the starfield, so a failed trip leaves no return point behind.
        data.setReturnPoint(player.getUUID(), player.level(), player.position(), player.getYRot(), player.getXRot());
        teleport(player, starfield, target, 180F, -15F);
        if (player.level() != starfield) {
            data.clearReturnPoint(player.getUUID());
            return false;
        }
        data.beginVisit(player.getUUID(), starfield.getGameTime(), firstInvitation);
        if (companion != null) {
            // The visit tag is written before the move so the companion carries it into the
            // starfield, and it is removed if the move fails.
            CompoundTag visit = new CompoundTag();
            visit.putUUID("visitor", player.getUUID());
            visit.putString("origin", companion.level().dimension().location().toString());
            visit.putDouble("x", companion.getX());
            visit.putDouble("y", companion.getY());
            visit.putDouble("z", companion.getZ());
            companion.getPersistentData().put(COMPANION_VISIT, visit);
            // The companion is placed 1.5 blocks along +x from the player's arrival, or at the
            // nearest safe spot found around there.
            Vec3 companionTarget = safeLocation(starfield, player, target.add(1.5D, 0.0D, 0.0D));
            TwoIDollEntity moved = companionTarget == null ? null
                    : moveCompanion(companion, starfield, companionTarget, player);
            if (moved == null) {
                companion.getPersistentData().remove(COMPANION_VISIT);
                message(player, "starfield_companion_blocked", false);
            } else {
                moved.playPoseAction(5);
            }
        }
        // Title timings are in ticks: 20 to fade in, 70 to stay and 30 to fade out.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(20, 70, 30));
        player.connection.send(new ClientboundSetSubtitleTextPacket(Component.translatable(
                "msg.useless_stretcher.two_i.starfield_subtitle")));
        player.connection.send(new ClientboundSetTitleTextPacket(Component.translatable(
                "dimension.useless_stretcher.two_i_starfield")));
        player.playNotifySound(SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.AMBIENT, 0.7F, 0.8F);
        message(player, "starfield_enter_gate", false);
        return true;
    }

    // Each player slot maps to its own area on a 1024-wide grid with 16384 blocks between centers.
    static BlockPos areaCenter(int slot) {
        // Slot 0 gives x = (0 - 512) * 16384 + 8 = -8388600, with z the same. Slot 1025 gives
        // floorMod 1 and floorDiv 1, so x = z = -8372216. floorMod and floorDiv keep negative
        // slots on the grid: slot -1 gives column 1023 and row -1.
        return new BlockPos((Math.floorMod(slot, 1024) - 512) * 16384 + 8, 64,
                (Math.floorDiv(slot, 1024) - 512) * 16384 + 8);
    }

    /**
     * Returns false only when the player is not in the starfield; otherwise true, even if no
     * destination was found. The saved point is used unless it is missing, lies in the starfield
     * itself, names an unloaded dimension or has no safe spot nearby; then the overworld's shared
     * spawn is used instead.
     */
    public static boolean returnFromStarfield(ServerPlayer player) {
        boolean starfield = player.level().dimension().equals(TwoIStarfieldDimensions.KEY);
        if (!starfield) return false;
        TwoIStarfieldData data = TwoIStarfieldData.get(player.getServer());
        TwoIStarfieldData.ReturnPoint point = data.returnPoint(player.getUUID());
        ServerLevel target = point == null || point.dimension().equals(TwoIStarfieldDimensions.KEY.location()) ?
                null : player.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, point.dimension()));
        Vec3 destination = target == null ? null : safeLocation(
                target, player, new Vec3(point.x(), point.y(), point.z()));
        boolean fallback = destination == null;
        if (fallback) {
            target = player.getServer().overworld();
            destination = safeLocation(target, player,
                    Vec3.atBottomCenterOf(target.getSharedSpawnPos()));
        }
        if (destination == null) {
            message(player, "return_unavailable", true);
            return true;
        }
        // When a saved point exists, its yaw and pitch are kept even on the spawn fallback; with
        // no point, both are 0.
        teleport(player, target, destination, point == null ? 0F : point.yaw(),
                point == null ? 0F : point.pitch());
        // If the teleport did not land, companions and stored data are left as they were.
        if (player.level() != target) return true;
        for (TwoIDollEntity companion : TwoIDollEntity.trackedFor(player.getServer(), player.getUUID())) {
            restoreCompanion(companion, player);
        }
        // When a saved point existed but could not be used, only endCelebration runs and
        // clearReturnPoint is not called; otherwise the return point is cleared.
        if (fallback && point != null) data.endCelebration(player.getUUID());
        else data.clearReturnPoint(player.getUUID());
        message(player, fallback ? "returned_spawn" : "returned", false);
        return true;
    }

    /**
     * Fall distance and velocity are zeroed both before and after teleportTo, so neither momentum
     * nor fall damage carries across the move.
     */
    private static void teleport(ServerPlayer player, ServerLevel level, Vec3 destination, float yaw, float pitch) {
        player.fallDistance = 0F;
        player.setDeltaMovement(Vec3.ZERO);
        player.teleportTo(level, destination.x, destination.y, destination.z, yaw, pitch);
        player.fallDistance = 0F;
        player.setDeltaMovement(Vec3.ZERO);
    }

    static boolean hasCompanionVisit(TwoIDollEntity companion) {
        return companion.getPersistentData().contains(COMPANION_VISIT, Tag.TAG_COMPOUND);
    }

    /**
     * Runs every 100 ticks of the companion's life, on the server only. A visit whose visitor is
     * no longer the owner is dropped. The companion is only pulled back once the owner is online,
     * alive and out of the starfield.
     */
    static void tickCompanion(TwoIDollEntity companion) {
        if (companion.tickCount % 100 != 0 || !hasCompanionVisit(companion)
                || !(companion.level() instanceof ServerLevel level)) return;
        CompoundTag visit = companion.getPersistentData().getCompound(COMPANION_VISIT);
        if (!visit.hasUUID("visitor") || !visit.getUUID("visitor").equals(companion.getOwnerId())) {
            companion.getPersistentData().remove(COMPANION_VISIT);
            return;
        }
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(visit.getUUID("visitor"));
        if (player == null || !player.isAlive() || player.level().dimension().equals(TwoIStarfieldDimensions.KEY)) return;
        restoreCompanion(companion, player);
    }

    private static void restoreCompanion(TwoIDollEntity companion, ServerPlayer player) {
        // The companion must still be in play, tagged, owned by the player, and visited by this
        // same player.
        if (companion.isRemoved() || !hasCompanionVisit(companion) || !player.getUUID().equals(companion.getOwnerId())) return;
        CompoundTag visit = companion.getPersistentData().getCompound(COMPANION_VISIT);
        if (!visit.hasUUID("visitor") || !player.getUUID().equals(visit.getUUID("visitor"))) return;
        // Already in the player's level, so only the tag needs clearing.
        if (companion.level() == player.level()) {
            companion.getPersistentData().remove(COMPANION_VISIT);
            return;
        }
        Vec3 target = safeLocation(player.serverLevel(), player, player.position().add(1.5D, 0.0D, 0.0D));
        // With no safe spot the tag stays, so a later tickCompanion call tries again.
        if (target == null) return;
        TwoIDollEntity moved = moveCompanion(companion, player.serverLevel(), target, player);
        if (moved != null) moved.getPersistentData().remove(COMPANION_VISIT);
        else if (!visit.getBoolean("return_warned")) {
            visit.putBoolean("return_warned", true);
            message(player, "starfield_companion_return_blocked", false);
        }
    }

    private static TwoIDollEntity moveCompanion(TwoIDollEntity companion, ServerLevel destination, Vec3 target,
                                                ServerPlayer owner) {
        // The companion is moved with changeDimension at zero velocity, facing the owner's yaw.
        // Success means the returned entity is a TwoIDollEntity that is added to its level and not
        // removed. If the original was removed by the transfer, onRemovedFromLevel is called on it
        // first.
        ServerLevel previous = (ServerLevel) companion.level();
        companion.getNavigation().stop();
        Entity moved = companion.changeDimension(new DimensionTransition(
                destination, target, Vec3.ZERO, owner.getYRot(), 0F,
                DimensionTransition.DO_NOTHING));
        if (companion.isRemoved()) companion.onRemovedFromLevel();
        if (moved instanceof TwoIDollEntity result && result.isAddedToLevel() && !result.isRemoved()) {
            result.fallDistance = 0F;
            return result;
        }
        // The transfer failed; put the companion back where it was or hand it back to its owner.
        if (companion.isRemoved()) {
            // The companion is revived into its previous level. If that level refuses it,
            // reclaimRemote hands it to the owner and it is finalised as removed.
            companion.revive();
            if (!previous.addFreshEntity(companion)) {
                companion.reclaimRemote(owner);
                companion.onRemovedFromLevel();
            }
        }
        return null;
    }

    /**
     * Returns null for non-finite or out-of-border input. Otherwise it returns preferred if safe,
     * then searches square rings of radius 0 to 4 around it, each column from 2 below to 8 above.
     * Last it tries a 5 by 5 grid, 4 blocks apart within 8 blocks, at the surface height. For
     * example, radius 1 tests the 8 edge columns at 11 heights each.
     */
    static Vec3 safeLocation(ServerLevel level, ServerPlayer player, Vec3 preferred) {
        if (!Double.isFinite(preferred.x) || !Double.isFinite(preferred.y) || !Double.isFinite(preferred.z)
                || !level.getWorldBorder().isWithinBounds(BlockPos.containing(preferred))) {
            return null;
        }
        if (safeAt(level, player, preferred)) return preferred;
        BlockPos start = BlockPos.containing(preferred);
        for (int radius = 0; radius <= 4; radius++) {
            for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++) {
                // Only the ring's edge is tested, so inner columns are not checked twice.
                if (Math.max(Math.abs(x), Math.abs(z)) != radius) continue;
                for (int y = -2; y <= 8; y++) {
                    Vec3 candidate = Vec3.atBottomCenterOf(start.offset(x, y, z));
                    if (safeAt(level, player, candidate)) return candidate;
                }
            }
        }
        for (int x = -8; x <= 8; x += 4) for (int z = -8; z <= 8; z += 4) {
            int surfaceX = start.getX() + x;
            int surfaceZ = start.getZ() + z;
            // The heightmap gives the first free Y above the highest motion-blocking, non-leaf
            // block, which is where a standing position goes.
            int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, surfaceX, surfaceZ);
            Vec3 candidate = new Vec3(surfaceX + 0.5D, surfaceY, surfaceZ + 0.5D);
            if (safeAt(level, player, candidate)) return candidate;
        }
        return null;
    }

    private static boolean safeAt(ServerLevel level, ServerPlayer player, Vec3 position) {
        BlockPos feet = BlockPos.containing(position);
        // The feet must be at least one block above the minimum build height, at least three below
        // the maximum, and inside the world border.
        if (feet.getY() < level.getMinBuildHeight() + 1 || feet.getY() > level.getMaxBuildHeight() - 3
                || !level.getWorldBorder().isWithinBounds(feet)) {
            return false;
        }
        BlockState support = level.getBlockState(feet.below());
        // The block below must have a collision shape and must not hurt on contact.
        if (support.getCollisionShape(level, feet.below()).isEmpty() || support.is(Blocks.MAGMA_BLOCK)
                || support.is(Blocks.CACTUS) || support.is(Blocks.CAMPFIRE)
                || support.is(Blocks.SOUL_CAMPFIRE)) {
            return false;
        }
        // The feet and head blocks may hold no fluid, fire, powder snow or berry bush.
        for (int offset = 0; offset <= 1; offset++) {
            BlockState state = level.getBlockState(feet.above(offset));
            if (!state.getFluidState().isEmpty() || state.is(Blocks.FIRE) || state.is(Blocks.SOUL_FIRE)
                    || state.is(Blocks.POWDER_SNOW) || state.is(Blocks.SWEET_BERRY_BUSH)) return false;
        }
        // Last check: a standing-pose bounding box at the exact position must hit nothing.
        return level.noCollision(player, player.getDimensions(Pose.STANDING).makeBoundingBox(position));
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        // Runs once every 20 server ticks.
        if (event.getServer().getTickCount() % 20 != 0) return;
        ServerLevel level = event.getServer().getLevel(TwoIStarfieldDimensions.KEY);
        if (level == null || level.players().isEmpty()) return;
        TwoIStarfieldData data = TwoIStarfieldData.get(event.getServer());
        // The list is copied because returnFromStarfield moves players out of this level during
        // the loop.
        for (ServerPlayer player : List.copyOf(level.players())) {
            if (!player.isAlive()) continue;
            // Below y 56 or outside the border, the player is sent home instead of left to fall.
            if (player.getY() < 56.0D
                    || !level.getWorldBorder().isWithinBounds(player.blockPosition())) {
                returnFromStarfield(player);
                message(player, "starfield_rescued", false);
                continue;
            }
            tryStartCourtyardShow(player, data);
            long end = data.celebrationEnd(player.getUUID());
            // An end of 0 means no show is running.
            if (end == 0L) continue;
            long remaining = end - level.getGameTime();
            if (remaining <= 0L) {
                data.endCelebration(player.getUUID());
                message(player, "starfield_finished", false);
                player.playNotifySound(SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.AMBIENT, 0.5F, 1.2F);
                continue;
            }
            // With checks 20 ticks apart, the 20-tick window remaining % 60 < 20 catches about one
            // check in three. For example, remaining 130, 110, 90 and 70 give 10, 50, 30 and 10,
            // so drops come at 130 and 70.
            if (remaining % 60L < 20L && data.rewardsRemaining(player.getUUID()) > 0) dropReward(player, data);
            if (remaining <= 100L) {
                player.displayClientMessage(Component.translatable(
                        "msg.useless_stretcher.two_i.starfield_countdown", (remaining + 19L) / 20L), true);
            }
        }
    }

    private static void dropReward(ServerPlayer player, TwoIStarfieldData data) {
        // Conditions are checked again here, since the show may have ended or rewards may have run
        // out.
        if (!player.level().dimension().equals(TwoIStarfieldDimensions.KEY)
                || data.rewardsRemaining(player.getUUID()) <= 0 || data.celebrationEnd(player.getUUID()) <= player.level().getGameTime()) return;
        // The id is resolved at runtime; the item registry yields air for an unknown id, so
        // nothing drops then.
        Item cell = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("ae2", "creative_storage_cell"));
        if (cell == Items.AIR) return;
        // The drop starts 7 blocks above the player, within 2 blocks on x and z. It is aimed at
        // this player, invulnerable, long-lived and slowly sinking.
        Vec3 spawn = player.position().add(player.getRandom().nextDouble() * 4D - 2D,
                7D, player.getRandom().nextDouble() * 4D - 2D);
        ItemEntity drop = new ItemEntity(player.level(), spawn.x, spawn.y, spawn.z, new ItemStack(cell));
        drop.setTarget(player.getUUID());
        drop.setInvulnerable(true);
        drop.setExtendedLifetime();
        drop.setPickUpDelay(10);
        drop.setDeltaMovement(0D, -0.08D, 0D);
        // The drop is recorded only if the level accepts the entity. The chime's pitch rises with
        // each drop: with 7 rewards left it is 0.8 + 0.1 * 1 = 0.9.
        if (player.level().addFreshEntity(drop)) {
            data.recordRewardDrop(player.getUUID());
            player.playNotifySound(SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.AMBIENT, 0.25F,
                    0.8F + 0.1F * (8 - data.rewardsRemaining(player.getUUID())));
        }
    }

    /**
     * Starts only when the player is in the starfield, awaited in the courtyard, inside their own
     * courtyard, and beginCelebration accepts. It then sends the area and end time to the client.
     * The message is a replay when no rewards remain.
     */
    static boolean tryStartCourtyardShow(ServerPlayer player, TwoIStarfieldData data) {
        if (!player.level().dimension().equals(TwoIStarfieldDimensions.KEY)
                || !data.awaitsCourtyardEntry(player.getUUID())) return false;
        BlockPos area = areaCenter(data.slotFor(player.getUUID()));
        if (!TwoIStarfieldCourtyard.inside(area, player.position())
                || !data.beginCelebration(player.getUUID(), player.level().getGameTime())) return false;
        TwoIStarfieldShowNetwork.send(player, area, data.celebrationEnd(player.getUUID()));
        player.playNotifySound(SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.AMBIENT, 0.8F, 1.0F);
        message(player, data.rewardsRemaining(player.getUUID()) > 0 ?
                "starfield_show_started" : "starfield_show_replay", false);
        return true;
    }

    @SubscribeEvent
    public static void rejoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !player.level().dimension().equals(TwoIStarfieldDimensions.KEY)) return;
        TwoIStarfieldData data = TwoIStarfieldData.get(player.getServer());
        long end = data.celebrationEnd(player.getUUID());
        if (end > player.level().getGameTime()) {
            TwoIStarfieldShowNetwork.send(player, areaCenter(data.slotFor(player.getUUID())), end);
        }
    }

    @SubscribeEvent
    public static void preventTravelHazards(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !player.level().dimension().equals(TwoIStarfieldDimensions.KEY)) return;
        if (event.getSource().is(DamageTypes.FALL)
                || event.getSource().is(DamageTypes.IN_WALL)
                || event.getSource().is(DamageTypes.FELL_OUT_OF_WORLD)) {
            event.setCanceled(true);
            if (!event.getSource().is(DamageTypes.FALL)) {
                returnFromStarfield(player);
                message(player, "starfield_rescued", false);
            }
        }
    }

    @SubscribeEvent
    public static void started(ServerStartedEvent event) {
        ServerLevel level = event.getServer().getLevel(TwoIStarfieldDimensions.KEY);
        if (level != null && level.getChunkSource().getGenerator()
                instanceof TwoIStarfieldChunkGenerator generator) generator.resolveFloorState();
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        TwoIDollEntity.clearTracking();
    }

    private static void message(ServerPlayer player, String key, boolean actionBar) {
        // Keys share one prefix; when actionBar is true the text shows above the hotbar instead of
        // in chat.
        player.displayClientMessage(Component.translatable("msg.useless_stretcher.two_i." + key), actionBar);
    }
}
