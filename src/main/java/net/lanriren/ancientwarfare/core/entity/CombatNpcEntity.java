/*
 * Implements a player-owned combat NPC whose role is worked out afresh from its held items on each
 * getNpcSubtype call; most of the goals registered in m_8099_ test that role before acting.
 * Targets pass through the filters in m_6710_ and canAcquireCombatTarget. Melee attacks from
 * CombatMeleeAttackGoal reach m_7327_, which for swordsmen starts a multi-tick technique instead
 * of a single hit. tickSwordsmanCombo then advances that technique once per server tick from
 * m_8107_ until it finishes or is cancelled, and it publishes the current pose step through the
 * synced SWORDSMAN_COMBO value. The patrol position and the slash-art cooldown and charge counters
 * are saved and loaded with the entity's tag, while combo progress is kept only in memory.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.common.npc.CombatOrderData;
import net.lanriren.ancientwarfare.core.common.npc.CombatProfessionResolver;
import net.lanriren.ancientwarfare.core.common.npc.NpcCommandType;
import net.lanriren.ancientwarfare.core.common.npc.NpcEquipmentResolver;
import net.lanriren.ancientwarfare.core.common.npc.NpcShielding;
import net.lanriren.ancientwarfare.core.common.npc.NpcTargeting;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.compat.IceAndFireDragonCompat;
import net.lanriren.ancientwarfare.core.compat.IceAndFireEquipmentCompat;
import net.lanriren.ancientwarfare.core.compat.IceAndFireHippocampusCompat;
import net.lanriren.ancientwarfare.core.compat.IceAndFireHippogryphCompat;
import net.lanriren.ancientwarfare.core.compat.SlashBladeCompat;
import net.lanriren.ancientwarfare.core.item.CommandBatonItem;
import net.lanriren.ancientwarfare.core.menu.NpcInventoryMenu;

public class CombatNpcEntity extends PlayerOwnedNpcEntity implements RangedAttackMob {
	HippocampusRiderController.State hippocampusState;
	HippogryphRiderController.State hippogryphState;

	/**
	 * Uses AmphibiousPathNavigation, so this NPC's paths may lead through water as well as over
	 * land.
	 */
	@Override
	protected PathNavigation m_6037_(Level level) {
		AmphibiousPathNavigation pathNavigation = new AmphibiousPathNavigation(this, level);
		pathNavigation.m_7008_(true);
		return pathNavigation;
	}

	private static final String TAG_SPELLBOOK_STACK = "SpellbookStack";
	/**
	 * Floor for the follow-range base value of ranged combatants. The default of 32 from
	 * createAttributes is raised to 48 by ensureRangedFollowRange.
	 */
	private static final double MIN_RANGED_FOLLOW_RANGE = 48.0D;
	/**
	 * Search height that both vertical target goals use for ranged combatants; every other
	 * combatant searches only 4 blocks up or down.
	 */
	private static final double RANGED_VERTICAL_TARGET_RANGE = 64.0D;

	/**
	 * The vehicle is captured before super runs so it can be compared afterwards. A controller
	 * release happens only on the server, only when the vehicle really changed, and for at most
	 * one mount kind.
	 */
	@Override
	public void m_8127_() {
		Entity oldVehicle = m_20202_();
		super.m_8127_();
		if (oldVehicle != null && m_20202_() != oldVehicle && !m_9236_().f_46443_ && IceAndFireHippocampusCompat.isHippocampus(oldVehicle)) {
			HippocampusRiderController.release(this, oldVehicle);
		} else if (oldVehicle != null && m_20202_() != oldVehicle && !m_9236_().f_46443_ && IceAndFireHippogryphCompat.isHippogryph(oldVehicle)) {
			HippogryphRiderController.release(this, oldVehicle);
		}
	}

	/**
	 * A negative configured drop chance keeps the inherited behaviour both here and in m_5907_.
	 * Any chance of zero or more skips this inherited call, so m_5907_ alone decides equipment
	 * drops.
	 */
	@Override
	protected void m_7472_(DamageSource source, int looting, boolean allowDrops) {
		if (AWCorePlatform.gameplayConfig().playerSoldierEquipmentDropChance() < 0D) {
			super.m_7472_(source, looting, allowDrops);
		}
	}

	@Override
	protected void m_5907_() {
		double chance = AWCorePlatform.gameplayConfig().playerSoldierEquipmentDropChance();
		if (chance < 0D) {
			super.m_5907_();
			return;
		}
		// No drops on the client side, or when the game rule read through m_46469_ is off.
		if (m_9236_().f_46443_ || !m_9236_().m_46469_().m_46207_(GameRules.f_46135_)) {
			return;
		}
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			ItemStack stack = m_6844_(slot);
			// Empty slots, stacks for which EnchantmentHelper.m_44924_ is true, and a chance of
			// exactly 0 all drop nothing.
			if (stack.m_41619_() || EnchantmentHelper.m_44924_(stack) || chance <= 0D) {
				continue;
			}
			// A chance of 1 or more drops every eligible slot without rolling. With 0.25, each
			// slot drops when its own roll is below 0.25. The slot is emptied only when spawning
			// the copy returned an entity, so a failed spawn leaves the item equipped.
			if ((chance >= 1D || this.f_19796_.m_188500_() < chance) && m_19983_(stack.m_41777_()) != null) {
				m_8061_(slot, ItemStack.f_41583_);
			}
		}
	}
	/**
	 * Synced technique step that clients read through getSwordsmanComboStep. It is set on every
	 * successful hit or pose change, then reset to 0 when the pose timer runs out or the combo is
	 * cancelled.
	 */
	private static final EntityDataAccessor<Integer> SWORDSMAN_COMBO = SynchedEntityData.m_135353_(CombatNpcEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * How long a pose step stays published before tickSwordsmanPose clears it.
	 */
	private static final int SWORDSMAN_POSE_TICKS = 10;
	/**
	 * Squared reach of 32 blocks (1024). CombatMeleeAttackGoal uses it for swordsmen in place of
	 * the weapon's reach.
	 */
	private static final double SWORDSMAN_SKILL_START_RANGE_SQR = 32D * 32D;
	/**
	 * A running combo is dropped once its target is more than 40 blocks away (squared 1600), which
	 * is wider than the start range.
	 */
	private static final double SWORDSMAN_SKILL_CANCEL_RANGE_SQR = 40D * 40D;
	/**
	 * A fresh NPC, or one loaded without the saved key, waits 200 ticks before its first slash
	 * art. After each release it waits 600 ticks.
	 */
	private static final int SWORDSMAN_SLASH_ART_INITIAL_DELAY_TICKS = 200;
	private static final int SWORDSMAN_SLASH_ART_COOLDOWN_TICKS = 600;
	/**
	 * The charge gains one point for each finished technique other than a slash art, up to 7. From
	 * 4 points a slash art may be rolled, and at 7 it is taken whenever the other conditions hold.
	 */
	private static final int SWORDSMAN_SLASH_ART_MIN_CHARGE = 4;
	private static final int SWORDSMAN_SLASH_ART_GUARANTEED_CHARGE = 7;
	/**
	 * Patrol progress lives on the entity rather than in PatrolOrderGoal so that m_7380_ can save
	 * it. The goal and the mount hooks also share it.
	 */
	private int patrolIndex;
	private boolean patrolAtPoint;
	private int patrolTicksAtPoint;
	private boolean patrolDrivingMount;
	/**
	 * Created lazily by CombatRangedAttackGoal the first time a foot archer needs a better spot to
	 * shoot from.
	 */
	private FootArcherPosition firingPosition;
	private int swordsmanComboStep;
	private int swordsmanPoseTicks;
	private LivingEntity swordsmanComboTarget;
	private int swordsmanComboTicks;
	private boolean swordsmanComboActive;
	private SwordsmanTechnique swordsmanTechnique = SwordsmanTechnique.NONE;
	/**
	 * Last and previous technique, kept across combos. chooseSwordsmanTechnique uses them to avoid
	 * repeating the same move.
	 */
	private SwordsmanTechnique swordsmanLastTechnique = SwordsmanTechnique.NONE;
	private SwordsmanTechnique swordsmanPreviousTechnique = SwordsmanTechnique.NONE;
	private boolean swordsmanAerialCleaveActive;
	private int swordsmanAerialCleaveTicks;
	private boolean swordsmanTechniqueFinished;
	private int swordsmanRapidHitCooldown;
	private int swordsmanRapidHitCount;
	private int swordsmanTechniqueRecoveryTicks;
	/**
	 * Same repeat-avoidance history for summoned sword arts; it is updated only when an art was
	 * really released.
	 */
	private int swordsmanLastSummonedSwordArt;
	private int swordsmanPreviousSummonedSwordArt;
	/**
	 * Charged slash-art state for one technique: the art id (0 while nothing has started), the
	 * chosen charge type, its wind-up length in ticks, and whether the wind-up has ended.
	 */
	private int swordsmanChargedArt = 0;
	private int swordsmanChargeType = 1;
	private int swordsmanChargeTicks;
	private boolean swordsmanChargedArtReleased;
	/**
	 * Repeat-avoidance history for charge types, written only after a charged art actually begins.
	 */
	private int swordsmanLastChargeType;
	private int swordsmanPreviousChargeType;
	private int swordsmanSlashArtCooldown = SWORDSMAN_SLASH_ART_INITIAL_DELAY_TICKS;
	private int swordsmanSlashArtCharge;
	/**
	 * Item kept from older saves under the spellbook key. m_8107_ moves it into a hand, or drops
	 * it, on the next server tick.
	 */
	private ItemStack legacySpellContainerStack = ItemStack.f_41583_;

	public CombatNpcEntity(EntityType<? extends CombatNpcEntity> type, Level world) {
		super(type, world);
		setNpcType("combat");
	}

	@Override
	protected boolean supportsCombatPromotion() {
		return true;
	}

	
	/**
	 * The last value, 32, is the attribute that ensureRangedFollowRange raises and that
	 * CommanderAuraGoal uses as its radius.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return Mob.m_21552_().m_22268_(Attributes.f_22276_, 24D).m_22268_(Attributes.f_22279_, 0.27D).m_22268_(Attributes.f_22281_, 2D).m_22268_(Attributes.f_22283_, 4D).m_22268_(Attributes.f_22277_, 32D);
	}

	/**
	 * SWORDSMAN_COMBO has to be registered here with a default of 0 before anything reads or
	 * writes it.
	 */
	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(SWORDSMAN_COMBO, 0);
	}

	/**
	 * Lower numbers win when goals compete. The melee and ranged goals share priority 2, but
	 * canUseMeleeCombatGoal rules out ranged NPCs, so at most one of the two applies to a given
	 * NPC.
	 */
	@Override
	protected void m_8099_() {
		this.f_21345_.m_25352_(1, new MoveToCommandGoal(this, 1D, 2D));
		this.f_21345_.m_25352_(1, new ShieldDefenseGoal(this));
		// Priority 0 lets the projectile guard preempt the other movement goals, and its start
		// cancels any running swordsman combo.
		this.f_21345_.m_25352_(0, new SwordsmanProjectileGuardGoal(this));
		this.f_21345_.m_25352_(2, new CombatRangedAttackGoal(this));
		this.f_21345_.m_25352_(2, new CombatMeleeAttackGoal(this, playerSprintNavigationSpeed(), true));
		this.f_21345_.m_25352_(3, new CommanderAuraGoal(this));
		this.f_21345_.m_25352_(3, new MedicHealGoal(this));
		this.f_21345_.m_25352_(3, new CombatGroupFollowGoal(this));
		this.f_21345_.m_25352_(4, new PatrolOrderGoal(this, 1D));
		this.f_21345_.m_25352_(5, new ReturnHomeGoal(this, 1D));
		this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8F));
		this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
		this.f_21346_.m_25352_(1, new PlayerSoldierHurtByTargetGoal(this));
		// The range supplier is evaluated on each use, so swapping to or from a ranged weapon
		// switches between 64 and 4 without re-registering. Hostile faction NPCs are searched
		// before the broader automatic-hostile search below.
		this.f_21346_.m_25352_(2, new VerticalRangeTargetGoal<>(this, FactionNpcEntity.class, 2, false, false, target -> isHostileFactionNpc(target) && canAcquireCombatTarget(target), () -> isRangedCombatant() ? RANGED_VERTICAL_TARGET_RANGE : 4D));
		this.f_21346_.m_25352_(3, new VerticalRangeTargetGoal<>(this, LivingEntity.class, 2, false, false, target -> canAttackTarget(target) && canAcquireCombatTarget(target), () -> isRangedCombatant() ? RANGED_VERTICAL_TARGET_RANGE : 4D));
	}

	/**
	 * Answers true for a source whose causing entity is the mount recorded by
	 * getDragonRiderMountUuid and whose damage type key lies in the "iceandfire" namespace. Every
	 * other source is decided by super.
	 */
	@Override
	public boolean m_6673_(DamageSource source) {
		Entity attacker = source.m_7639_();
		if (attacker != null && attacker.m_20148_().equals(getDragonRiderMountUuid())
			&& source.m_269150_().m_203543_().map(key -> key.m_135782_().m_135827_().equals("iceandfire")).orElse(false))
		{
			return true;
		}
		return super.m_6673_(source);
	}

	/**
	 * Every non-null target is filtered before it is stored. A follow recall, a MOVE order while a
	 * special mount controller is steering, a FOLLOW order on a hippocampus, or a refusal from
	 * DragonRiderController each store null instead. Passing null always clears the target.
	 */
	@Override
	public void m_6710_(LivingEntity target) {
		if (target != null && (isFollowCombatRecallActive()
			|| getCurrentCommand() == NpcCommandType.MOVE && usesSpecialMountController()
			|| getCurrentCommand() == NpcCommandType.FOLLOW && isHippocampusRider())) {
			super.m_6710_(null);
			return;
		}
		// The dragon check runs even when no command applies, so a rider can be stopped from
		// targeting something its controller rejects.
		if (target != null && !DragonRiderController.canAcquireTarget(this, target)) {
			super.m_6710_(null);
			return;
		}
		super.m_6710_(target);
	}

	/**
	 * Food is tried first, then the command baton, and the inventory opens only if neither
	 * applies. Each branch returns the same side-dependent result, so the client reports the
	 * interaction without acting on it.
	 */
	@Override
	protected InteractionResult m_6071_(Player player, InteractionHand hand) {
		if (tryAcceptFood(player, hand)) {
			return InteractionResult.m_19078_(m_9236_().f_46443_);
		}
		if (player.m_21120_(hand).m_41720_() instanceof CommandBatonItem) {
			if (!m_9236_().f_46443_ && hasCommandPermission(player)) {
				CommandBatonItem.toggleNpcSelection(player.m_21120_(hand), player, this);
			}
			return InteractionResult.m_19078_(m_9236_().f_46443_);
		}
		openNpcInventory(player);
		return InteractionResult.m_19078_(m_9236_().f_46443_);
	}

	/**
	 * Opens only on the server and only for players with command permission. The entity id is
	 * written to the buffer so the NpcInventoryMenu built on the receiving side can look this NPC
	 * up.
	 */
	public void openNpcInventory(Player player) {
		if (!m_9236_().f_46443_ && hasCommandPermission(player)) {
			AWCorePlatform.openMenu(player, new SimpleMenuProvider((id, inventory, p) -> new NpcInventoryMenu(id, inventory, this), m_5446_()), buffer -> buffer.writeInt(this.m_19879_()));
		}
	}

	@Override
	public String getNpcType() {
		return "combat";
	}

	/**
	 * Worked out on each call from the main-hand and off-hand items, so the NPC's role changes as
	 * soon as its equipment does. Spellcaster subclasses report "mage" whatever they hold.
	 */
	@Override
	public String getNpcSubtype() {
		if (isSpellcasterCombatant()) {
			return "mage";
		}
		return CombatProfessionResolver.subtypeFor(m_21205_(), m_21206_());
	}

	/**
	 * A dragon rider, whether it is logically one or is sitting on a dragon, takes precedence over
	 * a hippocampus rider. Both take precedence over the subtype-based translation key, and the
	 * rank decoration is applied to whichever key wins.
	 */
	@Override
	public Component m_5677_() {
		Component baseName;
		if (isLogicalDragonRider() || m_20202_() != null && IceAndFireDragonCompat.isDragon(m_20202_())) {
			baseName = Component.m_237115_("entity.ancientwarfare.combat.dragon_rider");
		} else if (m_20202_() != null && IceAndFireHippocampusCompat.isHippocampus(m_20202_())) {
			baseName = Component.m_237115_("entity.ancientwarfare.combat.hippocampus_rider");
		} else {
			baseName = Component.m_237115_("entity.ancientwarfare.combat." + getNpcSubtype());
		}
		return applyCombatRankName(baseName);
	}

	private boolean canAttackTarget(LivingEntity target) {
		return NpcTargeting.isAutomaticHostile(this, target);
	}

	/**
	 * Both directions must hold: this NPC may harm the target, and the target regards this NPC as
	 * hostile.
	 */
	private boolean isHostileFactionNpc(LivingEntity target) {
		return target instanceof FactionNpcEntity factionNpc && NpcTargeting.canHarm(this, target) && factionNpc.isHostileTowards(this);
	}

	/**
	 * Retaliation goal that also recruits nearby allies with the same owner against whoever hurt
	 * this NPC.
	 */
	private static final class PlayerSoldierHurtByTargetGoal extends HurtByTargetGoal {
		private static final double OWNER_ALERT_RANGE = 64D;
		private final CombatNpcEntity npc;

		private PlayerSoldierHurtByTargetGoal(CombatNpcEntity npc) {
			super(npc);
			this.npc = npc;
		}

		/**
		 * The attacker is checked through NpcTargeting.canHarm before the inherited test, so
		 * attackers this NPC is not allowed to harm are never retaliated against.
		 */
		@Override
		public boolean m_8036_() {
			LivingEntity attacker = npc.m_21188_();
			return NpcTargeting.canHarm(npc, attacker) && super.m_8036_();
		}

		@Override
		public void m_8056_() {
			super.m_8056_();
			LivingEntity attacker = npc.m_21188_();
			if (!NpcTargeting.canHarm(npc, attacker)) {
				return;
			}
			// The search box grows by 64 blocks horizontally but only 16 vertically. Each ally
			// must be alive, must share this NPC's owner, and must itself be allowed to harm the
			// attacker.
			npc.m_9236_().m_6443_(CombatNpcEntity.class, npc.m_20191_().m_82377_(OWNER_ALERT_RANGE, 16D, OWNER_ALERT_RANGE), ally -> ally != npc
				&& ally.m_6084_()
				&& ally.getOwner().equals(npc.getOwner())
				&& NpcTargeting.canHarm(ally, attacker)).forEach(ally -> {
					// Allies receive the attacker through their own m_6710_, so each ally's recall
					// and dragon filters still apply.
					ally.m_6703_(attacker);
					ally.m_6710_(attacker);
				});
		}
	}

	private boolean isCommander() {
		return "commander".equals(getNpcSubtype());
	}

	private boolean isMedic() {
		return "medic".equals(getNpcSubtype());
	}

	/**
	 * Spellcasters never count as ranged, even when holding a ranged weapon.
	 */
	private boolean isRangedCombatant() {
		return !isSpellcasterCombatant() && NpcEquipmentResolver.isRangedWeapon(m_21205_());
	}

	protected boolean isSpellcasterCombatant() {
		return false;
	}

	/**
	 * Spellcasters and ranged NPCs both skip the melee goal; only one of the two is also given the
	 * ranged goal.
	 */
	protected boolean canUseMeleeCombatGoal() {
		return !isSpellcasterCombatant() && !isRangedCombatant();
	}

	public boolean isSpellcastingAnimation() {
		return false;
	}

	/**
	 * Raises the base value only. A value already above 48 is kept, and nothing lowers it again if
	 * the NPC later switches to melee.
	 */
	private void ensureRangedFollowRange() {
		if (!isRangedCombatant()) {
			return;
		}
		AttributeInstance followRange = m_21051_(Attributes.f_22277_);
		if (followRange != null) {
			followRange.m_22100_(Math.max(followRange.m_22115_(), MIN_RANGED_FOLLOW_RANGE));
		}
	}

	public boolean isSwordsman() {
		return "swordsman".equals(getNpcSubtype());
	}

	/**
	 * True while a dragon, hippogryph or hippocampus rider controller steers this NPC instead of
	 * its own goals.
	 */
	public boolean usesSpecialMountController() {
		return isLogicalDragonRider() || IceAndFireDragonCompat.isDragon(m_20202_()) || isHippogryphRider() || isHippocampusRider();
	}

	/**
	 * Reads the synced value, so the result is the same on client and server.
	 */
	public int getSwordsmanComboStep() {
		return this.f_19804_.m_135370_(SWORDSMAN_COMBO);
	}

	/**
	 * Ranged NPCs refuse melee outright. Swordsmen replace the single hit with a combo start,
	 * which also returns true while an existing combo is already on the same target. Everyone else
	 * swings and deals the inherited hit, and the extra compat hit effects apply only when that
	 * hit landed.
	 */
	@Override
	public boolean m_7327_(Entity target) {
		if (isRangedCombatant()) {
			return false;
		}
		if (isSwordsman()) {
			boolean started = startSwordsmanCombo(target);
			if (started) {
				recordCombatAttack();
			}
			return started;
		}
		triggerMeleeAttackAnimation();
		this.m_21011_(InteractionHand.MAIN_HAND, true);
		boolean attacked = super.m_7327_(target);
		if (attacked && target instanceof LivingEntity living) {
			IceAndFireEquipmentCompat.applySupportedMeleeHit(m_21205_(), living, this);
		}
		if (attacked) {
			recordCombatAttack();
		}
		return attacked;
	}

	/**
	 * Starts a swordsman technique against a living target that can be harmed and is in melee line
	 * of sight. Tick 0 is executed immediately, and later ticks come from tickSwordsmanCombo.
	 */
	private boolean startSwordsmanCombo(Entity target) {
		if (!(target instanceof LivingEntity living) || !NpcTargeting.canHarm(this, living) || !hasMeleeLineOfSight(living)) {
			return false;
		}
		// While a combo runs, a new call never restarts it. It only confirms whether the call
		// names the same target.
		if (swordsmanComboActive) {
			return swordsmanComboTarget == living;
		}
		// finishSwordsmanTechnique sets 8 recovery ticks, and no new technique can start until
		// they run out.
		if (swordsmanTechniqueRecoveryTicks > 0) {
			return false;
		}
		// The per-technique state is cleared before chooseSwordsmanTechnique runs, because a
		// slash-art choice writes the charge type and charge ticks. Clearing afterwards would wipe
		// that wind-up length.
		swordsmanComboTarget = living;
		swordsmanComboTicks = 0;
		swordsmanComboActive = true;
		swordsmanAerialCleaveActive = false;
		swordsmanAerialCleaveTicks = 0;
		swordsmanTechniqueFinished = false;
		swordsmanRapidHitCooldown = 0;
		swordsmanRapidHitCount = 0;
		swordsmanChargedArt = 0;
		swordsmanChargeTicks = 0;
		swordsmanChargedArtReleased = false;
		swordsmanTechnique = chooseSwordsmanTechnique(living);
		// If the first tick fails, for example because the opening hit is out of reach, the combo
		// is cancelled at once and the attack counts as not made.
		if (swordsmanTechnique == SwordsmanTechnique.NONE || !executeSwordsmanTechniqueTick(0)) {
			cancelSwordsmanCombo();
			return false;
		}
		// At most one summoned sword art is attempted per started technique, and only after the
		// technique's first tick succeeded.
		tryReleaseSwordsmanSummonedSword(living);
		// Technique history is shifted only on a successful start, so failed attempts do not
		// affect later repeat avoidance.
		swordsmanPreviousTechnique = swordsmanLastTechnique;
		swordsmanLastTechnique = swordsmanTechnique;
		return true;
	}

	/**
	 * If the chosen art fails, art 1 is tried once as a fallback. History records whichever art
	 * was actually released.
	 */
	private void tryReleaseSwordsmanSummonedSword(LivingEntity target) {
		if (!SlashBladeCompat.canUseSummonedSwordArts(this)) {
			return;
		}
		int art = chooseSwordsmanSummonedSwordArt(target);
		boolean released = SlashBladeCompat.performSummonedSwordArt(this, target, art);
		// Art 1 sits in every candidate band, so it doubles as the fallback when the preferred art
		// cannot be performed.
		if (!released && art != 1) {
			art = 1;
			released = SlashBladeCompat.performSummonedSwordArt(this, target, art);
		}
		if (released) {
			swordsmanPreviousSummonedSwordArt = swordsmanLastSummonedSwordArt;
			swordsmanLastSummonedSwordArt = art;
		}
	}

	/**
	 * Candidates depend on distance: up to 5.5 blocks gives 2, 3, 4 and 1; up to 14 gives 3, 4, 5
	 * and 1; farther gives 4, 5 and 1. Example at 10 blocks with last art 4: the list shrinks to
	 * 3, 5, 1, and if the pick equals the previous art it is redrawn 70% of the time.
	 */
	private int chooseSwordsmanSummonedSwordArt(LivingEntity target) {
		double distance = Math.sqrt(m_20280_(target));
		List<Integer> candidates = new ArrayList<>();
		if (distance <= 5.5D) {
			candidates.add(2);
			candidates.add(3);
			candidates.add(4);
			candidates.add(1);
		} else if (distance <= 14D) {
			candidates.add(3);
			candidates.add(4);
			candidates.add(5);
			candidates.add(1);
		} else {
			candidates.add(4);
			candidates.add(5);
			candidates.add(1);
		}
		// The bands hold distinct values, so removing the last art still leaves at least two
		// candidates.
		if (candidates.size() > 1) {
			candidates.removeIf(art -> art == swordsmanLastSummonedSwordArt);
		}
		int selected = candidates.get(m_217043_().m_188503_(candidates.size()));
		if (candidates.size() > 1 && selected == swordsmanPreviousSummonedSwordArt && m_217043_().m_188501_() < 0.7F) {
			List<Integer> alternatives = candidates.stream().filter(art -> art != swordsmanPreviousSummonedSwordArt).toList();
			if (!alternatives.isEmpty()) {
				selected = alternatives.get(m_217043_().m_188503_(alternatives.size()));
			}
		}
		return selected;
	}

	/**
	 * A slash art is checked first and wins outright. Airborne NPCs get aerial moves, grounded
	 * ones pick by distance, and then the last technique is removed and a repeat of the previous
	 * one is usually redrawn.
	 */
	private SwordsmanTechnique chooseSwordsmanTechnique(LivingEntity target) {
		double distance = Math.sqrt(m_20280_(target));
		double heightDifference = target.m_20186_() - m_20186_();
		List<SwordsmanTechnique> candidates = new ArrayList<>();
		int heldArt = SlashBladeCompat.getHeldSlashArt(this);
		// A slash-art choice also fixes the charge type and its wind-up length here, before any
		// tick runs.
		if (shouldUseSwordsmanSlashArt(target, heldArt, distance)) {
			swordsmanChargeType = chooseSwordsmanChargeType(distance);
			swordsmanChargeTicks = chargeTicksForType(swordsmanChargeType);
			return SwordsmanTechnique.SLASH_ART;
		}
		// Airborne and not riding: a target more than 1.5 blocks below, or more than 5 blocks
		// away, forces the cleave with no random choice.
		if (!m_20096_() && !m_20159_()) {
			if (heightDifference < -1.5D || distance > 5D) {
				return SwordsmanTechnique.AERIAL_CLEAVE;
			}
			candidates.add(SwordsmanTechnique.AERIAL_COMBO_A);
			candidates.add(SwordsmanTechnique.AERIAL_COMBO_B);
		} else if (distance <= 3.6D) {
			candidates.add(SwordsmanTechnique.COMBO_A);
			candidates.add(SwordsmanTechnique.COMBO_B);
			candidates.add(SwordsmanTechnique.COMBO_C);
			if (canLaunchSwordsmanAerialCombo(target)) {
				candidates.add(SwordsmanTechnique.AERIAL_COMBO_A);
				candidates.add(SwordsmanTechnique.AERIAL_COMBO_B);
				// The duplicated entries double the weight of aerial combos when the target stands
				// more than 1.25 blocks higher.
				if (heightDifference > 1.25D) {
					candidates.add(SwordsmanTechnique.AERIAL_COMBO_A);
					candidates.add(SwordsmanTechnique.AERIAL_COMBO_B);
				}
			} else if (!m_20159_()) {
				candidates.add(SwordsmanTechnique.UPPER_CHAIN);
			}
			if (!m_20159_() && distance >= 2D) {
				candidates.add(SwordsmanTechnique.RAPID_SLASH);
			}
		} else {
			if (!m_20159_()) {
				candidates.add(SwordsmanTechnique.RAPID_SLASH);
			}
			if (canLaunchSwordsmanAerialCombo(target) && distance <= 4.5D && heightDifference > 1.25D) {
				candidates.add(SwordsmanTechnique.AERIAL_COMBO_A);
				candidates.add(SwordsmanTechnique.AERIAL_COMBO_B);
			}
		}
		// A riding NPC beyond 3.6 blocks gets no candidates, so it falls back to COMBO_A.
		if (candidates.isEmpty()) {
			candidates.add(SwordsmanTechnique.COMBO_A);
		}
		// removeIf drops every copy of the last technique. Each list with two or more entries
		// holds at least two distinct techniques, so it cannot become empty.
		if (candidates.size() > 1) {
			candidates.removeIf(technique -> technique == swordsmanLastTechnique);
		}
		SwordsmanTechnique selected = candidates.get(m_217043_().m_188503_(candidates.size()));
		// A pick equal to the technique before last is redrawn among the others 65% of the time.
		if (candidates.size() > 1 && selected == swordsmanPreviousTechnique && m_217043_().m_188501_() < 0.65F) {
			List<SwordsmanTechnique> alternatives = candidates.stream().filter(technique -> technique != swordsmanPreviousTechnique).toList();
			if (!alternatives.isEmpty()) {
				selected = alternatives.get(m_217043_().m_188503_(alternatives.size()));
			}
		}
		return selected;
	}

	/**
	 * Distance band in blocks for each held slash-art id. Art 1 works up to 28; arts 2 to 4 up to
	 * 7; arts 5 to 7 from 4 to 32; art 8 from 2 to 18. Any other id is unsuitable.
	 */
	private boolean isChargedArtSuitableAtDistance(int art, double distance) {
		return switch (art) {
			case 1 -> distance <= 28D;
			case 2, 3, 4 -> distance <= 7D;
			case 5, 6, 7 -> distance >= 4D && distance <= 32D;
			case 8 -> distance >= 2D && distance <= 18D;
			default -> false;
		};
	}

	/**
	 * Requires being on the ground, not riding, an expired cooldown, at least 4 charge, a held art
	 * suited to the distance, and a target above a health floor. The floor is the larger of 8 and
	 * 20% of maximum: a 100-health target needs more than 20, and a 20-health target more than 8.
	 */
	private boolean shouldUseSwordsmanSlashArt(LivingEntity target, int heldArt, double distance) {
		if (!m_20096_() || m_20159_() || swordsmanSlashArtCooldown > 0 || swordsmanSlashArtCharge < SWORDSMAN_SLASH_ART_MIN_CHARGE
			|| heldArt == 0 || !isChargedArtSuitableAtDistance(heldArt, distance)
			|| target.m_21223_() <= Math.max(8F, target.m_21233_() * 0.2F)) {
			return false;
		}
		if (swordsmanSlashArtCharge >= SWORDSMAN_SLASH_ART_GUARANTEED_CHARGE) {
			return true;
		}
		// A charge of 4 rolls 22%, 5 rolls 38%, and 6 rolls 60%. A charge of 7 returned true above
		// without rolling.
		float chance = switch (swordsmanSlashArtCharge) {
			case SWORDSMAN_SLASH_ART_MIN_CHARGE -> 0.22F;
			case SWORDSMAN_SLASH_ART_MIN_CHARGE + 1 -> 0.38F;
			default -> 0.6F;
		};
		return m_217043_().m_188501_() < chance;
	}

	/**
	 * Types 1 and 2 are always offered. Type 3 joins only when the compat layer allows it, the
	 * target is at least 5 blocks away, and a 22% roll passes. Repeat avoidance then mirrors the
	 * other choosers.
	 */
	private int chooseSwordsmanChargeType(double distance) {
		List<Integer> candidates = new ArrayList<>();
		candidates.add(1);
		candidates.add(2);
		if (SlashBladeCompat.canUseChargedSlashArt(this, 3)
			&& distance >= 5D && m_217043_().m_188501_() < 0.22F) {
			candidates.add(3);
		}
		if (candidates.size() > 1) {
			candidates.removeIf(type -> type == swordsmanLastChargeType);
		}
		int selected = candidates.get(m_217043_().m_188503_(candidates.size()));
		if (candidates.size() > 1 && selected == swordsmanPreviousChargeType && m_217043_().m_188501_() < 0.7F) {
			List<Integer> alternatives = candidates.stream().filter(type -> type != swordsmanPreviousChargeType).toList();
			if (!alternatives.isEmpty()) {
				selected = alternatives.get(m_217043_().m_188503_(alternatives.size()));
			}
		}
		// A type the compat layer cannot use falls back to type 1, which is not checked again.
		if (!SlashBladeCompat.canUseChargedSlashArt(this, selected)) {
			selected = 1;
		}
		return selected;
	}

	/**
	 * Wind-up ticks by charge type: type 2 takes 10, type 3 takes 26, and anything else takes 16.
	 */
	private int chargeTicksForType(int chargeType) {
		return switch (chargeType) {
			case 2 -> 10;
			case 3 -> 26;
			default -> 16;
		};
	}

	/**
	 * The target must be alive and within 4.5 blocks (20.25 squared), and this NPC must be
	 * grounded and not riding.
	 */
	private boolean canLaunchSwordsmanAerialCombo(LivingEntity target) {
		if (m_20159_() || !m_20096_() || target == null || !target.m_6084_() || m_20280_(target) > 20.25D) {
			return false;
		}
		// The box is this NPC's bounds widened by 0.35 on each side and stretched 3.75 blocks
		// upward. It must pass the level's m_45756_ check before a launch is allowed.
		AABB upwardClearance = m_20191_().m_82377_(0.35D, 0D, 0.35D).m_82363_(0D, 3.75D, 0D);
		return m_9236_().m_45756_(this, upwardClearance);
	}

	/**
	 * Deals one technique hit through the compat layer if the target is within 5.25 blocks
	 * (27.5625 squared). The pose and synced step change only when that hit succeeds, and a false
	 * result makes tickSwordsmanCombo cancel the combo.
	 */
	private boolean performSwordsmanTechniqueHit(int move, float damageRatio, int knockbackValue) {
		if (swordsmanComboTarget == null || m_20280_(swordsmanComboTarget) > 27.5625D) {
			return false;
		}
		if (!SlashBladeCompat.performTechniqueHit(this, swordsmanComboTarget, move, damageRatio, knockbackValue)) {
			return false;
		}
		swordsmanComboStep = move;
		swordsmanPoseTicks = SWORDSMAN_POSE_TICKS;
		this.f_19804_.m_135381_(SWORDSMAN_COMBO, move);
		this.m_21011_(InteractionHand.MAIN_HAND, true);
		return true;
	}

	/**
	 * Changes pose without dealing damage, and only when the compat layer accepted the state.
	 */
	private void setSwordsmanTechniquePose(int move) {
		if (SlashBladeCompat.setTechniqueState(this, move)) {
			swordsmanComboStep = move;
			swordsmanPoseTicks = SWORDSMAN_POSE_TICKS;
			this.f_19804_.m_135381_(SWORDSMAN_COMBO, move);
		}
	}

	/**
	 * NONE and any unlisted technique return false, which makes the caller cancel.
	 */
	private boolean executeSwordsmanTechniqueTick(int tick) {
		return switch (swordsmanTechnique) {
			case COMBO_A -> executeComboATick(tick);
			case COMBO_B -> executeComboBTick(tick);
			case COMBO_C -> executeComboCTick(tick);
			case RAPID_SLASH -> executeRapidSlashTick(tick);
			case UPPER_CHAIN -> executeUpperChainTick(tick);
			case AERIAL_COMBO_A -> executeAerialComboATick(tick);
			case AERIAL_COMBO_B -> executeAerialComboBTick(tick);
			case AERIAL_CLEAVE -> executeAerialCleaveOnlyTick(tick);
			case SLASH_ART -> executeChargedSlashArtTick(tick);
			default -> false;
		};
	}

	/**
	 * Charge phase: the NPC stands still, faces the target and keeps 5% of its horizontal speed
	 * until the wind-up ticks pass. Then the art begins. Swing phase: it ticks the art until the
	 * compat layer reports completion or the technique's 64-tick duration ends it.
	 */
	private boolean executeChargedSlashArtTick(int tick) {
		if (swordsmanComboTarget == null || m_20159_()) {
			return false;
		}
		m_21573_().m_26573_();
		m_21563_().m_24960_(swordsmanComboTarget, 90F, 90F);
		faceSwordsmanTarget();
		// Example for type 2: ticks 0 to 9 charge, tick 10 begins the art, and from tick 11
		// swingTick counts 1, 2 and so on. With type 3 (26 ticks), only 38 swing ticks remain
		// before the duration limit.
		if (!swordsmanChargedArtReleased) {
			m_20256_(m_20184_().m_82542_(0.05D, 1D, 0.05D));
			if (tick == 0 || tick % 4 == 0) {
				setSwordsmanTechniquePose(19);
				SlashBladeCompat.emitChargedSlashArtParticles(this, swordsmanChargeType);
			}
			// Charge particles and the charge pose refresh every 4 ticks while the wind-up runs.
			if (tick < swordsmanChargeTicks) {
				return true;
			}
			// An art id of 0 means nothing began, which cancels the combo. In that case the
			// cooldown and charge stay untouched.
			swordsmanChargedArt = SlashBladeCompat.beginChargedSlashArt(this, swordsmanComboTarget, swordsmanChargeType);
			if (swordsmanChargedArt == 0) {
				return false;
			}
			swordsmanChargedArtReleased = true;
			// The cooldown restarts and the charge resets only once an art actually begins.
			swordsmanSlashArtCooldown = SWORDSMAN_SLASH_ART_COOLDOWN_TICKS;
			swordsmanSlashArtCharge = 0;
			swordsmanPreviousChargeType = swordsmanLastChargeType;
			swordsmanLastChargeType = swordsmanChargeType;
			setSwordsmanTechniquePose(SlashBladeCompat.getSlashArtPose(swordsmanChargedArt));
			return true;
		}
		// Piercing arts keep dashing for the first 7 swing ticks. The others drift at 25% of their
		// horizontal speed.
		int swingTick = tick - swordsmanChargeTicks;
		if (SlashBladeCompat.isPiercingSlashArt(swordsmanChargedArt) && swingTick <= 7) {
			dashSwordsmanTowardsTarget(m_20280_(swordsmanComboTarget));
		} else {
			m_20256_(m_20184_().m_82542_(0.25D, 1D, 0.25D));
		}
		if (swingTick % 5 == 0) {
			setSwordsmanTechniquePose(SlashBladeCompat.getSlashArtPose(swordsmanChargedArt));
		}
		if (!SlashBladeCompat.tickChargedSlashArt(this, swordsmanComboTarget, swordsmanChargedArt, swordsmanChargeType, swingTick)) {
			return false;
		}
		// Finishing is flagged only when the art's own execution length is reached. Until then the
		// enum duration acts as the cap.
		if (swingTick >= SlashBladeCompat.getChargedSlashArtExecutionTicks(swordsmanChargedArt, swordsmanChargeType)) {
			swordsmanTechniqueFinished = true;
		}
		return true;
	}

	/**
	 * Turns body, head and view yaw straight at the target. A target east of the NPC gives
	 * atan2(-1, 0), which is -90 degrees; one due south gives 0. An offset of essentially zero
	 * leaves the facing alone.
	 */
	private void faceSwordsmanTarget() {
		if (swordsmanComboTarget == null) {
			return;
		}
		Vec3 toTarget = swordsmanComboTarget.m_20182_().m_82546_(this.m_20182_());
		if (toTarget.m_165925_() < 1.0E-6D) {
			return;
		}
		float targetYaw = (float)(Math.atan2(-toTarget.f_82479_, toTarget.f_82481_) * (180D / Math.PI));
		this.m_146922_(targetYaw);
		this.m_5618_(targetYaw);
		this.m_5616_(targetYaw);
	}

	/**
	 * Hits land on fixed ticks, and every other tick returns true so the combo keeps going. When
	 * powered, steps 4 become step 5 at full damage ratio and ticks 31, 33 and 35 add step-6 hits.
	 * Unpowered, those three ticks deal nothing.
	 */
	private boolean executeComboATick(int tick) {
		boolean powered = SlashBladeCompat.isPowered(this);
		return switch (tick) {
			case 0 -> performSwordsmanTechniqueHit(1, 0.44F, 0);
			case 6 -> performSwordsmanTechniqueHit(2, 0.44F, 0);
			case 13, 16 -> performSwordsmanTechniqueHit(3, 0.44F, 0);
			case 22, 24 -> performSwordsmanTechniqueHit(powered ? 5 : 4, powered ? 1F : 0.44F, 0);
			// Unpowered, the short-circuit returns true without calling the hit.
			case 31, 33, 35 -> !powered || performSwordsmanTechniqueHit(6, 1F, 0);
			default -> true;
		};
	}

	/**
	 * Opens like COMBO_A, then lands eight light hits at ratio 0.244, one every 2 ticks from tick
	 * 24 to 38. It ends with two hits at ratio 0.5 carrying knockback value 1.
	 */
	private boolean executeComboBTick(int tick) {
		return switch (tick) {
			case 0 -> performSwordsmanTechniqueHit(1, 0.44F, 0);
			case 6 -> performSwordsmanTechniqueHit(2, 0.44F, 0);
			case 13, 16 -> performSwordsmanTechniqueHit(3, 0.44F, 0);
			case 24, 26, 28, 30, 32, 34, 36, 38 -> performSwordsmanTechniqueHit(7, 0.244F, 0);
			case 44, 46 -> performSwordsmanTechniqueHit(7, 0.5F, 1);
			default -> true;
		};
	}

	/**
	 * The shortest ground combo: two light hits followed by two heavier step-8 hits at ratio 0.88.
	 */
	private boolean executeComboCTick(int tick) {
		return switch (tick) {
			case 0 -> performSwordsmanTechniqueHit(1, 0.44F, 0);
			case 6 -> performSwordsmanTechniqueHit(2, 0.44F, 0);
			case 18, 20 -> performSwordsmanTechniqueHit(8, 0.88F, 0);
			default -> true;
		};
	}

	/**
	 * Tick 0 only sets the pose. Beyond 4.25 blocks (18.0625 squared) the NPC dashes in,
	 * refreshing the pose on ticks 1, 8, 15 and so on. In range, it lands four hits two idle ticks
	 * apart, then finishes.
	 */
	private boolean executeRapidSlashTick(int tick) {
		if (tick == 0) {
			setSwordsmanTechniquePose(9);
			return true;
		}
		if (swordsmanComboTarget == null || m_20159_()) {
			return false;
		}
		double distanceSqr = m_20280_(swordsmanComboTarget);
		if (distanceSqr > 18.0625D) {
			dashSwordsmanTowardsTarget(distanceSqr);
			if (tick % 7 == 1) {
				setSwordsmanTechniquePose(9);
			}
			return true;
		}
		m_21573_().m_26573_();
		m_20256_(m_20184_().m_82542_(0.35D, 1D, 0.35D));
		// Example: the first in-range tick hits and sets the cooldown to 2, the next two ticks
		// only count down, and the third hits again. Four hits therefore span ten ticks before the
		// finish check passes.
		if (swordsmanRapidHitCooldown > 0) {
			swordsmanRapidHitCooldown--;
		} else if (swordsmanRapidHitCount < 4) {
			if (!performSwordsmanTechniqueHit(9, 0.44F, 0)) {
				return false;
			}
			swordsmanRapidHitCount++;
			swordsmanRapidHitCooldown = 2;
		}
		if (swordsmanRapidHitCount >= 4 && swordsmanRapidHitCooldown <= 0) {
			swordsmanTechniqueFinished = true;
		}
		return true;
	}

	/**
	 * Sets horizontal speed toward the target in three bands: 1.1 beyond 16 blocks, 0.92 beyond 8,
	 * otherwise 0.72. Vertical speed is kept. The NPC also turns to the travel direction and has
	 * sprinting switched on, and cancelSwordsmanCombo switches sprinting off again.
	 */
	private void dashSwordsmanTowardsTarget(double distanceSqr) {
		if (swordsmanComboTarget == null || m_20159_()) {
			return;
		}
		m_21573_().m_26573_();
		Vec3 direction = horizontalDirectionToSwordsmanTarget();
		if (direction.m_82556_() < 1.0E-4D) {
			return;
		}
		double distance = Math.sqrt(distanceSqr);
		double speed = distance > 16D ? 1.1D : distance > 8D ? 0.92D : 0.72D;
		Vec3 motion = m_20184_();
		m_20334_(direction.f_82479_ * speed, motion.f_82480_, direction.f_82481_ * speed);
		float yaw = (float)(Math.atan2(-direction.f_82479_, direction.f_82481_) * (180D / Math.PI));
		this.m_146922_(yaw);
		this.m_5618_(yaw);
		this.m_5616_(yaw);
		this.m_6858_(true);
		this.f_19812_ = true;
		if (this.f_19862_ && m_20096_()) {
			this.m_21569_().m_24901_();
		}
	}

	/**
	 * A grounded opener at tick 0, a pose change and an upward speed of 0.6 at tick 5, and then
	 * two step-12 hits at ticks 8 and 14.
	 */
	private boolean executeUpperChainTick(int tick) {
		if (tick == 0) {
			return performSwordsmanTechniqueHit(10, 0.5F, 1);
		}
		if (tick == 5) {
			setSwordsmanTechniquePose(11);
			m_20334_(m_20184_().f_82479_, 0.6D, m_20184_().f_82481_);
			m_6853_(false);
			this.f_19812_ = true;
		} else if (tick == 8) {
			return performSwordsmanTechniqueHit(12, 0.6F, 1);
		} else if (tick == 14) {
			return performSwordsmanTechniqueHit(12, 0.6F, 1);
		}
		return true;
	}

	/**
	 * Tick 0 must land the opener before the launch. Light air hits follow at ticks 5, 11, 18 and
	 * 20 while hovering. The cleave begins by tick 34, or earlier as decided by
	 * shouldBeginSwordsmanAerialCleave, and then handles every remaining tick.
	 */
	private boolean executeAerialComboATick(int tick) {
		if (tick == 0) {
			if (!performSwordsmanTechniqueHit(10, 0.5F, 1)) {
				return false;
			}
			launchSwordsmanAerialCombo();
			setSwordsmanTechniquePose(11);
			return true;
		}
		if (shouldBeginSwordsmanAerialCleave(tick, 34)) {
			beginSwordsmanAerialCleave();
		}
		// Once the cleave is active, the hover and the scheduled air hits stop.
		if (swordsmanAerialCleaveActive) {
			return tickSwordsmanAerialCleave();
		}
		hoverSwordsmanNearTarget();
		return switch (tick) {
			case 5 -> performSwordsmanTechniqueHit(13, 0.28F, 0);
			case 11 -> performSwordsmanTechniqueHit(14, 0.28F, 0);
			case 18, 20 -> performSwordsmanTechniqueHit(15, 0.28F, 2);
			default -> true;
		};
	}

	/**
	 * Same launch and cleave hand-off as AERIAL_COMBO_A, but with more air hits, the last two
	 * carrying knockback values 1 and 3. The cleave is forced by tick 40 instead of 34.
	 */
	private boolean executeAerialComboBTick(int tick) {
		if (tick == 0) {
			if (!performSwordsmanTechniqueHit(10, 0.5F, 1)) {
				return false;
			}
			launchSwordsmanAerialCombo();
			setSwordsmanTechniquePose(11);
			return true;
		}
		if (shouldBeginSwordsmanAerialCleave(tick, 40)) {
			beginSwordsmanAerialCleave();
		}
		if (swordsmanAerialCleaveActive) {
			return tickSwordsmanAerialCleave();
		}
		hoverSwordsmanNearTarget();
		return switch (tick) {
			case 5 -> performSwordsmanTechniqueHit(13, 0.28F, 0);
			case 11 -> performSwordsmanTechniqueHit(14, 0.28F, 0);
			case 19, 24 -> performSwordsmanTechniqueHit(16, 0.34F, 1);
			case 31, 33 -> performSwordsmanTechniqueHit(17, 0.34F, 3);
			default -> true;
		};
	}

	/**
	 * Used directly when a falling NPC picks the cleave, and also for aerial techniques whose
	 * target was lost.
	 */
	private boolean executeAerialCleaveOnlyTick(int tick) {
		if (!swordsmanAerialCleaveActive) {
			beginSwordsmanAerialCleave();
		}
		return tickSwordsmanAerialCleave();
	}

	/**
	 * Horizontal speed becomes 0.22 toward the target. Vertical speed becomes at least 0.72, so
	 * upward motion that is already faster is kept.
	 */
	private void launchSwordsmanAerialCombo() {
		if (m_20159_()) {
			return;
		}
		m_21573_().m_26573_();
		Vec3 motion = m_20184_();
		Vec3 towardsTarget = horizontalDirectionToSwordsmanTarget();
		m_20334_(towardsTarget.f_82479_ * 0.22D, Math.max(0.72D, motion.f_82480_), towardsTarget.f_82481_ * 0.22D);
		m_6853_(false);
		this.f_19812_ = true;
	}

	/**
	 * Steers toward a point 1 block above the target's position with small, clamped speeds.
	 * Example: an offset of 3 east and 2 up gives 0.3 east, clamped to 0.24, and 0.16 up, which
	 * sits exactly on the upper clamp.
	 */
	private void hoverSwordsmanNearTarget() {
		if (swordsmanComboTarget == null || m_20159_()) {
			return;
		}
		m_21573_().m_26573_();
		Vec3 targetCenter = swordsmanComboTarget.m_20182_().m_82520_(0D, 1D, 0D);
		Vec3 toTarget = targetCenter.m_82546_(m_20182_());
		double horizontalDistance = Math.sqrt(toTarget.f_82479_ * toTarget.f_82479_ + toTarget.f_82481_ * toTarget.f_82481_);
		// Horizontal steering is 10% of the offset, limited to 0.24 per axis. Vertical steering is
		// 8%, limited to between -0.08 and 0.16.
		double hoverX = Mth.m_14008_(toTarget.f_82479_ * 0.1D, -0.24D, 0.24D);
		double hoverZ = Mth.m_14008_(toTarget.f_82481_ * 0.1D, -0.24D, 0.24D);
		double hoverY = Mth.m_14008_(toTarget.f_82480_ * 0.08D, -0.08D, 0.16D);
		// Within 1.2 blocks horizontally the steering drops to 35%, so the NPC slows near the
		// target rather than overshooting it.
		if (horizontalDistance < 1.2D) {
			hoverX *= 0.35D;
			hoverZ *= 0.35D;
		}
		m_20334_(hoverX, hoverY, hoverZ);
		this.f_19789_ = 0F;
		m_6853_(false);
		this.f_19812_ = true;
	}

	/**
	 * Returns true once the tick reaches the technique's limit or the target is gone. From tick 16
	 * on, it also returns true when the NPC is more than 2.6 blocks above the target, more than
	 * 5.5 blocks away horizontally, or the target has died.
	 */
	private boolean shouldBeginSwordsmanAerialCleave(int tick, int airTicks) {
		if (swordsmanAerialCleaveActive || m_20159_()) {
			return false;
		}
		if (tick >= airTicks || swordsmanComboTarget == null) {
			return true;
		}
		double horizontalDistanceSqr = horizontalDistanceSqr(swordsmanComboTarget);
		double heightAboveTarget = m_20186_() - swordsmanComboTarget.m_20186_();
		return tick >= 16 && (heightAboveTarget > 2.6D || horizontalDistanceSqr > 5.5D * 5.5D || !swordsmanComboTarget.m_6084_());
	}

	/**
	 * The pose switches to the cleave, and horizontal speed drops to 35%. The NPC is also pushed
	 * down at a speed of at least 0.35.
	 */
	private void beginSwordsmanAerialCleave() {
		swordsmanAerialCleaveActive = true;
		swordsmanAerialCleaveTicks = 0;
		setSwordsmanTechniquePose(18);
		if (!m_20159_()) {
			m_21573_().m_26573_();
			Vec3 motion = m_20184_();
			m_20334_(motion.f_82479_ * 0.35D, Math.min(-0.35D, motion.f_82480_), motion.f_82481_ * 0.35D);
			m_6853_(false);
			this.f_19812_ = true;
		}
	}

	/**
	 * Each tick the fall speeds up by 0.24, down to a limit of -1.65, while the NPC drifts at 0.18
	 * toward the target. It hits every 4 ticks when within 4.75 blocks, strikes once more on
	 * landing when within 5.25 blocks, and finishes on landing or after 45 ticks.
	 */
	private boolean tickSwordsmanAerialCleave() {
		if (m_20159_()) {
			return false;
		}
		swordsmanAerialCleaveTicks++;
		this.f_19789_ = 0F;
		Vec3 horizontalDirection = horizontalDirectionToSwordsmanTarget();
		Vec3 motion = m_20184_();
		double fallSpeed = Math.max(-1.65D, motion.f_82480_ - 0.24D);
		m_20334_(horizontalDirection.f_82479_ * 0.18D, fallSpeed, horizontalDirection.f_82481_ * 0.18D);
		this.f_19812_ = true;
		if (swordsmanAerialCleaveTicks % 4 == 0 && swordsmanComboTarget != null && m_20280_(swordsmanComboTarget) <= 4.75D * 4.75D) {
			if (!performSwordsmanTechniqueHit(18, 0.44F, 3)) {
				return false;
			}
		}
		// The landing hit's result is ignored, so a miss there still finishes the technique
		// normally.
		if (m_20096_()) {
			if (swordsmanComboTarget != null && m_20280_(swordsmanComboTarget) <= 5.25D * 5.25D) {
				performSwordsmanTechniqueHit(18, 0.44F, 3);
			}
			swordsmanTechniqueFinished = true;
		} else if (swordsmanAerialCleaveTicks >= 45) {
			swordsmanTechniqueFinished = true;
		}
		return true;
	}

	/**
	 * Returns the zero vector when there is no target or the target stands directly above or
	 * below. Movement derived from it then has no horizontal part.
	 */
	private Vec3 horizontalDirectionToSwordsmanTarget() {
		if (swordsmanComboTarget == null) {
			return Vec3.f_82478_;
		}
		Vec3 toTarget = swordsmanComboTarget.m_20182_().m_82546_(m_20182_());
		Vec3 horizontal = new Vec3(toTarget.f_82479_, 0D, toTarget.f_82481_);
		return horizontal.m_82556_() < 1.0E-4D ? Vec3.f_82478_ : horizontal.m_82541_();
	}

	private double horizontalDistanceSqr(LivingEntity target) {
		double deltaX = target.m_20185_() - m_20185_();
		double deltaZ = target.m_20189_() - m_20189_();
		return deltaX * deltaX + deltaZ * deltaZ;
	}

	/**
	 * Paths toward the target while it is farther than the minimum distance, and stops inside it.
	 * This keeps grounded combos at roughly sword range.
	 */
	private void driveSwordsmanTowardsTarget(double speed, double minimumDistance) {
		if (swordsmanComboTarget == null || m_20159_()) {
			return;
		}
		if (m_20280_(swordsmanComboTarget) > minimumDistance * minimumDistance) {
			this.m_21573_().m_5624_(swordsmanComboTarget, speed);
		} else {
			this.m_21573_().m_26573_();
		}
	}

	/**
	 * Runs once per server tick. The recovery and cooldown timers count down even when no combo is
	 * running. The tick counter is advanced before the technique step, so the first call here runs
	 * tick 1, because tick 0 ran in startSwordsmanCombo.
	 */
	private void tickSwordsmanCombo() {
		if (m_9236_().f_46443_) {
			return;
		}
		if (swordsmanTechniqueRecoveryTicks > 0) {
			swordsmanTechniqueRecoveryTicks--;
		}
		if (swordsmanSlashArtCooldown > 0) {
			swordsmanSlashArtCooldown--;
		}
		if (!swordsmanComboActive) {
			return;
		}
		if (!isSwordsman()) {
			cancelSwordsmanCombo();
			return;
		}
		// A grounded technique is cancelled when its target becomes invalid. An aerial one turns
		// into a target-less cleave instead, so the NPC still comes down through the cleave's
		// landing logic.
		if (!isValidSwordsmanComboTarget()) {
			if (!(swordsmanTechnique.aerial || swordsmanAerialCleaveActive) || m_20159_()) {
				cancelSwordsmanCombo();
				return;
			}
			swordsmanComboTarget = null;
			swordsmanTechnique = SwordsmanTechnique.AERIAL_CLEAVE;
			if (!swordsmanAerialCleaveActive) {
				beginSwordsmanAerialCleave();
			}
		}
		LivingEntity target = swordsmanComboTarget;
		if (target != null) {
			m_21563_().m_24960_(target, 60F, 60F);
		}
		// Grounded combos path toward the target. Aerial techniques, and UPPER_CHAIN from tick 5
		// once it has jumped, stop navigation instead. RAPID_SLASH and SLASH_ART steer themselves.
		if (!(swordsmanTechnique.aerial || swordsmanTechnique == SwordsmanTechnique.RAPID_SLASH
			|| swordsmanTechnique == SwordsmanTechnique.SLASH_ART
			|| swordsmanTechnique == SwordsmanTechnique.UPPER_CHAIN && swordsmanComboTicks >= 5)) {
			driveSwordsmanTowardsTarget(0.9D, 2.75D);
		} else if ((swordsmanTechnique.aerial || swordsmanTechnique == SwordsmanTechnique.UPPER_CHAIN) && !m_20159_()) {
			m_21573_().m_26573_();
		}
		swordsmanComboTicks++;
		if (!executeSwordsmanTechniqueTick(swordsmanComboTicks)) {
			cancelSwordsmanCombo();
			return;
		}
		// Example: COMBO_C's last hit lands on tick 20, and the 30-tick duration then ends it on
		// tick 30.
		if (swordsmanTechniqueFinished || swordsmanComboTicks >= swordsmanTechnique.durationTicks) {
			finishSwordsmanTechnique();
		}
	}

	/**
	 * A target stays valid while it can be harmed, is within 40 blocks, and is in melee line of
	 * sight.
	 */
	private boolean isValidSwordsmanComboTarget() {
		return NpcTargeting.canHarm(this, swordsmanComboTarget) && m_20280_(swordsmanComboTarget) <= SWORDSMAN_SKILL_CANCEL_RANGE_SQR && hasMeleeLineOfSight(swordsmanComboTarget);
	}

	/**
	 * Clears only per-technique state. Technique and art history, the recovery ticks, the
	 * slash-art cooldown and the charge all survive, which is why finishSwordsmanTechnique can set
	 * recovery just before calling this.
	 */
	private void cancelSwordsmanCombo() {
		swordsmanComboActive = false;
		swordsmanComboTarget = null;
		swordsmanComboTicks = 0;
		swordsmanComboStep = 0;
		swordsmanPoseTicks = 0;
		swordsmanTechnique = SwordsmanTechnique.NONE;
		swordsmanAerialCleaveActive = false;
		swordsmanAerialCleaveTicks = 0;
		swordsmanTechniqueFinished = false;
		swordsmanRapidHitCooldown = 0;
		swordsmanRapidHitCount = 0;
		swordsmanChargedArt = 0;
		swordsmanChargeTicks = 0;
		swordsmanChargedArtReleased = false;
		this.m_6858_(false);
		// The synced value is written only on the server and only when it is non-zero.
		// tickSwordsmanPose calls this every tick for non-swordsmen.
		if (!m_9236_().f_46443_ && this.f_19804_.m_135370_(SWORDSMAN_COMBO) != 0) {
			this.f_19804_.m_135381_(SWORDSMAN_COMBO, 0);
		}
	}

	private boolean isSwordsmanComboActive() {
		return swordsmanComboActive;
	}

	/**
	 * The swordsman's wait between attack calls in CombatMeleeAttackGoal is a fixed 4 ticks,
	 * whatever weapon it holds.
	 */
	private int getSwordsmanTechniqueCooldownTicks() {
		return 4;
	}

	/**
	 * Example: starting from a charge of 0, four finished ordinary techniques bring it to 4, the
	 * first level at which a slash art can be rolled. The art itself leaves the charge alone here,
	 * because beginning it already reset the charge to 0.
	 */
	private void finishSwordsmanTechnique() {
		if (swordsmanTechnique != SwordsmanTechnique.SLASH_ART) {
			swordsmanSlashArtCharge = Math.min(SWORDSMAN_SLASH_ART_GUARANTEED_CHARGE, swordsmanSlashArtCharge + 1);
		}
		// These 8 ticks block startSwordsmanCombo, so techniques cannot chain back to back.
		swordsmanTechniqueRecoveryTicks = 8;
		cancelSwordsmanCombo();
	}

	/**
	 * Lets CombatMeleeAttackGoal keep running while an aerial technique is still in the air, even
	 * if the inherited continue test fails.
	 */
	private boolean isSwordsmanAerialRecovery() {
		return swordsmanComboActive && (swordsmanTechnique.aerial || swordsmanAerialCleaveActive);
	}

	/**
	 * durationTicks is the hard cap on each technique's length. aerial decides whether losing the
	 * target turns into a cleave and whether navigation is stopped each tick.
	 */
	private enum SwordsmanTechnique {
		NONE(0, false), COMBO_A(42, false), COMBO_B(54, false), COMBO_C(30, false), RAPID_SLASH(80, false), UPPER_CHAIN(24, false), AERIAL_COMBO_A(82, true), AERIAL_COMBO_B(88, true), AERIAL_CLEAVE(50, true), SLASH_ART(64, false);

		private final int durationTicks;
		private final boolean aerial;

		SwordsmanTechnique(int durationTicks, boolean aerial) {
			this.durationTicks = durationTicks;
			this.aerial = aerial;
		}
	}

	/**
	 * Skips dead or missing targets. Dragon riders shoot from a point at 55% of their height,
	 * moved 1.35 blocks along the predicted aim so the shot starts clear of the rider. Every other
	 * NPC passes null and leaves the start point to NpcRangedAttackHelper.
	 */
	@Override
	public void m_6504_(LivingEntity target, float velocity) {
		if (target == null || !target.m_6084_()) {
			return;
		}
		Vec3 startPos = null;
		if (isLogicalDragonRider()) {
			Vec3 aimDirection = targetAimDirection(target);
			startPos = m_20182_().m_82520_(0D, m_20206_() * 0.55D, 0D).m_82549_(aimDirection.m_82490_(1.35D));
		}
		NpcRangedAttackHelper.fire(this, target, velocity, calculateProjectileVelocity(target), startPos);
	}

	/**
	 * Crossbows are checked at a fixed speed of 3.15, and other weapons at the speed bowSpeed
	 * derives for this target.
	 */
	boolean hasBallisticRangedShot(LivingEntity target) {
		float shotVelocity = NpcEquipmentResolver.isCrossbow(m_21205_()) ? 3.15F : calculateProjectileVelocity(target);
		return NpcRangedAttackHelper.findBallisticShot(this, target, m_146892_(), shotVelocity, 0.05D).isPresent();
	}

	Vec3 firingDestination() {
		return firingPosition == null ? null : firingPosition.destination();
	}

	/**
	 * Melee combatants accept any target the dragon check allows. Ranged ones accept a target the
	 * m_21574_ check sees only when they are on foot, not a dragon rider and not escaping water.
	 * Otherwise they need a ballistic path.
	 */
	private boolean canAcquireCombatTarget(LivingEntity target) {
		if (!DragonRiderController.canAcquireTarget(this, target)) {
			return false;
		}
		if (!isRangedCombatant()) {
			return true;
		}
		if (!m_20159_() && !isLogicalDragonRider() && !NpcWaterEscape.isRecoveryActive(this) && m_21574_().m_148306_(target)) {
			return true;
		}
		return hasBallisticRangedShot(target);
	}

	/**
	 * Unit vector from 55% of this NPC's height toward where the target is predicted to be, using
	 * the same 3.15 speed as the crossbow check.
	 */
	private Vec3 targetAimDirection(LivingEntity target) {
		Vec3 predicted = NpcRangedAttackHelper.predictTargetPosition(this, target, 3.15D);
		Vec3 shooterPos = m_20182_().m_82520_(0D, m_20206_() * 0.55D, 0D);
		return predicted.m_82546_(shooterPos).m_82541_();
	}

	/**
	 * Speed is measured from a point at 90% of this NPC's height toward the target.
	 */
	private float calculateProjectileVelocity(LivingEntity target) {
		return NpcRangedAttackHelper.bowSpeed(new Vec3(m_20185_(), m_20227_(0.9D), m_20189_()), target);
	}

	/**
	 * The legacy spellbook stack is written only while it is still waiting to be moved.
	 * patrolDrivingMount and all combo fields are left out, so they start fresh after loading.
	 */
	@Override
	public void m_7380_(CompoundTag tagCompound) {
		super.m_7380_(tagCompound);
		if (!legacySpellContainerStack.m_41619_()) {
			tagCompound.m_128365_(TAG_SPELLBOOK_STACK, legacySpellContainerStack.m_41739_(new CompoundTag()));
		}
		tagCompound.m_128405_("PatrolIndex", patrolIndex);
		tagCompound.m_128379_("PatrolAtPoint", patrolAtPoint);
		tagCompound.m_128405_("PatrolTicksAtPoint", patrolTicksAtPoint);
		tagCompound.m_128405_("SwordsmanSlashArtCooldown", swordsmanSlashArtCooldown);
		tagCompound.m_128405_("SwordsmanSlashArtCharge", swordsmanSlashArtCharge);
	}

	@Override
	public void m_7378_(CompoundTag tagCompound) {
		super.m_7378_(tagCompound);
		// 10 is the compound tag type id
		legacySpellContainerStack = tagCompound.m_128425_(TAG_SPELLBOOK_STACK, 10) ? ItemStack.m_41712_(tagCompound.m_128469_(TAG_SPELLBOOK_STACK)) : ItemStack.f_41583_;
		patrolIndex = tagCompound.m_128451_("PatrolIndex");
		patrolAtPoint = tagCompound.m_128471_("PatrolAtPoint");
		patrolTicksAtPoint = tagCompound.m_128451_("PatrolTicksAtPoint");
		// A missing key gives the 200-tick initial delay, and a negative stored value becomes 0.
		swordsmanSlashArtCooldown = tagCompound.m_128441_("SwordsmanSlashArtCooldown") ? Math.max(0, tagCompound.m_128451_("SwordsmanSlashArtCooldown")) : SWORDSMAN_SLASH_ART_INITIAL_DELAY_TICKS;
		// The charge is clamped to 0 to 7, so a stored 12 loads as 7; a missing key loads as 0.
		swordsmanSlashArtCharge = tagCompound.m_128441_("SwordsmanSlashArtCharge") ? Mth.m_14045_(tagCompound.m_128451_("SwordsmanSlashArtCharge"), 0, SWORDSMAN_SLASH_ART_GUARANTEED_CHARGE) : 0;
	}

	/**
	 * While a patrol is steering a mount, the parent's idle mounted stop is skipped so it does not
	 * undo the patrol's travel.
	 */
	@Override
	protected boolean shouldSkipIdleMountedStop() {
		return patrolDrivingMount;
	}

	@Override
	protected boolean usesCustomMountedMovement() {
		return m_20202_() instanceof Mob;
	}

	/**
	 * Order matters here. The combo and pose ticks are wrapped in blade-durability preservation,
	 * an ATTACK order is dropped once its target is missing or dead, the matching rider controller
	 * runs for whatever is being ridden, and mounted orders come last.
	 */
	@Override
	public void m_8107_() {
		super.m_8107_();
		if (!m_9236_().f_46443_ && !legacySpellContainerStack.m_41619_()) {
			migrateLegacySpellContainer();
		}
		ensureRangedFollowRange();
		SlashBladeCompat.preserveNpcBladeDurability(this);
		tickSwordsmanCombo();
		tickSwordsmanPose();
		SlashBladeCompat.preserveNpcBladeDurability(this);
		if (!m_9236_().f_46443_) {
			// Clearing the ATTACK order once the target dies lets patrol and return-home goals,
			// which require no command, take over again.
			if (getCurrentCommand() == NpcCommandType.ATTACK && (m_5448_() == null || !m_5448_().m_6084_())) {
				clearCommand();
			}
		}
		if (isLogicalDragonRider() || m_20202_() != null && IceAndFireDragonCompat.isDragon(m_20202_())) {
			DragonRiderController.tick(this);
		}
		if (m_20202_() != null && IceAndFireHippogryphCompat.isHippogryph(m_20202_())) {
			HippogryphRiderController.tick(this);
		}
		if (m_20202_() != null && IceAndFireHippocampusCompat.isHippocampus(m_20202_())) {
			HippocampusRiderController.tick(this);
		}
		if (isCommander()) {
			CombatGroupController.tick(this);
		}
		tickMountedOrders();
	}

	/**
	 * Puts the legacy stack in the main hand if that is empty, otherwise in the off hand, and
	 * otherwise drops it. The field is cleared in each of these branches, so the move happens
	 * once.
	 */
	private void migrateLegacySpellContainer() {
		if (legacySpellContainerStack.m_41619_()) {
			return;
		}
		if (m_21205_().m_41619_()) {
			m_8061_(EquipmentSlot.MAINHAND, legacySpellContainerStack);
			legacySpellContainerStack = ItemStack.f_41583_;
		} else if (m_21206_().m_41619_()) {
			m_8061_(EquipmentSlot.OFFHAND, legacySpellContainerStack);
			legacySpellContainerStack = ItemStack.f_41583_;
		} else if (!m_9236_().f_46443_) {
			m_19983_(legacySpellContainerStack);
			legacySpellContainerStack = ItemStack.f_41583_;
		}
	}

	/**
	 * A non-swordsman cancels every tick. This stops a combo when the NPC changes equipment
	 * mid-technique. For swordsmen, the published step falls back to 0 ten ticks after the last
	 * pose change.
	 */
	private void tickSwordsmanPose() {
		if (m_9236_().f_46443_) {
			return;
		}
		if (!isSwordsman()) {
			cancelSwordsmanCombo();
			return;
		}
		if (swordsmanPoseTicks > 0 && --swordsmanPoseTicks == 0) {
			this.f_19804_.m_135381_(SWORDSMAN_COMBO, 0);
		}
	}

	/**
	 * Skips when there is no mounted movement or the m_21525_ check holds, and also during a GUI
	 * pause, water-escape recovery, or dragon riding. After that, a follow recall comes first,
	 * then fighting a harmable target. Formation or patrol keep control of the mount; otherwise
	 * move and follow orders are tried in turn, and idle is the fallback.
	 */
	private void tickMountedOrders() {
		MountedMovement movement = mountedMovement();
		if (movement == null || m_21525_() || isGuiInteractionPaused() || NpcWaterEscape.isRecoveryActive(this) || isLogicalDragonRider()) {
			return;
		}
		if (isFollowCombatRecallActive() && updateMountedFollowMovement()) {
			return;
		}
		LivingEntity target = m_5448_();
		if (NpcTargeting.canHarm(this, target)) {
			movement.fight(target, isRangedCombatant());
			return;
		}
		if (shouldFollowCombatGroupFormation() || patrolDrivingMount) {
			return;
		}
		if (!updateMountedMoveMovement() && !updateMountedFollowMovement()) {
			movement.idle();
		}
	}

	/**
	 * Every 40 checks that find no cooldown, same-owner NPCs around a commander receive two
	 * 200-tick effects at amplifier 0. Other commanders are left out, so auras do not stack
	 * between commanders.
	 */
	private static class CommanderAuraGoal extends Goal {
		private static final int INTERVAL_TICKS = 40;
		private static final int EFFECT_TICKS = 200;
		private final CombatNpcEntity commander;
		private int cooldown;

		private CommanderAuraGoal(CombatNpcEntity commander) {
			this.commander = commander;
		}

		@Override
		public boolean m_8036_() {
			if (!commander.isCommander()) {
				return false;
			}
			// The cooldown is counted down inside the start check itself, so pulses are spaced by
			// checks rather than by ticks.
			if (cooldown > 0) {
				cooldown--;
				return false;
			}
			return true;
		}

		@Override
		public void m_8056_() {
			cooldown = INTERVAL_TICKS;
			double range = 32D;
			AttributeInstance followRange = commander.m_21051_(Attributes.f_22277_);
			if (followRange != null) {
				// Unlike ensureRangedFollowRange, this reads the attribute's current value rather
				// than its base. The search box reaches half that range vertically.
				range = followRange.m_22135_();
			}
			AABB area = commander.m_20191_().m_82377_(range, range / 2D, range);
			for (PlayerOwnedNpcEntity ally : commander.m_9236_().m_6443_(PlayerOwnedNpcEntity.class, area, this::canBoost)) {
				ally.m_7292_(new MobEffectInstance(MobEffects.f_19600_, EFFECT_TICKS, 0, true, false));
				ally.m_7292_(new MobEffectInstance(MobEffects.f_19605_, EFFECT_TICKS, 0, true, false));
			}
		}

		private boolean canBoost(PlayerOwnedNpcEntity ally) {
			return ally != null
				&& ally.m_6084_()
				&& ally != commander
				&& ally.getOwner().equals(commander.getOwner())
				&& !(ally instanceof CombatNpcEntity combatNpc && combatNpc.isCommander());
		}
	}

	/**
	 * Medics look for the nearest wounded player owner or same-owner NPC within 8 blocks. They
	 * walk until within 6 blocks, heal it by 2, then wait 40 checks. The goal stops after each
	 * heal because the target is cleared.
	 */
	private static class MedicHealGoal extends Goal {
		private static final int INTERVAL_TICKS = 40;
		private static final double SEARCH_RANGE = 8D;
		private static final double HEAL_RANGE_SQ = 6D * 6D;

		private final CombatNpcEntity medic;
		private int cooldown;
		private LivingEntity target;

		private MedicHealGoal(CombatNpcEntity medic) {
			this.medic = medic;
			this.m_7021_(EnumSet.of(Flag.LOOK));
		}

		@Override
		public boolean m_8036_() {
			if (!medic.isMedic() || medic.isGettingFood()) {
				return false;
			}
			if (cooldown > 0) {
				cooldown--;
				return false;
			}
			target = findWoundedAlly();
			return target != null;
		}

		/**
		 * A chase is abandoned once the patient is at full health, dead, or more than 8 blocks
		 * away (64 squared).
		 */
		@Override
		public boolean m_8045_() {
			return medic.isMedic()
				&& !medic.isGettingFood()
				&& target != null
				&& target.m_6084_()
				&& target.m_21223_() < target.m_21233_()
				&& medic.m_20280_(target) <= 64D;
		}

		@Override
		public void m_8056_() {
			cooldown = INTERVAL_TICKS;
		}

		@Override
		public void m_8037_() {
			if (target == null) {
				return;
			}
			medic.m_21563_().m_148051_(target);
			// Outside 6 blocks (36 squared) the medic only walks closer this tick. The heal
			// happens on a later tick.
			if (medic.m_20280_(target) > HEAL_RANGE_SQ) {
				medic.m_21573_().m_5624_(target, medic.playerWalkNavigationSpeed());
				return;
			}
			medic.m_21573_().m_26573_();
			target.m_5634_(2F);
			medic.m_6674_(InteractionHand.MAIN_HAND);
			cooldown = INTERVAL_TICKS;
			// Clearing the target ends the goal on its next continue check, so each activation
			// heals at most once.
			target = null;
		}

		@Override
		public void m_8041_() {
			target = null;
		}

		/**
		 * Picks the closest candidate by squared distance among living entities in the box.
		 */
		private LivingEntity findWoundedAlly() {
			AABB area = medic.m_20191_().m_82400_(SEARCH_RANGE);
			return medic.m_9236_().m_6443_(LivingEntity.class, area, this::canHeal)
				.stream()
				.min((first, second) -> Double.compare(medic.m_20280_(first), medic.m_20280_(second)))
				.orElse(null);
		}

		/**
		 * A player qualifies only when its UUID equals the medic's owner. An NPC must have an
		 * owner present that equals the medic's owner, so ownerless NPCs are never healed.
		 */
		private boolean canHeal(LivingEntity entity) {
			if (entity == null || !entity.m_6084_() || entity == medic || entity.m_21223_() >= entity.m_21233_()) {
				return false;
			}
			if (entity instanceof Player player) {
				return medic.getOwner().map(player.m_20148_()::equals).orElse(false);
			}
			return entity instanceof PlayerOwnedNpcEntity ally && ally.getOwner().isPresent() && ally.getOwner().equals(medic.getOwner());
		}
	}

	/**
	 * Melee chase goal limited to melee-capable NPCs that are not dragon riders, not steered by a
	 * special mount controller, and not on an ordinary mount.
	 */
	private static class CombatMeleeAttackGoal extends MeleeAttackGoal {
		private final CombatNpcEntity npc;
		private int weaponCooldown;

		private CombatMeleeAttackGoal(CombatNpcEntity npc, double speedModifier, boolean followTargetEvenIfNotSeen) {
			super(npc, speedModifier, followTargetEvenIfNotSeen);
			this.npc = npc;
		}

		@Override
		public boolean m_8036_() {
			return !npc.isLogicalDragonRider()
				&& !npc.usesSpecialMountController()
				&& !MountedMovement.ordinaryMount(npc)
				&& npc.canUseMeleeCombatGoal()
				&& super.m_8036_();
		}

		/**
		 * An airborne swordsman technique keeps the goal alive even if the inherited continue test
		 * fails.
		 */
		@Override
		public boolean m_8045_() {
			return !npc.isLogicalDragonRider()
				&& !npc.usesSpecialMountController()
				&& !MountedMovement.ordinaryMount(npc)
				&& npc.canUseMeleeCombatGoal()
				&& (npc.isSwordsmanAerialRecovery() || super.m_8045_());
		}

		@Override
		public void m_8037_() {
			if (weaponCooldown > 0) {
				weaponCooldown--;
			}
			super.m_8037_();
			LivingEntity target = npc.m_5448_();
			// Non-swordsmen stop moving once within their weapon's hold distance and in sight, so
			// they do not push into the target. Swordsmen are left to their own technique
			// movement.
			if (target != null && !npc.isSwordsman()) {
				double holdDistance = NpcEquipmentResolver.meleeHoldDistance(npc);
				if (npc.m_20280_(target) <= holdDistance * holdDistance && npc.hasMeleeLineOfSight(target)) {
					npc.m_21573_().m_26573_();
					npc.m_21563_().m_24960_(target, 30F, 30F);
				}
			}
		}

		/**
		 * No new attacks are attempted while a combo runs. The weapon cooldown restarts only after
		 * an attack succeeded, so a failed combo start can retry on the next tick.
		 */
		@Override
		protected void m_6739_(LivingEntity enemy, double distToEnemySqr) {
			if (npc.isSwordsmanComboActive()) {
				return;
			}
			// Swordsmen may start from 32 blocks away because many techniques dash or leap to
			// close the gap.
			double attackReachSqr = npc.isSwordsman() ? SWORDSMAN_SKILL_START_RANGE_SQR : m_6639_(enemy);
			if (distToEnemySqr <= attackReachSqr && weaponCooldown <= 0 && npc.hasMeleeLineOfSight(enemy)) {
				boolean attacked = npc.m_7327_(enemy);
				if (attacked) {
					weaponCooldown = npc.isSwordsman() ? npc.getSwordsmanTechniqueCooldownTicks() : NpcEquipmentResolver.meleeAttackInterval(npc);
				}
			}
		}

		@Override
		protected double m_6639_(LivingEntity enemy) {
			double reach = NpcEquipmentResolver.meleeAttackReach(npc);
			return reach * reach;
		}
	}

	/**
	 * Ranged attack goal: draws for 20 ticks (or the crossbow's charge time), fires, then waits 30
	 * ticks. While cooling down it backs away from close targets, and it sends foot archers to a
	 * new spot when no ballistic path exists.
	 */
	private static class CombatRangedAttackGoal extends Goal {
		private static final double RETREAT_START_RANGE = 6D;
		private static final double RETREAT_END_RANGE = 10D;
		private static final int DRAW_TICKS = 20;
		private static final int COOLDOWN_TICKS = 30;

		private final CombatNpcEntity npc;
		private LivingEntity target;
		private int drawTicks;
		private int cooldown;
		private int retreatRepathTicks;
		private Vec3 retreatPosition;
		private int ballisticCheckCooldown;
		private boolean ballisticPath;

		private CombatRangedAttackGoal(CombatNpcEntity npc) {
			this.npc = npc;
			this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
		}

		/**
		 * The follow range is topped up on every check, so switching to a bow takes effect before
		 * targets are judged.
		 */
		@Override
		public boolean m_8036_() {
			target = npc.m_5448_();
			npc.ensureRangedFollowRange();
			boolean valid = !npc.isLogicalDragonRider()
				&& !npc.usesSpecialMountController()
				&& npc.isRangedCombatant()
				&& validTarget();
			if (valid) {
				resetBallisticCheck();
			}
			return valid;
		}

		@Override
		public boolean m_8045_() {
			npc.ensureRangedFollowRange();
			return !npc.isLogicalDragonRider()
				&& !npc.usesSpecialMountController()
				&& npc.isRangedCombatant()
				&& npc.m_5448_() == target
				&& validTarget();
		}

		@Override
		public void m_8056_() {
			resetBallisticCheck();
		}

		@Override
		public void m_8037_() {
			target = npc.m_5448_();
			if (!validTarget()) {
				stopUsingWeapon();
				return;
			}
			npc.m_21563_().m_24960_(target, 30F, 30F);
			// Movement commands are issued only when the NPC controls its own feet. Relocation
			// further needs it to be unmounted, not a dragon rider, not paused, and not fetching
			// food.
			boolean controlsFeet = !MountedMovement.ordinaryMount(npc) && !NpcWaterEscape.isRecoveryActive(npc);
			boolean canRelocate = controlsFeet
				&& !npc.m_20159_()
				&& !npc.isLogicalDragonRider()
				&& !npc.isGuiInteractionPaused()
				&& !npc.isGettingFood();
			// A relocation that is no longer possible is abandoned at once.
			if (!canRelocate && npc.firingPosition != null) {
				npc.firingPosition.clear();
			}
			double distanceSq = npc.m_20280_(target);
			if (cooldown > 0) {
				cooldown--;
			}
			// While drawing, the NPC keeps retreating if needed but otherwise holds still. The
			// draw counter only fires once it reaches the weapon's required duration.
			if (npc.m_6117_()) {
				if (controlsFeet && shouldRetreat(distanceSq)) {
					continueRetreating();
				} else {
					clearRetreat();
					if (controlsFeet) {
						npc.m_21573_().m_26573_();
					}
				}
				// Crossbows use their own charge duration, and every other weapon uses the fixed
				// 20-tick draw.
				int requiredDrawTicks = npc.m_21205_().m_41720_() instanceof CrossbowItem
					? NpcRangedAttackHelper.crossbowChargeDuration(npc.m_21205_())
					: DRAW_TICKS;
				if (++drawTicks >= requiredDrawTicks) {
					npc.m_6504_(target, 1F);
					stopUsingWeapon();
					drawTicks = 0;
					cooldown = COOLDOWN_TICKS;
				}
				return;
			}
			// Without a ballistic path any draw is cancelled, and a foot archer heads for a firing
			// position instead.
			if (!canShootTarget()) {
				stopUsingWeapon();
				clearRetreat();
				drawTicks = 0;
				if (canRelocate) {
					if (npc.firingPosition == null) {
						npc.firingPosition = new FootArcherPosition(npc);
					}
					npc.firingPosition.seek(target);
				}
				return;
			}
			if (npc.firingPosition != null) {
				npc.firingPosition.clear();
			}
			// Retreat happens only during the post-shot cooldown, so the NPC never backs away
			// before it has fired.
			if (controlsFeet && cooldown > 0 && shouldRetreat(distanceSq)) {
				stopUsingWeapon();
				drawTicks = 0;
				continueRetreating();
				return;
			}
			clearRetreat();
			if (controlsFeet) {
				npc.m_21573_().m_26573_();
			}
			// A new draw starts as soon as the cooldown is over.
			if (cooldown <= 0) {
				npc.m_6672_(InteractionHand.MAIN_HAND);
				drawTicks = 0;
			}
		}

		/**
		 * Resets everything the goal controls, including the shared firing position. It leaves
		 * navigation alone while the NPC is on an ordinary mount.
		 */
		@Override
		public void m_8041_() {
			stopUsingWeapon();
			if (npc.firingPosition != null) {
				npc.firingPosition.clear();
			}
			if (!MountedMovement.ordinaryMount(npc)) {
				npc.m_21573_().m_26573_();
			}
			target = null;
			drawTicks = 0;
			resetBallisticCheck();
			clearRetreat();
		}

		private boolean validTarget() {
			return NpcTargeting.canHarm(npc, target);
		}

		/**
		 * The path is recomputed only on every sixth call, and resetBallisticCheck forces a fresh
		 * check on the next call. Between checks the cached answer is returned.
		 */
		private boolean canShootTarget() {
			if (ballisticCheckCooldown-- <= 0) {
				ballisticPath = npc.hasBallisticRangedShot(target);
				ballisticCheckCooldown = 5;
			}
			return ballisticPath;
		}

		private void resetBallisticCheck() {
			ballisticCheckCooldown = 0;
			ballisticPath = false;
		}

		private void stopUsingWeapon() {
			if (npc.m_6117_()) {
				npc.m_5810_();
			}
		}

		/**
		 * Picks a new spot every 12 calls, on arriving within 1.5 blocks, or once navigation
		 * reports done. The spot is a random point up to 10 blocks away horizontally and 4
		 * vertically, away from the target; if none is found, 7 blocks straight away is used.
		 */
		private void continueRetreating() {
			if (retreatRepathTicks > 0) {
				retreatRepathTicks--;
			}
			boolean reachedPoint = retreatPosition != null && npc.m_20182_().m_82557_(retreatPosition) < 1.5D * 1.5D;
			if (retreatPosition == null || retreatRepathTicks <= 0 || reachedPoint || npc.m_21573_().m_26571_()) {
				Vec3 candidate = DefaultRandomPos.m_148407_(npc, 10, 4, target.m_20182_());
				// When the NPC stands exactly on the target's position there is no direction to
				// flee, so nothing is done this tick.
				if (candidate == null) {
					Vec3 away = npc.m_20182_().m_82546_(target.m_20182_());
					if (away.m_165925_() < 1.0E-4D) {
						return;
					}
					candidate = npc.m_20182_().m_82549_(away.m_82541_().m_82490_(7D));
				}
				retreatPosition = candidate;
				retreatRepathTicks = 12;
				npc.m_21573_().m_26519_(candidate.f_82479_, candidate.f_82480_, candidate.f_82481_, npc.playerSprintNavigationSpeed());
			}
		}

		private void clearRetreat() {
			retreatPosition = null;
			retreatRepathTicks = 0;
		}

		/**
		 * Retreat starts under 6 blocks and, once begun, continues until 10 blocks. Example: at 8
		 * blocks a standing archer does not retreat, but one already retreating keeps going.
		 */
		private boolean shouldRetreat(double distanceSq) {
			double distance = Math.sqrt(distanceSq);
			return retreatPosition != null ? distance < RETREAT_END_RANGE : distance < RETREAT_START_RANGE;
		}
	}

	/**
	 * Walks or rides the blocks listed in the held combat order in turn. The NPC lingers 51 ticks
	 * at each point and wraps back to the first point after the last.
	 */
	private static class PatrolOrderGoal extends Goal {
		private static final int MAX_TICKS_AT_POINT = 50;
		private static final double STOP_DISTANCE_SQ = 4D;

		private final CombatNpcEntity npc;
		private final double speedModifier;
		private List<BlockPos> entries = List.of();

		private PatrolOrderGoal(CombatNpcEntity npc, double speedModifier) {
			this.npc = npc;
			this.speedModifier = speedModifier;
			this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
		}

		/**
		 * Requires no command, no target, a combat order item whose dimension matches, and at
		 * least one entry. The entry list is re-read on every check.
		 */
		@Override
		public boolean m_8036_() {
			if (npc.getCurrentCommand() != NpcCommandType.NONE || npc.m_5448_() != null) {
				return false;
			}
			if (!AWCoreRegistryAccess.is(npc.getOrdersStack(), AWCoreIds.COMBAT_ORDER) || !CombatOrderData.matchesDimension(npc.getOrdersStack(), npc.m_9236_())) {
				return false;
			}
			entries = CombatOrderData.getEntries(npc.getOrdersStack());
			if (entries.isEmpty()) {
				return false;
			}
			// Wraps an index that is out of range after the order list shrank, so entries.get in
			// m_8037_ stays within bounds.
			if (npc.patrolIndex >= entries.size()) {
				npc.patrolIndex = 0;
			}
			return true;
		}

		/**
		 * The same conditions are re-checked each tick, so any command or newly acquired target
		 * ends the patrol.
		 */
		@Override
		public boolean m_8045_() {
			return m_8036_();
		}

		@Override
		public void m_8037_() {
			BlockPos target = entries.get(npc.patrolIndex);
			// When mounted, distance is measured from the mount, because the mount is what moves.
			Entity mover = npc.m_20202_() != null ? npc.m_20202_() : npc;
			double distanceSq = mover.m_20238_(Vec3.m_82539_(target));
			// The dwell counter must exceed 50, so each stop lasts 51 ticks.
			if (npc.patrolAtPoint) {
				npc.m_21573_().m_26573_();
				npc.patrolTicksAtPoint++;
				if (npc.patrolTicksAtPoint > MAX_TICKS_AT_POINT) {
					moveToNextPoint();
				}
				return;
			}
			// Arrival means within 2 blocks (4 squared) of the point.
			if (distanceSq > STOP_DISTANCE_SQ) {
				npc.m_21563_().m_24946_(target.m_123341_() + 0.5D, target.m_123342_(), target.m_123343_() + 0.5D);
				// A mob mount is steered through mounted movement when available, otherwise
				// through the mount's own navigation. Setting patrolDrivingMount stops the mount
				// hooks and tickMountedOrders from overriding that steering.
				if (npc.m_20202_() instanceof Mob mount) {
					npc.patrolDrivingMount = true;
					MountedMovement movement = npc.mountedMovement();
					if (movement != null) {
						movement.travel(MountedMovement.Task.PATROL, Vec3.m_82539_(target));
					} else {
						mount.m_21573_().m_26519_(target.m_123341_() + 0.5D, target.m_123342_(), target.m_123343_() + 0.5D, speedModifier);
					}
				} else {
					npc.patrolDrivingMount = false;
					npc.m_21573_().m_26519_(target.m_123341_() + 0.5D, target.m_123342_(), target.m_123343_() + 0.5D, npc.playerWalkNavigationSpeed());
				}
			} else {
				npc.patrolDrivingMount = false;
				npc.patrolAtPoint = true;
				npc.patrolTicksAtPoint = 0;
			}
		}

		/**
		 * Clears patrolDrivingMount so the mount hooks return to their usual behaviour once the
		 * patrol stops.
		 */
		@Override
		public void m_8041_() {
			npc.patrolTicksAtPoint = 0;
			npc.patrolDrivingMount = false;
			npc.m_21573_().m_26573_();
		}

		private void moveToNextPoint() {
			npc.patrolAtPoint = false;
			npc.patrolTicksAtPoint = 0;
			npc.patrolIndex++;
			if (npc.patrolIndex >= entries.size()) {
				npc.patrolIndex = 0;
			}
		}
	}

	/**
	 * Mirrors PatrolOrderGoal's start conditions, without the index wrap, for use outside the
	 * goal.
	 */
	boolean hasActivePatrolDeployment() {
		return getCurrentCommand() == NpcCommandType.NONE
			&& m_5448_() == null
			&& AWCoreRegistryAccess.is(getOrdersStack(), AWCoreIds.COMBAT_ORDER)
			&& CombatOrderData.matchesDimension(getOrdersStack(), m_9236_())
			&& !CombatOrderData.getEntries(getOrdersStack()).isEmpty();
	}

	/**
	 * Also true for a swordsman that can use the thorns guard while a projectile is incoming.
	 */
	boolean hasActiveCombatDeployment() {
		if (hasActivePatrolDeployment() || shouldFollowCombatGroupFormation()) {
			return true;
		}
		return isSwordsman()
			&& SlashBladeCompat.canUseThornsGuard(this)
			&& NpcShielding.findIncomingProjectile(this) != null;
	}

	/**
	 * Walks back within 3 blocks of the home position whenever the NPC has nothing else to do.
	 * That means no command, no formation, no living target, and no active patrol order.
	 */
	private static class ReturnHomeGoal extends Goal {
		private static final double STOP_DISTANCE_SQ = 3D * 3D;

		private final CombatNpcEntity npc;
		private final double speedModifier;
		private BlockPos home;
		private int repathTicks;

		private ReturnHomeGoal(CombatNpcEntity npc, double speedModifier) {
			this.npc = npc;
			this.speedModifier = speedModifier;
			this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
		}

		@Override
		public boolean m_8036_() {
			if (!canReturnHome()) {
				return false;
			}
			home = npc.getHomePos();
			return distanceToHomeSq() > STOP_DISTANCE_SQ;
		}

		@Override
		public boolean m_8045_() {
			return home != null && canReturnHome() && distanceToHomeSq() > STOP_DISTANCE_SQ;
		}

		@Override
		public void m_8056_() {
			repathTicks = 0;
		}

		@Override
		public void m_8037_() {
			npc.m_21563_().m_24946_(home.m_123341_() + 0.5D, home.m_123342_(), home.m_123343_() + 0.5D);
			// Repaths on every eleventh call or once navigation reports done, rather than on every
			// tick.
			if (repathTicks-- <= 0 || npc.m_21573_().m_26571_()) {
				npc.m_21573_().m_26519_(home.m_123341_() + 0.5D, home.m_123342_(), home.m_123343_() + 0.5D, speedModifier);
				repathTicks = 10;
			}
		}

		@Override
		public void m_8041_() {
			repathTicks = 0;
			home = null;
			npc.m_21573_().m_26573_();
		}

		/**
		 * Any living target blocks the return, so an NPC in a fight does not head home.
		 */
		private boolean canReturnHome() {
			if (!npc.hasHome()
				|| npc.m_20159_()
				|| npc.isGuiInteractionPaused()
				|| npc.isGettingFood()
				|| npc.getCurrentCommand() != NpcCommandType.NONE
				|| npc.shouldFollowCombatGroupFormation())
			{
				return false;
			}
			LivingEntity target = npc.m_5448_();
			if (target != null && target.m_6084_()) {
				return false;
			}
			return !hasActivePatrolOrder();
		}

		private boolean hasActivePatrolOrder() {
			return AWCoreRegistryAccess.is(npc.getOrdersStack(), AWCoreIds.COMBAT_ORDER)
				&& CombatOrderData.matchesDimension(npc.getOrdersStack(), npc.m_9236_())
				&& !CombatOrderData.getEntries(npc.getOrdersStack()).isEmpty();
		}

		private double distanceToHomeSq() {
			return npc.m_20275_(home.m_123341_() + 0.5D, home.m_123342_(), home.m_123343_() + 0.5D);
		}
	}

	/**
	 * Soldiers on foot raise their shield while NpcShielding asks for it. The shield stays up for
	 * 20 more ticks after that need ends, which stops it flickering.
	 */
	private static class ShieldDefenseGoal extends Goal {
		private static final int SHIELD_LINGER_TICKS = 20;

		private final CombatNpcEntity npc;
		private int lingerTicks;

		private ShieldDefenseGoal(CombatNpcEntity npc) {
			this.npc = npc;
		}

		@Override
		public boolean m_8036_() {
			return "soldier".equals(npc.getNpcSubtype())
				&& !npc.m_20159_()
				&& NpcShielding.shouldRaiseShield(npc, npc.m_5448_());
		}

		/**
		 * Each continue check either refreshes the linger to 20 or spends one tick of it.
		 */
		@Override
		public boolean m_8045_() {
			if (m_8036_()) {
				lingerTicks = SHIELD_LINGER_TICKS;
				return true;
			}
			return lingerTicks-- > 0;
		}

		@Override
		public void m_8056_() {
			lingerTicks = SHIELD_LINGER_TICKS;
			npc.setShielding(true);
		}

		/**
		 * The shield follows the linger counter, so it drops exactly when the counter reaches
		 * zero.
		 */
		@Override
		public void m_8037_() {
			LivingEntity target = npc.m_5448_();
			if (target != null) {
				npc.m_21563_().m_148051_(target);
			}
			if (NpcShielding.shouldRaiseShield(npc, npc.m_5448_())) {
				lingerTicks = SHIELD_LINGER_TICKS;
			}
			npc.setShielding(lingerTicks > 0);
		}

		@Override
		public void m_8041_() {
			lingerTicks = 0;
			npc.setShielding(false);
		}
	}

	/**
	 * At the highest priority, a swordsman able to use the thorns guard stands still and faces the
	 * incoming projectile. Any combo is cancelled, and the guard lingers 4 ticks after the last
	 * threat.
	 */
	private static class SwordsmanProjectileGuardGoal extends Goal {
		private final CombatNpcEntity npc;
		private Projectile threat;
		private int guardLingerTicks;

		private SwordsmanProjectileGuardGoal(CombatNpcEntity npc) {
			this.npc = npc;
			this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
		}

		/**
		 * Takes the first incoming projectile found. m_8045_ replaces it with whatever
		 * NpcShielding reports next.
		 */
		@Override
		public boolean m_8036_() {
			if (!npc.isSwordsman() || !SlashBladeCompat.canUseThornsGuard(npc)) {
				return false;
			}
			threat = NpcShielding.findIncomingProjectile(npc);
			return threat != null;
		}

		@Override
		public boolean m_8045_() {
			if (!npc.isSwordsman() || !SlashBladeCompat.canUseThornsGuard(npc)) {
				return false;
			}
			Projectile nextThreat = NpcShielding.findIncomingProjectile(npc);
			if (nextThreat != null) {
				threat = nextThreat;
				guardLingerTicks = 4;
				return true;
			}
			return guardLingerTicks-- > 0;
		}

		/**
		 * Cancelling the combo first prevents technique movement from fighting the guard's hold.
		 */
		@Override
		public void m_8056_() {
			guardLingerTicks = 4;
			npc.cancelSwordsmanCombo();
			npc.m_21573_().m_26573_();
			SlashBladeCompat.setThornsGuardInput(npc, true);
		}

		/**
		 * Horizontal speed is zeroed each tick while the vertical part is kept, so the NPC can
		 * still fall.
		 */
		@Override
		public void m_8037_() {
			npc.m_21573_().m_26573_();
			Vec3 motion = npc.m_20184_();
			npc.m_20334_(0D, motion.f_82480_, 0D);
			if (threat != null && threat.m_6084_()) {
				npc.m_21563_().m_24950_(threat.m_20185_(), threat.m_20186_(), threat.m_20189_(), 90F, 90F);
				Vec3 direction = threat.m_20182_().m_82546_(npc.m_20182_());
				if (direction.m_165925_() > 1.0E-5D) {
					float yaw = (float)(Math.atan2(-direction.f_82479_, direction.f_82481_) * (180D / Math.PI));
					npc.m_146922_(yaw);
					npc.m_5618_(yaw);
					npc.m_5616_(yaw);
				}
			}
			SlashBladeCompat.setThornsGuardInput(npc, true);
		}

		@Override
		public void m_8041_() {
			threat = null;
			guardLingerTicks = 0;
			SlashBladeCompat.setThornsGuardInput(npc, false);
		}
	}

	/**
	 * Sprints to the block named by a MOVE command and clears the command when it gets within 2
	 * blocks.
	 */
	private static class MoveToCommandGoal extends Goal {
		private final CombatNpcEntity npc;
		private final double speedModifier;
		private final double stopDistanceSq;
		private BlockPos target;

		private MoveToCommandGoal(CombatNpcEntity npc, double speedModifier, double stopDistance) {
			this.npc = npc;
			this.speedModifier = speedModifier;
			this.stopDistanceSq = stopDistance * stopDistance;
			this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
		}

		@Override
		public boolean m_8036_() {
			if (npc.usesSpecialMountController() || MountedMovement.ordinaryMount(npc) || npc.getCurrentCommand() != NpcCommandType.MOVE) {
				return false;
			}
			// A target equal to BlockPos.f_121853_ never starts the goal. A target already within
			// 2 blocks clears the command without moving.
			target = npc.getCommandTarget();
			// Already within reach, the move is done.
			if (!BlockPos.f_121853_.equals(target) && distanceToTargetSq() <= stopDistanceSq) {
				npc.clearCommand();
				return false;
			}
			return !BlockPos.f_121853_.equals(target) && distanceToTargetSq() > stopDistanceSq;
		}

		@Override
		public boolean m_8045_() {
			return !npc.usesSpecialMountController()
				&& !MountedMovement.ordinaryMount(npc)
				&& npc.getCurrentCommand() == NpcCommandType.MOVE
				&& target != null
				&& distanceToTargetSq() > stopDistanceSq;
		}

		/**
		 * A new path is requested on every tick at sprint speed, so a moving or changed target
		 * block is followed at once.
		 */
		@Override
		public void m_8037_() {
			npc.m_21563_().m_24946_(target.m_123341_() + 0.5D, target.m_123342_(), target.m_123343_() + 0.5D);
			npc.m_21573_().m_26519_(target.m_123341_() + 0.5D, target.m_123342_(), target.m_123343_() + 0.5D, npc.playerSprintNavigationSpeed());
		}

		/**
		 * The command is cleared only when the NPC actually arrived. Being interrupted earlier,
		 * for example by mounting, leaves the MOVE order standing.
		 */
		@Override
		public void m_8041_() {
			if (!npc.usesSpecialMountController()
				&& npc.getCurrentCommand() == NpcCommandType.MOVE
				&& target != null
				&& distanceToTargetSq() <= stopDistanceSq)
			{
				npc.clearCommand();
			}
			target = null;
			npc.m_21573_().m_26573_();
		}

		/**
		 * Distance is measured to the horizontal centre of the block at its base height.
		 */
		private double distanceToTargetSq() {
			return npc.m_20275_(target.m_123341_() + 0.5D, target.m_123342_(), target.m_123343_() + 0.5D);
		}
	}
}
