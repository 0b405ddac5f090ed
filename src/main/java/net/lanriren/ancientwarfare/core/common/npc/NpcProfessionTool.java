package net.lanriren.ancientwarfare.core.common.npc;

/**
 * Implemented by items that grant an NPC a professional role.
 */
public interface NpcProfessionTool {
	/** @return the professional role this tool grants. */
	ToolRole npcToolRole();

	/** Professional roles a tool can grant. */
	enum ToolRole { RESEARCHER, CRAFTSMAN, COMMANDER }
}
