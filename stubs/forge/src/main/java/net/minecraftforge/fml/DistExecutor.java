// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.fml;

import java.util.function.Supplier;
import net.minecraftforge.api.distmarker.Dist;

public class DistExecutor {
  // The stand-in runs client and server in one process, so client code always runs.
  public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
    if (dist == Dist.CLIENT) toRun.get().run();
  }
}
