/*
 * Defines the shared behavior of faction NPCs: a synced, saved faction name that decides allies
 * and hostility and picks the defaults applied through FactionNpcDefaultsRegistry, plus target
 * goals ranked by priority tier. Hostility is decided in isHostileTowards from FactionRegistry and
 * per-player FactionStandingData, and the acquisition goals, the target override and damage
 * handling all consult it or NpcTargeting.canHarm. When hit, the NPC targets the attacker and
 * pulls nearby same-faction combat roles into the fight. After each AI step, mounted roles steer
 * their mount directly toward the target, stopping at a melee or archery hold distance.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcDefaultsRegistry;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcRole;
import net.lanriren.ancientwarfare.core.common.npc.FactionRegistry;
import net.lanriren.ancientwarfare.core.common.npc.FactionStandingData;
import net.lanriren.ancientwarfare.core.common.npc.NpcEquipmentResolver;
import net.lanriren.ancientwarfare.core.common.npc.NpcFactionAccess;
import net.lanriren.ancientwarfare.core.common.npc.NpcTargeting;

/**
 * Base entity for all faction NPCs (brigand, bandit, etc).
 * <p>
 * Provides hostility based on the owning faction's registry settings and player standings,
 * shared targeting goals and mounted movement. Faction defaults are applied on construction,
 * on load and whenever the faction changes.
 */
public abstract class FactionNpcEntity extends NpcBaseEntity implements NpcFactionAccess {

    /**
     * Faction name kept in synced entity data, so server and client read the same value through
     * getFactionName.
     */
    private static final EntityDataAccessor<String> FACTION_NAME = SynchedEntityData.m_135353_(FactionNpcEntity.class, EntityDataSerializers.f_135030_);
    private static final String TAG_FACTION_NAME = "FactionName";
    /**
     * Maximum vertical distance used by the combat target acquisition goals.
     */
    private static final double COMBAT_VERTICAL_TARGET_RANGE = 96.0D;
    /**
     * Scan interval passed to every VerticalRangeTargetGoal registered in addFactionCombatTargets.
     */
    private static final int TARGET_SCAN_INTERVAL = 4;
    /**
     * Priority tiers for the target override: a lower number wins, so players and player-owned
     * NPCs (1) outrank faction NPCs (2), which outrank monsters and the last attacker (3).
     */
    private static final int PLAYER_TIER = 1;
    private static final int FACTION_TIER = 2;
    private static final int MONSTER_TIER = 3;

    /**
     * setFactionName already applies defaults with whatever subtype is present at that point; the
     * subtype is then set and defaults are applied again so equipment and attributes match the
     * real role.
     */
    protected FactionNpcEntity(EntityType<? extends FactionNpcEntity> type, Level world, FactionNpcRole role) {
        super(type, world);
        setFactionName("brigand");
        setNpcSubtype(role.id());
        applyFactionDefaults();
    }

    /**
     * Registers the faction name with the default "brigand"; the base entity constructor runs this
     * before the constructor body, so setFactionName can already write to it.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(FACTION_NAME, "brigand");
    }

    /**
     * Saves the faction name under the FactionName tag so loading can restore it before the base
     * data.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_(TAG_FACTION_NAME, getFactionName());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // Without the tag the current faction is kept. The faction's defaults are applied before
        // super loads the saved health, attributes and hands over them.
        if (tag.m_128441_(TAG_FACTION_NAME)) {
            setFactionName(tag.m_128461_(TAG_FACTION_NAME));
        }
        super.m_7378_(tag);
    }

    @Override
    public String getFactionName() {
        return this.f_19804_.m_135370_(FACTION_NAME);
    }

    /**
     * Null or blank names fall back to "brigand" and others are trimmed, e.g. "  bandit " becomes
     * "bandit". The NPC type follows the faction, defaults are reapplied, and a current target
     * that is now an ally (same faction in the registry) is dropped.
     */
    public void setFactionName(String factionName) {
        String normalized = factionName == null || factionName.isBlank() ? "brigand" : factionName.trim();
        this.f_19804_.m_135381_(FACTION_NAME, normalized);
        setNpcType(normalized);
        applyFactionDefaults();
        LivingEntity currentTarget = m_5448_();
        if (currentTarget != null && m_7307_(currentTarget)) {
            m_6710_(null);
        }
    }

    /**
     * The NPC type is always the faction name, matching what setFactionName stores.
     */
    @Override
    public String getNpcType() {
        return getFactionName();
    }

    /**
     * Builds the name from a translation that takes the faction name and the translated key
     * entity.ancientwarfare.faction plus the subtype id, then passes it through
     * applyCombatRankName.
     */
    @Override
    public Component m_5677_() {
        return applyCombatRankName(Component.m_237110_(
                "entity.ancientwarfare.faction.named",
                new Object[]{getFactionName(),
                        Component.m_237115_("entity.ancientwarfare.faction." + getNpcSubtype())}));
    }

    /**
     * Registers the idle goals shared by faction NPCs, including a random stroll.
     */
    protected void addSharedGoals() {
        addSharedGoals(true);
    }

    /**
     * @param normalWander whether a low-priority random stroll goal is added.
     */
    protected void addSharedGoals(boolean normalWander) {
        // The float fallback at priority 0 is skipped for soldier and archer subclasses; every NPC
        // gets the look goals at 7 and 8, and the stroll at 6 only when asked.
        if (!(this instanceof FactionSoldierNpcEntity) && !(this instanceof FactionArcherNpcEntity)) {
            f_21345_.m_25352_(0, NpcWaterEscape.floatFallback(this));
        }
        if (normalWander) {
            f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        }
        f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
    }

    /**
     * Checks in order: nothing this NPC cannot harm is hostile; other faction NPCs are hostile
     * only when not allied and the registry marks the two factions hostile; players, and
     * player-owned NPCs through their owner, are hostile when the faction's default standing is
     * negative or the stored standing is hostile. Owned NPCs without an owner, and all other
     * entities, return false.
     */
    public boolean isHostileTowards(Entity entity) {
        if (!NpcTargeting.canHarm(this, entity)) {
            return false;
        }
        if (entity instanceof FactionNpcEntity other) {
            if (this.m_7307_(other)) {
                return false;
            }
            return FactionRegistry.isHostile(this.getFactionName(), other.getFactionName());
        }
        if (entity instanceof Player player) {
            // Creative players are never targeted. Otherwise a negative default standing makes
            // the faction hostile, else the player's recorded standing decides.
            if (player.m_7500_()) {
                return false;
            }
            if (FactionRegistry.get(getFactionName()).defaultStanding() < 0) {
                return true;
            }
            // Standing data is read only from a server level, so on a client this branch yields
            // false.
            return this.m_9236_() instanceof ServerLevel level
                    && FactionStandingData.get(level).isHostile(player.m_20148_(), this.getFactionName());
        }
        if (entity instanceof PlayerOwnedNpcEntity owned) {
            return owned.getOwner()
                    .map(ownerId -> {
                        if (FactionRegistry.get(getFactionName()).defaultStanding() < 0) {
                            return true;
                        }
                        return m_9236_() instanceof ServerLevel level
                                && FactionStandingData.get(level).isHostile(ownerId, getFactionName());
                    })
                    .orElse(false);
        }
        return false;
    }

    /**
     * Same-faction NPCs per the registry count as allies, which also makes the damage handler
     * refuse their hits and setFactionName drop them as targets.
     */
    @Override
    public boolean m_7307_(Entity entity) {
        if (entity instanceof FactionNpcEntity other
                && FactionRegistry.isSameFaction(this.getFactionName(), other.getFactionName())) {
            return true;
        }
        return super.m_7307_(entity);
    }

    /**
     * Adds the NpcTargeting.canHarm gate in front of the base attack check.
     */
    @Override
    public boolean m_6779_(LivingEntity target) {
        return NpcTargeting.canHarm(this, target) && super.m_6779_(target);
    }

    /**
     * Clears targets this NPC may not harm and keeps a valid locked target unless the incoming
     * target has a higher priority tier.
     */
    @Override
    public void m_6710_(LivingEntity target) {
        // A target that cannot be harmed clears the current target too instead of being ignored.
        if (target != null && !NpcTargeting.canHarm(this, target)) {
            super.m_6710_(null);
            return;
        }

        LivingEntity current = m_5448_();
        // The lock applies only when a different, still valid target is held; clearing with null
        // always goes through. Example: locked on a monster (tier 3), an incoming player (tier 1)
        // replaces it; locked on a player, an incoming faction NPC (tier 2) is ignored.
        if (target != null && current != null && current != target && isValidLockedTarget(current)) {
            int currentTier = targetPriorityTier(current);
            int incomingTier = targetPriorityTier(target);

            // A lower tier number means a higher priority; equal or lower priority targets
            // do not replace the locked one.
            if (incomingTier >= currentTier) {
                return;
            }
        }

        super.m_6710_(target);
    }

    @Override
    public boolean m_7327_(Entity target) {
        // A hit on an unharmable target is refused, and if it is the current target it is cleared
        // so the NPC stops pursuing it.
        if (!NpcTargeting.canHarm(this, target)) {
            if (target == m_5448_()) {
                this.m_6710_(null);
            }
            return false;
        }
        return super.m_7327_(target);
    }

    /**
     * Registers shared faction target acquisition goals:
     * 1. retaliate against whoever last damaged this NPC,
     * 2. acquire a hostile player or player-owned NPC within a finite vertical combat window,
     * 3. acquire only factions configured as hostile, and
     * 4. acquire automatically hostile monsters.
     */
    protected void addFactionCombatTargets() {
        addFactionCombatTargets(true);
    }

    /**
     * @param requireVision whether faction and monster targets must be visible to be acquired.
     */
    protected void addFactionCombatTargets(boolean requireVision) {
        // Priority 3 stays empty; players and player-owned NPCs are acquired regardless of
        // requireVision, while the faction and monster goals honour it. Every acquisition also
        // passes canAcquireFactionTarget.
        f_21346_.m_25352_(1, new FactionHurtByTargetGoal(this));
        f_21346_.m_25352_(2, new VerticalRangeTargetGoal<>(this,
                LivingEntity.class,
                TARGET_SCAN_INTERVAL,
                false,
                false,
                target -> isPlayerTierTarget(target) && canAcquireFactionTarget(target),
                COMBAT_VERTICAL_TARGET_RANGE));
        f_21346_.m_25352_(4, new VerticalRangeTargetGoal<>(this,
                FactionNpcEntity.class,
                TARGET_SCAN_INTERVAL,
                requireVision,
                false,
                target -> isFactionTierTarget(target) && canAcquireFactionTarget(target),
                COMBAT_VERTICAL_TARGET_RANGE));
        f_21346_.m_25352_(5, new VerticalRangeTargetGoal<>(this,
                LivingEntity.class,
                TARGET_SCAN_INTERVAL,
                requireVision,
                false,
                target -> isMonsterTierTarget(target) && canAcquireFactionTarget(target),
                COMBAT_VERTICAL_TARGET_RANGE));
    }

    /** True for living players and player-owned NPCs this NPC is hostile towards. */
    protected final boolean isPlayerTierTarget(LivingEntity target) {
        return target != null
                && target.m_6084_()
                && (target instanceof Player || target instanceof PlayerOwnedNpcEntity)
                && isHostileTowards(target);
    }

    /**
     * Living faction NPCs this NPC is hostile towards, per isHostileTowards.
     */
    protected final boolean isFactionTierTarget(LivingEntity target) {
        return target instanceof FactionNpcEntity && target.m_6084_() && isHostileTowards(target);
    }

    protected final boolean isMonsterTierTarget(LivingEntity target) {
        return NpcTargeting.isAutomaticHostile(this, target);
    }

    /**
     * Type checks come before the last-attacker case, so an attacking player still ranks 1.
     * Anything else, such as a peaceful entity that never hurt this NPC, gets Integer.MAX_VALUE
     * and can never be held as a locked target.
     */
    protected final int targetPriorityTier(LivingEntity target) {
        if (target instanceof Player || target instanceof PlayerOwnedNpcEntity) {
            return PLAYER_TIER;
        }
        if (target instanceof FactionNpcEntity) {
            return FACTION_TIER;
        }
        if (NpcTargeting.isAutomaticHostile(this, target)) {
            return MONSTER_TIER;
        }
        // The last attacker ranks with monsters while it can still be harmed.
        if (target == m_21188_() && NpcTargeting.canHarm(this, target)) {
            return MONSTER_TIER;
        }
        return Integer.MAX_VALUE;
    }

    /**
     * A held target keeps its lock only while it can be harmed and has a finite tier.
     */
    private boolean isValidLockedTarget(LivingEntity target) {
        return NpcTargeting.canHarm(this, target) && targetPriorityTier(target) != Integer.MAX_VALUE;
    }

    /** Hook for subclasses to veto automatic target acquisition. */
    protected boolean canAcquireFactionTarget(LivingEntity target) {
        return true;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The attacker is the causing entity if it is living, else the direct entity if living,
        // else null; e.g. for an arrow it is the shooter rather than the arrow.
        LivingEntity attacker = source.m_7639_() instanceof LivingEntity living
            ? living
            : source.m_7640_() instanceof LivingEntity direct ? direct : null;
        // Hits from protected allies, or from entities allied in either direction, are refused
        // before any base damage handling runs.
        if (attacker != null
                && (NpcTargeting.isProtectedAlly(this, attacker) || this.m_7307_(attacker) || attacker.m_7307_(this))) {
            return false;
        }

        boolean damaged = super.m_6469_(source, amount);
        // Runs only on the server and whether or not the base call reported damage, so a blocked
        // hit still triggers retaliation and the alert.
        if (!m_9236_().f_46443_ && NpcTargeting.canHarm(this, attacker)) {
            m_6703_(attacker);
            m_6710_(attacker);
            alertFactionCombatants(attacker);
        }
        return damaged;
    }

    /**
     * Searches a box grown 64 blocks horizontally and 16 vertically around this NPC; the faction
     * match here compares names ignoring case rather than through the registry, and non-combat
     * roles are left out.
     */
    private void alertFactionCombatants(LivingEntity attacker) {
        m_9236_()
                .m_6443_(FactionNpcEntity.class,
                        m_20191_().m_82377_(64.0D, 16.0D, 64.0D),
                        ally -> ally != this
                                && ally.m_6084_()
                                && ally.getFactionName().equalsIgnoreCase(getFactionName())
                                && isFactionCombatRole(ally)
                                && NpcTargeting.canHarm(ally, attacker))
                .forEach(ally -> {
                    ally.m_6703_(attacker);
                    ally.m_6710_(attacker);
                });
    }

    /** Retaliates against the last attacker and alerts nearby faction combatants. */
    protected static final class FactionHurtByTargetGoal extends HurtByTargetGoal {
        private static final double FACTION_ALERT_RANGE = 64.0D;

        private final FactionNpcEntity npc;

        protected FactionHurtByTargetGoal(FactionNpcEntity npc) {
            super(npc);
            this.npc = npc;
        }

        /**
         * Starts only when the last attacker can be harmed, on top of the base retaliation checks.
         */
        @Override
        public boolean m_8036_() {
            LivingEntity attacker = npc.m_21188_();
            return NpcTargeting.canHarm(npc, attacker) && super.m_8036_();
        }

        @Override
        public void m_8056_() {
            // After the base goal has set the target, the same nearby alert as in the damage
            // handler runs again.
            super.m_8056_();
            LivingEntity attacker = npc.m_21188_();
            if (!NpcTargeting.canHarm(npc, attacker)) {
                return;
            }
            npc.alertFactionCombatants(attacker);
        }
    }

    /**
     * Identifies the roles that join faction-wide retaliation.
     */
    protected static boolean isFactionCombatRole(FactionNpcEntity npc) {
        // Unknown subtype ids and roles outside the listed set give false, so those NPCs are never
        // pulled in by alertFactionCombatants.
        return FactionNpcRole.byId(npc.getNpcSubtype())
                .map(role -> switch (role) {
                    case SOLDIER, ARCHER, CAVALRY, MOUNTED_ARCHER, LEADER, SIEGE_ENGINEER,
                         SPELLCASTER, SOLDIER_ELITE, ARCHER_ELITE, LEADER_ELITE -> true;
                    default -> false;
                })
                .orElse(false);
    }

    /**
     * Experience reward by role, granted only when the last attacking player is one this NPC
     * is hostile towards.
     */
    public int m_213860_() {
        // No experience unless a player last hurt this NPC and it is hostile towards that player,
        // so a creative player or one in good standing gets 0. Otherwise regular combat roles give
        // 20, elite roles 40, and other roles 0.
        if (this.f_20888_ == null || !isHostileTowards(this.f_20888_)) {
            return 0;
        }

        return FactionNpcRole.byId(getNpcSubtype())
                .map(role -> switch (role) {
                    case SOLDIER, ARCHER, CAVALRY, MOUNTED_ARCHER, LEADER, SIEGE_ENGINEER, SPELLCASTER -> 20;
                    case SOLDIER_ELITE, ARCHER_ELITE, LEADER_ELITE -> 40;
                    default -> 0;
                })
                .orElse(0);
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        // Faction NPCs should persist in the world.
        return false;
    }

    @Override
    public void m_8107_() {
        // Steering runs after the base AI step, so its velocity and rotation changes land on top
        // of that step each tick.
        super.m_8107_();

        updateMountedMovement();
    }

    @Override
    public double m_6049_() {
        // Mounted roles sit lower in the saddle.
        return isMountedFactionRole() ? super.m_6049_() - 0.45D : super.m_6049_();
    }

    /** Steers the ridden mount directly for mounted faction roles. */
    protected void updateMountedMovement() {
        Entity vehicle = m_20202_();
        // Applies only when riding a Mob and the subtype is cavalry or mounted archer.
        if (!(vehicle instanceof Mob mount) || !isMountedFactionRole()) {
            return;
        }

        // Water recovery takes over movement while it is active.
        if (NpcWaterEscape.isRecoveryActive(this)) {
            return;
        }

        // The mount's AI is switched back on but its target and aggression are cleared every tick,
        // so it does not pick fights of its own.
        if (mount.m_21525_()) {
            mount.m_21557_(false);
        }
        mount.m_6710_(null);
        mount.m_21561_(false);

        // Subclasses may drive the mount themselves.
        if (usesCustomMountedMovement()) {
            return;
        }

        LivingEntity target = m_5448_();
        // With no live target the mount stops pathing and its horizontal velocity is cut to 40%
        // each tick, e.g. 0.5 to 0.2 then 0.08, while vertical speed is kept.
        if (target == null || !target.m_6084_()) {
            mount.m_21573_().m_26573_();
            mount.m_20256_(mount.m_20184_().m_82542_(0.40D, 1.0D, 0.40D));
            return;
        }

        double distanceSqr = mount.m_20280_(target);
        // Mounted archers hold at 18 blocks, others at the melee hold distance; the check is
        // squared, so an archer at squared distance 400 (20 blocks) keeps driving and at 300
        // stops, since 18 squared is 324.
        double stopDistance = FactionNpcRole.MOUNTED_ARCHER.id().equals(getNpcSubtype())
                ? 18.0D
                : NpcEquipmentResolver.meleeHoldDistance(this);
        if (distanceSqr > stopDistance * stopDistance) {
            driveMountToward(mount, target);
        } else {
            // Inside the hold distance the mount brakes to 55% horizontal speed per tick while
            // mount and rider turn to face the target.
            mount.m_21573_().m_26573_();
            mount.m_20256_(mount.m_20184_().m_82542_(0.55D, 1.0D, 0.55D));
            faceMountedTarget(mount, target);
        }
    }

    protected boolean usesCustomMountedMovement() {
        return false;
    }

    private void driveMountToward(Mob mount, LivingEntity target) {
        Vec3 delta = target.m_20182_().m_82546_(mount.m_20182_());
        Vec3 horizontal = new Vec3(delta.f_82479_, 0.0D, delta.f_82481_);
        // A target almost straight above or below gives no usable heading, so nothing changes this
        // tick.
        if (horizontal.m_82556_() < 1.0E-4D) {
            return;
        }

        // Speed is 65% of the mount's movement speed attribute but never below 0.22; e.g. 0.3
        // gives 0.195 so 0.22 is used, while 0.45 gives 0.2925.
        double speed = 0.22D;
        AttributeInstance speedAttribute = mount.m_21051_(Attributes.f_22279_);
        if (speedAttribute != null) {
            speed = Math.max(speed, speedAttribute.m_22135_() * 0.65D);
        }

        Vec3 direction = horizontal.m_82541_();
        // Slow down instead of steering into unsafe terrain.
        if (!NpcMovementSafety.canMoveMountedSafely(mount, direction)) {
            mount.m_21573_().m_26573_();
            mount.m_20256_(mount.m_20184_().m_82542_(0.40D, 1.0D, 0.40D));
            return;
        }

        // Horizontal velocity is set along the heading with vertical velocity kept, and the
        // navigation is stopped so it cannot steer against this.
        Vec3 current = mount.m_20184_();
        mount.m_20334_(direction.f_82479_ * speed, current.f_82480_, direction.f_82481_ * speed);
        mount.m_21573_().m_26573_();
        faceDirection(mount, direction);
    }

    private void faceMountedTarget(Mob mount, LivingEntity target) {
        Vec3 delta = target.m_20182_().m_82546_(mount.m_20182_());
        Vec3 horizontal = new Vec3(delta.f_82479_, 0.0D, delta.f_82481_);
        if (horizontal.m_82556_() >= 1.0E-4D) {
            faceDirection(mount, horizontal.m_82541_());
        }
    }

    private void faceDirection(Mob mount, Vec3 direction) {
        // Converts the heading to degrees (the constant is degrees per radian) minus 90, e.g.
        // direction (0, 0, 1) gives atan2 of 90 degrees and yaw 0. Mount and rider both get this
        // yaw for facing, body and head.
        float yaw = (float)(Math.atan2(direction.f_82481_, direction.f_82479_) * 57.2957763671875D) - 90.0F;
        mount.m_146922_(yaw);
        mount.m_5618_(mount.m_146908_());
        mount.m_5616_(mount.m_146908_());
        this.m_146922_(yaw);
        this.m_5618_(yaw);
        this.m_5616_(yaw);
    }

    private boolean isMountedFactionRole() {
        return FactionNpcRole.CAVALRY.id().equals(getNpcSubtype())
                || FactionNpcRole.MOUNTED_ARCHER.id().equals(getNpcSubtype());
    }

    /**
     * Plays a main-hand arm swing animation.
     */
    protected void swingWeapon() {
        m_6674_(InteractionHand.MAIN_HAND);
    }

    /** Applies faction-specific defaults (equipment, attributes). Called on construction, load and faction change. */
    protected void applyFactionDefaults() {
        // An unknown subtype id falls back to the SOLDIER role for defaults.
        FactionNpcDefaultsRegistry.apply(this, getFactionName(),
            FactionNpcRole.byId(getNpcSubtype()).orElse(FactionNpcRole.SOLDIER));
    }
}
