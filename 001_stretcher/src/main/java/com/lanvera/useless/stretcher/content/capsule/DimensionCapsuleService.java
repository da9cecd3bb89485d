/*
 * Lets a player use a capsule item to enter a structure room built in another dimension and later
 * return to where they stood. Whether a use goes in or out depends on a return point kept in the
 * player's persistent data as dimension, position and rotation. enterLegacy resolves a catalog
 * entry to a template, checks its size, and queues its placement through DimensionCapsulePlacement
 * under a per-player room key. Once the room exists it clears an entrance and teleports the
 * player. A return point is cleared only after a teleport lands within two blocks of its target.
 */
package com.lanvera.useless.stretcher.content.capsule;

import com.lanvera.useless.stretcher.content.item.DimensionCapsuleItem;
import com.lanvera.useless.stretcher.init.StretcherComponents;
import com.lanvera.useless.stretcher.network.Network;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public final class DimensionCapsuleService {
    /**
     * Persistent-data keys; a non-empty RETURN_DIM marks a stored return point.
     */
    private static final String RETURN_DIM = "useless_stretcher_capsule_return_dim";
    private static final String RETURN_X = "useless_stretcher_capsule_return_x";
    private static final String RETURN_Y = "useless_stretcher_capsule_return_y";
    private static final String RETURN_Z = "useless_stretcher_capsule_return_z";
    private static final String RETURN_YAW = "useless_stretcher_capsule_return_yaw";
    private static final String RETURN_PITCH = "useless_stretcher_capsule_return_pitch";
    /**
     * Limit for both the template's volume and its count of block entries.
     */
    private static final long MAX_BLOCKS = 4_000_000L;
    private static final int MAX_ENTITIES = 32768;

    private DimensionCapsuleService() {
    }

    /**
     * Ignores non-capsule stacks; the catalog flag tells the client whether the capsule is held in
     * the offhand.
     */
    public static void enter(ServerPlayer player, ItemStack stack) {
        if (!DimensionCapsuleItem.is(stack)) {
            return;
        }

        if (hasReturnPoint(player)) {
            returnToOwner(player);
        } else {
            Network.sendDimensionCapsuleCatalog(player, stack == player.getOffhandItem());
        }
    }

    private static void enterLegacy(ServerPlayer player, ItemStack stack) {
        if (hasReturnPoint(player)) {
            returnToOwner(player);
            return;
        }

        // The item's stored structure string is resolved through the catalog for this player; null
        // means nothing usable is selected.
        String raw = stack.get(StretcherComponents.CAPSULE_STRUCTURE.get());
        var entry = DimensionCapsuleCatalog.find(player, raw);
        if (entry == null) {
            player.displayClientMessage(Component.translatable("msg.useless_stretcher.dimension_capsule.select_first"), true);
            return;
        }

        ServerLevel target = targetLevel(player, entry.dimensionHint());
        if (target == null) {
            player.displayClientMessage(Component.translatable("msg.useless_stretcher.dimension_capsule.dimension_missing", entry.dimensionHint()), true);
            return;
        }
        StructureTemplate template = target.getStructureManager().get(entry.id()).orElse(null);
        if (template == null) {
            player.displayClientMessage(Component.translatable("msg.useless_stretcher.dimension_capsule.not_found"), true);
            return;
        }

        Vec3i size = template.getSize();
        // Volume in long, so sizes up to 4096 per side cannot overflow.
        long volume = (long) size.getX() * size.getY() * size.getZ();
        CompoundTag serialized = template.save(new CompoundTag());
        // 10 is the NBT compound tag type.
        long blockEntries = serialized.getList("blocks", 10).size();
        int entityEntries = serialized.getList("entities", 10).size();
        // Rejects empty or oversized templates and those whose height plus four exceeds the
        // dimension's height.
        if (size.getX() <= 0 || size.getY() <= 0 || size.getZ() <= 0 || volume > MAX_BLOCKS || blockEntries > MAX_BLOCKS || entityEntries > MAX_ENTITIES || size.getX() > 4096 || size.getY() > 4096 || size.getZ() > 4096 || size.getY() + 4 > target.getHeight()) {
            player.displayClientMessage(Component.translatable("msg.useless_stretcher.dimension_capsule.too_large", MAX_BLOCKS), true);
            return;
        }
        // Keeps only the low two bits, giving facing 0 to 3.
        int facing = stack.getOrDefault(StretcherComponents.CAPSULE_ROTATION.get(), 0) & 3;
        // Each rotation of the same structure gets its own room; the leading uuid is what
        // busyForPlayer matches.
        String roomKey = player.getUUID() + "|" + entry.id() + "|" + entry.dimensionHint() + "|" + facing;
        DimensionCapsuleData data = DimensionCapsuleData.get(player.getServer());
        DimensionCapsuleData.Room room = data.room(roomKey);
        if (room == null) {
            player.displayClientMessage(Component.translatable("msg.useless_stretcher.dimension_capsule.failed"), true);
            return;
        }

        // Up to height 64, but low enough to leave two blocks above the template and never below
        // min build height plus two. Example: range -64 to 320 with height 30 gives 64; range 0 to
        // 256 with height 250 gives 4.
        int y = Math.max(target.getMinBuildHeight() + 2, Math.min(64, target.getMaxBuildHeight() - size.getY() - 2));
        BlockPos origin = room.origin(y);
        Rotation rotation = rotation(facing);
        var settings = new StructurePlaceSettings()
                .setRotation(rotation)
                .setIgnoreEntities(false)
                .setFinalizeEntities(true)
                .setKnownShape(false);
        BoundingBox bounds = template.getBoundingBox(settings, origin);
        // Centred on X of the rotated bounds, one block above origin, three blocks past the far Z
        // edge.
        BlockPos entrance = new BlockPos(bounds.minX() + (bounds.maxX() - bounds.minX()) / 2, origin.getY() + 1, bounds.maxZ() + 3);
        if (!room.placed()) {
            // Only one generating room per player at a time.
            if (DimensionCapsulePlacement.busyForPlayer(player.getUUID())) {
                player.displayClientMessage(Component.translatable("msg.useless_stretcher.dimension_capsule.generating"), true);
                return;
            }
            // room.started() is read before markStarted below, so a first attempt does not
            // recover, while retrying a room left started but unplaced first clears its tagged
            // entities.
            boolean queued = DimensionCapsulePlacement.enqueue(roomKey, target, template, origin, settings, room.started(), success -> {
                if (!success) {
                    player.displayClientMessage(Component.translatable("msg.useless_stretcher.dimension_capsule.failed"), true);
                    return;
                }
                data.markPlaced(roomKey);
                // The callback runs ticks later, so the player is checked again; the room stays
                // marked placed even if they left or died.
                if (!player.isRemoved() && player.isAlive() && !hasReturnPoint(player)) {
                    prepareEntrance(target, entrance);
                    saveReturnPoint(player);
                    player.teleportTo(target, entrance.getX() + 0.5D, entrance.getY(), entrance.getZ() + 0.5D, player.getYRot(), player.getXRot());
                    player.displayClientMessage(Component.translatable("msg.useless_stretcher.dimension_capsule.entered", entry.id().toString(), entry.dimensionHint()), true);
                }
            });
            // A refused job leaves the room unmarked, so a later use tries again.
            if (!queued) {
                player.displayClientMessage(Component.translatable("msg.useless_stretcher.dimension_capsule.queue_full"), true);
                return;
            }
            data.markStarted(roomKey);
            player.displayClientMessage(Component.translatable("msg.useless_stretcher.dimension_capsule.generating"), true);
            return;
        }
        prepareEntrance(target, entrance);
        saveReturnPoint(player);
        player.teleportTo(target, entrance.getX() + 0.5D, entrance.getY(), entrance.getZ() + 0.5D, player.getYRot(), player.getXRot());
        player.displayClientMessage(Component.translatable("msg.useless_stretcher.dimension_capsule.entered", entry.id().toString(), entry.dimensionHint()), true);
    }

    /**
     * Stores dimension id, position and rotation for returnToOwner.
     */
    private static void saveReturnPoint(ServerPlayer player) {
        player.getPersistentData().putString(RETURN_DIM, player.level().dimension().location().toString());
        player.getPersistentData().putDouble(RETURN_X, player.getX());
        player.getPersistentData().putDouble(RETURN_Y, player.getY());
        player.getPersistentData().putDouble(RETURN_Z, player.getZ());
        player.getPersistentData().putFloat(RETURN_YAW, player.getYRot());
        player.getPersistentData().putFloat(RETURN_PITCH, player.getXRot());
    }

    /**
     * Does nothing if a return point exists, so one is never overwritten. The point is saved
     * before teleporting and dropped if the player ends up in another level or more than two
     * blocks from the entrance.
     */
    public static void enterAt(ServerPlayer player, ServerLevel target, BlockPos entrance, float yaw) {
        if (hasReturnPoint(player)) {
            return;
        }

        saveReturnPoint(player);
        player.teleportTo(target, entrance.getX() + 0.5D, entrance.getY(), entrance.getZ() + 0.5D, yaw, 0.0F);
        if (player.serverLevel() != target || player.distanceToSqr(entrance.getX() + 0.5D, entrance.getY(), entrance.getZ() + 0.5D) > 4.0D) {
            clearReturnPoint(player);
        }
    }

    /**
     * Lays a 3x3 obsidian floor under the entrance and clears two blocks of air above each; flag 2
     * sends the changes to clients.
     */
    private static void prepareEntrance(ServerLevel target, BlockPos entrance) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos floor = entrance.offset(dx, -1, dz);
                target.setBlock(floor, Blocks.OBSIDIAN.defaultBlockState(), 2);
                target.setBlock(floor.above(), Blocks.AIR.defaultBlockState(), 2);
                target.setBlock(floor.above(2), Blocks.AIR.defaultBlockState(), 2);
            }
        }
    }

    /**
     * getString yields empty for a missing key, so absent and empty both mean no return point.
     */
    public static boolean hasReturnPoint(ServerPlayer player) {
        return !player.getPersistentData().getString(RETURN_DIM).isEmpty();
    }

    /**
     * Null when the hint does not parse or names no loaded level.
     */
    private static ServerLevel targetLevel(ServerPlayer player, String hint) {
        ResourceLocation id;
        try {
            id = ResourceLocation.parse(hint);
        } catch (Exception ignored) {
            return null;
        }
        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
        return player.getServer().getLevel(key);
    }

    /**
     * Maps 0 to 3 onto clockwise quarter turns; higher bits are masked off.
     */
    private static Rotation rotation(int value) {
        return switch (value & 3) {
            case 1 -> Rotation.CLOCKWISE_90;
            case 2 -> Rotation.CLOCKWISE_180;
            case 3 -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    /**
     * Each early exit leaves the return point stored, so another use retries the return.
     */
    private static void returnToOwner(ServerPlayer player) {
        String dim = player.getPersistentData().getString(RETURN_DIM);
        if (dim.isEmpty()) {
            return;
        }

        ResourceLocation id;
        try {
            id = ResourceLocation.parse(dim);
        } catch (Exception ignored) {
            return;
        }

        ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
        ServerLevel target = player.getServer().getLevel(key);
        if (target == null) {
            player.displayClientMessage(Component.translatable("msg.useless_stretcher.dimension_capsule.dimension_missing", dim), true);
            return;
        }

        double x = player.getPersistentData().getDouble(RETURN_X);
        double y = player.getPersistentData().getDouble(RETURN_Y);
        double z = player.getPersistentData().getDouble(RETURN_Z);
        // Non-finite coordinates abort the teleport.
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
            return;
        }

        player.teleportTo(target, x, y, z, player.getPersistentData().getFloat(RETURN_YAW), player.getPersistentData().getFloat(RETURN_PITCH));
        // Squared distance below 4 means within two blocks in the stored level; otherwise the
        // point stays for a retry.
        if (player.serverLevel() == target && player.distanceToSqr(x, y, z) < 4.0D) {
            clearReturnPoint(player);
        }
    }

    /**
     * Removes all six keys so hasReturnPoint turns false.
     */
    private static void clearReturnPoint(ServerPlayer player) {
        player.getPersistentData().remove(RETURN_DIM);
        player.getPersistentData().remove(RETURN_X);
        player.getPersistentData().remove(RETURN_Y);
        player.getPersistentData().remove(RETURN_Z);
        player.getPersistentData().remove(RETURN_YAW);
        player.getPersistentData().remove(RETURN_PITCH);
    }
}
