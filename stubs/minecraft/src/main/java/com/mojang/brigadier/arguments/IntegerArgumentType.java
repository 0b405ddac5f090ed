// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
  public static IntegerArgumentType integer() {
    return new IntegerArgumentType();
  }

  public static int getInteger(CommandContext<?> context, String name) {
    return context.getArgument(name, Integer.class);
  }

  @Override
  public Integer parse(StringReader reader) throws CommandSyntaxException {
    return reader.readInt();
  }
}
