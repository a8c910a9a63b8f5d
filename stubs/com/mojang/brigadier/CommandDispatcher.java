// Stand-in for Brigadier: holds the command tree, parses input and runs the matching command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true) {
        public Object parse(StringReader reader) { return null; }
    };

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') throw new CommandSyntaxException("Expected whitespace at position " + reader.getCursor() + ": " + input);
                reader.skip();
                if (!reader.canRead()) throw new CommandSyntaxException("Incomplete command: " + input);
            }
            CommandNode<S> next = null;
            CommandSyntaxException error = null;
            int start = reader.getCursor();
            List<CommandNode<S>> order = new ArrayList<>(node.getChildren());
            // Takes the first child that parses, literals before arguments, while Brigadier parses
            // each relevant child and keeps the best result.
            order.sort(Comparator.comparing(c -> c instanceof ArgumentCommandNode));
            for (CommandNode<S> child : order) {
                if (!child.canUse(source)) continue;
                try {
                    Object value = child.parse(reader);
                    if (reader.canRead() && reader.peek() != ' ')
                        throw new CommandSyntaxException("Unexpected text at position " + reader.getCursor() + ": " + input);
                    if (child instanceof ArgumentCommandNode) args.put(child.getName(), value);
                    next = child;
                    break;
                } catch (CommandSyntaxException e) {
                    reader.setCursor(start);
                    if (error == null && child instanceof ArgumentCommandNode) error = e;
                }
            }
            if (next == null) throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command at position " + start + ": " + input);
            node = next;
        }
        if (node == root || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, args));
    }
}
