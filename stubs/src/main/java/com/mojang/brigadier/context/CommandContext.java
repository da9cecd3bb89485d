// Stand-in for Brigadier's com.mojang.brigadier.context.CommandContext: the source and parsed arguments a command runs with.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;

import java.util.List;
import java.util.Map;

/**
 * Carries no root node, child context, redirect modifier or fork flag here, unlike Brigadier's
 * context.
 */
public class CommandContext<S> {
    private static final Map<Class<?>, Class<?>> PRIMITIVES = Map.of(int.class, Integer.class, long.class, Long.class,
            double.class, Double.class, float.class, Float.class, boolean.class, Boolean.class, byte.class, Byte.class,
            short.class, Short.class, char.class, Character.class);

    private final S source;
    private final String input;
    private final Map<String, ParsedArgument<S, ?>> arguments;
    private final Command<S> command;
    private final List<ParsedCommandNode<S>> nodes;
    private final StringRange range;

    public CommandContext(S source, String input, Map<String, ParsedArgument<S, ?>> arguments, Command<S> command,
                          List<ParsedCommandNode<S>> nodes, StringRange range) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
        this.command = command;
        this.nodes = nodes;
        this.range = range;
    }

    public CommandContext<S> copyFor(S source) {
        return this.source == source ? this : new CommandContext<>(source, input, arguments, command, nodes, range);
    }

    public S getSource() { return source; }

    public String getInput() { return input; }

    public Command<S> getCommand() { return command; }

    public List<ParsedCommandNode<S>> getNodes() { return nodes; }

    public boolean hasNodes() { return !nodes.isEmpty(); }

    public StringRange getRange() { return range; }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        ParsedArgument<S, ?> argument = arguments.get(name);
        if (argument == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        Object result = argument.getResult();
        Class<?> wanted = PRIMITIVES.getOrDefault(clazz, clazz);
        if (wanted.isAssignableFrom(result.getClass())) return (V) result;
        throw new IllegalArgumentException("Argument '" + name + "' is defined as " + result.getClass().getSimpleName() + ", not " + clazz);
    }
}
