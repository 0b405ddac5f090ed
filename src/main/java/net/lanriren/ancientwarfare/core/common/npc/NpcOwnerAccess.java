package net.lanriren.ancientwarfare.core.common.npc;

import java.util.Optional;
import java.util.UUID;

/**
 * Implemented by entities that can have an owner.
 */
public interface NpcOwnerAccess {
	/** @return the owner's UUID, or empty when unowned. */
	Optional<UUID> getOwner();
}
