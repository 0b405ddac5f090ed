/*
 * Picks a loot table under ancientwarfare:chests/ for an empty container in a placed structure,
 * using the template's path and name plus the blocks around the container. resolve joins path and
 * name into one normalized string. It then tries, in order, building-purpose keywords, nearby
 * workstation and crop blocks, faction names and size tier, and ends at structure_basic. For
 * multi-building settlement names, nearby blocks and faction are tried before the purpose
 * keywords. Each Match carries a reason string naming the step that decided it, and since every
 * keyword test is a substring test, the order of checks settles overlaps.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class StructureEmptyContainerLootResolver {
    private static final String PREFIX = "chests/";
    /**
     * Built once when the class loads; iteration follows the declared list order, which
     * factionFromIdentity relies on.
     */
    private static final Map<String, String> FACTIONS = factionMap();

    private StructureEmptyContainerLootResolver() {
    }

    /**
     * Example: path "castles" and name "Royal_Treasury" normalize to "castlesroyaltreasury". That
     * text contains treasury and royal, so the result is chests/castle_treasury_high_value with
     * reason building-purpose.
     */
    public static Match resolve(Level level, BlockPos pos, String templatePath, String templateName) {
        String identity = normalize(templatePath + " " + templateName);
        // For these settlement names, the container's surroundings and faction are tried first, so
        // a keyword such as inn or mill in the settlement name does not set the table for every
        // container in it.
        boolean compoundSettlement = has(identity, "villagewith", "villageand", "smalltown", "coastaltown",
                "colonycity", "citylarge", "walledtown", "marketvillage", "islandsempirecity",
                "islandsnoggcity");
        if (compoundSettlement) {
            String nearby = purposeFromNearbyBlocks(level, pos, identity);
            if (nearby != null) {
                return match(nearby, "nearby-blocks");
            }

            String faction = factionFromIdentity(identity);
            if (faction != null) {
                return match(faction, "faction-in-compound-settlement");
            }
        }

        String purpose = purposeFromIdentity(identity);
        if (purpose != null) {
            return match(purpose, "building-purpose");
        }

        String nearby = purposeFromNearbyBlocks(level, pos, identity);
        if (nearby != null) {
            return match(nearby, "nearby-blocks");
        }

        String faction = factionFromIdentity(identity);
        if (faction != null) {
            return match(faction, "faction");
        }

        String tier = tierFromIdentity(identity);
        if (tier != null) {
            return match(tier, "structure-value");
        }
        return match("structure_basic", "basic-fallback");
    }

    /**
     * Returns the first matching category in the order written, so earlier groups win: a name
     * containing both library and farm gives village_library. Returns null when nothing matches.
     */
    private static String purposeFromIdentity(String text) {
        // Pirate treasure is kept out of this branch so it reaches the pirate_treasure check
        // further down.
        if (has(text, "treasury", "treasure", "vault", "bank", "hoard", "royalcrypt") && !has(text, "piratetreasure")) {
            return has(text, "high", "royal", "grand", "great", "king", "emperor", "capital")
                    ? "castle_treasury_high_value"
                    : "castle_treasury_medium_value";
        }
        if (has(text, "armoury", "armory", "arsenal", "weaponsmith")) {
            if (has(text, "diamond")) {
                return "castle_armoury_diamond";
            }
            if (has(text, "gold")) {
                return "castle_armoury_gold";
            }
            if (has(text, "chain")) {
                return "castle_armoury_chainmail";
            }
            if (has(text, "stone", "leather", "wood")) {
                return "castle_armoury_stone_leather";
            }
            return "castle_armoury_iron";
        }
        if (has(text, "blacksmith", "blacksmiths", "smithy", "forgehouse", "forgeworks")) {
            return "village_blacksmith";
        }
        // Pirate kitchens and provisions are excluded for the same reason. Other food buildings
        // get a pantry table, which is mixed unless vegetable or garden is named.
        if (has(text, "pantry", "kitchen", "bakery", "restaurant", "tavern", "inn", "feasthall", "foodstore")
                && !has(text, "pirateprovision", "piratekitchen")) {
            if (has(text, "butcher", "meat", "hunter")) {
                return "castle_pantry_mixed";
            }
            if (has(text, "vegetable", "garden")) {
                return "castle_pantry_vegetable";
            }
            return "castle_pantry_mixed";
        }
        if (has(text, "library", "archive", "archivist", "scriptorium", "university", "school")) {
            return "village_library";
        }
        if (has(text, "wizard", "magician", "mage", "sorcer", "alchemist", "enchant")) {
            return "village_magician";
        }
        if (has(text, "church", "chapel", "cathedral", "abbey", "monastery", "monastary", "shrine")) {
            return "village_church";
        }
        if (has(text, "glassmaker", "glassworker", "glassworks")) {
            return "village_craftsman_glass_worker";
        }
        if (has(text, "potter", "pottery")) {
            return "village_craftsman_pottery";
        }
        if (has(text, "carpenter", "woodworker")) {
            return carpenterTable(text);
        }
        if (has(text, "lumberjack", "loggingcamp", "sawmill")) {
            return lumberTable(text);
        }
        // A substring test, so mine also matches longer words containing it; it is checked before
        // the mill and farm groups.
        if (has(text, "mine", "mineshaft", "quarry", "excavation")) {
            return "village_mine";
        }
        if (has(text, "windmill", "waterwheelmill", "watermill", "millhouse", "grainmill", "mill")
                || text.endsWith("millaws")) {
            return "village_mill";
        }
        if (has(text, "fisher", "fishery", "fishing", "fishfarm")) {
            return "village_fisherman";
        }
        if (has(text, "farm", "orchard", "plantation", "ranch", "stables", "barn", "animalpen")) {
            return farmTable(text);
        }
        if (has(text, "piratetreasure")) {
            return "pirate_treasure";
        }
        if (has(text, "pirateprovision", "piratekitchen")) {
            return "pirate_provisions";
        }
        if (has(text, "ballista")) {
            return "ammo_ballista";
        }
        if (has(text, "catapult", "trebuchet")) {
            return "ammo_catapult_trebuchet";
        }
        if (has(text, "cannon")) {
            return "ammo_cannon";
        }
        if (has(text, "hwacha")) {
            return "ammo_hwacha";
        }
        // Tier from adjectives: royal, grand, great, ancient or palace gives high; failing that,
        // small or simple gives low; anything else gives medium.
        if (has(text, "grave", "cemetery", "cemetary", "tomb", "mausoleum", "crypt", "catacomb", "burial")) {
            return has(text, "royal", "grand", "great", "ancient", "palace")
                    ? "gravestone_high_value"
                    : has(text, "small", "simple")
                    ? "gravestone_low_value"
                    : "gravestone_medium_value";
        }
        // Shop stock is checked in this order: tools, then potions, then cloth, with simple bits
        // as the default.
        if (has(text, "market", "merchant", "shop", "store", "trader")) {
            if (has(text, "tool", "smith")) {
                return "shop_iron_tools";
            }
            if (has(text, "potion", "alchem", "herb")) {
                return "shop_potion_ingredients";
            }
            if (has(text, "wool", "carpet", "cloth", "tailor")) {
                return "shop_wool_carpet";
            }
            return "shop_simple_bits";
        }
        return null;
    }

    /**
     * Scans a 9×7×9 box (567 positions, ±4 horizontally and ±3 vertically) around the container
     * and counts blocks by their normalized registry path. Returns null if no threshold below is
     * met.
     */
    private static String purposeFromNearbyBlocks(Level level, BlockPos pos, String identity) {
        NearbyCounts counts = new NearbyCounts();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -4; dx <= 4; dx++) {
            for (int dy = -3; dy <= 3; dy++) {
                for (int dz = -4; dz <= 4; dz++) {
                    cursor.m_122178_(pos.m_123341_() + dx, pos.m_123342_() + dy, pos.m_123343_() + dz);
                    BlockState state = level.m_8055_(cursor);
                    ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
                    // Paths are normalized the same way as the identity, so smithing_table is
                    // tested as smithingtable and the keyword's underscore does not matter.
                    String name = id == null ? "" : normalize(id.m_135815_());
                    if (has(name, "bookshelf", "lectern")) {
                        counts.books++;
                    }
                    // One block can raise several counters: blast_furnace counts toward smithing
                    // and, through the furnace test, toward furnaces.
                    if (has(name, "anvil", "smithing_table", "grindstone", "blast_furnace")) {
                        counts.smithing++;
                    }
                    if (has(name, "brewing_stand", "enchanting_table")) {
                        counts.magic++;
                    }
                    if (has(name, "hay_block", "composter", "farmland")) {
                        counts.farm++;
                    }
                    if (has(name, "wheat", "carrots", "potatoes", "beetroots", "melon", "pumpkin")) {
                        counts.crops++;
                    }
                    if (has(name, "smoker", "campfire", "cake")) {
                        counts.food++;
                    }
                    if (has(name, "furnace")) {
                        counts.furnaces++;
                    }
                }
            }
        }
        // Thresholds are checked in this order and the first one reached wins, so two bookshelves
        // and an anvil give village_library rather than a smithy.
        if (counts.books >= 2) {
            return "village_library";
        }
        if (counts.smithing >= 1) {
            // Smithing blocks inside a castle, fort, barracks or guard structure mean an armoury;
            // elsewhere they mean a blacksmith.
            return has(identity, "castle", "fort", "barracks", "guard")
                    ? "castle_armoury_iron"
                    : "village_blacksmith";
        }
        if (counts.magic >= 1) {
            return "village_magician";
        }
        // Farm and crop blocks are pooled: 2 hay blocks plus 1 wheat make 3 and select a farm
        // table. The variant then comes from the structure identity, not from the blocks.
        if (counts.farm + counts.crops >= 3) {
            return farmTable(identity);
        }
        // One food block is enough, but furnaces need two, so a single furnace alone selects
        // nothing.
        if (counts.food >= 1 || counts.furnaces >= 2) {
            return "castle_pantry_mixed";
        }
        return null;
    }

    /**
     * Returns the first faction, in list order, whose name appears in the text. Three factions get
     * a variant table when the text also names a matching biome or site: "vyncanjungleoutpost"
     * gives vyncan_jungle.
     */
    private static String factionFromIdentity(String text) {
        for (Map.Entry<String, String> faction : FACTIONS.entrySet()) {
            if (text.contains(faction.getKey())) {
                if ("vyncan".equals(faction.getValue())) {
                    if (text.contains("jungle")) {
                        return "vyncan_jungle";
                    }
                    if (has(text, "mesa", "badlands", "terracotta")) {
                        return "vyncan_mesa";
                    }
                }
                if ("xoltec".equals(faction.getValue()) && has(text, "terracotta", "mesa")) {
                    return "xoltec_terracotta";
                }
                if ("zimba".equals(faction.getValue()) && has(text, "ancientmine", "ancientmines")) {
                    return "zimba_ancient_mines";
                }
                return faction.getValue();
            }
        }
        return null;
    }

    /**
     * Highest tier is tested first, so "citadeltower" gives structure_high even though tower is a
     * medium keyword.
     */
    private static String tierFromIdentity(String text) {
        if (has(text, "palace", "capital", "citadel", "royal", "grandcastle", "greatcastle", "boss")) {
            return "structure_high";
        }
        if (has(text, "castle", "fortress", "fort", "tower", "dungeon", "mansion", "temple", "lair", "keep")) {
            return "structure_medium";
        }
        if (has(text, "house", "hut", "village", "town", "camp")) {
            return "structure_low";
        }
        return null;
    }

    /**
     * The first keyword in the order written picks the variant, so "applechickenfarm" gives
     * village_farm_apple; no match gives village_farm_mixed.
     */
    private static String farmTable(String text) {
        if (has(text, "apple", "orchard")) {
            return "village_farm_apple";
        }
        if (has(text, "chicken", "poultry", "pheasant", "turkey", "goose")) {
            return "village_farm_chicken";
        }
        if (has(text, "cocoa")) {
            return "village_farm_cocoa";
        }
        if (has(text, "cow", "cattle", "bison", "goat")) {
            return "village_farm_cow";
        }
        if (has(text, "horse", "stable")) {
            return "village_farm_horse";
        }
        if (has(text, "melon")) {
            return "village_farm_melon";
        }
        if (has(text, "mushroom")) {
            return "village_farm_mushroom";
        }
        if (has(text, "pig", "boar")) {
            return "village_farm_pig";
        }
        if (has(text, "pumpkin")) {
            return "village_farm_pumpkin";
        }
        if (has(text, "sheep", "wool")) {
            return "village_farm_sheep";
        }
        if (has(text, "sugarcane", "sugar", "reed")) {
            return "village_farm_sugarcane";
        }
        if (has(text, "wheat", "grain")) {
            return "village_farm_wheat";
        }
        if (has(text, "vegetable", "potato", "carrot", "beetroot", "beans")) {
            return "village_farm_vegetable";
        }
        return "village_farm_mixed";
    }

    /**
     * Wood type by keyword, defaulting to oak; lumberTable tests the same keywords in the same
     * order.
     */
    private static String carpenterTable(String text) {
        if (text.contains("acacia")) {
            return "village_craftsman_carpenter_acacia";
        }
        if (text.contains("birch")) {
            return "village_craftsman_carpenter_birch";
        }
        if (has(text, "darkoak", "dark_oak")) {
            return "village_craftsman_carpenter_dark_oak";
        }
        if (text.contains("jungle")) {
            return "village_craftsman_carpenter_jungle";
        }
        if (text.contains("spruce")) {
            return "village_craftsman_carpenter_spruce";
        }
        return "village_craftsman_carpenter_oak";
    }

    private static String lumberTable(String text) {
        if (text.contains("acacia")) {
            return "lumberjack_acacia";
        }
        if (text.contains("birch")) {
            return "lumberjack_birch";
        }
        if (has(text, "darkoak", "dark_oak")) {
            return "lumberjack_dark_oak";
        }
        if (text.contains("jungle")) {
            return "lumberjack_jungle";
        }
        if (text.contains("spruce")) {
            return "lumberjack_spruce";
        }
        return "lumberjack_oak";
    }

    /**
     * Example: match("village_mill", ...) yields ancientwarfare:chests/village_mill.
     */
    private static Match match(String table, String reason) {
        return new Match(new ResourceLocation("ancientwarfare", PREFIX + table), reason);
    }

    /**
     * Each keyword is normalized before the contains test, so "dark_oak" and "darkoak" match the
     * same text. The text itself is expected to be normalized already.
     */
    private static boolean has(String text, String... values) {
        for (String value : values) {
            if (text.contains(normalize(value))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lowercases with the root locale and strips everything outside a-z and 0-9, so "Small Town-2"
     * becomes "smalltown2". Null becomes empty, which contains no keyword.
     */
    private static String normalize(String text) {
        return text == null ? "" : text.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    /**
     * Each faction maps to itself, and list order is the test order in factionFromIdentity: a text
     * naming both goblin and orc resolves to goblin, which is listed first.
     */
    private static Map<String, String> factionMap() {
        Map<String, String> result = new LinkedHashMap<>();
        List<String> names = List.of("witchbane", "minossian", "lizardman", "barbarian", "rakshasa", "guardian",
                "wizardly", "sealsker", "sarkonid", "buffloka", "vampire", "amazon", "brigand", "gremlin",
                "ishtari", "smingol", "vyncan", "xoltec", "zimba", "empire", "norska", "goblin", "undead",
                "pirate", "icelord", "monster", "dwarf", "coven", "malice", "giant", "gnome", "hobbit", "klown",
                "kong", "orc", "elf", "ent", "demon", "beast", "guild", "evil", "good");
        for (String name : names) {
            result.put(name, name);
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * The chosen table id, plus the label of the resolve step that chose it.
     */
    public record Match(ResourceLocation table, String reason) {
    }

    /**
     * Per-scan tallies, used only within one call of purposeFromNearbyBlocks.
     */
    private static final class NearbyCounts {
        int books;
        int smithing;
        int magic;
        int farm;
        int crops;
        int food;
        int furnaces;
    }
}
