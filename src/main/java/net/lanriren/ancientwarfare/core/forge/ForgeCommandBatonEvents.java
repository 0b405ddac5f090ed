/*
 * On the Forge bus, turns a server-side melee attack made with a command baton in attack mode into
 * an attack order for commanded NPCs. It reports how many received the order and cancels the
 * attack, so the swing deals no damage itself.
 */
package net.lanriren.ancientwarfare.core.forge;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.lanriren.ancientwarfare.core.item.CommandBatonItem;

@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ForgeCommandBatonEvents {

	private ForgeCommandBatonEvents() {
	}

	@SubscribeEvent
	public static void onAttackEntity(AttackEntityEvent event) {
		Player player = event.getEntity();
		// Client-side attack events stop here, and the next check also requires a ServerLevel for
		// commandAttack.
		if (player.m_9236_().f_46443_) return;
		if (!(player.m_9236_() instanceof ServerLevel level)) return;
		// Targets that are not LivingEntity let the normal attack go ahead.
		if (!(event.getTarget() instanceof LivingEntity target)) return;
		// Only the main-hand stack is checked, so a baton in the offhand never issues orders.
		ItemStack stack = player.m_21205_();
		if (!CommandBatonItem.isAttackMode(stack)) return;

		// Returns the number of NPCs given the order, which can be zero; the message below is
		// still sent then.
		int commanded = CommandBatonItem.commandAttack(level, player, stack, target);
		player.m_5661_(Component.m_237110_("guistrings.npc.baton.attack_command", commanded), true);
		// Cancelling stops the hit on the target, so a baton in attack mode never deals melee
		// damage while this handler applies.
		event.setCanceled(true);
	}
}
