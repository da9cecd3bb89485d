// Stand-in for the host game's net.minecraft.server.commands.KillCommand: /kill [targets] calls each entity's kill().
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class KillCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("kill").requires(source -> source.hasPermission(2))
                .executes(ctx -> kill(ctx.getSource(), List.of(ctx.getSource().getEntityOrException())))
                .then(Commands.argument("targets", EntityArgument.entities())
                        .executes(ctx -> kill(ctx.getSource(), EntityArgument.getEntities(ctx, "targets")))));
    }

    private static int kill(CommandSourceStack source, Collection<? extends Entity> targets) {
        for (Entity entity : targets) entity.kill();
        source.sendSuccess(() -> targets.size() == 1
                ? Component.translatable("commands.kill.success.single", targets.iterator().next().getDisplayName())
                : Component.translatable("commands.kill.success.multiple", targets.size()), true);
        return targets.size();
    }
}
