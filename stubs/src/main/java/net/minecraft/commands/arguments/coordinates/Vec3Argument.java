// Stand-in for the host game's net.minecraft.commands.arguments.coordinates.Vec3Argument: "x y z", each absolute or ~relative.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Coordinates> {
    private static final SimpleCommandExceptionType ERROR_NOT_COMPLETE = new SimpleCommandExceptionType(Component.translatable("argument.pos3d.incomplete"));

    private final boolean centerCorrect;

    public Vec3Argument(boolean centerCorrect) { this.centerCorrect = centerCorrect; }

    public static Vec3Argument vec3() { return new Vec3Argument(true); }

    public static Vec3Argument vec3(boolean centerCorrect) { return new Vec3Argument(centerCorrect); }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getPosition(context.getSource());
    }

    public static Coordinates getCoordinates(CommandContext<CommandSourceStack> context, String name) { return context.getArgument(name, Coordinates.class); }

    private record Part(boolean relative, double value) {
        double resolve(double base) { return relative ? base + value : value; }
    }

    private Part readPart(StringReader reader, boolean center) throws CommandSyntaxException {
        if (!reader.canRead()) throw ERROR_NOT_COMPLETE.createWithContext(reader);
        // Only ~ and absolute numbers are read, so a ^ local coordinate, which the game accepts
        // and resolves from the source's rotation, fails to parse here.
        boolean relative = reader.peek() == '~';
        if (relative) reader.skip();
        if (relative && (!reader.canRead() || reader.peek() == ' ')) return new Part(true, 0.0);
        int start = reader.getCursor();
        double value = reader.readDouble();
        boolean integer = !reader.getString().substring(start, reader.getCursor()).contains(".");
        if (!relative && center && integer) value += 0.5;
        return new Part(relative, value);
    }

    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        Part x = readPart(reader, centerCorrect);
        if (!reader.canRead() || reader.peek() != ' ') throw ERROR_NOT_COMPLETE.createWithContext(reader);
        reader.skip();
        Part y = readPart(reader, false);
        if (!reader.canRead() || reader.peek() != ' ') throw ERROR_NOT_COMPLETE.createWithContext(reader);
        reader.skip();
        Part z = readPart(reader, centerCorrect);
        return source -> {
            Vec3 base = source.getPosition();
            return new Vec3(x.resolve(base.x), y.resolve(base.y), z.resolve(base.z));
        };
    }
}
