// Stand-in for Brigadier: a node matching one fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) { super(literal, command, requirement); }

    public Object parse(StringReader reader) throws CommandSyntaxException {
        String rest = reader.getRemaining(), lit = getName();
        // A mismatch throws a plain message here; Brigadier throws its built-in literal-incorrect
        // error.
        if (!rest.startsWith(lit) || rest.length() > lit.length() && rest.charAt(lit.length()) != ' ')
            throw new CommandSyntaxException("Expected '" + lit + "' at position " + reader.getCursor());
        reader.setCursor(reader.getCursor() + lit.length());
        return null;
    }
}
