// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: registers command trees, parses input and runs the matched command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private final RootCommandNode<S> root;

    public CommandDispatcher() { this(new RootCommandNode<>()); }

    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        return build;
    }

    public RootCommandNode<S> getRoot() { return root; }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(new StringReader(input), source); }

    public int execute(StringReader input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        ImmutableStringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            if (parse.getContext().getNodes().isEmpty()) throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(reader);
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().createWithContext(reader);
        }
        // Redirects, forks, child contexts and result consumers are ignored; Brigadier's
        // dispatcher follows redirects and can run the command for several sources, summing their
        // results.
        CommandContext<S> context = parse.getContext().build(reader.getString());
        if (context.getCommand() == null) throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(reader);
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String command, S source) { return parse(new StringReader(command), source); }

    public ParseResults<S> parse(StringReader command, S source) {
        return parseNodes(root, command, new CommandContextBuilder<>(root, source, command.getCursor()));
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader originalReader, CommandContextBuilder<S> contextSoFar) {
        S source = contextSoFar.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        int cursor = originalReader.getCursor();
        for (CommandNode<S> child : node.getRelevantNodes(originalReader)) {
            if (!child.canUse(source)) continue;
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(originalReader);
            try {
                // Only CommandSyntaxException is caught; Brigadier also wraps a RuntimeException
                // from a node's parse in a dispatcher parse exception.
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR) {
                    throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherExpectedArgumentSeparator().createWithContext(reader);
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                reader.setCursor(cursor);
                continue;
            }
            context.withCommand(child.getCommand());
            // Redirect nodes get no special handling; Brigadier needs only one more character
            // after a redirect and continues parsing from its target.
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        if (!potentials.isEmpty()) {
            potentials.sort(Comparator.<ParseResults<S>>comparingInt(p -> p.getReader().canRead() ? 1 : 0)
                    .thenComparingInt(p -> p.getExceptions().isEmpty() ? 0 : 1));
            return potentials.get(0);
        }
        return new ParseResults<>(contextSoFar, originalReader, errors);
    }
}
