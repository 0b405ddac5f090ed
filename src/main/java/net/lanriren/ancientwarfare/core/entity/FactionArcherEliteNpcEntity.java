/*
 * Defines an elite variant of the faction archer NPC that keeps the archer's behaviour but is
 * built with the ARCHER_ELITE role and its own attribute values.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcRole;

public class FactionArcherEliteNpcEntity extends FactionArcherNpcEntity {
    public FactionArcherEliteNpcEntity(EntityType<? extends FactionArcherNpcEntity> entityType, Level level) {
        // The role is fixed here, so every instance of this class carries ARCHER_ELITE whatever
        // entity type is passed in.
        super(entityType, level, FactionNpcRole.ARCHER_ELITE);
    }

    /**
     * Starts from the builder returned by m_21552_, sets three attribute values on it and returns
     * it unbuilt.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return m_21552_()
                .m_22268_(Attributes.f_22276_, 30.0D)
                .m_22268_(Attributes.f_22279_, 0.27D)
                .m_22268_(Attributes.f_22277_, 80.0D);
    }
}
