/*
 * Sorts item stacks into weapon kinds and derives NPC melee timing and reach from entity
 * attributes and item modifiers. weaponType is the single classifier; isRangedWeapon, isCrossbow,
 * isMeleeWeapon and equipmentSlot all build on its answer, so the order of its checks decides
 * every overlap. attackSpeed feeds meleeAttackInterval, and meleeAttackReach feeds
 * meleeHoldDistance, each result clamped to fixed bounds. Every method is static and no state is
 * kept between calls.
 */
package net.lanriren.ancientwarfare.core.common.npc;

import com.google.common.collect.Multimap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.item.NpcShieldItem;
import net.lanriren.ancientwarfare.core.item.NpcWeaponItem;

public final class NpcEquipmentResolver {
	/**
	 * Used when the NPC has no instance of the f_22283_ attribute; with it meleeAttackInterval
	 * gives ceil(20 / 4.0) = 5 ticks.
	 */
	private static final double DEFAULT_ATTACK_SPEED = 4.0D;
	/**
	 * Tick bounds for meleeAttackInterval: 4 caps how fast an NPC can swing, 60 caps how slow.
	 */
	private static final int MIN_MELEE_INTERVAL = 4;
	private static final int MAX_MELEE_INTERVAL = 60;
	/**
	 * Base that main-hand reach modifiers are applied to, and the fallback when no modifier data
	 * can be used.
	 */
	private static final double DEFAULT_ENTITY_REACH = 3.0D;
	private static final double MIN_ENTITY_REACH = 1.5D;
	private static final double MAX_ENTITY_REACH = 16.0D;

	private NpcEquipmentResolver() {
	}

	/**
	 * The first matching check wins. Items that match no known class become MELEE only when their
	 * summed ADDITION modifiers for f_22281_ in the main hand are positive. For example, +5 and -2
	 * sum to 3, giving MELEE, while an item with no such modifier gives OTHER.
	 */
	public static WeaponType weaponType(ItemStack stack) {
		if (stack == null || stack.m_41619_()) {
			return WeaponType.NONE;
		}
		if (stack.m_41720_() instanceof CrossbowItem) {
			return WeaponType.CROSSBOW;
		}
		if (stack.m_41720_() instanceof BowItem) {
			return WeaponType.BOW;
		}
		if (stack.m_41720_() instanceof TridentItem) {
			return WeaponType.TRIDENT;
		}
		if (stack.m_41720_() instanceof ShieldItem || stack.m_41720_() instanceof NpcShieldItem) {
			return WeaponType.SHIELD;
		}
		if (stack.m_41720_() instanceof SwordItem) {
			return WeaponType.SWORD;
		}
		if (stack.m_41720_() instanceof AxeItem) {
			return WeaponType.AXE;
		}
		if (attackDamageModifier(stack) > 0.0D) {
			return WeaponType.MELEE;
		}
		return WeaponType.OTHER;
	}

	/**
	 * TRIDENT is not counted here; isMeleeWeapon treats it as melee.
	 */
	public static boolean isRangedWeapon(ItemStack stack) {
		WeaponType type = weaponType(stack);
		return type == WeaponType.BOW || type == WeaponType.CROSSBOW;
	}

	public static boolean isCrossbow(ItemStack stack) {
		return weaponType(stack) == WeaponType.CROSSBOW;
	}

	public static boolean isMeleeWeapon(ItemStack stack) {
		// NONE, SHIELD, OTHER, BOW and CROSSBOW all fall to false.
		return switch (weaponType(stack)) {
			case SWORD, AXE, TRIDENT, MELEE -> true;
			default -> false;
		};
	}

	/**
	 * Null and m_41619_ stacks default to MAINHAND. ArmorItem reports its own slot through
	 * m_40402_, shields of either class go to OFFHAND, and everything else goes to MAINHAND.
	 */
	public static EquipmentSlot equipmentSlot(ItemStack stack) {
		if (stack == null || stack.m_41619_()) {
			return EquipmentSlot.MAINHAND;
		}
		if (stack.m_41720_() instanceof ArmorItem armor) {
			return armor.m_40402_();
		}
		return weaponType(stack) == WeaponType.SHIELD ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND;
	}

	/**
	 * Starts from the NPC's own f_22281_ attribute value rather than the stack's modifiers. The
	 * EnchantmentHelper bonus for the target's m_6336_ is added only when a non-m_41619_ stack and
	 * a target are both given, and a negative total is raised to 0.
	 */
	public static double attackDamage(LivingEntity npc, ItemStack stack, LivingEntity target) {
		double damage = npc.m_21133_(Attributes.f_22281_);
		if (stack != null && !stack.m_41619_() && target != null) {
			damage += EnchantmentHelper.m_44833_(stack, target.m_6336_());
		}
		return Math.max(0.0D, damage);
	}

	public static double attackSpeed(LivingEntity npc) {
		if (npc.m_21051_(Attributes.f_22283_) == null) {
			return DEFAULT_ATTACK_SPEED;
		}
		// The 0.1 floor keeps the division in meleeAttackInterval away from zero and negative
		// values.
		return Math.max(0.1D, npc.m_21133_(Attributes.f_22283_));
	}

	public static int meleeAttackInterval(LivingEntity npc) {
		// For example, speed 1.6 gives 20 / 1.6 = 12.5, rounded up to 13 ticks. Speed 0.1 gives
		// 200, lowered to 60, and speed 10 gives 2, raised to 4.
		int ticks = (int) Math.ceil(20.0D / attackSpeed(npc));
		return Math.max(MIN_MELEE_INTERVAL, Math.min(MAX_MELEE_INTERVAL, ticks));
	}

	public static double meleeAttackReach(LivingEntity npc) {
		// A null NPC is handled as empty-handed. An NpcWeaponItem supplies its own reach, which is
		// only clamped and never combined with modifiers.
		ItemStack stack = npc == null ? ItemStack.f_41583_ : npc.m_21205_();
		if (!stack.m_41619_() && stack.m_41720_() instanceof NpcWeaponItem npcWeapon) {
			return clampReach(npcWeapon.reach());
		}
		if (stack.m_41619_()) {
			return DEFAULT_ENTITY_REACH;
		}

		Multimap<Attribute, AttributeModifier> modifiers = stack.m_41638_(EquipmentSlot.MAINHAND);
		Attribute reachAttribute = AWCorePlatform.entityReachAttribute();
		// Without a reach attribute from the platform, item modifiers cannot be read, so the
		// default applies.
		if (reachAttribute == null) {
			return DEFAULT_ENTITY_REACH;
		}
		double addition = 0.0D;
		double multiplyBase = 0.0D;
		double multiplyTotal = 1.0D;
		// Additions are summed, MULTIPLY_BASE amounts are summed into one factor, and each
		// MULTIPLY_TOTAL multiplies separately.
		for (AttributeModifier modifier : modifiers.get(reachAttribute)) {
			switch (modifier.m_22217_()) {
				case ADDITION -> addition += modifier.m_22218_();
				case MULTIPLY_BASE -> multiplyBase += modifier.m_22218_();
				case MULTIPLY_TOTAL -> multiplyTotal *= 1.0D + modifier.m_22218_();
			}
		}

		// For example, +1 addition, 0.5 base and 0.2 total give (3 + 1) * 1.5 * 1.2 = 7.2, which
		// lies inside [1.5, 16].
		return clampReach((DEFAULT_ENTITY_REACH + addition) * (1.0D + multiplyBase) * multiplyTotal);
	}

	public static double meleeHoldDistance(LivingEntity npc) {
		// Stays 0.2 inside the reach but never goes below 1.5. For example, a reach of 3.0 gives
		// 2.8, and a clamped minimum reach of 1.5 stays 1.5.
		return Math.max(MIN_ENTITY_REACH, meleeAttackReach(npc) - 0.2D);
	}

	private static double clampReach(double reach) {
		return Math.max(MIN_ENTITY_REACH, Math.min(MAX_ENTITY_REACH, reach));
	}

	private static double attackDamageModifier(ItemStack stack) {
		return modifierValue(stack.m_41638_(EquipmentSlot.MAINHAND), Attributes.f_22281_);
	}

	/**
	 * Counts only ADDITION modifiers and returns 0 when the attribute has none.
	 */
	private static double modifierValue(Multimap<Attribute, AttributeModifier> modifiers, Attribute attribute) {
		double value = 0.0D;
		for (AttributeModifier modifier : modifiers.get(attribute)) {
			if (modifier.m_22217_() == AttributeModifier.Operation.ADDITION) {
				value += modifier.m_22218_();
			}
		}
		return value;
	}

	/**
	 * MELEE marks unrecognised items with positive damage additions; OTHER marks any other
	 * non-empty stack.
	 */
	public enum WeaponType {
		NONE,
		SWORD,
		AXE,
		BOW,
		CROSSBOW,
		TRIDENT,
		SHIELD,
		MELEE,
		OTHER
	}
}
