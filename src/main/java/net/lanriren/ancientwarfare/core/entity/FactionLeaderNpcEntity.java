/*
 * Defines a soldier-type NPC in the LEADER role. It is built like the elite leader except for its
 * role and a lower first attribute value.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcRole;

public class FactionLeaderNpcEntity extends FactionSoldierNpcEntity {
    public FactionLeaderNpcEntity(EntityType<? extends FactionSoldierNpcEntity> entityType, Level level) {
        // Passes the same item as the elite leader to the soldier parent, created anew for each
        // entity.
        super(entityType, level, FactionNpcRole.LEADER, new ItemStack(Items.f_42388_));
    }

    public static AttributeSupplier.Builder createAttributes() {
        // The first Attributes value is 50 against the elite's 60. The remaining four (0.30, 5, 4
        // and 35) are identical.
        return m_21552_().m_22268_(Attributes.f_22276_, 50.0D)
                .m_22268_(Attributes.f_22279_, 0.30D)
                .m_22268_(Attributes.f_22281_, 5.0D)
                .m_22268_(Attributes.f_22283_, 4.0D)
                .m_22268_(Attributes.f_22277_, 35.0D);
    }
}
