package net.lanriren.ancientwarfare.core.common.npc;

/**
 * A weapon's on-hit effect style.
 */
public enum NpcWeaponEffect {
	/**
	 * NONE marks a weapon with no extra on-hit effect.
	 */
	NONE, ICE, WITHER, CLUB_KNOCKBACK
}
