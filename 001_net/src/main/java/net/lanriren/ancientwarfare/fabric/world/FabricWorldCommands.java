package net.lanriren.ancientwarfare.fabric.world;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Comparator;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1923;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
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
            // "get" has no permission requirement, while "set" and "add" require level 2.
            dispatcher.register(class_2170.method_9247("awfaction")
                    .then(class_2170.method_9247("get")
                            .then(class_2170.method_9244("faction", StringArgumentType.word())
                                    .suggests((context, builder) -> class_2172.method_9265(FactionRegistry.factionNames(), builder))
                                    .executes(context -> standing(context.getSource().method_9207(),
                                            StringArgumentType.getString(context, "faction")))))
                    .then(class_2170.method_9247("set").requires(source -> source.method_9259(2))
                            .then(class_2170.method_9244("faction", StringArgumentType.word())
                                    .suggests((context, builder) -> class_2172.method_9265(FactionRegistry.factionNames(), builder))
                                    .then(class_2170.method_9244("value", IntegerArgumentType.integer())
                                            .executes(context -> FactionStandingData.get(context.getSource().method_9225())
                                                    .setStanding(context.getSource().method_9207().method_5667(),
                                                            StringArgumentType.getString(context, "faction"),
                                                            IntegerArgumentType.getInteger(context, "value"))))))
                    .then(class_2170.method_9247("add").requires(source -> source.method_9259(2))
                            .then(class_2170.method_9244("faction", StringArgumentType.word())
                                    .suggests((context, builder) -> class_2172.method_9265(FactionRegistry.factionNames(), builder))
                                    .then(class_2170.method_9244("value", IntegerArgumentType.integer())
                                            .executes(context -> FactionStandingData.get(context.getSource().method_9225())
                                                    .adjustStanding(context.getSource().method_9207().method_5667(),
                                                            StringArgumentType.getString(context, "faction"),
                                                            IntegerArgumentType.getInteger(context, "value")))))));
            dispatcher.register(class_2170.method_9247("awspawner").requires(source -> source.method_9259(2))
                    .then(class_2170.method_9247("creative")
                            .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                                    .executes(context -> {
                                        boolean enabled = BoolArgumentType.getBool(context, "enabled");
                                        AdvancedSpawnerWorldData.get(context.getSource().method_9225()).setCreativePlayersActivateSpawners(enabled);
                                        context.getSource().method_9226(() -> class_2561.method_43470("Advanced spawner creative activation: " + enabled), true);
                                        return 1;
                                    })))
                    .then(class_2170.method_9247("status").executes(context -> {
                        boolean enabled = AdvancedSpawnerWorldData.get(context.getSource().method_9225())
                                .creativePlayersActivateSpawners();
                        context.getSource().method_9226(() -> class_2561.method_43470(
                                "Advanced spawner creative activation is " + enabled), false);
                        // The command result mirrors the flag: 1 when enabled, 0 when not.
                        return enabled ? 1 : 0;
                    })));
            // Every awworldgen subcommand requires level 2. "locate" with no name passes "", which
            // matches every record.
            dispatcher.register(class_2170.method_9247("awworldgen")
                    .then(class_2170.method_9247("generate").requires(source -> source.method_9259(2))
                            .executes(context -> generate(context.getSource().method_9207())))
                    .then(class_2170.method_9247("town").requires(source -> source.method_9259(2))
                            .then(class_2170.method_9244("name", StringArgumentType.greedyString())
                                    .suggests((context, builder) -> class_2172.method_9264(
                                            AwtWorldGenTemplateRegistry.templates().stream()
                                                    .map(AwtWorldGenTemplateRegistry.Template::name), builder))
                                    .executes(context -> town(context.getSource().method_9207(),
                                            StringArgumentType.getString(context, "name")))))
                    .then(class_2170.method_9247("locate").requires(source -> source.method_9259(2))
                            .executes(context -> locate(context.getSource().method_9207(), ""))
                            .then(class_2170.method_9244("name", StringArgumentType.greedyString())
                                    .suggests((context, builder) -> class_2172.method_9264(
                                            Stream.concat(AwtWorldGenTemplateRegistry.templates().stream()
                                                            .map(AwtWorldGenTemplateRegistry.Template::name),
                                                    AwsWorldGenTemplateRegistry.templates().stream()
                                                            .map(AwsWorldGenTemplateRegistry.Template::name)), builder))
                                    .executes(context -> locate(context.getSource().method_9207(),
                                            StringArgumentType.getString(context, "name")))))
            );
        });
    }

    /**
     * The standing itself is returned as the command result, so it may be zero or negative.
     */
    private static int standing(class_3222 player, String faction) {
        int value = FactionStandingData.get(player.method_51469()).getStanding(player.method_5667(), faction);
        player.method_43496(class_2561.method_43470("Faction " + faction + " standing: " + value));
        return value;
    }

    private static int generate(class_3222 player) {
        class_1923 center = player.method_31476();
        // The rings run from r = 1 to 8, and ring r holds 8r chunks, so there are at most 288
        // attempts. The player's own chunk is never tried, and the first success ends the search.
        for (int r = 1; r <= 8; r++) for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
            // only the border of each square ring, searching outward
            if (Math.abs(dx) != r && Math.abs(dz) != r) continue;
            if (AwsWorldGenerator.generateAt(player.method_51469(), new class_1923(center.field_9181 + dx, center.field_9180 + dz), true)) {
                player.method_43496(class_2561.method_43470("Generated an AWS structure nearby."));
                return 1;
            }
        }
        player.method_43496(class_2561.method_43470("No compatible AWS structure could be placed nearby."));
        return 0;
    }

    private static int town(class_3222 player, String name) {
        class_1923 center = player.method_31476();
        // The rings run from 8 to 32 chunks, stepping 4, and ring r holds 2r grid points (16 at r
        // = 8), 280 in all. Nothing closer than 8 chunks is tried.
        for (int r = 8; r <= 32; r += 4) for (int dx = -r; dx <= r; dx += 4) for (int dz = -r; dz <= r; dz += 4) {
            // only the border of each square ring, searching outward
            if (Math.abs(dx) != r && Math.abs(dz) != r) continue;
            if (AwtWorldGenerator.queueAt(player.method_51469(), new class_1923(center.field_9181 + dx, center.field_9180 + dz), true, name)) {
                player.method_43496(class_2561.method_43470("Queued phased AWT construction for " + name + "."));
                return 1;
            }
        }
        player.method_43496(class_2561.method_43470("No matching AWT template or suitable construction area was found."));
        return 0;
    }

    private static int locate(class_3222 player, String nameFilter) {
        String filter = normalize(nameFilter);
        Optional<AwsWorldGenerationData.Entry> nearestAws = AwsWorldGenerationData.get(player.method_51469()).entries().stream()
                .filter(entry -> filter.isBlank() || normalize(displayName(entry.template())).contains(filter))
                .min(Comparator.comparingDouble(entry -> entry.horizontalDistanceSquared(player.method_31477(), player.method_31479())));
        Optional<AwtWorldGenerationData.TownTask> nearestAwt = AwtWorldGenerationData.get(player.method_51469()).towns().stream()
                .filter(town -> filter.isBlank() || normalize(town.name).contains(filter))
                .min(Comparator.comparingDouble(town -> town.distanceSquared(player.method_31477(), player.method_31479())));

        // Towns use distanceSquared and AWS entries use horizontalDistanceSquared, and the two
        // values are compared directly. On a tie the town wins.
        boolean useAwt = nearestAwt.isPresent() && (nearestAws.isEmpty()
                || nearestAwt.get().distanceSquared(player.method_31477(), player.method_31479())
                <= nearestAws.get().horizontalDistanceSquared(player.method_31477(), player.method_31479()));
        if (useAwt) {
            AwtWorldGenerationData.TownTask town = nearestAwt.get();
            return showLocation(player, town.name + " [AWT]", town.x, town.y, town.z,
                    town.distanceSquared(player.method_31477(), player.method_31479()));
        }
        // The message depends on whether a filter was given. It echoes the raw input rather than
        // the normalized filter.
        if (nearestAws.isEmpty()) {
            player.method_43496(class_2561.method_43470(filter.isBlank()
                    ? "No Ancient Warfare structure is recorded in this dimension."
                    : "No recorded Ancient Warfare structure matches: " + nameFilter));
            return 0;
        }
        AwsWorldGenerationData.Entry entry = nearestAws.get();
        // The reported point is the centre of the x/z bounds, one block above minY. Integer
        // division truncates toward zero, so minX = -5 and maxX = 0 give -2.
        return showLocation(player, displayName(entry.template()) + " [AWS]",
                (entry.minX() + entry.maxX()) / 2,
                entry.minY() + 1,
                (entry.minZ() + entry.maxZ()) / 2,
                entry.horizontalDistanceSquared(player.method_31477(), player.method_31479()));
    }

    private static int showLocation(class_3222 player, String name, int x, int y, int z, double distanceSquared) {
        // The rounded distance is also the command result. For example, 50 gives 7, and a point
        // within half a block returns 0.
        int distance = (int) Math.round(Math.sqrt(distanceSquared));
        player.method_43496(class_2561.method_43470("Nearest Ancient Warfare structure: " + name
                + " at " + x + ", " + y + ", " + z + " (" + distance + " blocks away)"));
        return distance;
    }

    private static String displayName(String path) {
        // Both slash kinds are handled and the extension check ignores case, so "towns\Keep.AWS"
        // shows as "Keep".
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        String name = slash >= 0 ? path.substring(slash + 1) : path;
        return name.toLowerCase(Locale.ROOT).endsWith(".aws") ? name.substring(0, name.length() - 4) : name;
    }

    private static String normalize(String value) {
        // A null value becomes "". Spaces, underscores and hyphens are dropped, so the filter
        // "stone-keep" matches "Stone Keep". A filter made only of those characters ends up blank
        // and matches everything.
        return value == null ? "" : value.toLowerCase(Locale.ROOT).replace(" ", "").replace("_", "").replace("-", "");
    }
}
