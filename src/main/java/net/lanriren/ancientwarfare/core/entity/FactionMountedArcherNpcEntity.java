/*
 * Defines an archer built with the MOUNTED_ARCHER role, which lowers its follow-range minimum to
 * 64. Unlike cavalry, it passes true to mountedMovement().fight after the archer's update.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcRole;

public class FactionMountedArcherNpcEntity extends FactionArcherNpcEntity {
    public FactionMountedArcherNpcEntity(EntityType<? extends FactionArcherNpcEntity> type, Level level) {
        super(type, level, FactionNpcRole.MOUNTED_ARCHER);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return m_21552_()
            .m_22268_(Attributes.f_22276_, 24.0D)
        .m_22268_(Attributes.f_22279_, 0.3D)
        .m_22268_(Attributes.f_22277_, 40.0D);
    }

    @Override
    protected boolean usesCustomMountedMovement() {
        return true;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        MountedMovement movement = mountedMovement();
        // Skipped without mounted movement, while m_21525_ holds, or during water recovery.
        if (movement != null && !m_21525_() && !NpcWaterEscape.isRecoveryActive(this)) {
            movement.fight(m_5448_(), true);
        }
    }
}
