/*
 * Registers three command trees: awfaction reads and changes a player's faction standing,
 * awspawner toggles and reports a spawner setting stored per level, and awworldgen forces AWS
 * generation, queues AWT town construction or reports the nearest recorded structure. Handlers
 * report to the player with chat messages. Each returns an int as the command result, often the
 * looked-up value or distance rather than a plain 1 or 0. Name matching for locate goes through
 * normalize and displayName, so user input and stored template paths compare in the same form.
 */
package net.lanriren.ancientwarfare.fabric.world;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Comparator;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.lanriren.ancientwarfare.core.common.npc.FactionRegistry;
import net.lanriren.ancientwarfare.core.common.npc.FactionStandingData;
import net.lanriren.ancientwarfare.core.structure.AdvancedSpawnerWorldData;
import net.lanriren.ancientwarfare.core.structure.AwsWorldGenTemplateRegistry;
import net.lanriren.ancientwarfare.core.structure.AwsWorldGenerationData;
import net.lanriren.ancientwarfare.core.structure.AwsWorldGenerator;
import net.lanriren.ancientwarfare.core.structure.AwtWorldGenTemplateRegistry;
import net.lanriren.ancientwarfare.core.structure.AwtWorldGenerationData;
import net.lanriren.ancientwarfare.core.structure.AwtWorldGenerator;

public final class FabricWorldCommands {
    private FabricWorldCommands() {
    }

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // get is open to any source. set and add are gated by source.m_6761_(2), and their
            // result is whatever FactionStandingData returns.
            dispatcher.register(Commands.m_82127_("awfaction")
                    .then(Commands.m_82127_("get")
                            .then(Commands.m_82129_("faction", StringArgumentType.word())
                                    .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(FactionRegistry.factionNames(), builder))
                                    .executes(context -> standing(context.getSource().m_81375_(),
                                            StringArgumentType.getString(context, "faction")))))
                    .then(Commands.m_82127_("set").requires(source -> source.m_6761_(2))
                            .then(Commands.m_82129_("faction", StringArgumentType.word())
                                    .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(FactionRegistry.factionNames(), builder))
                                    .then(Commands.m_82129_("value", IntegerArgumentType.integer())
                                            .executes(context -> FactionStandingData.get(context.getSource().getLevel())
                                                    .setStanding(context.getSource().m_81375_().m_20148_(),
                                                            StringArgumentType.getString(context, "faction"),
                                                            IntegerArgumentType.getInteger(context, "value"))))))
                    .then(Commands.m_82127_("add").requires(source -> source.m_6761_(2))
                            .then(Commands.m_82129_("faction", StringArgumentType.word())
                                    .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(FactionRegistry.factionNames(), builder))
                                    .then(Commands.m_82129_("value", IntegerArgumentType.integer())
                                            .executes(context -> FactionStandingData.get(context.getSource().getLevel())
                                                    .adjustStanding(context.getSource().m_81375_().m_20148_(),
                                                            StringArgumentType.getString(context, "faction"),
                                                            IntegerArgumentType.getInteger(context, "value")))))));
            // The whole awspawner tree sits behind source.m_6761_(2). The flag is read from and
            // written to the data of the source's level.
            dispatcher.register(Commands.m_82127_("awspawner").requires(source -> source.m_6761_(2))
                    .then(Commands.m_82127_("creative")
                            .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                                    .executes(context -> {
                                        boolean enabled = BoolArgumentType.getBool(context, "enabled");
                                        AdvancedSpawnerWorldData.get(context.getSource().getLevel()).setCreativePlayersActivateSpawners(enabled);
                                        context.getSource().sendSuccess(() -> Component.m_237113_("Advanced spawner creative activation: " + enabled), true);
                                        return 1;
                                    })))
                    .then(Commands.m_82127_("status").executes(context -> {
                        boolean enabled = AdvancedSpawnerWorldData.get(context.getSource().getLevel())
                                .creativePlayersActivateSpawners();
                        context.getSource().sendSuccess(() -> Component.m_237113_(
                                "Advanced spawner creative activation is " + enabled), false);
                        // The result encodes the flag, 1 when enabled and 0 otherwise.
                        return enabled ? 1 : 0;
                    })));
            dispatcher.register(Commands.m_82127_("awworldgen")
                    .then(Commands.m_82127_("generate").requires(source -> source.m_6761_(2))
                            .executes(context -> generate(context.getSource().m_81375_())))
                    .then(Commands.m_82127_("town").requires(source -> source.m_6761_(2))
                            .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                    .suggests((context, builder) -> SharedSuggestionProvider.m_82981_(
                                            AwtWorldGenTemplateRegistry.templates().stream()
                                                    .map(AwtWorldGenTemplateRegistry.Template::name), builder))
                                    .executes(context -> town(context.getSource().m_81375_(),
                                            StringArgumentType.getString(context, "name")))))
                    .then(Commands.m_82127_("locate").requires(source -> source.m_6761_(2))
                            .executes(context -> locate(context.getSource().m_81375_(), ""))
                            .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                    .suggests((context, builder) -> SharedSuggestionProvider.m_82981_(
                                            Stream.concat(AwtWorldGenTemplateRegistry.templates().stream()
                                                            .map(AwtWorldGenTemplateRegistry.Template::name),
                                                    AwsWorldGenTemplateRegistry.templates().stream()
                                                            .map(AwsWorldGenTemplateRegistry.Template::name)), builder))
                                    .executes(context -> locate(context.getSource().m_81375_(),
                                            StringArgumentType.getString(context, "name")))))
            );
        });
    }

    /**
     * The standing itself becomes the command result, so it can be zero or negative.
     */
    private static int standing(ServerPlayer player, String faction) {
        int value = FactionStandingData.get(player.m_284548_()).getStanding(player.m_20148_(), faction);
        player.m_213846_(Component.m_237113_("Faction " + faction + " standing: " + value));
        return value;
    }

    /**
     * Scans square rings of chunks at radius 1 to 8 around the player, 8r chunks per ring, up to
     * 288 in all. The player's own chunk is never tried. It stops at the first chunk where
     * generateAt, called with true, reports success.
     */
    private static int generate(ServerPlayer player) {
        ChunkPos center = player.m_146902_();
        for (int r = 1; r <= 8; r++) for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
            // only the border of each square ring, searching outward
            if (Math.abs(dx) != r && Math.abs(dz) != r) continue;
            if (AwsWorldGenerator.generateAt(player.m_284548_(), new ChunkPos(center.f_45578_ + dx, center.f_45579_ + dz), true)) {
                player.m_213846_(Component.m_237113_("Generated an AWS structure nearby."));
                return 1;
            }
        }
        player.m_213846_(Component.m_237113_("No compatible AWS structure could be placed nearby."));
        return 0;
    }

    private static int town(ServerPlayer player, String name) {
        ChunkPos center = player.m_146902_();
        // Same ring search, but at radius 8 to 32 in steps of 4 and on a 4-chunk grid. r is a
        // multiple of 4, so dx and dz land exactly on ±r. Each ring has 8r/4 points, 16 at r = 8.
        // The name is handed to queueAt, and the first accepted position ends the search.
        for (int r = 8; r <= 32; r += 4) for (int dx = -r; dx <= r; dx += 4) for (int dz = -r; dz <= r; dz += 4) {
            // only the border of each square ring, searching outward
            if (Math.abs(dx) != r && Math.abs(dz) != r) continue;
            if (AwtWorldGenerator.queueAt(player.m_284548_(), new ChunkPos(center.f_45578_ + dx, center.f_45579_ + dz), true, name)) {
                player.m_213846_(Component.m_237113_("Queued phased AWT construction for " + name + "."));
                return 1;
            }
        }
        player.m_213846_(Component.m_237113_("No matching AWT template or suitable construction area was found."));
        return 0;
    }

    private static int locate(ServerPlayer player, String nameFilter) {
        // A blank filter matches everything. Otherwise a record matches when its normalized name
        // contains the normalized filter.
        String filter = normalize(nameFilter);
        Optional<AwsWorldGenerationData.Entry> nearestAws = AwsWorldGenerationData.get(player.m_284548_()).entries().stream()
                .filter(entry -> filter.isBlank() || normalize(displayName(entry.template())).contains(filter))
                .min(Comparator.comparingDouble(entry -> entry.horizontalDistanceSquared(player.m_146903_(), player.m_146907_())));
        Optional<AwtWorldGenerationData.TownTask> nearestAwt = AwtWorldGenerationData.get(player.m_284548_()).towns().stream()
                .filter(town -> filter.isBlank() || normalize(town.name).contains(filter))
                .min(Comparator.comparingDouble(town -> town.distanceSquared(player.m_146903_(), player.m_146907_())));

        // The two kinds are searched separately and then compared by squared distance. AWT wins
        // ties because of <=, and also wins when no AWS entry matched.
        boolean useAwt = nearestAwt.isPresent() && (nearestAws.isEmpty()
                || nearestAwt.get().distanceSquared(player.m_146903_(), player.m_146907_())
                <= nearestAws.get().horizontalDistanceSquared(player.m_146903_(), player.m_146907_()));
        if (useAwt) {
            AwtWorldGenerationData.TownTask town = nearestAwt.get();
            return showLocation(player, town.name + " [AWT]", town.x, town.y, town.z,
                    town.distanceSquared(player.m_146903_(), player.m_146907_()));
        }
        // Reached only when neither kind matched. The message repeats the raw filter as typed, not
        // the normalized one.
        if (nearestAws.isEmpty()) {
            player.m_213846_(Component.m_237113_(filter.isBlank()
                    ? "No Ancient Warfare structure is recorded in this dimension."
                    : "No recorded Ancient Warfare structure matches: " + nameFilter));
            return 0;
        }
        AwsWorldGenerationData.Entry entry = nearestAws.get();
        // AWS entries report the middle of their x and z bounds, using integer division that
        // truncates toward zero (minX -5, maxX 0 gives -2), and y one above minY.
        return showLocation(player, displayName(entry.template()) + " [AWS]",
                (entry.minX() + entry.maxX()) / 2,
                entry.minY() + 1,
                (entry.minZ() + entry.maxZ()) / 2,
                entry.horizontalDistanceSquared(player.m_146903_(), player.m_146907_()));
    }

    /**
     * The distance, not 1, is the command result. For example, distanceSquared 50 gives sqrt 7.07,
     * rounded to 7.
     */
    private static int showLocation(ServerPlayer player, String name, int x, int y, int z, double distanceSquared) {
        int distance = (int) Math.round(Math.sqrt(distanceSquared));
        player.m_213846_(Component.m_237113_("Nearest Ancient Warfare structure: " + name
                + " at " + x + ", " + y + ", " + z + " (" + distance + " blocks away)"));
        return distance;
    }

    /**
     * Keeps the text after the last '/' or '\' and strips a trailing .aws in any case, so
     * "towns/Fort_A.AWS" becomes "Fort_A".
     */
    private static String displayName(String path) {
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        String name = slash >= 0 ? path.substring(slash + 1) : path;
        return name.toLowerCase(Locale.ROOT).endsWith(".aws") ? name.substring(0, name.length() - 4) : name;
    }

    private static String normalize(String value) {
        // Null becomes empty. Lowercasing and removing spaces, underscores and hyphens makes
        // "Fort_A" and "fort a" both "forta".
        return value == null ? "" : value.toLowerCase(Locale.ROOT).replace(" ", "").replace("_", "").replace("-", "");
    }
}
