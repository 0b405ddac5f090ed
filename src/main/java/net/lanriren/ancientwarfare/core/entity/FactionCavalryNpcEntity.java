/*
 * Defines a faction melee rider with a float fallback, a melee attack goal at sprint speed,
 * wandering, and looking around. The shared goals that archers add are not added here. After the
 * soldier's normal update, it hands its current target to mountedMovement().fight with false.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcRole;

public class FactionCavalryNpcEntity extends FactionSoldierNpcEntity {
    public FactionCavalryNpcEntity(EntityType<? extends FactionSoldierNpcEntity> type, Level level) {
        super(type, level, FactionNpcRole.CAVALRY, new ItemStack(Items.f_42383_));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return m_21552_()
            .m_22268_(Attributes.f_22276_, 28.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
            .m_22268_(Attributes.f_22281_, 4.0D)
            .m_22268_(Attributes.f_22283_, 4.0D)
            .m_22268_(Attributes.f_22277_, 35.0D);
    }

    @Override
    protected void m_8099_() {
        // Priority 0 places the water fallback ahead of every other goal.
        f_21345_.m_25352_(0, NpcWaterEscape.floatFallback(this));
        f_21345_.m_25352_(2, new FactionSoldierNpcEntity.FactionMeleeAttackGoal(this,
            playerSprintNavigationSpeed(), true));
        f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        addFactionCombatTargets();
    }

    @Override
    protected boolean usesCustomMountedMovement() {
        return true;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        MountedMovement movement = mountedMovement();
        // Mount steering is skipped when there is no mounted movement, during water recovery, or
        // when m_21525_ holds.
        if (movement != null && !m_21525_() && !NpcWaterEscape.isRecoveryActive(this)) {
            movement.fight(m_5448_(), false);
        }
    }
}
