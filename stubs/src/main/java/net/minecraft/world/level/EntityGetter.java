// Stand-in for the host game's net.minecraft.world.level.EntityGetter: only the members this project calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public interface EntityGetter {
    List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> filter);

    <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter);

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, e -> true);
    }

    default List<Entity> getEntities(@Nullable Entity except, AABB area) {
        return getEntities(except, area, e -> true);
    }

    List<? extends Player> players();

    @Nullable
    default Player getPlayerByUUID(UUID id) {
        for (Player player : players()) if (id.equals(player.getUUID())) return player;
        return null;
    }

    @Nullable
    default Player getNearestPlayer(double x, double y, double z, double distance, @Nullable Predicate<Entity> filter) {
        Player best = null;
        double bestDistance = -1.0;
        for (Player player : players()) {
            if (filter != null && !filter.test(player)) continue;
            double d = player.distanceToSqr(x, y, z);
            if ((distance < 0.0 || d < distance * distance) && (bestDistance < 0.0 || d < bestDistance)) {
                best = player;
                bestDistance = d;
            }
        }
        return best;
    }

    /**
     * Both overloads always return true here, while the game's versions test block collision
     * shapes, entity collisions and the world border.
     */
    default boolean noCollision(AABB area) { return true; }

    default boolean noCollision(@Nullable Entity entity, AABB area) { return true; }

    default List<Player> playersWithin(AABB area) {
        List<Player> list = new ArrayList<>();
        for (Player player : players()) if (area.intersects(player.getBoundingBox())) list.add(player);
        return list;
    }
}
