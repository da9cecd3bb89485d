// Stand-in for the host game's net.minecraft.server.commands.GameModeCommand: /gamemode <mode> [target]; a player whose
// setGameMode refuses the change is left out of the feedback.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public class GameModeCommand {
    private static final DynamicCommandExceptionType ERROR_INVALID = new DynamicCommandExceptionType(
            mode -> Component.translatable("argument.gamemode.invalid", mode));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("gamemode").requires(source -> source.hasPermission(2))
                .then(Commands.argument("gamemode", StringArgumentType.word())
                        .executes(ctx -> setMode(ctx, List.of(ctx.getSource().getPlayerOrException()), mode(ctx)))
                        .then(Commands.argument("target", EntityArgument.players())
                                .executes(ctx -> setMode(ctx, EntityArgument.getPlayers(ctx, "target"), mode(ctx))))));
    }

    private static GameType mode(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        String name = StringArgumentType.getString(context, "gamemode");
        GameType mode = GameType.byName(name, null);
        if (mode == null) throw ERROR_INVALID.create(name);
        return mode;
    }

    private static int setMode(CommandContext<CommandSourceStack> context, Collection<ServerPlayer> players, GameType mode) {
        int changed = 0;
        for (ServerPlayer player : players) {
            if (!player.setGameMode(mode)) continue;
            Component name = Component.translatable("gameMode." + mode.getName());
            // Only the command source gets feedback here; when the target is someone else, the
            // game also sends that player a gameMode.changed message if the sendCommandFeedback
            // game rule is on.
            context.getSource().sendSuccess(() -> context.getSource().getEntity() == player
                    ? Component.translatable("commands.gamemode.success.self", name)
                    : Component.translatable("commands.gamemode.success.other", player.getDisplayName(), name), true);
            changed++;
        }
        return changed;
    }
}
