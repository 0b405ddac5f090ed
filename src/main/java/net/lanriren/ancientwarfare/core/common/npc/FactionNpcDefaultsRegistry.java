/*
 * Reads NPC tuning from two JSON resources on the classpath, each parsed once on first use and
 * cached in a static field. The defaults file feeds attributes, equipment, mounts, loot tables and
 * enable flags, while the factions file feeds colors and the by-name faction entries. Most
 * per-role lookups walk one chain and return the first hit: the faction's role subtype, then the
 * default role subtype, then the faction object, then the global defaults. Every missing or
 * non-object step resolves to the shared EMPTY object, so lookups never see null and simply come
 * back empty. apply writes the resolved attributes and then the equipment onto a live Mob.
 */
package net.lanriren.ancientwarfare.core.common.npc;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;

public final class FactionNpcDefaultsRegistry {
    private static final String RESOURCE_PATH = "/data/ancientwarfare/npc/faction_npc_defaults.json";
    private static final String FACTIONS_RESOURCE_PATH = "/data/ancientwarfare/npc/factions.json";
    /**
     * Returned whenever a faction has no color entry or one that cannot be parsed as a number.
     */
    private static final int DEFAULT_FACTION_COLOR = 0x800080;
    /**
     * Shared object returned for every missing JSON node; nothing may add members to it, or the
     * added keys would appear in every empty lookup.
     */
    private static final JsonObject EMPTY = new JsonObject();
    /**
     * Cached parse of the defaults resource; it is null until root() first runs and is never reset
     * afterwards, so a failed load stays empty for the rest of the run.
     */
    private static JsonObject root;
    /**
     * Cached parse of the factions resource, extended with a "factions_by_name" index by
     * buildFactionLookup.
     */
    private static JsonObject factionRoot;

    private FactionNpcDefaultsRegistry() {
    }

    /**
     * Names come from the keys of "factions" in the defaults file, not from factions.json, and are
     * returned as a new list. Natural order is case-sensitive, so "Zulu" sorts before "alpha".
     */
    public static List<String> factionNames() {
        JsonObject factions = factions();
        List<String> names = new ArrayList<>(factions.keySet());
        names.sort(Comparator.naturalOrder());
        return names;
    }

    /**
     * Looks the faction up in the by-name index built from factions.json; an unknown name falls
     * through to an empty object and the default color.
     */
    public static int factionColor(String faction) {
        JsonObject factions = object(factionRoot(), "factions_by_name");
        JsonObject factionObject = object(factions, faction);
        JsonElement color = factionObject.get("color");
        if (color == null || !color.isJsonPrimitive()) {
            return DEFAULT_FACTION_COLOR;
        }
        try {
            // Numbers and hex strings are both masked to 24 bits: 0x12FF00FF becomes 0xFF00FF, and
            // "#ff8800" parses to 0xFF8800. A hex string too big for int, such as "FFFFFFFF",
            // throws and falls back to the default.
            if (color.getAsJsonPrimitive().isNumber()) {
                return color.getAsInt() & 0xFFFFFF;
            }
            // replace strips every '#', not just a leading one, and non-hex text or a boolean ends
            // in NumberFormatException and the default color.
            return Integer.parseInt(color.getAsString().replace("#", ""), 16) & 0xFFFFFF;
        } catch (NumberFormatException exception) {
            return DEFAULT_FACTION_COLOR;
        }
    }

    /**
     * Each level's "enabled" key is checked before the next level's; only when no level sets it
     * does the role count as enabled. A string value goes through Gson's boolean parsing, so
     * anything but "true" (ignoring case) reads as false.
     */
    public static boolean isEnabled(String faction, FactionNpcRole role) {
        JsonObject defaults = defaults();
        JsonObject defaultSubtype = subtype(defaults, role);
        JsonObject factionObject = faction(faction);
        JsonObject factionSubtype = subtype(factionObject, role);
        return getBoolean(factionSubtype, "enabled")
                .or(() -> getBoolean(defaultSubtype, "enabled"))
                .or(() -> getBoolean(factionObject, "enabled"))
                .or(() -> getBoolean(defaults, "enabled"))
                .orElse(true);
    }

    /**
     * The entries of factions.json keyed by their "name", for FactionRegistry.
     */
    static JsonObject factionEntries() {
        // If factions.json is missing or failed to load, or no entry had a name, this is the
        // shared EMPTY object, which callers must not modify.
        return object(factionRoot(), "factions_by_name");
    }

    public static EntityType<? extends Mob> mountType(String faction, FactionNpcRole role) {
        // The fallback string matches no case in the private mountType switch, so a missing
        // "horse_entity" resolves through the switch's default arm to EntityType.f_20457_.
        return mountType(additionalAttribute(faction, role, "horse_entity").orElse("net.minecraft.entity.passive.EntityHorse"));
    }

    /**
     * Each of the six attributes is written only when some level of the chain supplies it;
     * m_21153_ runs after them, and equipment is applied last.
     */
    public static void apply(Mob npc, String faction, FactionNpcRole role) {
        setAttribute(npc, faction, role, "generic.maxHealth", Attributes.f_22276_);
        setAttribute(npc, faction, role, "generic.movementSpeed", Attributes.f_22279_);
        setAttribute(npc, faction, role, "generic.followRange", Attributes.f_22277_);
        setAttribute(npc, faction, role, "generic.attackDamage", Attributes.f_22281_);
        setAttribute(npc, faction, role, "generic.armor", Attributes.f_22284_);
        setAttribute(npc, faction, role, "generic.armorToughness", Attributes.f_22285_);
        npc.m_21153_(npc.m_21233_());
        applyEquipment(npc, faction, role);
    }

    /**
     * Example: " AncientWarfareNPC:Spear " normalizes to "ancientwarfare:spear". Null, blank and
     * "minecraft:air" ids give ItemStack.f_41583_ without touching the registry.
     */
    public static ItemStack stackForEquipmentId(String rawId) {
        String normalized = normalizeItemId(rawId);
        if (normalized.isBlank() || normalized.equals("minecraft:air")) {
            return ItemStack.f_41583_;
        }
        // m_135820_ may return null; that case also gives ItemStack.f_41583_ rather than an
        // exception.
        ResourceLocation id = ResourceLocation.m_135820_(normalized);
        if (id == null) {
            return ItemStack.f_41583_;
        }
        // An id missing from the item registry falls back to Items.f_41852_, which the next line
        // turns into ItemStack.f_41583_ just like an id naming that item directly.
        Item item = BuiltInRegistries.f_257033_.m_6612_(id).orElse(Items.f_41852_);
        return item == Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(item);
    }

    /**
     * oldName is the JSON key under "attributes"; the value is skipped when the mob has no
     * instance of the given attribute.
     */
    private static void setAttribute(Mob npc, String faction, FactionNpcRole role, String oldName, Attribute attribute) {
        attributeValue(faction, role, oldName).ifPresent(value -> {
            AttributeInstance instance = npc.m_21051_(attribute);
            if (instance != null) {
                instance.m_22100_(value);
            }
        });
    }

    /**
     * Numeric strings such as "20" are accepted as well, because Gson converts any primitive to
     * double.
     */
    private static Optional<Double> attributeValue(String faction, FactionNpcRole role, String name) {
        JsonObject defaults = defaults();
        JsonObject defaultSubtype = subtype(defaults, role);
        JsonObject factionObject = faction(faction);
        JsonObject factionSubtype = subtype(factionObject, role);
        return getDouble(attributes(factionSubtype), name)
                .or(() -> getDouble(attributes(defaultSubtype), name))
                .or(() -> getDouble(attributes(factionObject), name))
                .or(() -> getDouble(attributes(defaults), name));
    }

    /**
     * Numbers and booleans come back in text form, so 2 becomes "2", since every primitive is read
     * with getAsString.
     */
    public static Optional<String> additionalAttribute(String faction, FactionNpcRole role, String name) {
        JsonObject defaults = defaults();
        JsonObject defaultSubtype = subtype(defaults, role);
        JsonObject factionObject = faction(faction);
        JsonObject factionSubtype = subtype(factionObject, role);
        return getString(additionalAttributes(factionSubtype), name)
                .or(() -> getString(additionalAttributes(defaultSubtype), name))
                .or(() -> getString(additionalAttributes(factionObject), name))
                .or(() -> getString(additionalAttributes(defaults), name));
    }

    /**
     * Only the first "loot_table" string found along the chain is parsed. If that value yields no
     * id, the result is empty and later levels are not consulted.
     */
    public static Optional<ResourceLocation> lootTable(String faction, FactionNpcRole role) {
        JsonObject defaults = defaults();
        JsonObject defaultSubtype = subtype(defaults, role);
        JsonObject factionObject = faction(faction);
        JsonObject factionSubtype = subtype(factionObject, role);
        return getString(factionSubtype, "loot_table")
                .or(() -> getString(defaultSubtype, "loot_table"))
                .or(() -> getString(factionObject, "loot_table"))
                .or(() -> getString(defaults, "loot_table"))
                .map(ResourceLocation::m_135820_)
                .filter(Objects::nonNull);
    }

    /**
     * Matching is exact after trimming, including case; null and any unlisted name fall to
     * EntityType.f_20457_.
     */
    private static EntityType<? extends Mob> mountType(String oldEntityName) {
        String normalized = oldEntityName == null ? "" : oldEntityName.trim();
        return switch (normalized) {
            case "net.minecraft.entity.passive.EntitySkeletonHorse" -> EntityType.f_20525_;
            case "net.minecraft.entity.passive.EntityZombieHorse" -> EntityType.f_20502_;
            case "net.minecraft.entity.passive.EntityLlama" -> EntityType.f_20466_;
            case "net.minecraft.entity.passive.EntityPig" -> EntityType.f_20510_;
            case "net.minecraft.entity.passive.EntityChicken" -> EntityType.f_20555_;
            case "net.minecraft.entity.monster.EntitySpider" -> EntityType.f_20479_;
            case "net.minecraft.entity.monster.EntityPolarBear" -> EntityType.f_20514_;
            default -> EntityType.f_20457_;
        };
    }

    /**
     * Both slots are always written, even with an empty stack; m_21008_ is called only for stacks
     * that m_41619_ reports as not empty.
     */
    private static void applyEquipment(Mob npc, String faction, FactionNpcRole role) {
        ItemStack mainhand = equipment(faction, role, "mainhand");
        ItemStack offhand = equipment(faction, role, "offhand");
        npc.m_8061_(EquipmentSlot.MAINHAND, mainhand);
        npc.m_8061_(EquipmentSlot.OFFHAND, offhand);
        if (!mainhand.m_41619_()) {
            npc.m_21008_(InteractionHand.MAIN_HAND, mainhand);
        }
        if (!offhand.m_41619_()) {
            npc.m_21008_(InteractionHand.OFF_HAND, offhand);
        }
    }

    /**
     * Unlike the other lookups, this checks only the faction's role subtype and then the default
     * role subtype under "equipment". The faction and global levels are skipped, and a slot set at
     * neither gives "minecraft:air", which becomes an empty stack.
     */
    private static ItemStack equipment(String faction, FactionNpcRole role, String slot) {
        JsonObject defaultEquipment = equipment(subtype(defaults(), role));
        JsonObject factionEquipment = equipment(subtype(faction(faction), role));
        String itemId = getString(factionEquipment, slot)
                .or(() -> getString(defaultEquipment, slot))
                .orElse("minecraft:air");
        return stackForEquipmentId(itemId);
    }

    /**
     * Lowercasing happens before the checks, so "Minecraft:Skull" also maps to
     * "minecraft:skeleton_skull"; the prefix swap keeps the rest of the path unchanged.
     */
    private static String normalizeItemId(String rawId) {
        String id = rawId == null ? "" : rawId.trim().toLowerCase(Locale.ROOT);
        if (id.equals("minecraft:skull")) {
            return "minecraft:skeleton_skull";
        }
        if (id.startsWith("ancientwarfarenpc:")) {
            return "ancientwarfare:" + id.substring("ancientwarfarenpc:".length());
        }
        return id;
    }

    private static JsonObject defaults() {
        return object(root(), "defaults");
    }

    private static JsonObject factions() {
        return object(root(), "factions");
    }

    private static JsonObject faction(String faction) {
        return object(factions(), faction);
    }

    /**
     * role.id() is the key under "npc_subtypes", for example "soldier.elite" for SOLDIER_ELITE;
     * the dot is part of the key, not a path.
     */
    private static JsonObject subtype(JsonObject parent, FactionNpcRole role) {
        return object(object(parent, "npc_subtypes"), role.id());
    }

    private static JsonObject attributes(JsonObject object) {
        return object(object, "attributes");
    }

    private static JsonObject additionalAttributes(JsonObject object) {
        return object(object, "additional_attributes");
    }

    private static JsonObject equipment(JsonObject object) {
        return object(object, "equipment");
    }

    /**
     * Returns EMPTY both when the key is absent and when it holds an array, a primitive or null,
     * so callers cannot tell those cases apart.
     */
    private static JsonObject object(JsonObject parent, String name) {
        JsonElement element = parent.get(name);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : EMPTY;
    }

    /**
     * Arrays, objects and JSON null count as absent; getBoolean and getDouble below apply the same
     * rule.
     */
    private static Optional<String> getString(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element != null && element.isJsonPrimitive() ? Optional.of(element.getAsString()) : Optional.empty();
    }

    private static Optional<Boolean> getBoolean(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element != null && element.isJsonPrimitive() ? Optional.of(element.getAsBoolean()) : Optional.empty();
    }

    private static Optional<Double> getDouble(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element != null && element.isJsonPrimitive() ? Optional.of(element.getAsDouble()) : Optional.empty();
    }

    /**
     * Any failure, including a top-level value that is not an object, is logged and cached as an
     * empty object. The resource is then never read again, and every lookup falls back to its own
     * default.
     */
    private static JsonObject root() {
        if (root == null) {
            try (InputStream stream = FactionNpcDefaultsRegistry.class.getResourceAsStream(RESOURCE_PATH)) {
                if (stream == null) {
                    AncientWarfareCore.LOG.warn("Missing faction NPC defaults resource: {}", RESOURCE_PATH);
                    root = new JsonObject();
                } else {
                    root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
                }
            } catch (Exception exception) {
                AncientWarfareCore.LOG.error("Failed to load faction NPC defaults", exception);
                root = new JsonObject();
            }
        }
        return root;
    }

    /**
     * Only a successful parse builds the by-name index; with a missing or broken file
     * "factions_by_name" is absent and factionColor returns the default color.
     */
    private static JsonObject factionRoot() {
        if (factionRoot == null) {
            try (InputStream stream = FactionNpcDefaultsRegistry.class.getResourceAsStream(FACTIONS_RESOURCE_PATH)) {
                if (stream == null) {
                    AncientWarfareCore.LOG.warn("Missing faction registry resource: {}", FACTIONS_RESOURCE_PATH);
                    factionRoot = new JsonObject();
                } else {
                    factionRoot = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
                    buildFactionLookup();
                }
            } catch (Exception exception) {
                AncientWarfareCore.LOG.error("Failed to load faction registry", exception);
                factionRoot = new JsonObject();
            }
        }
        return factionRoot;
    }

    /**
     * Reads factionRoot directly, so it must run after that field is assigned. Entries that are
     * not objects or lack a primitive "name" are skipped, a repeated name replaces the earlier
     * entry, and the index overwrites any "factions_by_name" key already in the file.
     */
    private static void buildFactionLookup() {
        JsonObject byName = new JsonObject();
        JsonElement factionsElement = factionRoot.get("factions");
        if (factionsElement != null && factionsElement.isJsonArray()) {
            for (JsonElement element : factionsElement.getAsJsonArray()) {
                if (element.isJsonObject()) {
                    JsonObject faction = element.getAsJsonObject();
                    getString(faction, "name").ifPresent(name -> byName.add(name, faction));
                }
            }
        }
        factionRoot.add("factions_by_name", byName);
    }
}
