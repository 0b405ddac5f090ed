// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
  T parse(StringReader reader) throws CommandSyntaxException;
}
