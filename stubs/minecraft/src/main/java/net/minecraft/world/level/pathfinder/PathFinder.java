// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.pathfinder;

/** Holds the evaluator; paths are drawn straight by the navigation. */
public class PathFinder {

  public PathFinder(NodeEvaluator evaluator, int maxVisitedNodes) {
  }
}
