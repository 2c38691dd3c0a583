// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The command tree, and the parser that walks a typed line down it. */
public final class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Parses {@code input} word by word and runs the command of the node it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = parse(roots, reader, source, arguments);
        return command.run(new CommandContext<>(source, arguments));
    }

    /** A node whose requirement fails is passed over as if absent. */
    private Command<S> parse(List<ArgumentBuilder<S, ?>> nodes, StringReader reader, S source,
            Map<String, Object> arguments) throws CommandSyntaxException {
        CommandSyntaxException failure = null;
        int start = reader.getCursor();
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.getRequirement().test(source)) continue;
            reader.setCursor(start);
            try {
                if (!node.parse(reader, arguments)) continue;
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                failure = e;
                continue;
            }
            if (!reader.canRead()) {
                if (node.getCommand() == null) break;
                return node.getCommand();
            }
            reader.skip();
            // Only this branch is tried; unlike Brigadier, which weighs every matching child, a
            // failure deeper down never falls back to later siblings.
            return parse(node.getArguments(), reader, source, arguments);
        }
        throw failure != null ? failure : new CommandSyntaxException("Unknown or incomplete command");
    }
}
