/*
 * Provides the /awworldgen admin command for world-generated structures (AWS) and towns (AWT).
 * registerCommands builds the command tree on the Forge bus, and each subcommand delegates to a
 * private handler. Status reports queue counts and a prioritized state string. Generate and town
 * spiral outward from the player's chunk in square rings until a generator accepts a chunk. Locate
 * searches the stored AWS entries and AWT towns for the nearest match to a normalized name filter,
 * generating a nearby AWS as a fallback when nothing is recorded. It then prints clickable
 * teleport coordinates, and the rounded distance is returned as the command result.
 */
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
 * Subscribed on the Forge bus so registerCommands runs whenever the server builds its command
 * dispatcher.
 */
@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ForgeAwsWorldGenerationCommands {

	private ForgeAwsWorldGenerationCommands() {
	}

	@SubscribeEvent
	public static void registerCommands(RegisterCommandsEvent event) {
		// Tree: status, resume, generate, town <name>, and locate [name]; the whole root is gated
		// by the source check at level 2 before any subcommand runs.
		event.getDispatcher().register(Commands.m_82127_("awworldgen")
				.requires(source -> source.m_6761_(2))
				.then(Commands.m_82127_("status")
						.executes(context -> generationStatus(context.getSource())))
				.then(Commands.m_82127_("resume")
						.executes(context -> {
							CommandSourceStack source = context.getSource();
							// Resume targets the level with the Level.f_46428_ dimension key: the
							// source's own level if it matches, otherwise the one the server
							// provides. The command returns 1 only if something was resumed.
							boolean resumed = LargeIslandWorldGenerator.resume(
									source.getLevel().m_46472_() == Level.f_46428_ ? source.getLevel() : source.getServer().m_129783_());
							context.getSource().sendSuccess(() -> Component.m_237113_(
											resumed ? "Resumed paused AWS construction." : "No paused AWS construction."),
									false);
							return resumed ? 1 : 0;
						}))
				.then(Commands.m_82127_("generate")
						.executes(context -> generate(context.getSource().m_81375_())))
				.then(Commands.m_82127_("town")
						.then(Commands.m_82129_("name", StringArgumentType.greedyString())
								.suggests((context, builder) -> SharedSuggestionProvider.m_82981_(
										AwtWorldGenTemplateRegistry.templates().stream().map(AwtWorldGenTemplateRegistry.Template::name), builder))
								.executes(context -> queueTown(context.getSource().m_81375_(),
										StringArgumentType.getString(context, "name")))))
				.then(Commands.m_82127_("locate")
						.executes(context -> locate(context.getSource().m_81375_(), ""))
						.then(Commands.m_82129_("name", StringArgumentType.greedyString())
								.suggests((context, builder) -> SharedSuggestionProvider.m_82981_(
										Stream.concat(
												AwtWorldGenTemplateRegistry.templates().stream().map(AwtWorldGenTemplateRegistry.Template::name),
												Stream.concat(
														AwsWorldGenTemplateRegistry.templates().stream(),
														AwsWorldGenTemplateRegistry.cliffTemplates().stream())
														.map(AwsWorldGenTemplateRegistry.Template::name)), builder))
								.executes(context -> locate(context.getSource().m_81375_(),
										StringArgumentType.getString(context, "name"))))));
	}

	/**
	 * Both status lines are built from the same level choice as resume; the command result is the
	 * AWS pending count, so an empty queue returns 0.
	 */
	private static int generationStatus(CommandSourceStack source) {
		ServerLevel level = source.getLevel().m_46472_() == Level.f_46428_ ? source.getLevel() : source.getServer().m_129783_();
		int pending = AwsWorldGenerationQueue.get(level).pendingCount();
		// The first matching condition wins: a VS compatibility error hides a disabled AWS, and an
		// active phased AWS build hides an active AWT town.
		String state = !ValkyrienShipyardCompat.isReady() ? "paused: VS compatibility error" : !AWCorePlatform.gameplayConfig().awsEnabled() ? "paused: AWS disabled"
				: LargeIslandWorldGenerator.active(level) ? "building phased AWS"
				: AwtWorldGenerationData.get(level).active() != null ? "waiting for AWT construction"
				: pending > 0 ? "processing" : "idle";
		String islandStatus = LargeIslandWorldGenerator.status(level);
		// A null or blank island status adds nothing; otherwise it is appended after "; ".
		String details = islandStatus == null || islandStatus.isBlank() ? "" : "; " + islandStatus;
		source.sendSuccess(() -> Component.m_237113_("AWS pending candidates: " + pending + "; " + state + details), false);
		AwtWorldGenerationData awt = AwtWorldGenerationData.get(level);
		AwtWorldGenerationData.TownTask town = awt.active();
		// An AWT town under construction is reported before any paused reason, so a running town
		// still shows its phase, progress and center even while AWT is disabled.
		String townState = town != null
				? "building " + town.name + "; phase=" + town.phase + "; progress=" + town.progress
				+ "; center=" + town.x + "," + town.y + "," + town.z
				: !AWCorePlatform.gameplayConfig().awtEnabled() ? "paused: AWT disabled"
				: !ValkyrienShipyardCompat.isReady() ? "paused: VS compatibility error"
				: LargeIslandWorldGenerator.active(level) ? "waiting for current AWS construction"
				: awt.pendingCount() > 0 ? "waiting for candidate check"
				: "idle";
		source.sendSuccess(() -> Component.m_237113_("AWT pending candidates: " + awt.pendingCount() + "; " + townState), false);
		return pending;
	}

	/**
	 * Scans square rings of chunks at radius 1 to 8 around the player's chunk, never the player's
	 * own chunk. Ring r holds 8r chunks, for example 16 at radius 2, so up to 288 chunks are
	 * tried. The first chunk that generateAt accepts ends the search.
	 */
	private static int generate(ServerPlayer player) {
		ChunkPos center = player.m_146902_();
		for (int radius = 1; radius <= 8; radius++) {
			for (int dx = -radius; dx <= radius; dx++) {
				for (int dz = -radius; dz <= radius; dz++) {
					// only the outer ring of the current radius
					if (Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
					if (AwsWorldGenerator.generateAt(player.m_284548_(), new ChunkPos(center.f_45578_ + dx, center.f_45579_ + dz), true)) {
						player.m_213846_(Component.m_237113_("AWS generation accepted nearby; phased construction progress: /awworldgen status"));
						return 1;
					}
				}
			}
		}
		player.m_213846_(Component.m_237113_("No compatible AWS structure could be placed nearby."));
		return 0;
	}

	private static int queueTown(ServerPlayer player, String name) {
		ChunkPos center = player.m_146902_();
		// Coarser search than generate: rings at radius 8, 12, ..., 32 chunks with a 4-chunk step,
		// so the radius-8 ring tests 16 chunks (dx and dz in -8, -4, 0, 4, 8). The first queueAt
		// success returns 1.
		for (int radius = 8; radius <= 32; radius += 4) {
			for (int dx = -radius; dx <= radius; dx += 4) {
				for (int dz = -radius; dz <= radius; dz += 4) {
					if (Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
					if (AwtWorldGenerator.queueAt(player.m_284548_(), new ChunkPos(center.f_45578_ + dx, center.f_45579_ + dz), true, name)) {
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
	 * AWS entries are matched by their cleaned template file name and AWT towns by their own name,
	 * both through normalize and a substring test.
	 */
	private static int locate(ServerPlayer player, String nameFilter) {
		String filter = normalize(nameFilter);
		AwsWorldGenerationData data = AwsWorldGenerationData.get(player.m_284548_());
		Optional<AwsWorldGenerationData.Entry> nearestAws = nearest(data, player, filter);
		Optional<AwtWorldGenerationData.TownTask> nearestAwt =
				AwtWorldGenerationData.get(player.m_284548_()).towns().stream()
						.filter(town -> filter.isBlank() || normalize(town.name).contains(filter))
						.min(Comparator.comparingDouble(town -> town.distanceSquared(player.m_146903_(), player.m_146907_())));
		// Ties favour the AWT town, because its distance only has to be less than or equal to the
		// AWS distance; with no AWS match at all, any AWT match wins.
		boolean useAwt = nearestAwt.isPresent() && (nearestAws.isEmpty() || nearestAwt.get()
				.distanceSquared(player.m_146903_(), player.m_146907_()) <= nearestAws.get().horizontalDistanceSquared(player.m_146903_(), player.m_146907_()));
		// The fallback runs only for an unfiltered search with nothing found, so a named search
		// never creates a structure. useAwt stays false here, so any new record is reported as
		// AWS.
		if (!useAwt && nearestAws.isEmpty() && filter.isBlank() && generateNearby(player)) {
			// Re-queries the stored data, because generateNearby returns only a boolean and the
			// new entry must be read from the data.
			nearestAws = nearest(data, player, filter);
			player.m_213846_(Component.m_237113_(
					"No previous AWS record existed, so a compatible nearby structure was generated for this search.")
					.m_130940_(ChatFormatting.GRAY));
		}
		if (useAwt) {
			AwtWorldGenerationData.TownTask town = nearestAwt.get();
			return showLocation(player, town.name + " [AWT " + town.phase.name().toLowerCase(Locale.ROOT) + "]",
					town.x, town.y, town.z, town.distanceSquared(player.m_146903_(), player.m_146907_()));
		}
		if (nearestAws.isEmpty()) {
			player.m_213846_(Component.m_237113_(filter.isBlank()
					? "No Ancient Warfare structure is recorded in this dimension."
					: "No recorded Ancient Warfare structure matches: " + nameFilter)
					.m_130940_(ChatFormatting.YELLOW));
			return 0;
		}
		AwsWorldGenerationData.Entry entry = nearestAws.get();
		// The reported point is the horizontal middle of the bounds, using integer division: minX
		// 10 and maxX 25 give x 17. y is one block above minY.
		int x = (entry.minX() + entry.maxX()) / 2;
		int y = entry.minY() + 1;
		int z = (entry.minZ() + entry.maxZ()) / 2;
		AwsWorldGenTemplateRegistry.Template template = AwsWorldGenTemplateRegistry.templateForActivePath(entry.template());
		// For cliff templates the bounds-based point is replaced: the stored int facing becomes a
		// Direction, and the min corner is offset by the template's minFor value for that facing.
		if (template != null && template.cliff()) {
			Direction facing = Direction.m_122407_(entry.facing());
			BlockPos anchor = new BlockPos(entry.minX(), entry.minY(), entry.minZ())
					.m_121996_(template.minFor(BlockPos.f_121853_, facing));
			x = anchor.m_123341_();
			y = anchor.m_123342_();
			z = anchor.m_123343_();
		}
		return showLocation(player, displayName(entry.template()) + " [AWS]", x, y, z,
				entry.horizontalDistanceSquared(player.m_146903_(), player.m_146907_()));
	}

	private static int showLocation(ServerPlayer player, String name, int x, int y, int z,
			double distanceSquared) {
		// Distance is rounded from the square root; for example, a squared distance of 200 gives
		// 14.14, shown as 14 blocks.
		int distance = (int)Math.round(Math.sqrt(distanceSquared));
		// The clickable coordinate runs this teleport command as the clicking player.
		String teleport = "/tp @s " + x + " " + y + " " + z;
		Component coordinates = Component.m_237113_("[" + x + ", " + y + ", " + z + "]")
				.m_130938_(style -> style.m_131140_(ChatFormatting.GREEN)
						.m_131162_(true)
						.m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, teleport))
						.m_131144_(new HoverEvent(
								HoverEvent.Action.f_130831_, Component.m_237113_("Click to teleport"))));
		player.m_213846_(Component.m_237113_("Nearest Ancient Warfare structure: ")
				.m_7220_(Component.m_237113_(name).m_130940_(ChatFormatting.GOLD))
				.m_7220_(Component.m_237113_(" at "))
				.m_7220_(coordinates)
				.m_7220_(Component.m_237113_(" (" + distance + " blocks away)")));
		// The rounded distance is the command result, so a structure in the player's own position
		// returns 0, the same value as a failed search.
		return distance;
	}

	/**
	 * Horizontal distance only; when several entries match at equal distance, min keeps whichever
	 * the stream yields first.
	 */
	private static Optional<AwsWorldGenerationData.Entry> nearest(
			AwsWorldGenerationData data, ServerPlayer player, String filter) {
		return data.entries().stream()
				.filter(entry -> filter.isBlank() || normalize(displayName(entry.template())).contains(filter))
				.min(Comparator.comparingDouble(entry ->
						entry.horizontalDistanceSquared(player.m_146903_(), player.m_146907_())));
	}

	/**
	 * Same ring order as generate, but a chunk must also pass isCandidateChunk, using the value
	 * from the level's m_7328_(), before generateAt is tried. Returns true on the first
	 * acceptance.
	 */
	private static boolean generateNearby(ServerPlayer player) {
		ChunkPos center = player.m_146902_();
		for (int radius = 1; radius <= 8; radius++) {
			for (int dx = -radius; dx <= radius; dx++) {
				for (int dz = -radius; dz <= radius; dz++) {
					if (Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
					if (AwsWorldGenerator.isCandidateChunk(player.m_284548_().m_7328_(),
							new ChunkPos(center.f_45578_ + dx, center.f_45579_ + dz))
							&& AwsWorldGenerator.generateAt(player.m_284548_(),
							new ChunkPos(center.f_45578_ + dx, center.f_45579_ + dz), true)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static String displayName(String templatePath) {
		// Takes the text after the last forward or back slash, then drops a case-insensitive
		// ".aws" suffix: "towns/Big_Fort.AWS" gives "Big_Fort".
		int slash = Math.max(templatePath.lastIndexOf('/'), templatePath.lastIndexOf('\\'));
		String name = slash >= 0 ? templatePath.substring(slash + 1) : templatePath;
		return name.toLowerCase().endsWith(".aws") ? name.substring(0, name.length() - 4) : name;
	}

	private static String normalize(String value) {
		// Null becomes the empty filter; otherwise the text is lowercased and spaces, underscores
		// and hyphens are removed, so "Big Fort" and "big_fort" both become "bigfort" and match
		// each other.
		return value == null ? "" : value.toLowerCase(Locale.ROOT)
				.replace(" ", "").replace("_", "").replace("-", "");
	}
}
