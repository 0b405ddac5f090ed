/*
 * Defines a soldier-type NPC in the LEADER_ELITE role. It hands the soldier parent an ItemStack of
 * Items.f_42388_, and a static builder sets five attribute values.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcRole;

public class FactionLeaderEliteNpcEntity extends FactionSoldierNpcEntity {
    public FactionLeaderEliteNpcEntity(EntityType<? extends FactionSoldierNpcEntity> entityType, Level level) {
        // Each constructor call creates its own ItemStack rather than reusing one.
        super(entityType, level, FactionNpcRole.LEADER_ELITE, new ItemStack(Items.f_42388_));
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Matches the plain leader's builder except for the first Attributes value, which is 60
        // here against 50 there. The other four are 0.30, 5, 4 and 35.
        return m_21552_().m_22268_(Attributes.f_22276_, 60.0D)
                .m_22268_(Attributes.f_22279_, 0.30D)
                .m_22268_(Attributes.f_22281_, 5.0D)
                .m_22268_(Attributes.f_22283_, 4.0D)
                .m_22268_(Attributes.f_22277_, 35.0D);
    }
}
