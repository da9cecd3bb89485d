// Stand-in for the host game's net.minecraft.server.commands.TeleportCommand: /teleport (alias /tp) <location>, moving the source's entity within its level.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class TeleportCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        for (String name : new String[]{"teleport", "tp"}) {
            // Only the location form exists here; the game's command also takes targets, a
            // destination entity, rotation and facing.
            dispatcher.register(Commands.literal(name).requires(source -> source.hasPermission(2))
                    .then(Commands.argument("location", Vec3Argument.vec3())
                            .executes(ctx -> teleport(ctx.getSource(), ctx.getSource().getEntityOrException(), Vec3Argument.getVec3(ctx, "location")))));
        }
    }

    private static int teleport(CommandSourceStack source, Entity entity, Vec3 pos) throws CommandSyntaxException {
        entity.teleportTo(pos.x, pos.y, pos.z);
        source.sendSuccess(() -> Component.translatable("commands.teleport.success.location.single", entity.getDisplayName(),
                pos.x, pos.y, pos.z), true);
        return 1;
    }
}
