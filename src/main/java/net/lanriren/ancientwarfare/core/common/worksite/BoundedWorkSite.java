package net.lanriren.ancientwarfare.core.common.worksite;

/**
 * Marker interface for a work site that operates on a bounded area.
 */
public interface BoundedWorkSite extends WorkSite, BoundedArea {
}
