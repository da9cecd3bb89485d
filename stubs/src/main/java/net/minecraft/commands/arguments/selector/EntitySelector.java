// Stand-in for the host game's net.minecraft.commands.arguments.selector.EntitySelector: which entities a command names.
// The stand-in reads @s, @e (optionally [type=<id>]) and an entity UUID.
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntitySelector {
    private final boolean self;
    @Nullable private final EntityType<?> type;
    @Nullable private final UUID uuid;

    public EntitySelector(boolean self, @Nullable EntityType<?> type, @Nullable UUID uuid) {
        this.self = self;
        this.type = type;
        this.uuid = uuid;
    }

    /**
     * No permission check is made here, whereas the game throws when a source below permission
     * level 2 uses an @ selector.
     */
    public List<? extends Entity> findEntities(CommandSourceStack source) {
        if (self) return source.getEntity() == null ? List.of() : List.of(source.getEntity());
        List<Entity> found = new ArrayList<>();
        for (ServerLevel level : source.getServer().getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity.isAlive() && (uuid == null || entity.getUUID().equals(uuid)) && (type == null || entity.getType() == type)) found.add(entity);
            }
        }
        return found;
    }
}
