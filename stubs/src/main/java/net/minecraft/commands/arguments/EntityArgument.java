// Stand-in for the host game's net.minecraft.commands.arguments.EntityArgument: an entity selector (@s, @e[type=<id>],
// or a UUID), for entities or for players only.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private static final SimpleCommandExceptionType ERROR_INVALID = new SimpleCommandExceptionType(Component.translatable("argument.entity.invalid"));
    private static final SimpleCommandExceptionType NO_ENTITIES_FOUND = new SimpleCommandExceptionType(Component.translatable("argument.entity.notfound.entity"));
    private static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(Component.translatable("argument.entity.notfound.player"));

    public static EntityArgument entities() { return new EntityArgument(); }

    public static EntityArgument players() { return new EntityArgument(); }

    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<? extends Entity> found = context.getArgument(name, EntitySelector.class).findEntities(context.getSource());
        if (found.isEmpty()) throw NO_ENTITIES_FOUND.create();
        return found;
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> found = context.getArgument(name, EntitySelector.class).findEntities(context.getSource()).stream()
                .filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
        if (found.isEmpty()) throw NO_PLAYERS_FOUND.create();
        return found;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            char kind = reader.canRead() ? reader.peek() : ' ';
            reader.skip();
            if (kind == 's') return new EntitySelector(true, null, null);
            if (kind == 'e' && (!reader.canRead() || reader.peek() != '[')) return new EntitySelector(false, null, null);
            if (kind == 'e') {
                String filter = reader.getRemaining().substring(1, Math.max(1, reader.getRemaining().indexOf(']')));
                reader.setCursor(reader.getCursor() + filter.length() + 2);
                ResourceLocation id = filter.startsWith("type=") ? ResourceLocation.tryParse(filter.substring(5)) : null;
                EntityType<?> type = id == null ? null : BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
                if (type != null) return new EntitySelector(false, type, null);
            }
        } else {
            // A player name is not a UUID and fails here, though the game accepts player names.
            try {
                return new EntitySelector(false, null, UUID.fromString(reader.readUnquotedString()));
            } catch (IllegalArgumentException ignored) {
                // not a UUID
            }
        }
        reader.setCursor(start);
        throw ERROR_INVALID.createWithContext(reader);
    }
}
