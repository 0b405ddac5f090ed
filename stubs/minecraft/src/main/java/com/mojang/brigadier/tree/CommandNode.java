// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** One node of a command tree: a literal word, or a named argument when {@code type} is set. */
public class CommandNode<S> {
  private final String name;
  private final ArgumentType<?> type;
  private final Predicate<S> requirement;
  private final Command<S> command;
  private final List<CommandNode<S>> children = new ArrayList<>();

  public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command,
      SuggestionProvider<S> suggestions) {
    this.name = name;
    this.type = type;
    this.requirement = requirement;
    this.command = command;
  }

  public String getName() {
    return name;
  }

  public ArgumentType<?> getType() {
    return type;
  }

  public boolean canUse(S source) {
    return requirement.test(source);
  }

  public Command<S> getCommand() {
    return command;
  }

  public List<CommandNode<S>> getChildren() {
    return children;
  }

  /** Adds a child; a literal registered again under the same name replaces the old one. */
  public void addChild(CommandNode<S> child) {
    if (child.type == null) children.removeIf(old -> old.type == null && old.name.equals(child.name));
    children.add(child);
  }
}
