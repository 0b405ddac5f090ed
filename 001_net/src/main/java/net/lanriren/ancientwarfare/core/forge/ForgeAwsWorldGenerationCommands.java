package net.lanriren.ancientwarfare.core.forge;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Comparator;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.compat.ValkyrienShipyardCompat;
import net.lanriren.ancientwarfare.core.structure.AwsWorldGenTemplateRegistry;
import net.lanriren.ancientwarfare.core.structure.AwsWorldGenerationData;
import net.lanriren.ancientwarfare.core.structure.AwsWorldGenerationQueue;
import net.lanriren.ancientwarfare.core.structure.AwsWorldGenerator;
import net.lanriren.ancientwarfare.core.structure.AwtWorldGenTemplateRegistry;
import net.lanriren.ancientwarfare.core.structure.AwtWorldGenerationData;
import net.lanriren.ancientwarfare.core.structure.AwtWorldGenerator;
import net.lanriren.ancientwarfare.core.structure.LargeIslandWorldGenerator;

/**
 * This class listens on the Forge event bus, so the command tree is built again each time the
 * server registers commands.
 */
@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ForgeAwsWorldGenerationCommands {

	private ForgeAwsWorldGenerationCommands() {
	}

	@SubscribeEvent
	public static void registerCommands(RegisterCommandsEvent event) {
		// Every /awworldgen subcommand needs permission level 2. The "name" arguments are greedy
		// strings, so they take the rest of the line, spaces included.
		event.getDispatcher().register(Commands.literal("awworldgen")
				.requires(source -> source.hasPermission(2))
				.then(Commands.literal("status")
						.executes(context -> generationStatus(context.getSource())))
				.then(Commands.literal("resume")
						.executes(context -> {
							CommandSourceStack source = context.getSource();
							// Resume always acts on the overworld, even when run from another
							// dimension. The command result is 1 only if a paused build was
							// resumed.
							boolean resumed = LargeIslandWorldGenerator.resume(
									source.getLevel().dimension() == Level.OVERWORLD ? source.getLevel() : source.getServer().overworld());
							context.getSource().sendSuccess(() -> Component.literal(
											resumed ? "Resumed paused AWS construction." : "No paused AWS construction."),
									false);
							return resumed ? 1 : 0;
						}))
				.then(Commands.literal("generate")
						.executes(context -> generate(context.getSource().getPlayerOrException())))
				.then(Commands.literal("town")
						.then(Commands.argument("name", StringArgumentType.greedyString())
								.suggests((context, builder) -> SharedSuggestionProvider.suggest(
										AwtWorldGenTemplateRegistry.templates().stream().map(AwtWorldGenTemplateRegistry.Template::name), builder))
								.executes(context -> queueTown(context.getSource().getPlayerOrException(),
										StringArgumentType.getString(context, "name")))))
				.then(Commands.literal("locate")
						.executes(context -> locate(context.getSource().getPlayerOrException(), ""))
						.then(Commands.argument("name", StringArgumentType.greedyString())
								.suggests((context, builder) -> SharedSuggestionProvider.suggest(
										Stream.concat(
												AwtWorldGenTemplateRegistry.templates().stream().map(AwtWorldGenTemplateRegistry.Template::name),
												Stream.concat(
														AwsWorldGenTemplateRegistry.templates().stream(),
														AwsWorldGenTemplateRegistry.cliffTemplates().stream())
														.map(AwsWorldGenTemplateRegistry.Template::name)), builder))
								.executes(context -> locate(context.getSource().getPlayerOrException(),
										StringArgumentType.getString(context, "name"))))));
	}

	/**
	 * Reports on the overworld, using the server's overworld when the source is in another
	 * dimension. The state is chosen in priority order: ValkyrienShipyardCompat readiness, AWS
	 * enabled, a phased island build, an active AWT town, then pending work. The pending count is
	 * returned as the command result.
	 */
	private static int generationStatus(CommandSourceStack source) {
		ServerLevel level = source.getLevel().dimension() == Level.OVERWORLD ? source.getLevel() : source.getServer().overworld();
		int pending = AwsWorldGenerationQueue.get(level).pendingCount();
		String state = !ValkyrienShipyardCompat.isReady() ? "paused: VS compatibility error" : !AWCorePlatform.gameplayConfig().awsEnabled() ? "paused: AWS disabled"
				: LargeIslandWorldGenerator.active(level) ? "building phased AWS"
				: AwtWorldGenerationData.get(level).active() != null ? "waiting for AWT construction"
				: pending > 0 ? "processing" : "idle";
		String islandStatus = LargeIslandWorldGenerator.status(level);
		String details = islandStatus == null || islandStatus.isBlank() ? "" : "; " + islandStatus;
		source.sendSuccess(() -> Component.literal("AWS pending candidates: " + pending + "; " + state + details), false);
		if (level.dimension() == Level.OVERWORLD) return pending;
		AwtWorldGenerationData awt = AwtWorldGenerationData.get(level);
		AwtWorldGenerationData.TownTask town = awt.active();
		String townState = town != null
				? "building " + town.name + "; phase=" + town.phase + "; progress=" + town.progress
				+ "; center=" + town.x + "," + town.y + "," + town.z
				: !AWCorePlatform.gameplayConfig().awtEnabled() ? "paused: AWT disabled"
				: !ValkyrienShipyardCompat.isReady() ? "paused: VS compatibility error"
				: LargeIslandWorldGenerator.active(level) ? "waiting for current AWS construction"
				: awt.pendingCount() > 0 ? "waiting for candidate check"
				: "idle";
		source.sendSuccess(() -> Component.literal("AWT pending candidates: " + awt.pendingCount() + "; " + townState), false);
		return pending;
	}

	/**
	 * Searches square rings of chunks around the player, radius 1 to 8, outer ring only, and stops
	 * at the first chunk that accepts generation. The player's own chunk is never tried. Ring r
	 * holds 8r chunks, so at most 288 chunks are attempted.
	 */
	private static int generate(ServerPlayer player) {
		ChunkPos center = player.chunkPosition();
		for (int radius = 1; radius <= 8; radius++) {
			for (int dx = -radius; dx <= radius; dx++) {
				for (int dz = -radius; dz <= radius; dz++) {
					// only the outer ring of the current radius
					if (Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
					if (AwsWorldGenerator.generateAt(player.serverLevel(), new ChunkPos(center.x + dx, center.z + dz), true)) {
						player.sendSystemMessage(Component.literal("AWS generation accepted nearby; phased construction progress: /awworldgen status"));
						return 1;
					}
				}
			}
		}
		player.sendSystemMessage(Component.literal("No compatible AWS structure could be placed nearby."));
		return 0;
	}

	private static int queueTown(ServerPlayer player, String name) {
		ChunkPos center = player.chunkPosition();
		// Towns are searched farther out and more sparsely: rings of radius 8, 12, ..., 32 chunks,
		// stepping 4 chunks along each ring. Every radius is a multiple of 4, so the grid always
		// lands on each ring's edges. Ring r holds 2r candidates (16 at radius 8), 280 in total.
		for (int radius = 8; radius <= 32; radius += 4) {
			for (int dx = -radius; dx <= radius; dx += 4) {
				for (int dz = -radius; dz <= radius; dz += 4) {
					if (Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
					if (AwtWorldGenerator.queueAt(player.serverLevel(), new ChunkPos(center.x + dx, center.z + dz), true, name)) {
						player.sendSystemMessage(Component.literal("Queued phased AWT construction for " + name + ".")
								.withStyle(ChatFormatting.GREEN));
						return 1;
					}
				}
			}
		}
		player.sendSystemMessage(Component.literal("No matching AWT template or suitable construction area was found.")
				.withStyle(ChatFormatting.YELLOW));
		return 0;
	}

	/**
	 * Picks the nearer of the closest matching AWS record and the closest matching AWT town, by
	 * squared horizontal distance. On a tie the town wins. A blank filter matches everything.
	 * Returns the distance in blocks, or 0 when nothing is found.
	 */
	private static int locate(ServerPlayer player, String nameFilter) {
		String filter = normalize(nameFilter);
		AwsWorldGenerationData data = AwsWorldGenerationData.get(player.serverLevel());
		Optional<AwsWorldGenerationData.Entry> nearestAws = nearest(data, player, filter);
		Optional<AwtWorldGenerationData.TownTask> nearestAwt =
				AwtWorldGenerationData.get(player.serverLevel()).towns().stream()
						.filter(town -> filter.isBlank() || normalize(town.name).contains(filter))
						.min(Comparator.comparingDouble(town -> town.distanceSquared(player.getBlockX(), player.getBlockZ())));
		boolean useAwt = nearestAwt.isPresent() && (nearestAws.isEmpty() || nearestAwt.get()
				.distanceSquared(player.getBlockX(), player.getBlockZ()) <= nearestAws.get().horizontalDistanceSquared(player.getBlockX(), player.getBlockZ()));
		// Generation is tried only for an unfiltered search that finds no record at all. The
		// records are then read again. If generation left no record, the "nothing recorded"
		// message below is still sent.
		if (!useAwt && nearestAws.isEmpty() && filter.isBlank() && generateNearby(player)) {
			nearestAws = nearest(data, player, filter);
			player.sendSystemMessage(Component.literal(
					"No previous AWS record existed, so a compatible nearby structure was generated for this search.")
					.withStyle(ChatFormatting.GRAY));
		}
		if (useAwt) {
			AwtWorldGenerationData.TownTask town = nearestAwt.get();
			return showLocation(player, town.name + " [AWT " + town.phase.name().toLowerCase(Locale.ROOT) + "]",
					town.x, town.y, town.z, town.distanceSquared(player.getBlockX(), player.getBlockZ()));
		}
		if (nearestAws.isEmpty()) {
			player.sendSystemMessage(Component.literal(filter.isBlank()
					? "No Ancient Warfare structure is recorded in this dimension."
					: "No recorded Ancient Warfare structure matches: " + nameFilter)
					.withStyle(ChatFormatting.YELLOW));
			return 0;
		}
		AwsWorldGenerationData.Entry entry = nearestAws.get();
		// Non-cliff structures are reported at the horizontal middle of their bounds, one block
		// above the lowest layer. For example, bounds 10..25 give x = 17.
		int x = (entry.minX() + entry.maxX()) / 2;
		int y = entry.minY() + 1;
		int z = (entry.minZ() + entry.maxZ()) / 2;
		AwsWorldGenTemplateRegistry.Template template = AwsWorldGenTemplateRegistry.templateForActivePath(entry.template());
		// Cliff templates report their anchor instead. The template's minimum offset for the
		// stored facing is subtracted from the recorded minimum corner.
		if (template != null && template.cliff()) {
			Direction facing = Direction.from2DDataValue(entry.facing());
			BlockPos anchor = new BlockPos(entry.minX(), entry.minY(), entry.minZ())
					.subtract(template.minFor(BlockPos.ZERO, facing));
			x = anchor.getX();
			y = anchor.getY();
			z = anchor.getZ();
		}
		return showLocation(player, displayName(entry.template()) + " [AWS]", x, y, z,
				entry.horizontalDistanceSquared(player.getBlockX(), player.getBlockZ()));
	}

	private static int showLocation(ServerPlayer player, String name, int x, int y, int z,
			double distanceSquared) {
		// For example, a squared distance of 20000 gives 141 blocks. The same value is returned as
		// the command result.
		int distance = (int)Math.round(Math.sqrt(distanceSquared));
		// Clicking the coordinates runs this command as the clicking player, so that player's own
		// permission for /tp applies.
		String teleport = "/tp @s " + x + " " + y + " " + z;
		Component coordinates = Component.literal("[" + x + ", " + y + ", " + z + "]")
				.withStyle(style -> style.withColor(ChatFormatting.GREEN)
						.withUnderlined(true)
						.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, teleport))
						.withHoverEvent(new HoverEvent(
								HoverEvent.Action.SHOW_TEXT, Component.literal("Click to teleport"))));
		player.sendSystemMessage(Component.literal("Nearest Ancient Warfare structure: ")
				.append(Component.literal(name).withStyle(ChatFormatting.GOLD))
				.append(Component.literal(" at "))
				.append(coordinates)
				.append(Component.literal(" (" + distance + " blocks away)")));
		return distance;
	}

	private static Optional<AwsWorldGenerationData.Entry> nearest(
			AwsWorldGenerationData data, ServerPlayer player, String filter) {
		return data.entries().stream()
				.filter(entry -> filter.isBlank() || normalize(displayName(entry.template())).contains(filter))
				.min(Comparator.comparingDouble(entry ->
						entry.horizontalDistanceSquared(player.getBlockX(), player.getBlockZ())));
	}

	/**
	 * Same ring scan as generate, but only chunks that isCandidateChunk selects for the world seed
	 * are tried.
	 */
	private static boolean generateNearby(ServerPlayer player) {
		ChunkPos center = player.chunkPosition();
		for (int radius = 1; radius <= 8; radius++) {
			for (int dx = -radius; dx <= radius; dx++) {
				for (int dz = -radius; dz <= radius; dz++) {
					if (Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
					if (AwsWorldGenerator.isCandidateChunk(player.serverLevel().getSeed(),
							new ChunkPos(center.x + dx, center.z + dz))
							&& AwsWorldGenerator.generateAt(player.serverLevel(),
							new ChunkPos(center.x + dx, center.z + dz), true)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Strips any directory part, splitting on either slash, and a trailing ".aws" in any case. For
	 * example, "towers\Keep.AWS" gives "Keep".
	 */
	private static String displayName(String templatePath) {
		int slash = Math.max(templatePath.lastIndexOf('/'), templatePath.lastIndexOf('\\'));
		String name = slash >= 0 ? templatePath.substring(slash + 1) : templatePath;
		return name.toLowerCase().endsWith(".aws") ? name.substring(0, name.length() - 4) : name;
	}

	/**
	 * Null becomes an empty string. Lower-casing with Locale.ROOT and removing spaces, underscores
	 * and hyphens lets "Watch Tower" match "watch_tower".
	 */
	private static String normalize(String value) {
		return value == null ? "" : value.toLowerCase(Locale.ROOT)
				.replace(" ", "").replace("_", "").replace("-", "");
	}
}
