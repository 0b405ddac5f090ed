/*
 * Server-side handler that turns a melee hit with a baton in attack mode into a command:
 * CommandBatonItem.commandAttack receives the level, player, stack and living target, its returned
 * count is shown in a message, and the attack event is cancelled.
 */
package net.lanriren.ancientwarfare.core.neoforge;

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
public final class NeoForgeCommandBatonEvents {

  private NeoForgeCommandBatonEvents() {}

  @SubscribeEvent
  public static void onAttackEntity(AttackEntityEvent event) {
    Player player = event.getEntity();
    // Client-side events stop here; the pattern also binds level as ServerLevel for commandAttack.
    if (player.m_9236_().f_46443_ || !(player.m_9236_() instanceof ServerLevel level)) {
      return;
    }
    if (!(event.getTarget() instanceof LivingEntity target)) {
      return;
    }
    // Only the m_21205_ stack is checked for attack mode.
    ItemStack stack = player.m_21205_();
    if (!CommandBatonItem.isAttackMode(stack)) {
      return;
    }
    int commanded = CommandBatonItem.commandAttack(level, player, stack, target);
    player.m_5661_(
        Component.m_237110_("guistrings.npc.baton.attack_command", commanded), true);
    // Cancelling suppresses the normal attack on the target whenever the command path runs, even
    // when commanded is 0.
    event.setCanceled(true);
  }
}
