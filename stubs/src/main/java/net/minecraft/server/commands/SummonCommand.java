// Stand-in for the host game's net.minecraft.server.commands.SummonCommand: /summon <entity> [<pos>].
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class SummonCommand {
    private static final SimpleCommandExceptionType ERROR_FAILED = new SimpleCommandExceptionType(Component.translatable("commands.summon.failed"));
    private static final SimpleCommandExceptionType ERROR_DUPLICATE_UUID = new SimpleCommandExceptionType(Component.translatable("commands.summon.failed.uuid"));
    private static final SimpleCommandExceptionType ERROR_UNKNOWN = new SimpleCommandExceptionType(Component.translatable("entity.notFound"));

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        // No nbt argument is offered here, unlike the game's /summon <entity> [pos] [nbt].
        dispatcher.register(Commands.literal("summon").requires(source -> source.hasPermission(2))
                .then(Commands.argument("entity", ResourceLocationArgument.id())
                        .executes(ctx -> spawnEntity(ctx.getSource(), entityType(ctx), ctx.getSource().getPosition(), new CompoundTag(), true))
                        .then(Commands.argument("pos", Vec3Argument.vec3())
                                .executes(ctx -> spawnEntity(ctx.getSource(), entityType(ctx), Vec3Argument.getVec3(ctx, "pos"), new CompoundTag(), true)))));
    }

    private static Holder.Reference<EntityType<?>> entityType(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.getId(context, "entity");
        return BuiltInRegistries.ENTITY_TYPE.getHolder(id).orElseThrow(ERROR_UNKNOWN::create);
    }

    /**
     * The tag and randomizeProperties are ignored: the game loads the tag into the entity,
     * finalizes mob spawns when randomizeProperties is true and rejects positions outside
     * spawnable bounds.
     */
    public static Entity createEntity(CommandSourceStack source, Holder.Reference<EntityType<?>> type, Vec3 pos, CompoundTag tag,
                                      boolean randomizeProperties) throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        Entity entity = type.value().create(level);
        if (entity == null) throw ERROR_FAILED.create();
        entity.moveTo(pos.x, pos.y, pos.z, entity.getYRot(), entity.getXRot());
        if (!level.addFreshEntity(entity)) throw ERROR_DUPLICATE_UUID.create();
        return entity;
    }

    private static int spawnEntity(CommandSourceStack source, Holder.Reference<EntityType<?>> type, Vec3 pos, CompoundTag tag,
                                   boolean randomizeProperties) throws CommandSyntaxException {
        Entity entity = createEntity(source, type, pos, tag, randomizeProperties);
        source.sendSuccess(() -> Component.translatable("commands.summon.success", entity.getDisplayName()), true);
        return 1;
    }
}
