package net.lanriren.ancientwarfare.core.common.npc;

/**
 * Implemented by entities that belong to a faction.
 */
public interface NpcFactionAccess {
	/** @return the faction name. */
	String getFactionName();
}
