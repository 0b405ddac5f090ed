// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** Texts offered for the word starting at {@code start} of the input. */
public record Suggestions(int start, List<String> list) {
}
