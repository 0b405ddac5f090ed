package net.lanriren.ancientwarfare.core.common.npc;

import java.util.List;

/**
 * Pairs an NPC type id with its list of subtypes, which may be empty.
 */
public record NpcDefinition(String id, List<NpcSubtype> subtypes) {
}
