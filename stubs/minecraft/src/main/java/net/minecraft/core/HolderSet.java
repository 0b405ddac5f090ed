// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.core;

import java.util.List;
import java.util.stream.Stream;

public interface HolderSet<T> {
  Stream<Holder<T>> m_203614_();

  // The holders of one tag.
  record Named<T>(List<Holder<T>> contents) implements HolderSet<T> {
    public Stream<Holder<T>> m_203614_() { return contents.stream(); }
  }
}
