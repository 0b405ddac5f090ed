/*
 * Gives PlayerOwnedNpcEntity a goal that claims movement and looking while the NPC is getting
 * food, and stops its navigation when the goal ends. It applies only when f_46443_ is false,
 * isGettingFood is true, m_5803_ is false and deployment does not block the food supply, and it
 * continues for as long as all four still hold.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

final class FoodSupplyGoal extends Goal {

	private final PlayerOwnedNpcEntity npc;

	FoodSupplyGoal(PlayerOwnedNpcEntity npc) {
		this.npc = npc;
		m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
	}

	@Override
	public boolean m_8036_() {
		return !npc.m_9236_().f_46443_ && npc.isGettingFood() && !npc.m_5803_() && !npc.isFoodSupplyBlockedByDeployment();
	}

	@Override
	public boolean m_8045_() {
		return m_8036_();
	}

	@Override
	public void m_8041_() {
		npc.m_21573_().m_26573_();
	}
}
