// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {
  static CompletableFuture<Suggestions> m_82970_(Iterable<String> names, SuggestionsBuilder builder) {
    String typed = builder.getRemainingLowerCase();
    for (String name : names) {
      if (name.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(name);
    }
    return builder.buildFuture();
  }

  static CompletableFuture<Suggestions> m_82981_(Stream<String> names, SuggestionsBuilder builder) {
    return m_82970_(names::iterator, builder);
  }
}
