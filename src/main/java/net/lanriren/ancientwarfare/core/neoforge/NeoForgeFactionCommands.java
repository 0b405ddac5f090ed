/*
 * Registers the /awfaction command with get, set and add branches that read or change the
 * executing player's standing with a named faction. Each branch resolves the player from the
 * command source and the standing store from that player's level. It then keys the value by the
 * player's UUID and the faction word, replies with a chat message and returns the resulting
 * standing as the command result. Faction names are suggested from FactionRegistry, but any single
 * word is accepted and passed on unchanged.
 */
package net.lanriren.ancientwarfare.core.neoforge;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.lanriren.ancientwarfare.core.common.npc.FactionRegistry;
import net.lanriren.ancientwarfare.core.common.npc.FactionStandingData;

@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NeoForgeFactionCommands {
    private NeoForgeFactionCommands() {
    }

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        // StringArgumentType.word() takes one unquoted token, so a faction name containing a space
        // cannot be entered. This shared node is used only by get; set and add each build their
        // own faction node with the same suggestions.
        var factionArgument = Commands.m_82129_("faction", StringArgumentType.word())
                .suggests((context, builder) ->
                        SharedSuggestionProvider.m_82970_(FactionRegistry.factionNames(), builder));
        event.getDispatcher().register(Commands.m_82127_("awfaction")
                .then(Commands.m_82127_("get")
                        .then(factionArgument
                                .executes(context -> showStanding(
                                        context.getSource().m_81375_(),
                                        StringArgumentType.getString(context, "faction")))))
                .then(Commands.m_82127_("set")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("faction", StringArgumentType.word())
                                .suggests((context, builder) ->
                                        SharedSuggestionProvider.m_82970_(FactionRegistry.factionNames(), builder))
                                .then(Commands.m_82129_("value", IntegerArgumentType.integer())
                                        .executes(context -> setStanding(
                                                context.getSource().m_81375_(),
                                                StringArgumentType.getString(context, "faction"),
                                                IntegerArgumentType.getInteger(context, "value"))))))
                .then(Commands.m_82127_("add")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("faction", StringArgumentType.word())
                                .suggests((context, builder) ->
                                        SharedSuggestionProvider.m_82970_(FactionRegistry.factionNames(), builder))
                                .then(Commands.m_82129_("value", IntegerArgumentType.integer())
                                        .executes(context -> addStanding(
                                                context.getSource().m_81375_(),
                                                StringArgumentType.getString(context, "faction"),
                                                IntegerArgumentType.getInteger(context, "value")))))));
    }

    /**
     * Standing below zero is labelled hostile and zero or above neutral/friendly. For example, -5
     * prints "(hostile)" and 0 prints "(neutral/friendly)".
     */
    private static int showStanding(ServerPlayer player, String faction) {
        int standing = FactionStandingData.get(player.m_284548_()).getStanding(player.m_20148_(), faction);
        player.m_213846_(Component.m_237113_("Faction " + faction + " standing: " + standing
                + (standing < 0 ? " (hostile)" : " (neutral/friendly)")));
        // The standing itself is the command's integer result, so a hostile standing yields a
        // negative result.
        return standing;
    }

    /**
     * The message and result use the value that setStanding returns rather than the requested
     * value, so any adjustment the store makes is what the player sees.
     */
    private static int setStanding(ServerPlayer player, String faction, int value) {
        int standing = FactionStandingData.get(player.m_284548_()).setStanding(player.m_20148_(), faction, value);
        player.m_213846_(Component.m_237113_("Faction " + faction + " standing set to " + standing));
        return standing;
    }

    /**
     * value is a delta passed to adjustStanding. Adding -10 to a standing of 5 reports whatever
     * total the store returns, such as -5.
     */
    private static int addStanding(ServerPlayer player, String faction, int value) {
        int standing = FactionStandingData.get(player.m_284548_()).adjustStanding(player.m_20148_(), faction, value);
        player.m_213846_(Component.m_237113_("Faction " + faction + " standing is now " + standing));
        return standing;
    }
}
