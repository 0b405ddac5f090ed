/*
 * Defines the elite soldier variant, which keeps all soldier behaviour but is built through the
 * protected soldier constructor with the SOLDIER_ELITE role, its own main-hand item and a stronger
 * attribute set.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcRole;

/**
 * Elite faction soldier. Carries its own sword and has higher base attributes than
 * the regular {@link FactionSoldierNpcEntity}.
 */
public class FactionSoldierEliteNpcEntity extends FactionSoldierNpcEntity {
	public FactionSoldierEliteNpcEntity(EntityType<? extends FactionSoldierNpcEntity> type, Level level) {
		super(type, level, FactionNpcRole.SOLDIER_ELITE, new ItemStack(Items.f_42383_));
	}

	/**
	 * Compared with FactionSoldierNpcEntity.createAttributes, f_22276_ rises from 24 to 30,
	 * f_22279_ from 0.27 to 0.325, f_22281_ from 3 to 4 and f_22277_ from 32 to 35, while f_22283_
	 * stays at 4.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return m_21552_()
				.m_22268_(Attributes.f_22276_, 30.0D)
				.m_22268_(Attributes.f_22279_, 0.325D)
				.m_22268_(Attributes.f_22281_, 4.0D)
				.m_22268_(Attributes.f_22283_, 4.0D)
				.m_22268_(Attributes.f_22277_, 35.0D);
	}
}
