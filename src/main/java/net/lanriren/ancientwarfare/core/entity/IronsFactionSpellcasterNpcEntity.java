/*
 * Runs a faction NPC that casts spells from Iron's Spellbooks out of the book it holds in its main
 * hand. If it holds no spell container, a copper spellbook with three to five random basic attack
 * spells is created for it. Each AI step ticks down per-spell cooldowns and a global delay, then
 * rebuilds the castable spell pool when the held book changes and advances any active cast through
 * the shared MagicData. The inner goal keeps the NPC at casting range with line of sight and
 * starts casts through beginCast. finishCast then records the cooldown, the last spell, and the
 * delay that gate the next choice.
 */
package net.lanriren.ancientwarfare.core.entity;

import io.redspace.ironsspellbooks.api.entity.IMagicEntity;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.magic.SpellSelectionManager;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.ISpellContainerMutable;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;
import io.redspace.ironsspellbooks.registries.ItemRegistry;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class IronsFactionSpellcasterNpcEntity extends FactionSpellcasterNpcEntity implements IMagicEntity {

	private static final String TAG_COOLDOWNS = "IronsFactionSpellCooldowns";
	private static final double CAST_RANGE = 28.0D;
	private static final int GLOBAL_CAST_DELAY = 14;
	/**
	 * Only spells whose lowercase name is in this set enter the pool or a generated book.
	 */
	private static final Set<String> BASIC_ATTACK_SPELLS = Set.of(
			"magic_missile",
			"magic_arrow",
			"firebolt",
			"fire_arrow",
			"snowball",
			"icicle",
			"poison_arrow",
			"acid_orb",
			"guiding_bolt",
			"blood_needles",
			"eldritch_blast",
			"lightning_bolt"
	);

	private final MagicData magicData = new MagicData(true);
	private final List<SpellData> spellPool = new ArrayList<>();
	/**
	 * Keyed by spell name. The presence of a key alone marks a spell as unavailable; entries are
	 * removed when they reach zero.
	 */
	private final Map<String, Integer> cooldowns = new HashMap<>();

	@Nullable
	private SpellData castingSpell;
	@Nullable
	private LivingEntity castingTarget;
	private int globalCastDelay;
	private String lastSpell = "";
	/**
	 * Copy of the book the pool was last built from; setting it to empty forces a rebuild on the
	 * next refresh.
	 */
	private ItemStack cachedBook = ItemStack.f_41583_;
	private boolean usedSingleAttack;

	public IronsFactionSpellcasterNpcEntity(EntityType<? extends FactionSpellcasterNpcEntity> entityType, Level level) {
		super(entityType, level);
		this.magicData.setSyncedData(new SyncedSpellData(this));
	}

	@Override
	protected void m_8099_() {
		addSharedGoals();
		this.f_21345_.m_25352_(2, new FactionSpellCastingGoal());
		addFactionCombatTargets();
	}

	@Override
	protected void m_8024_() {
		super.m_8024_();
		// The book is created before the refresh, so a newly generated book is seen in the same
		// step. A cooldown of 5 drops to 0 after five steps and is then removed, making the spell
		// choosable again.
		ensureRandomSpellbook();
		this.cooldowns.replaceAll((id, ticks) -> Math.max(0, ticks - 1));
		this.cooldowns.values().removeIf(ticks -> ticks <= 0);
		if (this.globalCastDelay > 0) this.globalCastDelay--;
		refreshSpellPool();
		tickActiveCast();
	}

	@Override
	public void m_8107_() {
		super.m_8107_();
		if (this.m_9236_().f_46443_) {
			// The client rebuilds its pool from the held book too.
			refreshSpellPool();
		}
	}

	private void ensureRandomSpellbook() {
		ItemStack held = m_21205_();
		if (ISpellContainer.isSpellContainer(held)) return;

		ItemStack book = new ItemStack(ItemRegistry.COPPER_SPELL_BOOK.get());
		List<AbstractSpell> candidates = new ArrayList<>();
		for (String id : BASIC_ATTACK_SPELLS) {
			AbstractSpell spell = SpellRegistry.getSpell("irons_spellbooks:" + id);
			if (spell != null && spell.isEnabled()) candidates.add(spell);
		}
		// Shuffle the candidates so each caster gets a random selection
		for (int i = candidates.size() - 1; i > 0; i--) {
			int swap = f_19796_.m_188503_(i + 1);
			AbstractSpell value = candidates.get(i);
			candidates.set(i, candidates.get(swap));
			candidates.set(swap, value);
		}

		// Takes 3 to 5 spells, capped by how many are registered and enabled. Each level is drawn
		// from 1 to min(3, max level), so a spell with max level 10 gets level 1–3 and one
		// reporting 0 gets level 1.
		int spellCount = Math.min(candidates.size(), 3 + f_19796_.m_188503_(3));
		ISpellContainerMutable mutable = ISpellContainer.create(5, true, true).mutableCopy();
		for (int i = 0; i < spellCount; i++) {
			AbstractSpell spell = candidates.get(i);
			int maxLevel = Math.max(1, Math.min(3, spell.getMaxLevel()));
			int level = 1 + f_19796_.m_188503_(maxLevel);
			mutable.addSpell(spell, level, true);
		}

		ISpellContainer.set(book, mutable.toImmutable());
		m_21008_(InteractionHand.MAIN_HAND, book);
		this.cachedBook = ItemStack.f_41583_;
	}

	private void refreshSpellPool() {
		ItemStack held = m_21205_();
		// Skips the rebuild when the held stack still matches the cached copy, so the pool is
		// rescanned only after the book changes.
		if (ItemStack.m_150942_(held, this.cachedBook)) return;
		this.cachedBook = held.m_41777_();
		this.spellPool.clear();
		if (!ISpellContainer.isSpellContainer(held)) return;
		ISpellContainer container = ISpellContainer.get(held);
		if (container == null) return;
		for (SpellSlot slot : container.getActiveSpells()) {
			AbstractSpell spell = slot.getSpell();
			if (spell.isEnabled() && BASIC_ATTACK_SPELLS.contains(spell.getSpellName().toLowerCase(Locale.ROOT))) {
				this.spellPool.add(new SpellData(spell, Math.max(1, slot.getLevel())));
			}
		}
	}

	/**
	 * Cancels when the target is gone, dead, or the spell asks to stop. LONG and INSTANT spells
	 * fire once when the duration runs out. CONTINUOUS spells fire whenever remaining+1 is a
	 * multiple of 10 (remaining 29, 19, 9) and finish at zero without a final fire.
	 */
	private void tickActiveCast() {
		if (this.castingSpell == null) return;
		AbstractSpell spell = this.castingSpell.getSpell();
		LivingEntity target = this.castingTarget;
		if (target == null || !target.m_6084_() || spell.shouldAIStopCasting(this.castingSpell.getLevel(), this, target)) {
			cancelCast();
			return;
		}

		faceTarget(target);
		this.magicData.handleCastDuration();
		if (this.magicData.isCasting()) {
			spell.onServerCastTick(this.m_9236_(), this.castingSpell.getLevel(), this, this.magicData);
		}
		if (this.magicData.getCastDurationRemaining() <= 0) {
			if (spell.getCastType() == CastType.LONG || spell.getCastType() == CastType.INSTANT) {
				spell.onCast(this.m_9236_(), this.castingSpell.getLevel(), this, CastSource.MOB, this.magicData);
			}
			finishCast(false);
		} else if (spell.getCastType() == CastType.CONTINUOUS
				&& (this.magicData.getCastDurationRemaining() + 1) % 10 == 0) {
			spell.onCast(this.m_9236_(), this.castingSpell.getLevel(), this, CastSource.MOB, this.magicData);
		}
	}

	private void beginCast(SpellData selected, LivingEntity target) {
		// Ignored on the client or while a cast is running. A failed pre-cast check sets a 6-tick
		// retry delay without starting a cast.
		if (selected == null || isCasting() || this.m_9236_().f_46443_) return;
		AbstractSpell spell = selected.getSpell();
		faceTarget(target);
		if (!spell.checkPreCastConditions(this.m_9236_(), selected.getLevel(), this, this.magicData)) {
			this.globalCastDelay = 6;
			return;
		}
		this.castingSpell = selected;
		this.castingTarget = target;
		this.magicData.initiateCast(
				spell,
				selected.getLevel(),
				spell.getEffectiveCastTime(selected.getLevel(), this),
				CastSource.MOB,
				SpellSelectionManager.MAINHAND
		);
		spell.onServerPreCast(this.m_9236_(), selected.getLevel(), this, this.magicData);
		this.m_21011_(InteractionHand.MAIN_HAND, true);
	}

	/**
	 * Completion sets a cooldown of at least 20 ticks, so a reduced cooldown of 12 becomes 20, and
	 * records lastSpell. Cancellation only sets a 5-tick delay, with no cooldown.
	 */
	private void finishCast(boolean cancelled) {
		if (this.castingSpell == null) {
			this.magicData.resetCastingState();
			return;
		}
		AbstractSpell spell = this.castingSpell.getSpell();
		int spellLevel = this.castingSpell.getLevel();
		spell.onServerCastComplete(this.m_9236_(), spellLevel, this, this.magicData, cancelled);
		if (!cancelled) {
			this.cooldowns.put(spell.getSpellName(), Math.max(20, Utils.applyCooldownReduction(spell.getSpellCooldown(), this)));
			this.lastSpell = spell.getSpellName();
			this.globalCastDelay = GLOBAL_CAST_DELAY;
		} else {
			this.globalCastDelay = 5;
		}
		this.castingSpell = null;
		this.castingTarget = null;
	}

	@Nullable
	private SpellData chooseReadySpell() {
		List<SpellData> ready = this.spellPool.stream()
				.filter(data -> !this.cooldowns.containsKey(data.getSpell().getSpellName()))
				.toList();
		if (ready.isEmpty()) return null;
		// Prefer a different spell than the one cast last time
		List<SpellData> alternatives = ready.stream()
				.filter(data -> !data.getSpell().getSpellName().equals(this.lastSpell))
				.toList();
		List<SpellData> choices = alternatives.isEmpty() ? ready : alternatives;
		return choices.get(this.f_19796_.m_188503_(choices.size()));
	}

	private void faceTarget(LivingEntity target) {
		Vec3 delta = target.m_146892_().m_82546_(m_146892_());
		double horizontal = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
		// Yaw is atan2(dz, dx) in degrees minus 90, so a target straight along +z gives yaw 0.
		// Pitch is negative when the target is above eye level.
		float yaw = (float) (Mth.m_14136_(delta.f_82481_, delta.f_82479_) * (180.0F / (float) Math.PI)) - 90.0F;
		float pitch = (float) -(Mth.m_14136_(delta.f_82480_, horizontal) * (180.0F / (float) Math.PI));
		m_146922_(yaw);
		this.f_20883_ = yaw;
		this.f_20885_ = yaw;
		m_146926_(pitch);
		m_21563_().m_24960_(target, 360.0F, 360.0F);
	}

	public MagicData getMagicData() {
		return this.magicData;
	}

	/**
	 * Client only: mirrors the server's synced casting state and rebuilds castingSpell from the
	 * synced spell id and level.
	 */
	public void setSyncedSpellData(SyncedSpellData syncedSpellData) {
		if (!this.m_9236_().f_46443_) return;
		this.magicData.setSyncedData(syncedSpellData);
		this.castingSpell = syncedSpellData.isCasting()
				? new SpellData(SpellRegistry.getSpell(syncedSpellData.getCastingSpellId()), syncedSpellData.getCastingSpellLevel())
				: null;
	}

	@Override
	public boolean isCasting() {
		return this.magicData.isCasting();
	}

	@Override
	public boolean isSpellcastingAnimation() {
		return isCasting();
	}

	public void initiateCastSpell(AbstractSpell spell, int spellLevel) {
		// Does nothing without a current target; otherwise it goes through the same guards as an
		// AI-chosen cast.
		LivingEntity target = m_5448_();
		if (target != null) {
			beginCast(new SpellData(spell, spellLevel), target);
		}
	}

	public void cancelCast() {
		if (this.castingSpell != null) {
			finishCast(true);
		}
	}

	public void castComplete() {
		finishCast(false);
	}

	/**
	 * These hooks have empty bodies or fixed results, so projectile warnings, teleport, dash and
	 * potion requests leave the entity unchanged. usedSingleAttack is kept in memory only and is
	 * not saved.
	 */
	public void notifyDangerousProjectile(Projectile projectile) {}

	public boolean setTeleportLocationBehindTarget(int distance) {
		return false;
	}

	public void setBurningDashDirectionData() {}

	public boolean isDrinkingPotion() {
		return false;
	}

	public boolean getHasUsedSingleAttack() {
		return this.usedSingleAttack;
	}

	public void setHasUsedSingleAttack(boolean used) {
		this.usedSingleAttack = used;
	}

	public void startDrinkingPotion() {}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		ListTag list = new ListTag();
		// Only positive cooldowns are written, and the list tag is left out entirely when none
		// remain.
		this.cooldowns.forEach((id, ticks) -> {
			if (ticks > 0) {
				CompoundTag entry = new CompoundTag();
				entry.m_128359_("Spell", id);
				entry.m_128405_("Ticks", ticks);
				list.add(entry);
			}
		});
		if (!list.isEmpty()) {
			tag.m_128365_(TAG_COOLDOWNS, list);
		}
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		this.cooldowns.clear();
		// Reads compound entries (type 10); with no saved list, no cooldowns are restored. Casting
		// state and the cached book are reset so the pool is rebuilt on the next step.
		for (Tag value : tag.m_128437_(TAG_COOLDOWNS, 10)) {
			CompoundTag entry = (CompoundTag) value;
			this.cooldowns.put(entry.m_128461_("Spell"), Math.max(0, entry.m_128451_("Ticks")));
		}
		this.magicData.resetCastingState();
		this.castingSpell = null;
		this.castingTarget = null;
		this.cachedBook = ItemStack.f_41583_;
	}

	/**
	 * Claims MOVE and LOOK, and stays active only while the pool is non-empty and the target is
	 * alive.
	 */
	private final class FactionSpellCastingGoal extends Goal {
		private FactionSpellCastingGoal() {
			this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
		}

		public boolean m_8036_() {
			LivingEntity target = m_5448_();
			return !spellPool.isEmpty() && target != null && target.m_6084_();
		}

		public boolean m_8045_() {
			return m_8036_();
		}

		public void m_8037_() {
			LivingEntity target = m_5448_();
			if (target == null) return;

			faceTarget(target);
			double distanceSqr = m_20280_(target);
			// Navigation stops during a cast, so movement doesn't interrupt casting.
			if (isCasting()) {
				m_21573_().m_26573_();
				return;
			}

			// Beyond 28 blocks (784 squared) or without line of sight, the NPC paths toward the
			// target and skips casting this tick.
			if (distanceSqr > CAST_RANGE * CAST_RANGE || !m_21574_().m_148306_(target)) {
				m_21573_().m_5624_(target, 1.0D);
				return;
			}

			// Back away from targets that get too close
			if (distanceSqr < 25.0D) {
				Vec3 away = DefaultRandomPos.m_148407_(
						IronsFactionSpellcasterNpcEntity.this,
						10,
						4,
						target.m_20182_()
				);
				if (away != null) {
					m_21573_().m_26519_(away.f_82479_, away.f_82480_, away.f_82481_, 1.0D);
				}
			} else {
				m_21573_().m_26573_();
			}

			if (globalCastDelay <= 0) {
				SpellData selected = chooseReadySpell();
				if (selected != null) {
					beginCast(selected, target);
				}
			}
		}
	}
}
