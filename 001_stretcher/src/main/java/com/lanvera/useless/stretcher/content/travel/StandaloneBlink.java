package com.lanvera.useless.stretcher.content.travel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Stretcher's own short teleport, used when the base mod has no blink helper: moves the player up
 * to 16 blocks along the look direction to the farthest spot where the standing box fits.
 */
public final class StandaloneBlink {
    static final int RANGE = 16;

    private StandaloneBlink() {
    }

    /** PASS when no free spot at least 2 blocks away lies on the line. */
    public static InteractionResult tryShortTeleport(Level level, Player player) {
        Vec3 look = player.getLookAngle();
        Vec3 start = player.position();
        for (int distance = RANGE; distance >= 2; distance--) {
            Vec3 target = start.add(look.x * distance, look.y * distance, look.z * distance);
            BlockPos feet = BlockPos.containing(target);
            Vec3 spot = new Vec3(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5);
            if (!level.isInWorldBounds(feet) || !level.hasChunkAt(feet)) continue;
            if (!level.noCollision(player, player.getBoundingBox().move(spot.subtract(start)))) continue;
            if (player instanceof ServerPlayer server) {
                server.connection.teleport(spot.x, spot.y, spot.z, player.getYRot(), player.getXRot());
            } else {
                player.setPos(spot.x, spot.y, spot.z);
            }
            player.fallDistance = 0.0F;
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }
}
