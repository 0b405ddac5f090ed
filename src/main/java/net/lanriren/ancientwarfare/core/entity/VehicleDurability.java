/*
 * Looks up vehicle health and armor by material index, with separate tables for cargo and attack
 * vehicles; each getter clamps the index into its table's range before reading it.
 */
package net.lanriren.ancientwarfare.core.entity;

/**
 * Provides per-material durability values for vehicles.
 */
public final class VehicleDurability {
	private static final float[] CARGO_HEALTH_BY_MATERIAL = {100.0F, 200.0F, 400.0F, 800.0F, 1200.0F};
	private static final float[] CARGO_ARMOR_BY_MATERIAL = {1.0F, 4.0F, 8.0F, 12.0F, 20.0F};
	private static final float[] ATTACK_HEALTH_BY_MATERIAL = {100.0F, 150.0F, 200.0F, 300.0F, 500.0F};
	private static final float[] ATTACK_ARMOR_BY_MATERIAL = {1.0F, 2.0F, 4.0F, 6.0F, 12.0F};

	private VehicleDurability() {
	}

	public static float cargoHealth(int materialIndex) {
		return CARGO_HEALTH_BY_MATERIAL[clamp(materialIndex, CARGO_HEALTH_BY_MATERIAL.length)];
	}

	public static float cargoArmor(int materialIndex) {
		return CARGO_ARMOR_BY_MATERIAL[clamp(materialIndex, CARGO_ARMOR_BY_MATERIAL.length)];
	}

	public static float attackHealth(int materialIndex) {
		return ATTACK_HEALTH_BY_MATERIAL[clamp(materialIndex, ATTACK_HEALTH_BY_MATERIAL.length)];
	}

	public static float attackArmor(int materialIndex) {
		return ATTACK_ARMOR_BY_MATERIAL[clamp(materialIndex, ATTACK_ARMOR_BY_MATERIAL.length)];
	}

	/**
	 * Pins an index outside the table to the nearest end. With five entries, -3 becomes 0 and 9
	 * becomes 4, so cargoHealth(9) returns 1200.
	 */
	private static int clamp(int materialIndex, int length) {
		return Math.max(0, Math.min(length - 1, materialIndex));
	}
}
