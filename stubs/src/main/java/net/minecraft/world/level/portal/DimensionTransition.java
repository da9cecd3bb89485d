// Stand-in for the host game's net.minecraft.world.level.portal.DimensionTransition: where an entity goes when it changes dimension.
package net.minecraft.world.level.portal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record DimensionTransition(ServerLevel newLevel, Vec3 pos, Vec3 speed, float yRot, float xRot, boolean missingRespawnBlock,
                                  PostDimensionTransition postDimensionTransition) {
    public static final PostDimensionTransition DO_NOTHING = entity -> {};

    public DimensionTransition(ServerLevel newLevel, Vec3 pos, Vec3 speed, float yRot, float xRot, PostDimensionTransition post) {
        this(newLevel, pos, speed, yRot, xRot, false, post);
    }

    public DimensionTransition(ServerLevel newLevel, Entity entity, PostDimensionTransition post) {
        // The entity argument is ignored and the centre of the shared spawn block is used as is;
        // the game adjusts that spawn for the entity.
        this(newLevel, newLevel.getSharedSpawnPos().getCenter(), Vec3.ZERO, 0.0F, 0.0F, false, post);
    }

    @FunctionalInterface
    public interface PostDimensionTransition {
        void onTransition(Entity entity);

        default PostDimensionTransition then(PostDimensionTransition next) {
            return entity -> {
                onTransition(entity);
                next.onTransition(entity);
            };
        }
    }
}
