// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.HashMap;
import java.util.Map;

/** Builds command trees and runs command lines against them (literals first, then arguments). */
public class CommandDispatcher<S> {
  private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null, null);

  public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
    CommandNode<S> node = command.build();
    root.addChild(node);
    return node;
  }

  public int execute(String input, S source) throws CommandSyntaxException {
    Map<String, Object> arguments = new HashMap<>();
    CommandNode<S> node = parse(new StringReader(input), source, arguments);
    if (node.getCommand() == null) {
      throw new CommandSyntaxException("Unknown or incomplete command", input, input.length());
    }
    return node.getCommand().run(new CommandContext<>(source, arguments));
  }

  /** Completions for the last word of the input. */

  private CommandNode<S> parse(StringReader reader, S source, Map<String, Object> arguments)
      throws CommandSyntaxException {
    CommandNode<S> node = root;
    while (reader.canRead()) {
      if (node != root) {
        if (reader.peek() != ' ') throw reader.error("Expected whitespace to end one argument, but found trailing data");
        reader.skip();
      }
      int start = reader.getCursor();
      String word = reader.readUnquotedString();
      CommandNode<S> next = null;
      for (CommandNode<S> child : node.getChildren()) {
        if (child.getType() == null && child.getName().equals(word) && child.canUse(source)) next = child;
      }
      CommandSyntaxException failure = null;
      // Only the first argument child that parses is kept, with no backtracking, while Brigadier
      // tries every child and ranks the parses to pick the best one.
      for (int i = 0; next == null && i < node.getChildren().size(); i++) {
        CommandNode<S> child = node.getChildren().get(i);
        if (child.getType() == null || !child.canUse(source)) continue;
        reader.setCursor(start);
        try {
          arguments.put(child.getName(), child.getType().parse(reader));
          next = child;
        } catch (CommandSyntaxException e) {
          failure = failure == null ? e : failure;
        }
      }
      if (next == null) {
        if (failure != null) throw failure;
        reader.setCursor(start);
        throw reader.error(node == root ? "Unknown command" : "Incorrect argument for command");
      }
      node = next;
    }
    return node;
  }
}
