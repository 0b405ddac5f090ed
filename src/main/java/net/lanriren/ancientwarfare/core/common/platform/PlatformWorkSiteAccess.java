package net.lanriren.ancientwarfare.core.common.platform;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.worksite.WorkSite;

/**
 * Platform-neutral access to work sites.
 */
@FunctionalInterface
public interface PlatformWorkSiteAccess {
	/**
	 * Find a work site at {@code pos} in {@code level}. Returns empty if no compatible one exists.
	 */
	Optional<WorkSite> findCompatibleWorkSite(Level level, BlockPos pos);
}
