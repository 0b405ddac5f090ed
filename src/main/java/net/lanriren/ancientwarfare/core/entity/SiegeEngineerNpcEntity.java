/*
 * Drives an NPC that finds a nearby siege weapon, walks to it, claims it, and then aims and fires
 * it through the inherited siegeBrain. The weapon assigned in siegeBrain is the shared state that
 * orders the goals. FindSiegeWeaponGoal acts only while no weapon is assigned, and it assigns one
 * when beginOperation succeeds. That ends the goal and lets OperateSiegeWeaponGoal tick the
 * weapon. Targets come from two vertical-range target goals that use the private hostility
 * predicates. Right-clicks feed the NPC, toggle its baton selection or open its inventory menu.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.EnumSet;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.npc.NpcTargeting;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.siege.SiegeWeaponControl;
import net.lanriren.ancientwarfare.core.item.CommandBatonItem;
import net.lanriren.ancientwarfare.core.menu.NpcInventoryMenu;

public class SiegeEngineerNpcEntity extends WeaponOperatorNpcEntity {

    /**
     * Shared by both target goals, so faction NPCs and automatic hostiles are found over the same
     * vertical span.
     */
    private static final double SIEGE_VERTICAL_TARGET_RANGE = 96.0D;

    public SiegeEngineerNpcEntity(EntityType<? extends SiegeEngineerNpcEntity> entityType, Level level) {
        super(entityType, level);
        setNpcType("siege_engineer");
    }

    public static AttributeSupplier.Builder createAttributes() {
        return m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22277_, 120.0D);
    }

    @Override
    public boolean isSiegeEngineerProfession() {
        return true;
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Operating at 3 and finding at 4 never run together, because finding needs no assigned
        // weapon and operating needs one.
        this.f_21345_.m_25352_(3, new OperateSiegeWeaponGoal(this));
        this.f_21345_.m_25352_(4, new FindSiegeWeaponGoal(this));

        // Hostile faction NPCs are checked at priority 2, before the wider automatic check at 3,
        // which accepts them as well.
        this.f_21346_.m_25352_(2, new VerticalRangeTargetGoal<>(this, FactionNpcEntity.class, 10, false, false, this::isHostileFactionNpc, SIEGE_VERTICAL_TARGET_RANGE));
        this.f_21346_.m_25352_(3, new VerticalRangeTargetGoal<>(this, LivingEntity.class, 10, false, false, this::isAutomaticSiegeTarget, SIEGE_VERTICAL_TARGET_RANGE));
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // When tryAcceptFood succeeds, nothing else happens: no selection toggle and no menu.
        if (tryAcceptFood(player, hand)) {
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        // Selection toggles only where f_46443_ is false and only for players passing
        // hasCommandPermission, but the same result is returned either way.
        if (player.m_21120_(hand).m_41720_() instanceof CommandBatonItem) {
            if (!this.m_9236_().f_46443_ && hasCommandPermission(player)) {
                CommandBatonItem.toggleNpcSelection(player.m_21120_(hand), player, this);
            }
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        if (!this.m_9236_().f_46443_ && hasCommandPermission(player)) {
            AWCorePlatform.openMenu(player, new SimpleMenuProvider(
                    (windowId, inventory, pickupPlayer) -> new NpcInventoryMenu(windowId, inventory, this),
                    this.m_5446_()
            ), buffer -> buffer.writeInt(this.m_19879_()));
        }
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    @Override
    public String getNpcType() {
        return "siege_engineer";
    }

    @Override
    public String getNpcSubtype() {
        return "";
    }

    @Override
    public Component m_5677_() {
        return Component.m_237115_("entity.ancientwarfare.siege_engineer");
    }

    @Override
    public Optional<SiegeWeaponControl> getSiegeWeapon() {
        return this.siegeBrain.getSiegeWeapon();
    }

    @Override
    public void setSiegeWeapon(SiegeWeaponControl siegeWeapon) {
        this.siegeBrain.setSiegeWeapon(siegeWeapon);
    }

    @Override
    public void clearSiegeWeapon() {
        this.siegeBrain.clearSiegeWeapon();
    }

    /**
     * Counts as deployed when a weapon is already assigned or when findNearestWeapon returns any
     * candidate, without the canOperateAsEntity filter that FindSiegeWeaponGoal applies.
     */
    @Override
    protected boolean hasActiveWeaponDeployment() {
        return getSiegeWeapon().isPresent() || this.siegeBrain.findNearestWeapon().isPresent();
    }

    /**
     * Predicate handed to tickWeapon. A target must pass NpcTargeting.canHarm and must also be
     * either the entity from m_5448_ or an automatic siege target, so any other harmable entity is
     * not fired on.
     */
    private boolean canAttackTarget(LivingEntity target) {
        return NpcTargeting.canHarm(this, target)
                && (target == m_5448_() || isAutomaticSiegeTarget(target));
    }

    private boolean isAutomaticSiegeTarget(LivingEntity target) {
        return NpcTargeting.isAutomaticHostile(this, target) || isHostileFactionNpc(target);
    }

    /**
     * The hostility test runs from the target's side: the FactionNpcEntity must report itself
     * hostile towards this engineer, and the engineer must also be able to harm it.
     */
    private boolean isHostileFactionNpc(LivingEntity target) {
        return target instanceof FactionNpcEntity factionNpc
                && NpcTargeting.canHarm(this, target)
                && factionNpc.isHostileTowards(this);
    }

    private static class FindSiegeWeaponGoal extends Goal {

        private final SiegeEngineerNpcEntity engineer;
        private Entity targetEntity;
        private SiegeWeaponControl targetWeapon;
        private int rescanDelay;

        private FindSiegeWeaponGoal(SiegeEngineerNpcEntity engineer) {
            this.engineer = engineer;
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            if (this.engineer.getSiegeWeapon().isPresent()) {
                return false;
            }

            // Throttles scanning. From 0, a search runs and the counter becomes 40; the next 40
            // calls only count down, and the 41st call searches again, whether or not the last
            // search found anything.
            if (this.rescanDelay > 0) {
                this.rescanDelay--;
                return false;
            }
            this.rescanDelay = 40;
            // Only the nearest weapon is considered. If it fails canOperateAsEntity, the goal
            // stays idle until the next scan rather than trying a farther one.
            return this.engineer.siegeBrain.findNearestWeapon()
                    .filter(SiegeEngineerBrain::canOperateAsEntity)
                    .map(entity -> {
                        this.targetEntity = entity;
                        // Both fields hold the same object: as an Entity for looking, pathing and
                        // the liveness check, and as a SiegeWeaponControl for the operation calls.
                        this.targetWeapon = (SiegeWeaponControl) entity;
                        return true;
                    })
                    .orElse(false);
        }

        @Override
        public boolean m_8045_() {
            // Ends when the weapon dies or refuses this engineer, and also as soon as a weapon is
            // assigned, which is how success hands control to OperateSiegeWeaponGoal.
            return this.targetEntity != null
                    && this.targetEntity.m_6084_()
                    && this.targetWeapon != null
                    && this.targetWeapon.canBeOperatedBy(this.engineer)
                    && this.engineer.getSiegeWeapon().isEmpty();
        }

        @Override
        public void m_8037_() {
            this.engineer.m_21563_().m_148051_(this.targetEntity);

            // Keeps moving toward the weapon until siegeBrain reports it close enough. From then
            // on, beginOperation is retried every tick until it succeeds.
            if (!this.engineer.siegeBrain.isCloseEnoughToOperate(this.targetEntity)) {
                this.engineer.m_21573_().m_5624_(this.targetEntity, 1.0D);
            } else if (this.targetWeapon.beginOperation(this.engineer)) {
                this.engineer.setSiegeWeapon(this.targetWeapon);
            }
        }

        @Override
        public void m_8041_() {
            this.targetEntity = null;
            this.targetWeapon = null;
            this.engineer.m_21573_().m_26573_();
        }
    }

    /**
     * Runs while a weapon is assigned and delegates aiming and firing to siegeBrain.tickWeapon. It
     * claims only LOOK, so it does not block goals that claim MOVE.
     */
    private static class OperateSiegeWeaponGoal extends Goal {

        private final SiegeEngineerNpcEntity engineer;
        private final SiegeEngineerBrain.FireDelay fireDelay = new SiegeEngineerBrain.FireDelay();

        private OperateSiegeWeaponGoal(SiegeEngineerNpcEntity engineer) {
            this.engineer = engineer;
            m_7021_(EnumSet.of(Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            return this.engineer.getSiegeWeapon().isPresent();
        }

        @Override
        public boolean m_8045_() {
            return m_8036_();
        }

        @Override
        public void m_8037_() {
            this.engineer.siegeBrain.tickWeapon(this.engineer::canAttackTarget, this.fireDelay);
        }

        @Override
        public void m_8041_() {
            // Zeroing the delay means the next assigned weapon starts without a wait left over
            // from the last one.
            this.fireDelay.value = 0;
        }
    }
}
