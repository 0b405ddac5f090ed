/*
 * Runs a one-shot mob spawner block whose settings live in one raw compound tag. That tag is
 * saved, synced to clients and re-read into typed fields by applySettings, whether it comes from
 * disk, from the menu's AdvancedSpawnerConfig or from an old template string. Each server tick
 * counts the delay down, then checks player range, the nearby-mob cap, redstone and light. When
 * all of these pass, spawnEntities creates between minToSpawn and maxToSpawn entities, applies
 * extra NBT and faction data and mounts cavalry roles; the block is removed once any entity was
 * added. Entity ids from older data are resolved through a fixed table, then a compat remap, then
 * a keyword fallback to vanilla mobs.
 */
package net.lanriren.ancientwarfare.core.tile;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcDefaultsRegistry;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcRole;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.structure.AdvancedSpawnerConfig;
import net.lanriren.ancientwarfare.core.compat.LegacyIceAndFireStructureCompat;
import net.lanriren.ancientwarfare.core.entity.FactionNpcEntity;
import net.lanriren.ancientwarfare.core.menu.AdvancedSpawnerMenu;
import net.lanriren.ancientwarfare.core.structure.AdvancedSpawnerWorldData;
import net.lanriren.ancientwarfare.core.structure.LargeIslandWorldGenerator;
import net.lanriren.ancientwarfare.core.structure.TerritoryHostility;

import org.jetbrains.annotations.Nullable;

public class AdvancedSpawnerBlockEntity extends BlockEntity implements MenuProvider
{
	/**
	 * Keys inside the stored spawnerSettings compound; applySettings reads the same names back, so
	 * renaming one leaves data already saved in worlds unread.
	 */
	private static final String SETTINGS_TAG = "spawnerSettings";
	private static final String ENTITY_ID_TAG = "entityId";
	private static final String SPAWN_GROUPS_TAG = "spawnGroups";
	private static final String SETTINGS_LIST_TAG = "settingsList";
	private static final String ENTITY_NBT_TAG = "entityNbt";
	private static final String MIN_DELAY_TAG = "minDelay";
	private static final String MAX_DELAY_TAG = "maxDelay";
	private static final String SPAWN_DELAY_TAG = "spawnDelay";
	private static final String PLAYER_RANGE_TAG = "playerRange";
	private static final String MOB_RANGE_TAG = "mobRange";
	private static final String SPAWN_RANGE_TAG = "spawnRange";
	private static final String MAX_NEARBY_TAG = "maxNearbyMonsters";
	private static final String MIN_TO_SPAWN_TAG = "minToSpawn";
	private static final String MAX_TO_SPAWN_TAG = "maxToSpawn";
	private static final String CUSTOM_TAG = "customTag";
	private static final String FACTION_NAME_TAG = "factionName";
	private static final String LIGHT_SENSITIVE_TAG = "lightSensitive";
	private static final String REDSTONE_SENSITIVE_TAG = "redstoneSensitive";
	private static final String REDSTONE_MODE_TAG = "redstoneMode";
	private static final String TRANSPARENT_TAG = "transparent";
	private static final String DEBUG_MODE_TAG = "debugMode";
	private static final String SPAWN_Y_OFFSET_TAG = "spawnYOffset";

	/**
	 * Exact raw-string matches checked before any parsing in normalizeEntityId; both spellings of
	 * the siege engineer id lead to the same entity, and renamed vanilla ids map to their current
	 * names.
	 */
	private static final Map<String, ResourceLocation> LEGACY_ENTITY_IDS = new HashMap<>();
	static
	{
		LEGACY_ENTITY_IDS.put("ancientwarfarenpc:faction.soldier", AWCoreIds.FACTION_SOLDIER_NPC);
		LEGACY_ENTITY_IDS.put("ancientwarfarenpc:faction.soldier.elite", AWCoreIds.FACTION_SOLDIER_ELITE_NPC);
		LEGACY_ENTITY_IDS.put("ancientwarfarenpc:faction.archer", AWCoreIds.FACTION_ARCHER_NPC);
		LEGACY_ENTITY_IDS.put("ancientwarfarenpc:faction.archer.elite", AWCoreIds.FACTION_ARCHER_ELITE_NPC);
		LEGACY_ENTITY_IDS.put("ancientwarfarenpc:faction.cavalry", AWCoreIds.FACTION_CAVALRY_NPC);
		LEGACY_ENTITY_IDS.put("ancientwarfarenpc:faction.mounted_archer", AWCoreIds.FACTION_MOUNTED_ARCHER_NPC);
		LEGACY_ENTITY_IDS.put("ancientwarfarenpc:faction.leader", AWCoreIds.FACTION_LEADER_NPC);
		LEGACY_ENTITY_IDS.put("ancientwarfarenpc:faction.leader.elite", AWCoreIds.FACTION_LEADER_ELITE_NPC);
		LEGACY_ENTITY_IDS.put("ancientwarfarenpc:faction.siege.engineer", AWCoreIds.FACTION_SIEGE_ENGINEER_NPC);
		LEGACY_ENTITY_IDS.put("ancientwarfarenpc:faction.siege_engineer", AWCoreIds.FACTION_SIEGE_ENGINEER_NPC);
		LEGACY_ENTITY_IDS.put("ancientwarfarenpc:faction.civilian.male", AWCoreIds.FACTION_CIVILIAN_MALE_NPC);
		LEGACY_ENTITY_IDS.put("ancientwarfarenpc:faction.civilian.female", AWCoreIds.FACTION_CIVILIAN_FEMALE_NPC);
		LEGACY_ENTITY_IDS.put("ancientwarfarenpc:faction.priest", AWCoreIds.FACTION_PRIEST_NPC);
		LEGACY_ENTITY_IDS.put("ancientwarfarenpc:faction.spellcaster", AWCoreIds.FACTION_SPELLCASTER_NPC);
		LEGACY_ENTITY_IDS.put("ancientwarfarenpc:faction.bard", AWCoreIds.FACTION_BARD_NPC);
		LEGACY_ENTITY_IDS.put("ancientwarfarenpc:faction.trader", AWCoreIds.FACTION_TRADER_NPC);
		LEGACY_ENTITY_IDS.put("ancientwarfarenpc:aw_npc_worker", AWCoreIds.WORKER_NPC);

		LEGACY_ENTITY_IDS.put("minecraft:evocation_illager", vanilla("evoker"));
		LEGACY_ENTITY_IDS.put("minecraft:vindication_illager", vanilla("vindicator"));
		LEGACY_ENTITY_IDS.put("minecraft:illusion_illager", vanilla("illusioner"));
		LEGACY_ENTITY_IDS.put("minecraft:villager_golem", vanilla("iron_golem"));
		LEGACY_ENTITY_IDS.put("minecraft:zombie_pigman", vanilla("zombified_piglin"));
	}

	/**
	 * Raw settings kept for saving and syncing; the fields below are derived from it by
	 * applySettings and are not saved on their own.
	 */
	private CompoundTag spawnerSettings = new CompoundTag();
	private ResourceLocation entityId;
	private String factionName = "";
	private String entityNbt = "";
	private CompoundTag customEntityTag = new CompoundTag();
	/**
	 * These values matter only when the settings lack a key, since nonNegativeOrDefault falls back
	 * to the field's current value; spawnRange, spawnYOffset and the booleans have no such
	 * fallback and read as 0 or false when missing.
	 */
	private int minDelay = 200;
	private int spawnDelay = 200;
	private int playerRange = 16;
	private int mobRange = 4;
	private int spawnRange;
	private int maxNearby = 8;
	private int minToSpawn = 1;
	private int maxToSpawn = 1;
	private int spawnYOffset;
	private boolean lightSensitive;
	private boolean redstoneSensitive;
	/**
	 * True means a redstone signal is needed, false means it must be absent; it only matters when
	 * redstoneSensitive is set.
	 */
	private boolean redstoneMode = true;
	private boolean transparent;
	private boolean debugMode;
	/**
	 * Set only when the first spawn entry names an id found in the entity registry; the tick and
	 * the hostility check do nothing without it.
	 */
	private boolean hasConfiguredSpawn;

	public AdvancedSpawnerBlockEntity(BlockPos pos, BlockState state)
	{
		super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.ADVANCED_SPAWNER), pos, state);
	}

	/**
	 * Checks run in a fixed order: nothing happens while island construction covers this position;
	 * the delay then drops by one per tick; and only once it reaches 0 are the configuration and
	 * the four conditions tested, on every tick from then on.
	 */
	public static void serverTick(Level level, BlockPos pos, BlockState state, AdvancedSpawnerBlockEntity spawner)
	{
		if (!(level instanceof ServerLevel serverLevel))
		{
			return;
		}
		if (LargeIslandWorldGenerator.isConstructingAt(serverLevel, pos))
		{
			return;
		}
		if (spawner.spawnDelay > 0)
		{
			spawner.spawnDelay--;
			return;
		}
		if (!spawner.hasConfiguredSpawn)
		{
			return;
		}
		// A spawn needs a player in range, the nearby mob count under the cap, the wanted redstone
		// state and enough darkness; any failure simply retries next tick without resetting the
		// delay.
		if (!spawner.hasRequiredPlayer(serverLevel) || spawner.tooManyNearbyMobs(serverLevel) || !spawner.hasRequiredRedstone(serverLevel) || !spawner.hasRequiredLight(serverLevel))
		{
			return;
		}
		// One-shot: the spawner block is removed once anything has spawned
		if (spawner.spawnEntities(serverLevel))
		{
			serverLevel.m_7471_(pos, false);
		}
	}

	/**
	 * Builds one sample of the configured entity, never added to the level, and asks whether it
	 * would be hostile to the player.
	 */
	public boolean spawnsHostileEntities(Player player)
	{
		// Without a configured spawn the id may be missing from the registry, so no sample is
		// built.
		if (!hasConfiguredSpawn || !(f_58857_ instanceof ServerLevel level))
		{
			return false;
		}
		Entity entity = BuiltInRegistries.f_256780_.m_7745_(entityId).m_20615_(level);
		if (entity instanceof FactionNpcEntity factionNpc && !factionName.isBlank())
		{
			factionNpc.setFactionName(factionName);
		}
		// A non-living entity, or none at all from the type, counts as not hostile.
		return entity instanceof LivingEntity living && TerritoryHostility.isHostileTo(living, player);
	}

	public Component statusMessage()
	{
		// Plain untranslated text showing the resolved id after legacy mapping, not the raw stored
		// string.
		return hasConfiguredSpawn ? Component.m_237113_("One-shot spawner: " + entityId) : Component.m_237113_("One-shot spawner: no spawn configured");
	}

	@Override
	public Component m_5446_()
	{
		return Component.m_237115_("block.ancientwarfare.advanced_spawner");
	}

	@Nullable
	@Override
	public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player)
	{
		// The menu receives this block's position, not the block entity itself.
		return new AdvancedSpawnerMenu(containerId, inventory, f_58858_);
	}

	@Override
	protected void m_183515_(CompoundTag tag)
	{
		super.m_183515_(tag);
		// An empty settings tag writes nothing, which readSettingsFromTag handles the same way as
		// a fresh spawner.
		writeSettingsToTag(tag);
	}

	@Override
	public void m_142466_(CompoundTag tag)
	{
		super.m_142466_(tag);
		readSettingsFromTag(tag);
	}

	private void readSettingsFromTag(CompoundTag tag)
	{
		// A missing or wrongly typed settings key resets to an empty tag, so every derived field
		// is recomputed either way.
		if (tag.m_128425_(SETTINGS_TAG, 10))
		{
			spawnerSettings = tag.m_128469_(SETTINGS_TAG).m_6426_();
		}
		else
		{
			spawnerSettings = new CompoundTag();
		}
		applySettings(spawnerSettings);
	}

	private void writeSettingsToTag(CompoundTag tag)
	{
		if (!spawnerSettings.m_128456_())
		{
			tag.m_128365_(SETTINGS_TAG, spawnerSettings.m_6426_());
		}
	}

	@Override
	public CompoundTag m_5995_()
	{
		// Client sync carries the same settings compound as disk saving, so a client-side instance
		// derives the same fields.
		CompoundTag tag = super.m_5995_();
		writeSettingsToTag(tag);
		return tag;
	}

	@Override
	public void handleUpdateTag(CompoundTag tag)
	{
		// Reads only the spawner settings, not the base block entity data.
		readSettingsFromTag(tag);
	}

	@Nullable
	public ClientboundBlockEntityDataPacket getUpdatePacket()
	{
		return ClientboundBlockEntityDataPacket.m_195640_(this);
	}

	private void applySettings(CompoundTag settings)
	{
		// The id, faction and NBT fields are cleared first so a tag without a usable spawn entry
		// leaves no spawn configured.
		hasConfiguredSpawn = false;
		entityId = null;
		factionName = "";
		entityNbt = "";
		customEntityTag = new CompoundTag();

		minDelay = nonNegativeOrDefault(settings, MIN_DELAY_TAG, minDelay);
		spawnDelay = nonNegativeOrDefault(settings, SPAWN_DELAY_TAG, spawnDelay);
		playerRange = nonNegativeOrDefault(settings, PLAYER_RANGE_TAG, playerRange);
		mobRange = nonNegativeOrDefault(settings, MOB_RANGE_TAG, mobRange);
		spawnRange = Math.max(0, settings.m_128451_(SPAWN_RANGE_TAG));
		maxNearby = nonNegativeOrDefault(settings, MAX_NEARBY_TAG, maxNearby);
		spawnYOffset = settings.m_128451_(SPAWN_Y_OFFSET_TAG);
		lightSensitive = settings.m_128471_(LIGHT_SENSITIVE_TAG);
		redstoneSensitive = settings.m_128471_(REDSTONE_SENSITIVE_TAG);
		// A missing key means true, matching the field default; a present key is read as stored.
		redstoneMode = !settings.m_128441_(REDSTONE_MODE_TAG) || settings.m_128471_(REDSTONE_MODE_TAG);
		transparent = settings.m_128471_(TRANSPARENT_TAG);
		debugMode = settings.m_128471_(DEBUG_MODE_TAG);

		// Only the first entry of the first group is used; any further groups or entries stay in
		// spawnerSettings but are never spawned.
		readFirstSpawnSettings(settings).ifPresent(first -> {
			entityId = normalizeEntityId(first.m_128461_(ENTITY_ID_TAG));
			// Counts are clamped to 1 <= minToSpawn <= maxToSpawn, e.g. stored 0 and 0 become 1
			// and 1, and stored 5 and 3 become 5 and 5.
			minToSpawn = Math.max(1, nonNegativeOrDefault(first, MIN_TO_SPAWN_TAG, minToSpawn));
			maxToSpawn = Math.max(minToSpawn, nonNegativeOrDefault(first, MAX_TO_SPAWN_TAG, maxToSpawn));
			// Checked against the registry again because ids taken from the legacy table are
			// returned by normalizeEntityId without a registry check.
			hasConfiguredSpawn = entityId != null && BuiltInRegistries.f_256780_.m_7804_(entityId);
			entityNbt = first.m_128461_(ENTITY_NBT_TAG);
			if (first.m_128425_(CUSTOM_TAG, 10))
			{
				customEntityTag = first.m_128469_(CUSTOM_TAG).m_6426_();
				// The faction name sits inside the custom tag, which applyEntityNbt also merges
				// into each spawned entity.
				factionName = customEntityTag.m_128461_(FACTION_NAME_TAG);
			}
		});
	}

	public AdvancedSpawnerConfig getConfig()
	{
		// A null id becomes an empty string for the config record.
		String id = entityId == null ? "" : entityId.toString();
		return new AdvancedSpawnerConfig(id, factionName, entityNbt, minToSpawn, maxToSpawn, spawnDelay, playerRange, mobRange, spawnRange, maxNearby, spawnYOffset, lightSensitive, redstoneSensitive, redstoneMode, transparent, debugMode);
	}

	/**
	 * Rebuilds the whole settings tag from the config in the nested layout readFirstSpawnSettings
	 * expects, one group of weight 1 holding one entry. It then re-derives the fields through
	 * applySettings so both paths share one set of clamping rules, marks the block entity changed
	 * and sends a block update.
	 */
	public void applyConfig(AdvancedSpawnerConfig config)
	{
		CompoundTag settings = new CompoundTag();
		// The single config delay seeds the minimum, maximum and current delay alike, so the
		// countdown restarts at that value.
		settings.m_128405_(MIN_DELAY_TAG, Math.max(0, config.spawnDelay()));
		settings.m_128405_(MAX_DELAY_TAG, Math.max(0, config.spawnDelay()));
		settings.m_128405_(SPAWN_DELAY_TAG, Math.max(0, config.spawnDelay()));
		settings.m_128405_(PLAYER_RANGE_TAG, Math.max(0, config.playerRange()));
		settings.m_128405_(MOB_RANGE_TAG, Math.max(0, config.mobRange()));
		// Spawn range is always stored as 0, so spawners set through the config spawn at the block
		// column, shifted only by spawnYOffset.
		settings.m_128405_(SPAWN_RANGE_TAG, 0);
		settings.m_128405_(MAX_NEARBY_TAG, Math.max(0, config.maxNearby()));
		settings.m_128405_(SPAWN_Y_OFFSET_TAG, config.spawnYOffset());
		settings.m_128379_(LIGHT_SENSITIVE_TAG, config.lightSensitive());
		settings.m_128379_(REDSTONE_SENSITIVE_TAG, config.redstoneSensitive());
		settings.m_128379_(REDSTONE_MODE_TAG, config.redstoneMode());
		settings.m_128379_(TRANSPARENT_TAG, config.transparent());
		settings.m_128379_(DEBUG_MODE_TAG, config.debugMode());

		CompoundTag entitySettings = new CompoundTag();
		entitySettings.m_128359_(ENTITY_ID_TAG, config.entityId().trim());
		entitySettings.m_128359_(ENTITY_NBT_TAG, config.entityNbt().trim());
		entitySettings.m_128405_(MIN_TO_SPAWN_TAG, Math.max(1, config.minToSpawn()));
		// Stores the same clamping applySettings enforces, e.g. min 0 and max 0 are written as 1
		// and 1.
		entitySettings.m_128405_(MAX_TO_SPAWN_TAG, Math.max(Math.max(1, config.minToSpawn()), config.maxToSpawn()));
		CompoundTag customTag = new CompoundTag();
		// A blank faction name leaves the custom tag empty, so no faction is applied to spawned
		// entities.
		if (!config.factionName().isBlank())
		{
			customTag.m_128359_(FACTION_NAME_TAG, config.factionName().trim());
		}
		entitySettings.m_128365_(CUSTOM_TAG, customTag);

		ListTag settingsList = new ListTag();
		settingsList.add(entitySettings);
		CompoundTag group = new CompoundTag();
		group.m_128405_("groupWeight", 1);
		group.m_128365_(SETTINGS_LIST_TAG, settingsList);
		ListTag groups = new ListTag();
		groups.add(group);
		settings.m_128365_(SPAWN_GROUPS_TAG, groups);

		spawnerSettings = settings;
		applySettings(spawnerSettings);
		m_6596_();
		if (f_58857_ instanceof ServerLevel serverLevel)
		{
			serverLevel.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
		}
	}

	/**
	 * Accepts bare SNBT or text containing a JSON: marker and parses everything after the first
	 * marker; e.g. "x JSON:{teData:{spawnerSettings:{...}}}" parses from the brace on. Input
	 * without a teData compound holding spawnerSettings changes nothing, and a parse error is
	 * logged instead of thrown.
	 */
	public void loadFromOldTemplateData(String data)
	{
		try
		{
			int jsonStart = data.indexOf("JSON:");
			String snbt = jsonStart >= 0 ? data.substring(jsonStart + "JSON:".length()) : data;
			CompoundTag root = TagParser.m_129359_(snbt);
			if (!root.m_128425_("teData", 10))
			{
				return;
			}
			CompoundTag tileData = root.m_128469_("teData");
			if (!tileData.m_128425_(SETTINGS_TAG, 10))
			{
				return;
			}
			spawnerSettings = tileData.m_128469_(SETTINGS_TAG).m_6426_();
			applySettings(spawnerSettings);
			m_6596_();
			if (f_58857_ instanceof ServerLevel serverLevel)
			{
				serverLevel.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
			}
		}
		catch (Exception exception)
		{
			AncientWarfareCore.LOG.warn("Unable to read legacy advanced spawner data at {}", f_58858_, exception);
		}
	}

	/**
	 * Walks spawnGroups[0].settingsList[0], returning empty at the first level that is missing, of
	 * the wrong type or empty.
	 */
	private Optional<CompoundTag> readFirstSpawnSettings(CompoundTag settings)
	{
		if (!settings.m_128425_(SPAWN_GROUPS_TAG, 9))
		{
			return Optional.empty();
		}
		ListTag groups = settings.m_128437_(SPAWN_GROUPS_TAG, 10);
		if (groups.isEmpty())
		{
			return Optional.empty();
		}
		CompoundTag group = groups.m_128728_(0);
		if (!group.m_128425_(SETTINGS_LIST_TAG, 9))
		{
			return Optional.empty();
		}
		ListTag settingsList = group.m_128437_(SETTINGS_LIST_TAG, 10);
		return settingsList.isEmpty() ? Optional.empty() : Optional.of(settingsList.m_128728_(0));
	}

	/**
	 * Negative stored values clamp to 0 and a key that is absent or fails the type check returns
	 * fallback, e.g. -5 gives 0.
	 */
	private int nonNegativeOrDefault(CompoundTag tag, String key, int fallback)
	{
		return tag.m_128425_(key, 99) ? Math.max(0, tag.m_128451_(key)) : fallback;
	}

	/**
	 * Resolution order: an exact match in LEGACY_ENTITY_IDS, then the compat remap if that result
	 * is registered, then legacyFallback on the original id rather than the remapped one. Blank or
	 * unparseable input gives null.
	 */
	private ResourceLocation normalizeEntityId(String rawId)
	{
		if (rawId == null || rawId.isBlank())
		{
			return null;
		}

		ResourceLocation mapped = LEGACY_ENTITY_IDS.get(rawId);
		if (mapped != null)
		{
			return mapped;
		}

		ResourceLocation id = ResourceLocation.m_135820_(rawId);
		if (id == null)
		{
			return null;
		}
		ResourceLocation currentId = LegacyIceAndFireStructureCompat.remapEntity(id);
		if (BuiltInRegistries.f_256780_.m_7804_(currentId))
		{
			return currentId;
		}

		return legacyFallback(id);
	}

	/**
	 * Matches substrings of the lower-cased path in a fixed order, so earlier groups win:
	 * skeleton_pirate contains pirate and becomes a pillager before the skeleton check, and
	 * trollager hits the pillager group before troll. Paths containing orca skip the pillager
	 * group and reach the guardian group; anything unmatched logs a warning and becomes a zombie.
	 */
	private ResourceLocation legacyFallback(ResourceLocation oldId)
	{
		String path = oldId.m_135815_().toLowerCase(Locale.ROOT);
		if (containsAny(path, "wizard", "spellcaster", "summoner", "beholder", "lich", "necromancer", "illithid"))
		{
			return vanilla("evoker");
		}
		if (!path.contains("orca") && containsAny(path, "goblin", "orc", "pirate", "brigand", "trollager", "inquisitor", "barakoana", "barakoaya"))
		{
			return vanilla("pillager");
		}
		if (containsAny(path, "troll", "cyclops", "minotaur", "umberhulk", "wroughtnaut", "golem", "hydra", "manticore"))
		{
			return vanilla("ravager");
		}
		if (containsAny(path, "skeleton", "bone", "dread_knight", "dread_thrall", "fossil"))
		{
			return vanilla("skeleton");
		}
		if (containsAny(path, "ghoul", "zombie", "undead", "vampire", "mummy", "unburied", "undertaker", "scarecrow"))
		{
			return vanilla("husk");
		}
		if (containsAny(path, "ghost", "wraith", "banshee", "specter", "spirit", "foglet"))
		{
			return vanilla("vex");
		}
		if (containsAny(path, "spider", "scuttler", "cavefisher", "ant_hill"))
		{
			return vanilla("cave_spider");
		}
		if (containsAny(path, "slime", "gelatinous"))
		{
			return vanilla("slime");
		}
		if (containsAny(path, "mimic", "chest", "haunted_tool", "cursed_armor"))
		{
			return vanilla("shulker");
		}
		if (containsAny(path, "dragon", "amphithere", "gryphon", "harpy", "phoenix"))
		{
			return vanilla("phantom");
		}
		if (containsAny(path, "shark", "serpent", "guardian", "jellyfish", "nautilus", "eel", "ray", "orca", "mermaid", "siren", "selkie"))
		{
			return vanilla("guardian");
		}
		if (containsAny(path, "fish", "cod", "piranha"))
		{
			return vanilla("salmon");
		}
		if (containsAny(path, "crab", "horseshoecrab"))
		{
			return vanilla("turtle");
		}
		if (containsAny(path, "croc", "alligator", "komodo", "naga", "snake", "anaconda", "rattlesnake", "lizard"))
		{
			return vanilla("zoglin");
		}
		if (containsAny(path, "deer", "gazelle", "bison", "hippo", "goat"))
		{
			return vanilla("goat");
		}
		if (containsAny(path, "wolf", "werewolf", "feralwolf"))
		{
			return vanilla("wolf");
		}
		if (containsAny(path, "owl", "goose", "pheasant", "turkey", "seagull", "albatross", "roadrunner", "dodo", "parrot"))
		{
			return vanilla("parrot");
		}
		// Checked late because this short substring occurs inside longer words; pirate, for one,
		// was already sent to the pillager group.
		if (containsAny(path, "rat"))
		{
			return vanilla("silverfish");
		}
		if (containsAny(path, "pixie", "sprite", "fairy"))
		{
			return vanilla("allay");
		}
		if (containsAny(path, "villager", "trader", "butler", "dwarf"))
		{
			return vanilla("villager");
		}
		if (containsAny(path, "bear", "yeti", "frostmaw"))
		{
			return vanilla("polar_bear");
		}
		AncientWarfareCore.LOG.warn("No direct 1.20 entity for legacy spawner id {}; using zombie", oldId);
		return vanilla("zombie");
	}

	/**
	 * Case-sensitive substring test, so the caller passes an already lower-cased path; no needles
	 * means false.
	 */
	private static boolean containsAny(String value, String... needles)
	{
		for (String needle : needles)
		{
			if (value.contains(needle))
			{
				return true;
			}
		}
		return false;
	}

	private static ResourceLocation vanilla(String path)
	{
		return new ResourceLocation("minecraft", path);
	}

	/**
	 * Compares each player's squared distance to the block centre with playerRange squared, e.g.
	 * range 16 allows up to 256. Creative players count only when the world data allows it;
	 * spectators and dead players are excluded. A range of 0 needs a player exactly at the centre.
	 */
	private boolean hasRequiredPlayer(ServerLevel level)
	{
		double rangeSquared = (double) playerRange * playerRange;
		boolean allowCreative = AdvancedSpawnerWorldData.get(level).creativePlayersActivateSpawners();
		return level.m_6907_().stream()
				.anyMatch(player -> (allowCreative || !player.m_7500_())
						&& !player.m_5833_()
						&& player.m_6084_()
						&& player.m_20275_(f_58858_.m_123341_() + 0.5D, f_58858_.m_123342_() + 0.5D, f_58858_.m_123343_() + 0.5D) <= rangeSquared);
	}

	/**
	 * The box is the block's cell grown by mobRange on every side, e.g. range 4 gives a 9-block
	 * cube, and any Mob inside counts, not only this spawner's type; a zero cap or range disables
	 * the check.
	 */
	private boolean tooManyNearbyMobs(ServerLevel level)
	{
		if (maxNearby <= 0 || mobRange <= 0)
		{
			return false;
		}
		return level.m_45976_(Mob.class, new AABB(f_58858_).m_82400_(mobRange)).size() >= maxNearby;
	}

	private boolean hasRequiredRedstone(ServerLevel level)
	{
		if (!redstoneSensitive)
		{
			return true;
		}
		// Passes when the signal state equals redstoneMode: powered when true, unpowered when
		// false.
		boolean powered = level.m_276867_(f_58858_);
		return redstoneMode == powered;
	}

	private boolean hasRequiredLight(ServerLevel level)
	{
		// The light value read at the block must be 7 or less when light sensitivity is on.
		return !lightSensitive || level.m_46803_(f_58858_) <= 7;
	}

	/**
	 * Returns true when at least one entity was added, which is what removes the block in
	 * serverTick; entities the type fails to create are skipped.
	 */
	private boolean spawnEntities(ServerLevel level)
	{
		if (entityId == null || !BuiltInRegistries.f_256780_.m_7804_(entityId))
		{
			return false;
		}
		EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(entityId);
		// The count is min plus a random draw below max - min + 1, e.g. min 2 and max 4 draws 0..2
		// and spawns 2 to 4; Math.max(1, ...) keeps the bound positive.
		int count = minToSpawn + level.f_46441_.m_188503_(Math.max(1, maxToSpawn - minToSpawn + 1));
		boolean spawnedAny = false;
		for (int i = 0; i < count; i++)
		{
			Entity entity = type.m_20615_(level);
			if (entity == null)
			{
				continue;
			}

			BlockPos spawnPos = randomSpawnPos(level);
			// Positioned before spawn finalisation so that step sees the real spawn spot, with a
			// random yaw.
			entity.m_7678_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D, level.f_46441_.m_188501_() * 360.0F, 0.0F);
			if (entity instanceof Mob mob)
			{
				mob.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.SPAWNER, null, null);
			}
			applyEntityNbt(entity);
			// Repositioned because loading the merged NBT can move the entity; the yaw and pitch
			// it now holds, which may come from that NBT, are kept.
			entity.m_7678_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D, entity.m_146908_(), entity.m_146909_());
			// Faction NPCs take the name directly; other mobs get a tag naming the faction
			// instead.
			if (entity instanceof Mob mob && !factionName.isBlank())
			{
				if (mob instanceof FactionNpcEntity factionNpc)
				{
					factionNpc.setFactionName(factionName);
				}
				else
				{
					mob.m_20049_("ancientwarfare:faction=" + factionName);
				}
			}
			boolean spawned = spawnEntityWithFactionMount(level, entity);
			spawnedAny |= spawned;
		}
		return spawnedAny;
	}

	/**
	 * Entities that are not faction NPCs are added alone. A faction NPC with a mount is seated
	 * first and added together with it. If the mount cannot be made, cannot be ridden or the pair
	 * fails to add, the rider is unseated, the mount discarded and the NPC added on foot.
	 */
	private static boolean spawnEntityWithFactionMount(ServerLevel level, Entity entity)
	{
		if (!(entity instanceof FactionNpcEntity factionNpc))
		{
			return level.m_7967_(entity);
		}
		Mob mount = createFactionMount(level, factionNpc);
		if (mount == null || !factionNpc.m_7998_(mount, true))
		{
			return level.m_7967_(entity);
		}
		if (level.m_8860_(mount))
		{
			return true;
		}
		factionNpc.m_8127_();
		mount.m_146870_();
		return level.m_7967_(entity);
	}

	/**
	 * Only cavalry and mounted archer roles get a mount, and an unknown subtype counts as soldier.
	 * Horses are tamed, given temper 100 and saddled. Any mount's base speed is raised to at least
	 * 0.32, and it is kept persistent, tagged with the faction and placed at the rider.
	 */
	private static Mob createFactionMount(ServerLevel level, FactionNpcEntity npc)
	{
		FactionNpcRole role = FactionNpcRole.byId(npc.getNpcSubtype()).orElse(FactionNpcRole.SOLDIER);
		if (role != FactionNpcRole.CAVALRY && role != FactionNpcRole.MOUNTED_ARCHER)
		{
			return null;
		}
		Mob mount = FactionNpcDefaultsRegistry.mountType(npc.getFactionName(), role).m_20615_(level);
		if (mount == null)
		{
			return null;
		}
		if (mount instanceof AbstractHorse horse)
		{
			horse.m_30651_(true);
			horse.m_30649_(100);
			horse.m_5853_(SoundSource.NEUTRAL);
		}
		AttributeInstance speed = mount.m_21051_(Attributes.f_22279_);
		if (speed != null)
		{
			speed.m_22100_(Math.max(speed.m_22115_(), 0.32D));
		}
		mount.m_21557_(false);
		mount.m_21530_();
		mount.m_20049_("ancientwarfare:faction=" + npc.getFactionName());
		mount.m_7678_(npc.m_20185_(), npc.m_20186_(), npc.m_20189_(), npc.m_146908_(), 0.0F);
		return mount;
	}

	/**
	 * Saves the entity's current state, merges the free-form entity NBT and then the custom tag,
	 * so custom keys win on conflict, and loads the result back. Errors are logged; if parsing
	 * fails, the entity keeps its earlier state.
	 */
	private void applyEntityNbt(Entity entity)
	{
		if (entityNbt.isBlank() && customEntityTag.m_128456_())
		{
			return;
		}
		try
		{
			CompoundTag saved = new CompoundTag();
			entity.m_20240_(saved);
			if (!entityNbt.isBlank())
			{
				saved.m_128391_(TagParser.m_129359_(entityNbt));
			}
			if (!customEntityTag.m_128456_())
			{
				saved.m_128391_(customEntityTag.m_6426_());
			}
			normalizeLegacyCustomName(saved);
			entity.m_20258_(saved);
		}
		catch (Exception exception)
		{
			AncientWarfareCore.LOG.warn("Unable to apply legacy entity NBT for {} at {}", entityId, f_58858_, exception);
		}
	}

	/**
	 * Older data may store CustomName as plain text; a non-blank name not starting with { or [ is
	 * replaced by a serialized literal text component, e.g. Guard becomes the serialized form of
	 * the text Guard.
	 */
	private static void normalizeLegacyCustomName(CompoundTag tag)
	{
		if (!tag.m_128425_("CustomName", 8))
		{
			return;
		}
		String rawName = tag.m_128461_("CustomName");
		if (rawName.isBlank() || rawName.trim().startsWith("{") || rawName.trim().startsWith("["))
		{
			return;
		}
		tag.m_128359_("CustomName", Component.Serializer.m_130703_(Component.m_237113_(rawName)));
	}

	/**
	 * With range 0 the spawn is the block shifted by spawnYOffset; otherwise x and z are drawn
	 * evenly from -range to range, e.g. range 3 draws 0..6 and subtracts 3.
	 */
	private BlockPos randomSpawnPos(ServerLevel level)
	{
		if (spawnRange <= 0)
		{
			return f_58858_.m_7918_(0, spawnYOffset, 0);
		}
		int x = level.f_46441_.m_188503_(spawnRange * 2 + 1) - spawnRange;
		int z = level.f_46441_.m_188503_(spawnRange * 2 + 1) - spawnRange;
		return f_58858_.m_7918_(x, spawnYOffset, z);
	}

	/**
	 * Returns the same packet as getUpdatePacket.
	 */
	@Override
	@Nullable
	public Packet m_58483_()
	{
		return getUpdatePacket();
	}
}
