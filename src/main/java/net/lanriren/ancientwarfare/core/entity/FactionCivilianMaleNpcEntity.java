/*
 * Defines an NPC tied to the CIVILIAN_MALE role. Its attribute values and goal setup match the
 * female civilian class line for line, so only the role passed to the parent differs.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcRole;

public class FactionCivilianMaleNpcEntity extends FactionNpcEntity {
    public FactionCivilianMaleNpcEntity(EntityType<? extends FactionCivilianMaleNpcEntity> entityType, Level level) {
        super(entityType, level, FactionNpcRole.CIVILIAN_MALE);
    }

    /**
     * Sets the same three Attributes values as the female civilian (18, 0.25 and 20) on the
     * unfinished builder from m_21552_.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return m_21552_().m_22268_(Attributes.f_22276_, 18.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22277_, 20.0D);
    }

    @Override
    protected void m_8099_() {
        // Shared goals are registered before the civilian-only PanicGoal below.
        this.addSharedGoals();
        this.f_21345_.m_25352_(1, new PanicGoal(this, 1.25D));
    }
}
