/*
 * Registers the awspawner command with two subcommands. "creative <enabled>" stores the flag in
 * the AdvancedSpawnerWorldData of the caller's level, and "status" reads that flag back. Both
 * subcommands report to the calling player as plain text.
 */
package net.lanriren.ancientwarfare.core.neoforge;

import com.mojang.brigadier.arguments.BoolArgumentType;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.lanriren.ancientwarfare.core.structure.AdvancedSpawnerWorldData;

@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NeoForgeSpawnerCommands {
    private NeoForgeSpawnerCommands() {}

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        // The requires predicate sits on the root literal, so both subcommands share one
        // permission check. The source is turned into a ServerPlayer through m_81375_ before
        // either helper runs.
        event.getDispatcher().register(Commands.m_82127_("awspawner")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("creative")
                        .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                                .executes(context -> setCreative(context.getSource().m_81375_(),
                                        BoolArgumentType.getBool(context, "enabled")))))
                .then(Commands.m_82127_("status").executes(context -> status(context.getSource().m_81375_()))));
    }

    private static int setCreative(ServerPlayer player, boolean enabled) {
        AdvancedSpawnerWorldData.get(player.m_284548_()).setCreativePlayersActivateSpawners(enabled);
        player.m_213846_(Component.m_237113_("Advanced spawner creative activation: " + (enabled ? "enabled" : "disabled")));
        return 1;
    }

    private static int status(ServerPlayer player) {
        boolean enabled = AdvancedSpawnerWorldData.get(player.m_284548_()).creativePlayersActivateSpawners();
        player.m_213846_(Component.m_237113_("Advanced spawner creative activation is " + (enabled ? "enabled" : "disabled")));
        // The command result is 1 when activation is enabled and 0 when it is disabled, so the
        // result mirrors the flag.
        return enabled ? 1 : 0;
    }
}
