// Stand-in for GeckoLib 4: only the parts that this mod calls.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

public class RawAnimation {
  public enum LoopType { PLAY_ONCE, HOLD_ON_LAST_FRAME, LOOP }

  public record Stage(String animationName, LoopType loopType) {
  }

  /**
   * Stages are recorded, but unlike GeckoLib, which offers getAnimationStages, nothing here reads
   * them back.
   */
  private final List<Stage> stages = new ArrayList<>();

  private RawAnimation() {
  }

  public static RawAnimation begin() { return new RawAnimation(); }

  private RawAnimation then(String name, LoopType loopType) {
    stages.add(new Stage(name, loopType));
    return this;
  }

  public RawAnimation thenPlay(String name) { return then(name, LoopType.PLAY_ONCE); }

  public RawAnimation thenLoop(String name) { return then(name, LoopType.LOOP); }

  public RawAnimation thenPlayAndHold(String name) { return then(name, LoopType.HOLD_ON_LAST_FRAME); }
}
