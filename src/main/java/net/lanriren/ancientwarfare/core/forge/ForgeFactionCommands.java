/*
 * Registers the /awfaction command, whose three branches read or change the running player's
 * standing with one faction. get is open to any source, while set and add are gated by
 * source.m_6761_(2). Every executor resolves the player with m_81375_() on the source and loads
 * FactionStandingData for that player's level. It keys the standing by player.m_20148_(), then
 * replies in chat and returns the standing as the command result.
 */
package net.lanriren.ancientwarfare.core.forge;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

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

/** Commands for inspecting and changing player faction standings. */
@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ForgeFactionCommands {
    private ForgeFactionCommands() {
    }

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        // Suggestions list FactionRegistry.factionNames(), but word() still accepts any single
        // word, so a name outside the registry reaches the standing data unchanged.
        RequiredArgumentBuilder<CommandSourceStack, String> factionArgument =
                Commands.m_82129_("faction", StringArgumentType.word())
                        .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(
                                FactionRegistry.factionNames(), builder));
        // The tree is awfaction get <faction>, awfaction set <faction> <value> and awfaction add
        // <faction> <value>. value accepts any int, negatives included.
        event.getDispatcher().register(Commands.m_82127_("awfaction")
                .then(Commands.m_82127_("get")
                        .then(factionArgument.executes(context -> showStanding(
                                context.getSource().m_81375_(),
                                StringArgumentType.getString(context, "faction")))))
                .then(Commands.m_82127_("set")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("faction", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(
                                        FactionRegistry.factionNames(), builder))
                                .then(Commands.m_82129_("value", IntegerArgumentType.integer())
                                        .executes(context -> setStanding(context.getSource().m_81375_(),
                                                StringArgumentType.getString(context, "faction"),
                                                IntegerArgumentType.getInteger(context, "value"))))))
                .then(Commands.m_82127_("add")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("faction", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(
                                        FactionRegistry.factionNames(), builder))
                                .then(Commands.m_82129_("value", IntegerArgumentType.integer())
                                        .executes(context -> addStanding(context.getSource().m_81375_(),
                                                StringArgumentType.getString(context, "faction"),
                                                IntegerArgumentType.getInteger(context, "value")))))));
    }

    /**
     * Any standing below zero is labelled hostile, and zero or above neutral/friendly, so -1
     * prints hostile and 0 prints neutral/friendly. The raw standing, negative or not, is the
     * command's return value.
     */
    private static int showStanding(ServerPlayer player, String faction) {
        int standing = FactionStandingData.get(player.m_284548_()).getStanding(player.m_20148_(), faction);
        player.m_213846_(Component.m_237113_("Faction " + faction + " standing: " + standing +
                (standing < 0 ? " (hostile)" : " (neutral/friendly)")));
        return standing;
    }

    /**
     * The reply and the return value use what setStanding returns, not the value that was
     * requested.
     */
    private static int setStanding(ServerPlayer player, String faction, int value) {
        int standing = FactionStandingData.get(player.m_284548_()).setStanding(player.m_20148_(), faction, value);
        player.m_213846_(Component.m_237113_("Faction " + faction + " standing set to " + standing));
        return standing;
    }

    /**
     * value goes to adjustStanding as a change rather than a new total. The resulting standing it
     * returns is both reported and returned.
     */
    private static int addStanding(ServerPlayer player, String faction, int value) {
        int standing = FactionStandingData.get(player.m_284548_()).adjustStanding(player.m_20148_(), faction, value);
        player.m_213846_(Component.m_237113_("Faction " + faction + " standing is now " + standing));
        return standing;
    }
}
