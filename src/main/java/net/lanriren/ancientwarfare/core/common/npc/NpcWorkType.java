/*
 * Work categories referenced by NpcSubtype, NONE meaning no work.
 */
package net.lanriren.ancientwarfare.core.common.npc;

public enum NpcWorkType {
  MINING,
  FARMING,
  FORESTRY,
  CRAFTING,
  RESEARCH,
  NONE
}
