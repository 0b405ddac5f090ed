// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.eventbus.api;

public class Event {
  public enum Result { DENY, DEFAULT, ALLOW }

  private boolean canceled;
  private Result result = Result.DEFAULT;

  // Every event may be canceled here; the real bus allows it only on cancelable ones.
  public boolean isCanceled() { return canceled; }

  public void setCanceled(boolean canceled) { this.canceled = canceled; }

  public Result getResult() { return result; }

  public void setResult(Result result) { this.result = result; }
}
