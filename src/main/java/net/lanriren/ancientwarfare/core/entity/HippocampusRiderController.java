/*
 * Drives a combat NPC that sits on a hippocampus mount by steering the mount each server tick
 * through a per-rider State that holds a HippocampusNavigation and the attack timers. tick works
 * in a fixed order: it handles a mount stranded on land, then a paused GUI, then MOVE and FOLLOW
 * orders or formation travel behind a group commander, and only then picks a target and fights in
 * melee or at range. release and postServerTick hand the mount back through
 * IceAndFireHippocampusCompat when a rider leaves. After the tick, postServerTick copies the
 * mount's m_146908_ value onto each live rider.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.Comparator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.common.npc.NpcCommandType;
import net.lanriren.ancientwarfare.core.common.npc.NpcEquipmentResolver;
import net.lanriren.ancientwarfare.core.common.npc.NpcTargeting;
import net.lanriren.ancientwarfare.core.compat.IceAndFireHippocampusCompat;

public final class HippocampusRiderController {
	/**
	 * Always compared against TARGET_RANGE * TARGET_RANGE, which is 1225. It is also the
	 * horizontal growth of the search box in findTarget.
	 */
	private static final double TARGET_RANGE = 35;
	/**
	 * Upper bound of the ranged orbit radius, whose lower bound is 14, and the vertical growth of
	 * the search box in findTarget.
	 */
	private static final double ORBIT_RADIUS = 18;

	private HippocampusRiderController() {}

	/**
	 * Accepts null and gives false for it. It is true only when the compat layer accepts
	 * rider.m_20202_() as a hippocampus.
	 */
	public static boolean isHippocampusRider(CombatNpcEntity rider) {
		return rider != null && IceAndFireHippocampusCompat.isHippocampus(rider.m_20202_());
	}

	public static void tick(CombatNpcEntity rider) {
		if (!(rider.m_9236_() instanceof ServerLevel level) || !(rider.m_20202_() instanceof Mob mount))
			return;
		State state = rider.hippocampusState;
		// A new State is built whenever the mount instance changes, so takeControl runs once per
		// mount and switching mounts drops all timers, the enemy and the navigation.
		if (state == null || state.mount != mount) {
			IceAndFireHippocampusCompat.takeControl(mount, false);
			state = new State(mount);
			rider.hippocampusState = state;
		}
		rider.m_21573_().m_26573_();
		rider.m_20256_(Vec3.f_82478_);
		NpcCommandType order = rider.getCurrentCommand();
		// Only a MOVE order supplies this goal; a FOLLOW goal comes from the followed player
		// below.
		BlockPos waterOrder = order == NpcCommandType.MOVE ? rider.getCommandTarget() : null;
		// Mount is stranded on land: walk it back towards the ordered goal instead of fighting
		if (state.travel.recoverOnLand(rider.isGuiInteractionPaused(), waterOrder)) {
			// The walkInland radius is 1.2 for a MOVE goal and 3.0 for a player. A MOVE order is
			// cleared on arrival only when its block has no FluidTags.f_13131_ fluid, so such a
			// goal is left for normal travel once the mount is afloat again.
			if (state.travel.canWalkInland()) {
				Vec3 goal = waterOrder == null ? null : Vec3.m_82539_(waterOrder);
				if (order == NpcCommandType.FOLLOW)
					goal = rider.getFollowTargetPlayer().map(Entity::m_20182_).orElse(null);
				if (goal == null)
					state.travel.stopInlandWalk();
				else if (state.travel.walkInland(goal, waterOrder != null ? 1.2 : 3.0)
						&& waterOrder != null && !level.m_6425_(waterOrder).m_205070_(FluidTags.f_13131_))
					rider.clearCommand();
			}
			// While stranded, any attack state is dropped, and the target survives only under an
			// ATTACK order.
			state.endAttack(rider);
			if (rider.getCurrentCommand() != NpcCommandType.ATTACK)
				rider.m_6710_(null);
			return;
		}
		if (rider.isGuiInteractionPaused()) {
			state.endAttack(rider);
			return;
		}
		// Only a commander that passes isHippocampusCombatGroupCommander counts; otherwise
		// commander is null and the rider acts alone.
		PlayerOwnedNpcEntity commander = rider.getCombatGroupCommander()
				.filter(PlayerOwnedNpcEntity::isHippocampusCombatGroupCommander).orElse(null);
		// The commander finished the move shared with this rider, so the rider drops it too
		if (order == NpcCommandType.MOVE && commander != null && state.sharedMove != null
				&& commander.m_20148_().equals(state.sharedCommander)
				&& state.sharedMove.equals(rider.getCommandTarget())
				&& commander.getCurrentCommand() == NpcCommandType.NONE && commander.m_20202_() != null
				&& commander.m_20202_().m_20238_(Vec3.m_82512_(state.sharedMove)) < 16) {
			rider.clearCommand();
			order = NpcCommandType.NONE;
		}
		// Cleared every tick and set again only while this tick still shares the commander's MOVE
		// target, so the check above only ever sees last tick's sharing.
		state.sharedMove = null;
		boolean sharedMove = commander != null && order == NpcCommandType.MOVE
				&& commander.getCurrentCommand() == order && rider.getCommandTarget().equals(commander.getCommandTarget());
		boolean sharedFollow = commander != null && order == NpcCommandType.FOLLOW
				&& commander.getCurrentCommand() == order && rider.getFollowTarget().equals(commander.getFollowTarget());
		// An idle rider in a group counts as in formation, so it takes the commander's travel and
		// target.
		boolean inFormation = commander != null && (order == NpcCommandType.NONE || sharedMove || sharedFollow);
		if (sharedMove) {
			state.sharedMove = rider.getCommandTarget();
			state.sharedCommander = commander.m_20148_();
		}
		// This lets an idle rider travel with the group while the commander itself moves or
		// follows.
		boolean formationTravel = inFormation && (commander.getCurrentCommand() == NpcCommandType.MOVE
				|| commander.getCurrentCommand() == NpcCommandType.FOLLOW);
		// Travel takes priority over combat, so the target is cleared and the attack is ended
		// first.
		if (order == NpcCommandType.MOVE || order == NpcCommandType.FOLLOW || formationTravel) {
			rider.m_6710_(null);
			state.endAttack(rider);
			if (inFormation)
				followFormation(rider, state);
			else if (order == NpcCommandType.MOVE) {
				// The MOVE order is cleared on the tick when travel returns true.
				Vec3 goal = state.travel.destination(Vec3.m_82512_(rider.getCommandTarget()), 8);
				if (state.travel.travel(goal, 0.32, 1.15))
					rider.clearCommand();
			} else {
				// A FOLLOW order with no resolvable player leaves the mount unsteered for this
				// tick.
				Player owner = rider.getFollowTargetPlayer().orElse(null);
				if (owner != null)
					state.travel
							.travel(state.travel.destination(owner.m_20182_(), 14),
									0.36, 3.0);
			}
			return;
		}
		LivingEntity target = inFormation ? commander.m_5448_() : rider.m_5448_();
		boolean ordered = order == NpcCommandType.ATTACK;
		// Under an ATTACK order the target is kept at any distance; otherwise one beyond
		// TARGET_RANGE is dropped.
		if (!NpcTargeting.canHarm(rider, target)
				|| (!ordered && rider.m_20280_(target) > TARGET_RANGE * TARGET_RANGE)) {
			target = null;
			// The search runs at most once every 10 game ticks, and never in formation or under an
			// ATTACK order.
			if (!ordered && !inFormation && level.m_46467_() >= state.nextSearch) {
				state.nextSearch = level.m_46467_() + 10;
				target = findTarget(rider);
			}
		}
		// The target is re-read after m_6710_ so the code below uses whatever the rider actually
		// holds.
		if (target != rider.m_5448_())
			rider.m_6710_(target);
		target = rider.m_5448_();
		if (target == null) {
			state.endAttack(rider);
			if (inFormation)
				followFormation(rider, state);
			return;
		}
		// A new enemy resets the attack state and picks a random direction, which both the orbit
		// and the withdraw use.
		if (!target.m_20148_().equals(state.enemy)) {
			state.endAttack(rider);
			state.enemy = target.m_20148_();
			state.clockwise = rider.m_217043_().m_188499_();
		}
		// Holding Items.f_42713_ or any weapon NpcEquipmentResolver calls ranged selects ranged
		// combat.
		if (rider.m_21205_().m_150930_(Items.f_42713_) || NpcEquipmentResolver.isRangedWeapon(rider.m_21205_()))
			fightRanged(rider, state, target);
		else
			fightMelee(rider, state, target);
	}

	/**
	 * Steers toward the rider's formation slot with a destination radius of 6; with no slot the
	 * mount is not steered.
	 */
	private static void followFormation(CombatNpcEntity rider, State state) {
		Vec3 slot = rider.getCombatGroupFormationPosition().orElse(null);
		if (slot != null)
			state.travel.travel(state.travel.destination(slot, 6), 0.38, 0.9);
	}

	/**
	 * Alternates approach and withdraw. While withdrawUntil lies ahead the mount swims to
	 * withdrawPoint; otherwise it strikes when within reach and off cooldown, or it closes on a
	 * point 0.6 below the target. Both a landed hit and 110 approach ticks without one start a
	 * withdraw.
	 */
	private static void fightMelee(CombatNpcEntity rider, State state, LivingEntity target) {
		long now = rider.m_9236_().m_46467_();
		if (state.withdrawUntil > now) {
			state.travel.travel(state.withdrawPoint, 0.32, 1);
			return;
		}
		double reach = NpcEquipmentResolver.meleeAttackReach(rider);
		// Reach is compared as reach * reach, so a reach of 3 allows 9.
		boolean withinReach = target.m_20191_().m_272282_(rider.m_146892_()) <= reach * reach
				&& rider.hasMeleeLineOfSight(target);
		// nextHit is set only when m_7327_ returns true, so a failed swing can retry on the next
		// tick.
		if (withinReach && now >= state.nextHit && rider.m_7327_(target)) {
			state.nextHit = now + NpcEquipmentResolver.meleeAttackInterval(rider);
			withdraw(state, target, now);
		} else if (++state.approachTicks >= 110)
			withdraw(state, target, now);
		else
			state.travel.travel(state.travel.destination(target.m_20182_().m_82520_(0, -0.6, 0), 6), 0.42, 0.15);
	}

	/** Swims the mount off to the side after a strike or a failed approach. */
	private static void withdraw(State state, LivingEntity target, long now) {
		// This is the flat direction from target to mount. When the mount is almost straight above
		// the target, a direction built from m_146908_ + 180 is used instead.
		Vec3 offset = state.mount.m_20182_().m_82546_(target.m_20182_()).m_82542_(1, 0, 1);
		if (offset.m_165925_() < 0.01)
			offset = Vec3.m_82498_(0, state.mount.m_146908_() + 180);
		// The direction is turned by 0.55 or -0.55 according to clockwise and scaled to 6 before
		// destination snaps it with radius 3. The withdraw lasts 28 ticks.
		Vec3 away = offset.m_82541_().m_82524_(state.clockwise ? 0.55F : -0.55F).m_82490_(6);
		state.withdrawPoint = state.travel.destination(state.mount.m_20182_().m_82549_(away), 3);
		state.withdrawUntil = now + 28;
		state.approachTicks = 0;
		state.travel.reset();
	}

	/**
	 * Orbit points refresh every 12 ticks. A draw starts once nextShot has passed and is released
	 * after 10 ticks for a trident, after the crossbow charge time, or after 20 ticks. After a
	 * shot the wait is 25 plus m_188503_(15).
	 */
	private static void fightRanged(CombatNpcEntity rider, State state, LivingEntity target) {
		long now = rider.m_9236_().m_46467_();
		Vec3 pos = state.mount.m_20182_();
		// Circle around the target, flipping direction if the next orbit point is unreachable
		if (now >= state.nextOrbit) {
			state.nextOrbit = now + 12;
			Vec3 radial = pos.m_82546_(target.m_20182_()).m_82542_(1, 0, 1);
			if (radial.m_82556_() < 0.01)
				radial = new Vec3(1, 0, 0);
			double radius = Mth.m_14008_(radial.m_82553_(), 14.0, ORBIT_RADIUS);
			Vec3 arm = radial.m_82541_().m_82490_(radius);
			// The orbit height follows the target only when the target passes m_5842_; otherwise
			// the mount keeps its own height.
			double depth = target.m_5842_() ? target.m_20186_() : pos.f_82480_;
			Vec3 center = new Vec3(target.m_20185_(), depth, target.m_20189_());
			state.orbitPoint = state.travel.destination(
					center.m_82549_(arm.m_82524_(state.clockwise ? 0.37F : -0.37F)), 0);
			// A null destination flips the direction and retries once. If that is also null, the
			// mount holds still until the next refresh.
			if (state.orbitPoint == null) {
				state.clockwise = !state.clockwise;
				state.orbitPoint = state.travel.destination(
						center.m_82549_(arm.m_82524_(state.clockwise ? 0.37F : -0.37F)), 0);
			}
		}
		if (state.orbitPoint != null)
			state.travel.travel(state.orbitPoint, 0.28, 0.65);
		rider.m_21563_().m_24960_(target, 40, 30);
		boolean trident = rider.m_21205_().m_150930_(Items.f_42713_);
		// Losing sight or range cancels the draw but leaves nextShot unchanged, so a draw can
		// start again as soon as the target returns.
		if (!rider.m_21574_().m_148306_(target)
				|| rider.m_20280_(target) > TARGET_RANGE * TARGET_RANGE) {
			state.cancelDraw(rider);
			return;
		}
		if (now < state.nextShot)
			return;
		// A draw starts on one tick and is released on a later one, so every shot spans at least
		// two ticks.
		if (!state.drawing) {
			rider.m_6672_(InteractionHand.MAIN_HAND);
			state.drawing = true;
			state.releaseShot = now + (trident ? 10
					: NpcEquipmentResolver.isCrossbow(rider.m_21205_())
							? NpcRangedAttackHelper.crossbowChargeDuration(rider.m_21205_())
							: 20);
			return;
		}
		if (now < state.releaseShot)
			return;
		if (trident)
			throwTrident(rider, target);
		else
			rider.m_6504_(target, 1);
		state.cancelDraw(rider);
		state.nextShot = now + 25 + rider.m_217043_().m_188503_(15);
	}

	private static void throwTrident(CombatNpcEntity rider, LivingEntity target) {
		// The thrown stack comes from m_41777_ on the held stack. Enchantments.f_44955_ and
		// f_44957_ are removed from it before the trident is spawned.
		ItemStack stack = rider.m_21205_().m_41777_();
		Map<Enchantment, Integer> enchants = EnchantmentHelper.m_44831_(stack);
		enchants.remove(Enchantments.f_44955_);
		enchants.remove(Enchantments.f_44957_);
		EnchantmentHelper.m_44865_(enchants, stack);
		ThrownTrident projectile = new ThrownTrident(rider.m_9236_(), rider, stack);
		Vec3 aim = target.m_20182_().m_82520_(0, target.m_20206_() * 0.55, 0);
		Vec3 origin = rider.m_20182_().m_82520_(0, rider.m_20206_() * 0.62, 0);
		projectile.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
		Vec3 direction = aim.m_82546_(origin);
		double horizontal = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
		// The vertical component gets horizontal * 0.08 added, so a target 20 blocks away flat
		// gets 1.6 extra lift.
		projectile.m_6686_(direction.f_82479_, direction.f_82480_ + horizontal * 0.08, direction.f_82481_, 2.5F, 1);
		// Set to DISALLOWED, so no one can pick the thrown trident up.
		projectile.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
		rider.m_9236_().m_7967_(projectile);
		rider.m_21011_(InteractionHand.MAIN_HAND, true);
	}

	/**
	 * Calls m_8127_ only for a rider that passes isHippocampusRider.
	 */
	public static void detach(CombatNpcEntity rider) {
		if (isHippocampusRider(rider))
			rider.m_8127_();
	}

	/**
	 * Cancels any draw and drops the State, so the next tick on a mount builds a fresh one, then
	 * hands the mount back through restoreAfterRider.
	 */
	static void release(CombatNpcEntity rider, Entity mount) {
		if (rider.hippocampusState != null)
			rider.hippocampusState.cancelDraw(rider);
		rider.hippocampusState = null;
		IceAndFireHippocampusCompat.restoreAfterRider(mount);
	}

	/**
	 * Visits each entity of the level that is under rider control. A live combat NPC as m_146895_
	 * has its rotation values synced; any other case restores the mount.
	 */
	public static void postServerTick(ServerLevel level) {
		for (Entity entity : level.m_8583_()) {
			if (!IceAndFireHippocampusCompat.hasRiderControl(entity))
				continue;
			if (entity.m_146895_() instanceof CombatNpcEntity rider && rider.m_6084_()) {
				rider.m_5618_(entity.m_146908_());
				// The rider's m_146922_ and m_5616_ follow the mount only while it has no target,
				// so they stay free to face an enemy.
				if (rider.m_5448_() == null) {
					rider.m_146922_(entity.m_146908_());
					rider.m_5616_(entity.m_146908_());
				}
				rider.f_19789_ = 0;
			} else
				IceAndFireHippocampusCompat.restoreAfterRider(entity);
		}
	}

	/**
	 * Returns the candidate with the smallest m_20280_ that is within range, harmable, hostile by
	 * automatic rule or faction, and passes the m_21574_ check. With no such candidate it returns
	 * null.
	 */
	private static LivingEntity findTarget(CombatNpcEntity rider) {
		return rider.m_9236_().m_6443_(LivingEntity.class,
				rider.m_20191_().m_82377_(TARGET_RANGE, ORBIT_RADIUS, TARGET_RANGE),
				candidate -> rider.m_20280_(candidate) <= TARGET_RANGE * TARGET_RANGE && NpcTargeting.canHarm(rider, candidate)
						&& (NpcTargeting.isAutomaticHostile(rider, candidate)
								|| candidate instanceof FactionNpcEntity faction && faction.isHostileTowards(rider))
						&& rider.m_21574_().m_148306_(candidate))
				.stream().min(Comparator.comparingDouble(rider::m_20280_)).orElse(null);
	}

	/**
	 * Per-rider memory, reset whenever the mount changes; every long field holds a game time read
	 * from m_46467_.
	 */
	static final class State {
		final Mob mount;
		final HippocampusNavigation travel;
		UUID enemy;
		UUID sharedCommander;
		BlockPos sharedMove;
		boolean clockwise;
		boolean drawing;
		long releaseShot;
		long nextShot;
		long nextHit;
		long nextSearch;
		long nextOrbit;
		Vec3 orbitPoint;
		int approachTicks;
		long withdrawUntil;
		Vec3 withdrawPoint;

		State(Mob mount) {
			this.mount = mount;
			travel = new HippocampusNavigation(mount);
		}

		/**
		 * Calls m_5810_ only while a draw is open, so repeated calls do nothing more.
		 */
		void cancelDraw(CombatNpcEntity rider) {
			if (drawing)
				rider.m_5810_();
			drawing = false;
		}

		/**
		 * Does nothing without an enemy, so idle ticks do not reset navigation. nextShot and
		 * nextHit are kept, so switching targets does not skip the cooldowns.
		 */
		void endAttack(CombatNpcEntity rider) {
			if (enemy == null)
				return;
			cancelDraw(rider);
			enemy = null;
			approachTicks = 0;
			withdrawUntil = 0;
			orbitPoint = null;
			nextOrbit = 0;
			travel.reset();
		}
	}
}
