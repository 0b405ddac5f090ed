/*
 * Decides whether an NPC may attack an entity at all and whether it should attack unprompted.
 * canHarm is the base gate: the target passes m_6084_, is not a player for which m_7500_ or
 * m_5833_ holds, is no protected ally, and is not linked by m_7307_ in either direction.
 * isAutomaticHostile adds exclusions for players, owner-aware or faction entities, armor stands
 * and tamed or owned creatures, and also requires a HOSTILE disposition.
 */
package net.lanriren.ancientwarfare.core.common.npc;

import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;

/**
 * Shared combat-target rules for NPCs. Entity tags decide a species' disposition,
 * while teams and ownership links protect allies.
 */
public final class NpcTargeting {
	public static final TagKey<EntityType<?>> HOSTILE = tag("npc_hostile");
	public static final TagKey<EntityType<?>> NEUTRAL = tag("npc_neutral");
	public static final TagKey<EntityType<?>> FRIENDLY = tag("npc_friendly");

	public enum Disposition { FRIENDLY, NEUTRAL, HOSTILE }

	private NpcTargeting() {
	}

	private static TagKey<EntityType<?>> tag(String name) {
		return TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("ancientwarfare", name));
	}

	/**
	 * The whitelist and species tags decide first; untagged vanilla species are hostile
	 * only when they are monsters, untagged species from other namespaces are hostile.
	 */
	public static Disposition disposition(LivingEntity target) {
		// Order decides conflicts: the whitelist beats every tag, then FRIENDLY beats NEUTRAL
		// beats HOSTILE for types carrying several tags.
		if (NpcTargetWhitelist.contains(target.m_6095_())) {
			return Disposition.FRIENDLY;
		}
		if (target.m_6095_().m_204039_(FRIENDLY)) {
			return Disposition.FRIENDLY;
		}
		if (target.m_6095_().m_204039_(NEUTRAL)) {
			return Disposition.NEUTRAL;
		}
		if (target.m_6095_().m_204039_(HOSTILE)) {
			return Disposition.HOSTILE;
		}
		// For example, an untagged vanilla type that is not a Monster gives NEUTRAL, while an
		// untagged type from another namespace gives HOSTILE.
		if ("minecraft".equals(EntityType.m_20613_(target.m_6095_()).m_135827_())) {
			return target instanceof Monster ? Disposition.HOSTILE : Disposition.NEUTRAL;
		}
		return Disposition.HOSTILE;
	}

	public static boolean isAutomaticHostile(LivingEntity observer, LivingEntity target) {
		return canHarm(observer, target)
				&& !(target instanceof Player)
				&& !(target instanceof NpcOwnerAccess)
				&& !(target instanceof NpcFactionAccess)
				&& !(target instanceof ArmorStand)
				&& !isOwnedOrTamed(target)
				&& disposition(target) == Disposition.HOSTILE;
	}

	public static boolean canHarm(LivingEntity observer, Entity target) {
		return observer != null && target != null && target.m_6084_()
				&& (!(target instanceof Player player) || (!player.m_7500_() && !player.m_5833_()))
				&& !isProtectedAlly(observer, target) && !observer.m_7307_(target) && !target.m_7307_(observer);
	}

	/** Self, vehicle links, shared teams and shared or direct ownership count as protected allies. */
	public static boolean isProtectedAlly(Entity observer, Entity target) {
		if (observer == null || target == null) {
			return false;
		}
		if (observer == target || observer.m_20365_(target)) {
			return true;
		}
		// The observer's team is compared with the target's, which may be null.
		if (observer.m_5647_() != null && observer.m_5647_().m_83536_(target.m_5647_())) {
			return true;
		}
		UUID observerOwner = ownerId(observer);
		UUID targetOwner = ownerId(target);
		// Covers the observer owning the target, the target owning the observer, and a shared
		// owner. Because a player's owner id is its own UUID, an NPC owned by player P is an ally
		// of P and of P's other NPCs.
		return (observerOwner != null && (observerOwner.equals(target.m_20148_()) || observerOwner.equals(targetOwner)))
				|| (targetOwner != null && targetOwner.equals(observer.m_20148_()));
	}

	private static boolean isOwnedOrTamed(Entity entity) {
		// Untamed TamableAnimals and OwnableEntities with no owner id do not count.
		return (entity instanceof TamableAnimal animal && animal.m_21824_())
				|| (entity instanceof OwnableEntity && ownerId(entity) != null);
	}

	private static UUID ownerId(Entity entity) {
		if (entity instanceof Player player) {
			return player.m_20148_();
		}
		if (entity instanceof NpcOwnerAccess npc) {
			return npc.getOwner().orElse(null);
		}
		// An untamed TamableAnimal yields null even when it also implements OwnableEntity.
		return entity instanceof TamableAnimal animal && !animal.m_21824_()
				? null : entity instanceof OwnableEntity ownable ? ownable.m_21805_() : null;
	}
}
