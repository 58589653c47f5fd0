// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

/** Holds the registered command trees and runs an input line (words split by spaces, no leading slash). */
public class CommandDispatcher<S> {
    private final List<CommandNode<S>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command.build());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        // Input is split only on whitespace, while Brigadier reads it with a StringReader, so
        // quoted strings and multi-word arguments do not work here.
        String[] words = input.trim().split("\\s+");
        Map<String, Object> arguments = new HashMap<>();
        List<CommandNode<S>> candidates = roots;
        CommandNode<S> node = null;
        for (String word : words) {
            node = step(candidates, word, source, arguments, input);
            candidates = node.getChildren();
        }
        if (node == null || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    // A literal that matches wins; otherwise the first argument node whose type accepts the word.
    private CommandNode<S> step(List<CommandNode<S>> candidates, String word, S source, Map<String, Object> arguments, String input)
            throws CommandSyntaxException {
        for (CommandNode<S> child : candidates) {
            if (child.getType() != null || !child.getName().equals(word)) continue;
            // A literal the source cannot use throws a permission error here, while Brigadier
            // skips such a node, so that input fails as unknown.
            if (!child.canUse(source)) throw new CommandSyntaxException("You do not have permission to use '" + word + "' in: " + input);
            return child;
        }
        CommandSyntaxException refusal = null;
        for (CommandNode<S> child : candidates) {
            if (child.getType() == null || !child.canUse(source)) continue;
            try {
                arguments.put(child.getName(), child.getType().parse(word));
                return child;
            } catch (CommandSyntaxException e) {
                if (refusal == null) refusal = e;
            }
        }
        throw refusal != null ? refusal : new CommandSyntaxException("Unknown or incorrect argument '" + word + "' in: " + input);
    }
}
