/*
 * Adds an awworldgen command tree that can also start structure generation by hand. generate scans
 * chunk rings around the player and stops at the first chunk where an AWS structure is placed.
 * town queues a phased AWT construction from a named template on a coarser ring grid. locate
 * reports the nearest recorded AWS structure or AWT town, optionally filtered by name, with a
 * clickable teleport. If nothing at all is recorded and no filter is given, locate first generates
 * a structure nearby. The handlers return 1 or 0 as the command result, except showLocation, which
 * returns the distance.
 */
package net.lanriren.ancientwarfare.core.neoforge;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Comparator;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.lanriren.ancientwarfare.core.structure.AwsWorldGenTemplateRegistry;
import net.lanriren.ancientwarfare.core.structure.AwsWorldGenerationData;
import net.lanriren.ancientwarfare.core.structure.AwsWorldGenerator;
import net.lanriren.ancientwarfare.core.structure.AwtWorldGenTemplateRegistry;
import net.lanriren.ancientwarfare.core.structure.AwtWorldGenerationData;
import net.lanriren.ancientwarfare.core.structure.AwtWorldGenerator;

@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NeoForgeAwsWorldGenerationCommands {
    private NeoForgeAwsWorldGenerationCommands() {}

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        // The requires check applies to the whole tree. Both name arguments are greedy strings, so
        // names may contain spaces. A bare locate passes "", which normalizes to a blank filter
        // and matches everything.
        event.getDispatcher().register(Commands.m_82127_("awworldgen")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82127_("generate")
                .executes(context -> generate(context.getSource().m_81375_())))
            .then(Commands.m_82127_("town")
                .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                    .suggests((context, builder) -> SharedSuggestionProvider.m_82981_(
                        AwtWorldGenTemplateRegistry.templates().stream().map(AwtWorldGenTemplateRegistry.Template::name), builder))
                    .executes(context -> queueTown(context.getSource().m_81375_(), StringArgumentType.getString(context, "name")))))
            .then(Commands.m_82127_("locate")
                .executes(context -> locate(context.getSource().m_81375_(), ""))
                .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                    .suggests((context, builder) -> SharedSuggestionProvider.m_82981_(
                        Stream.concat(
                                AwtWorldGenTemplateRegistry.templates().stream().map(AwtWorldGenTemplateRegistry.Template::name),
                                AwsWorldGenTemplateRegistry.templates().stream().map(AwsWorldGenTemplateRegistry.Template::name)),
                        builder))
                    .executes(context -> locate(
                        context.getSource().m_81375_(),
                        StringArgumentType.getString(context, "name"))))));
    }

    /**
     * Scans square rings of radius 1 to 8 chunks around the player's chunk, starting at radius 1,
     * so the player's own chunk is never tried. A ring of radius r holds 8r chunks, which gives at
     * most 288 attempts in total.
     */
    private static int generate(ServerPlayer player) {
        ChunkPos center = player.m_146902_();
        for (int radius = 1; radius <= 8; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Chunks strictly inside the ring were already tried at a smaller radius, so
                    // only the perimeter is visited.
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        continue;
                    }
                    ChunkPos target = new ChunkPos(center.f_45578_ + dx, center.f_45579_ + dz);
                    // Passes true here, while the automatic server tick path passes false for the
                    // same argument.
                    if (AwsWorldGenerator.generateAt(player.m_284548_(), target, true)) {
                        player.m_213846_(Component.m_237113_("Generated an AWS structure nearby."));
                        return 1;
                    }
                }
            }
        }
        player.m_213846_(Component.m_237113_("No compatible AWS structure could be placed nearby."));
        return 0;
    }

    /**
     * Uses a 4-chunk grid on rings of radius 8, 12, up to 32. A ring of radius r has 2r grid
     * points on its perimeter; for r = 8 that is dx, dz in {-8, -4, 0, 4, 8}, giving 16 points.
     * Over all 7 rings this is 280 attempts, and no spot is closer than 8 chunks to the player.
     */
    private static int queueTown(ServerPlayer player, String name) {
        ChunkPos center = player.m_146902_();
        for (int radius = 8; radius <= 32; radius += 4) {
            for (int dx = -radius; dx <= radius; dx += 4) {
                for (int dz = -radius; dz <= radius; dz += 4) {
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        continue;
                    }
                    ChunkPos target = new ChunkPos(center.f_45578_ + dx, center.f_45579_ + dz);
                    // The template name typed by the player is passed through, and the first spot
                    // that queueAt accepts ends the search.
                    if (AwtWorldGenerator.queueAt(player.m_284548_(), target, true, name)) {
                        player.m_213846_(Component.m_237113_("Queued phased AWT construction for " + name + ".")
                            .m_130940_(ChatFormatting.GREEN));
                        return 1;
                    }
                }
            }
        }
        player.m_213846_(Component.m_237113_("No matching AWT template or suitable construction area was found.")
            .m_130940_(ChatFormatting.YELLOW));
        return 0;
    }

    /**
     * Finds the nearest matching AWS entry and the nearest matching AWT town. The AWT town wins
     * when it is at least as close, since the comparison uses <=, or when no AWS entry exists. As
     * a result, useAwt is false while no AWS entry exists only when no AWT town matched either.
     * That is the one case, together with a blank filter, where a structure is generated as a
     * fallback.
     */
    private static int locate(ServerPlayer player, String nameFilter) {
        String filter = normalize(nameFilter);
        AwsWorldGenerationData awsData = AwsWorldGenerationData.get(player.m_284548_());
        Optional<AwsWorldGenerationData.Entry> nearestAws = nearest(awsData, player, filter);
        Optional<AwtWorldGenerationData.TownTask> nearestAwt = AwtWorldGenerationData.get(player.m_284548_()).towns().stream()
            .filter(town -> filter.isBlank() || normalize(town.name).contains(filter))
            .min(Comparator.comparingDouble(town -> town.distanceSquared(player.m_146903_(), player.m_146907_())));
        boolean useAwt = nearestAwt.isPresent() && (nearestAws.isEmpty() || nearestAwt.get().distanceSquared(
            player.m_146903_(),
            player.m_146907_()) <= nearestAws.get().horizontalDistanceSquared(player.m_146903_(), player.m_146907_()));
        if (!useAwt && nearestAws.isEmpty() && filter.isBlank() && generateNearby(player)) {
            // The records are read again so that an entry added by the generation just done can be
            // reported. If none was added, the empty branch below reports that instead.
            nearestAws = nearest(awsData, player, filter);
            player.m_213846_(Component.m_237113_("No previous AWS record existed, so a compatible nearby structure was generated for this search.")
                .m_130940_(ChatFormatting.GRAY));
        }
        if (useAwt) {
            AwtWorldGenerationData.TownTask town = nearestAwt.get();
            // The AWT label shows the town's current phase in lower case, for example "Keep [AWT
            // building]".
            return showLocation(player, town.name + " [AWT " + town.phase.name().toLowerCase(java.util.Locale.ROOT) + "]",
                town.x, town.y, town.z, town.distanceSquared(player.m_146903_(), player.m_146907_()));
        }
        if (nearestAws.isEmpty()) {
            player.m_213846_(Component.m_237113_(filter.isBlank()
                ? "No Ancient Warfare structure is recorded in this dimension."
                : "No recorded Ancient Warfare structure matches: " + nameFilter).m_130940_(ChatFormatting.YELLOW));
            return 0;
        }
        AwsWorldGenerationData.Entry entry = nearestAws.get();
        // The AWS position is the integer centre of the bounding box in X and Z, one block above
        // its minimum Y. For example, minX 10 and maxX 25 give x = 17.
        return showLocation(
            player,
            displayName(entry.template()) + " [AWS]",
            (entry.minX() + entry.maxX()) / 2,
            entry.minY() + 1,
            (entry.minZ() + entry.maxZ()) / 2,
            entry.horizontalDistanceSquared(player.m_146903_(), player.m_146907_()));
    }

    /**
     * The squared distance is turned into whole blocks; for example, 2500 becomes 50. That number
     * is both shown and returned as the command result.
     */
    private static int showLocation(ServerPlayer player, String name, int x, int y, int z, double distanceSquared) {
        int distance = (int) Math.round(Math.sqrt(distanceSquared));
        // The coordinates text runs this command for whoever clicks it, so @s teleports the
        // clicking player.
        String teleport = "/tp @s " + x + " " + y + " " + z;
        Component coordinates = Component.m_237113_("[" + x + ", " + y + ", " + z + "]").m_130938_(style -> style
            .m_131140_(ChatFormatting.GREEN)
            .m_131162_(true)
            .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, teleport))
            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Click to teleport"))));
        player.m_213846_(Component.m_237113_("Nearest Ancient Warfare structure: ")
            .m_7220_(Component.m_237113_(name).m_130940_(ChatFormatting.GOLD))
            .m_7220_(Component.m_237113_(" at "))
            .m_7220_(coordinates)
            .m_7220_(Component.m_237113_(" (" + distance + " blocks away)")));
        return distance;
    }

    /**
     * Matches on the normalized file name of the template and picks the minimum horizontal squared
     * distance. The result is empty when there are no entries or none match.
     */
    private static Optional<AwsWorldGenerationData.Entry> nearest(AwsWorldGenerationData data,
        ServerPlayer player, String filter) {
        return data.entries().stream()
            .filter(entry -> filter.isBlank() || normalize(displayName(entry.template())).contains(filter))
            .min(Comparator.comparingDouble(entry -> entry.horizontalDistanceSquared(
                player.m_146903_(), player.m_146907_())));
    }

    /**
     * Scans the same rings as generate but only tries chunks that
     * AwsWorldGenerator.isCandidateChunk accepts. The fallback in locate therefore skips the
     * chunks that fail that check, where generate would still attempt them.
     */
    private static boolean generateNearby(ServerPlayer player) {
        ChunkPos center = player.m_146902_();
        for (int radius = 1; radius <= 8; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    ChunkPos target = new ChunkPos(center.f_45578_ + dx, center.f_45579_ + dz);
                    if ((Math.abs(dx) == radius || Math.abs(dz) == radius)
                        && AwsWorldGenerator.isCandidateChunk(player.m_284548_().m_7328_(), target)
                        && AwsWorldGenerator.generateAt(player.m_284548_(), target, true)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Strips everything up to the last forward or back slash and a trailing ".aws" in any letter
     * case. For example, "towers\Watch_Tower.AWS" becomes "Watch_Tower".
     */
    private static String displayName(String templatePath) {
        int slash = Math.max(templatePath.lastIndexOf('/'), templatePath.lastIndexOf('\\'));
        String name = slash >= 0 ? templatePath.substring(slash + 1) : templatePath;
        return name.toLowerCase(java.util.Locale.ROOT).endsWith(".aws") ? name.substring(0, name.length() - 4) : name;
    }

    /**
     * Lower-cases the value and removes spaces, underscores and hyphens, so "Watch Tower" and
     * "watch_tower" both become "watchtower". A null value gives "".
     */
    private static String normalize(String value) {
        return value == null ? "" : value.toLowerCase(java.util.Locale.ROOT).replace(" ", "").replace("_", "").replace("-", "");
    }
}
