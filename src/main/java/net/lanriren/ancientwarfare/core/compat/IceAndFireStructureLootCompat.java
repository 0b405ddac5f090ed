/*
 * Turns structure chest placement into deferred Ice and Fire loot, and only does so when that mod
 * is loaded. settingsFor picks a theme and a tier of 1 to 3 by keyword matches on the template
 * path, template name and the loot table named in the block data. configure stores the theme, tier
 * and a seed in the chest's block-entity data. hasPendingLoot tests whether a theme is stored.
 * consumeChestLoot removes all three values and calls roll, which makes up to three weighted draws
 * from the theme's item table.
 */
package net.lanriren.ancientwarfare.core.compat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;

/**
 * Optional Ice and Fire treasure integration for structure chests.
 *
 * The selected item names are checked against the item registry when they
 * are rolled, so items missing from the installed version are skipped.
 */
public final class IceAndFireStructureLootCompat {
    /**
     * The three tag keys are written together by configure and removed together by
     * consumeChestLoot; the theme key alone marks a chest as pending.
     */
    private static final String MOD_ID = "iceandfire";
    private static final String THEME_TAG = "AWIceAndFireLootTheme";
    private static final String TIER_TAG = "AWIceAndFireLootTier";
    private static final String SEED_TAG = "AWIceAndFireLootSeed";

    private IceAndFireStructureLootCompat() {
    }

    /**
     * Theme is the enum id string, so it survives storage in block data and is mapped back by
     * Theme.byId.
     */
    public record Settings(String theme, int tier) {
    }

    /**
     * Returns null when the mod is absent, and configure then does nothing. blockData must not be
     * null because it is searched with indexOf.
     */
    public static Settings settingsFor(String templatePath, String templateName, boolean unique, String blockData) {
        if (!loaded()) {
            return null;
        }
        // The context is lowercased so the lowercase keyword lists match any case in the names.
        String context = (templatePath + ' ' + templateName + ' ' + lootTableName(blockData)).toLowerCase(Locale.ROOT);
        Theme theme = theme(context);
        int tier = lootTier(blockData, context, unique);
        return new Settings(theme.id, tier);
    }

    public static void configure(ChestBlockEntity chest, Settings settings, long seed) {
        if (!loaded() || settings == null) {
            return;
        }
        // Writes into the chest's own block-entity data, so the settings stay with the chest until
        // consumeChestLoot removes them.
        CompoundTag data = AWCorePlatform.blockEntityData(chest);
        data.m_128359_(THEME_TAG, settings.theme());
        data.m_128405_(TIER_TAG, settings.tier());
        data.m_128356_(SEED_TAG, seed);
        chest.m_6596_();
    }

    public static boolean hasPendingLoot(ChestBlockEntity chest) {
        return AWCorePlatform.blockEntityData(chest).m_128441_(THEME_TAG);
    }

    /**
     * Removes the pending loot settings from the chest and rolls them once.
     */
    public static List<ItemStack> consumeChestLoot(ChestBlockEntity chest) {
        CompoundTag data = AWCorePlatform.blockEntityData(chest);
        if (!data.m_128441_(THEME_TAG)) {
            return List.of();
        }
        // A stored tier below 1 is raised to 1 here; roll clamps it again to at most 3.
        String theme = data.m_128461_(THEME_TAG);
        int tier = Math.max(1, data.m_128451_(TIER_TAG));
        long seed = data.m_128454_(SEED_TAG);
        // The keys are removed before rolling, so the loot is produced at most once; a second call
        // finds no theme and returns an empty list.
        data.m_128473_(THEME_TAG);
        data.m_128473_(TIER_TAG);
        data.m_128473_(SEED_TAG);
        chest.m_6596_();
        // Outside a server level the settings are still removed but nothing is rolled.
        return chest.m_58904_() instanceof ServerLevel level ? roll(level, theme, tier, seed) : List.of();
    }

    /** Deterministic for a non-zero seed; a zero seed draws a new one from the level's random source. */
    public static List<ItemStack> roll(ServerLevel level, String themeName, int tier, long seed) {
        if (!loaded()) {
            return List.of();
        }
        Theme theme = Theme.byId(themeName);
        int clampedTier = Math.max(1, Math.min(3, tier));
        // With a fixed non-zero seed the same theme and tier always produce the same rewards.
        RandomSource random = RandomSource.m_216335_(seed == 0L ? level.f_46441_.m_188505_() : seed);
        List<ItemStack> rewards = new ArrayList<>();
        // Chance of the first draw grows by 0.07 per tier above 1. GENERAL at tier 3 gives 0.12 +
        // 2 × 0.07 = 0.26, and DRAGON at tier 3 gives 0.32 + 0.14 = 0.46.
        float primaryChance = Math.min(0.48F, theme.baseChance + (clampedTier - 1) * 0.07F);
        if (random.m_188501_() < primaryChance) {
            addRoll(rewards, theme, clampedTier, random);
        }
        // A second draw is possible only from tier 2, at 8% for tier 2 and 18% for tier 3; each
        // draw is independent, so a chest gets at most three stacks.
        if (clampedTier >= 2 && random.m_188501_() < (clampedTier == 3 ? 0.18F : 0.08F)) {
            addRoll(rewards, theme, clampedTier, random);
        }
        if (clampedTier == 3 && random.m_188501_() < 0.03F) {
            addRoll(rewards, theme, clampedTier, random);
        }
        return rewards;
    }

    /**
     * Weighted pick among entries allowed at this tier whose item is registered, so missing items
     * drop out and the rest share the weight. For GENERAL at tier 1 the pool is manuscript 42,
     * silver_nugget 30, silver_ingot 18 and chain_link 10, a total of 100. A draw of 75 leaves 33,
     * then 3, then −15, which selects silver_ingot.
     */
    private static void addRoll(List<ItemStack> rewards, Theme theme, int tier, RandomSource random) {
        List<Entry> available = theme.entries.stream()
            .filter(entry -> entry.minTier <= tier && item(entry.itemId) != null)
            .toList();
        int totalWeight = available.stream().mapToInt(Entry::weight).sum();
        // An empty pool adds nothing rather than drawing with a bound of zero.
        if (totalWeight <= 0) {
            return;
        }
        int selection = random.m_188503_(totalWeight);
        for (Entry entry : available) {
            selection -= entry.weight;
            if (selection < 0) {
                Item item = item(entry.itemId);
                if (item != null) {
                    // The count is uniform between minCount and maxCount inclusive; silver_ingot
                    // in GENERAL yields 1 or 2.
                    int count = entry.minCount + random.m_188503_(entry.maxCount - entry.minCount + 1);
                    rewards.add(new ItemStack(item, count));
                }
                return;
            }
        }
    }

    /**
     * Looks the path up in the iceandfire namespace and returns null when that id is not
     * registered.
     */
    private static Item item(String path) {
        ResourceLocation id = new ResourceLocation(MOD_ID, path);
        return BuiltInRegistries.f_257033_.m_7804_(id) ? BuiltInRegistries.f_257033_.m_7745_(id) : null;
    }

    private static boolean loaded() {
        return AWCorePlatform.isModLoaded(MOD_ID);
    }

    /**
     * Returns the text between lootTableName:" and the next quote, or an empty string when either
     * the marker or the closing quote is missing.
     */
    private static String lootTableName(String data) {
        String marker = "lootTableName:\"";
        int start = data.indexOf(marker);
        if (start < 0) {
            return "";
        }
        start += marker.length();
        int end = data.indexOf('"', start);
        return end < 0 ? "" : data.substring(start, end);
    }

    /**
     * A positive lootLevel in the block data wins over keywords. Otherwise the tier-3 list is
     * checked before the tier-2 list, so a "dragon_lair_castle" context is tier 3. A unique
     * structure is raised to at least tier 2, and the result is clamped to 1 to 3, so lootLevel:5
     * becomes 3.
     */
    private static int lootTier(String data, String context, boolean unique) {
        int tier = simpleInt(data, "lootLevel", 0);
        if (tier <= 0) {
            if (containsAny(context, "gorgon", "cyclop", "hydra", "dragonlair", "dragon_lair", "dragonroost", "dragon_roost",
                "iceandfirelair", "high_value", "treasure_hoard", "treasury_high", "boss", "emperor", "palace", "great_fortress",
                "greatcastle", "dragonlair", "dragon_lair")) {
                tier = 3;
            } else if (containsAny(context, "medium_value", "treasury", "castle", "fortress", "temple", "mausoleum", "crypt",
                "tomb", "wizard", "armoury")) {
                tier = 2;
            } else {
                tier = 1;
            }
        }
        if (unique) {
            tier = Math.max(tier, 2);
        }
        return Math.max(1, Math.min(3, tier));
    }

    /**
     * Reads the run of digits right after the first "key:". When no digit follows, or the digits
     * overflow an int, parseInt throws and the fallback is returned. A minus sign is not read, so
     * negative values also fall back.
     */
    private static int simpleInt(String text, String key, int fallback) {
        int start = text.indexOf(key + ':');
        if (start < 0) {
            return fallback;
        }
        start += key.length() + 1;
        int end = start;
        while (end < text.length() && Character.isDigit(text.charAt(end))) {
            end++;
        }
        try {
            return Integer.parseInt(text.substring(start, end));
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    /**
     * Checks run in order and the first match wins. A "castle_crypt" context becomes UNDEAD, not
     * MILITARY, while lootTier still gives it tier 2 from "castle". A context matching nothing
     * gets GENERAL.
     */
    private static Theme theme(String context) {
        if (containsAny(context, "gorgon")) return Theme.GORGON;
        if (containsAny(context, "cyclop")) return Theme.CYCLOPS;
        if (containsAny(context, "fire_dragon", "ice_dragon", "lightning_dragon", "dragonlair", "dragon_lair", "dragonroost", "dragon_roost", "iceandfirelair"))
            return Theme.DRAGON;
        if (containsAny(context, "hydra", "swamp", "marsh")) return Theme.SWAMP;
        if (containsAny(context, "dread", "undead", "necro", "crypt", "mausoleum", "cemetery", "cemetary", "grave", "tomb", "vampire"))
            return Theme.UNDEAD;
        if (containsAny(context, "sea_serpent", "seaserpent", "ocean", "coastal", "beach", "ship", "pirate", "island", "siren"))
            return Theme.OCEAN;
        if (containsAny(context, "deathworm", "desert", "sarkonid", "sand", "pyramid")) return Theme.DESERT;
        if (containsAny(context, "amphithere", "jungle")) return Theme.JUNGLE;
        if (containsAny(context, "frozen", "snow", "icecastle", "icelord", "glacier")) return Theme.ICE;
        if (containsAny(context, "hippogryph", "mountain", "highland")) return Theme.MOUNTAIN;
        if (containsAny(context, "library", "wizard", "mage", "archive", "coven", "witch", "altar")) return Theme.ARCANE;
        if (containsAny(context, "armoury", "armory", "blacksmith", "barracks", "fortress", "castle", "guard", "tower")) return Theme.MILITARY;
        return Theme.GENERAL;
    }

    /**
     * Plain substring test, not whole-word, so a keyword matches inside longer words.
     */
    private static boolean containsAny(String text, String... needles) {
        for (String needle : needles) {
            if (text.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The arguments of e are item path, weight, minimum count, maximum count and minimum tier.
     * baseChance is the tier-1 chance of the first draw.
     */
    private enum Theme {
        GENERAL("general", 0.12F, List.of(
            e("manuscript", 42, 1, 3, 1), e("silver_nugget", 30, 2, 7, 1), e("silver_ingot", 18, 1, 2, 1),
            e("chain_link", 10, 1, 4, 1), e("sapphire_gem", 4, 1, 2, 2))),
        MILITARY("military", 0.16F, List.of(
            e("silver_ingot", 31, 1, 3, 1), e("silver_nugget", 20, 3, 8, 1), e("chain_link", 18, 2, 6, 1),
            e("dragonbone", 13, 1, 3, 2), e("silver_sword", 5, 1, 1, 2), e("silver_axe", 4, 1, 1, 2),
            e("troll_tusk", 5, 1, 2, 2), e("dragonbone_sword", 1, 1, 1, 3))),
        ARCANE("arcane", 0.20F, List.of(
            e("manuscript", 48, 1, 5, 1), e("pixie_dust", 18, 1, 3, 1), e("sapphire_gem", 15, 1, 3, 1),
            e("silver_ingot", 10, 1, 2, 1), e("fire_dragon_blood", 2, 1, 1, 2), e("ice_dragon_blood", 2, 1, 1, 2),
            e("lightning_dragon_blood", 2, 1, 1, 2), e("dragon_flute", 1, 1, 1, 3), e("pixie_wand", 1, 1, 1, 3))),
        UNDEAD("undead", 0.18F, List.of(
            e("witherbone", 30, 1, 4, 1), e("dread_shard", 27, 1, 4, 1), e("chain_link", 18, 2, 6, 1),
            e("silver_ingot", 12, 1, 2, 1), e("manuscript", 9, 1, 3, 1), e("dread_sword", 2, 1, 1, 2),
            e("dread_knight_sword", 1, 1, 1, 3))),
        DESERT("desert", 0.18F, List.of(
            e("deathworm_chitin_yellow", 28, 1, 4, 1), e("deathworm_chitin_red", 15, 1, 3, 1),
            e("deathworm_chitin_white", 10, 1, 3, 1), e("silver_ingot", 16, 1, 2, 1), e("manuscript", 20, 1, 4, 1),
            e("deathworm_tounge", 7, 1, 2, 2), e("deathworm_egg", 2, 1, 1, 3), e("deathworm_egg_giant", 1, 1, 1, 3))),
        OCEAN("ocean", 0.20F, List.of(
            e("sea_serpent_fang", 25, 1, 3, 1), e("shiny_scales", 18, 1, 3, 1), e("sea_serpent_scales_blue", 10, 1, 4, 1),
            e("sea_serpent_scales_green", 10, 1, 4, 1), e("sea_serpent_scales_bronze", 8, 1, 4, 1), e("silver_ingot", 13, 1, 3, 1),
            e("manuscript", 10, 1, 3, 1), e("siren_tear", 4, 1, 1, 2), e("siren_flute", 1, 1, 1, 3), e("tide_trident", 1, 1, 1, 3))),
        JUNGLE("jungle", 0.17F, List.of(
            e("amphithere_feather", 34, 1, 4, 1), e("pixie_dust", 20, 1, 3, 1), e("manuscript", 22, 1, 4, 1),
            e("rotten_egg", 12, 1, 1, 1), e("silver_ingot", 8, 1, 2, 1), e("amphithere_macuahuitl", 2, 1, 1, 3),
            e("stymphalian_bird_dagger", 2, 1, 1, 3))),
        SWAMP("swamp", 0.18F, List.of(
            e("stymphalian_bird_feather", 34, 1, 5, 1), e("hydra_fang", 17, 1, 3, 1), e("rotten_egg", 17, 1, 1, 1),
            e("manuscript", 17, 1, 3, 1), e("silver_ingot", 10, 1, 2, 1), e("hydra_arrow", 4, 2, 6, 2), e("hydra_heart", 1, 1, 1, 3))),
        ICE("ice", 0.20F, List.of(
            e("sapphire_gem", 31, 1, 4, 1), e("silver_ingot", 24, 1, 3, 1), e("manuscript", 18, 1, 4, 1),
            e("dragonscales_white", 10, 1, 3, 2), e("dragonscales_sapphire", 8, 1, 3, 2), e("ice_dragon_blood", 5, 1, 1, 2),
            e("ice_dragon_heart", 1, 1, 1, 3))),
        MOUNTAIN("mountain", 0.16F, List.of(
            e("troll_tusk", 26, 1, 3, 1), e("troll_leather_mountain", 22, 1, 4, 1), e("silver_ingot", 20, 1, 3, 1),
            e("dragonbone", 15, 1, 3, 1), e("manuscript", 12, 1, 3, 1), e("iron_hippogryph_armor", 3, 1, 1, 2),
            e("hippogryph_egg", 1, 1, 1, 3), e("diamond_hippogryph_armor", 1, 1, 1, 3))),
        DRAGON("dragon", 0.32F, List.of(
            e("dragonbone", 31, 1, 5, 1), e("manuscript", 17, 1, 4, 1), e("dragonscales_red", 7, 1, 4, 1),
            e("dragonscales_bronze", 7, 1, 4, 1), e("dragonscales_blue", 7, 1, 4, 1), e("dragonscales_white", 7, 1, 4, 1),
            e("dragonscales_sapphire", 7, 1, 4, 1), e("dragonscales_electric", 7, 1, 4, 1), e("fire_dragon_blood", 3, 1, 1, 2),
            e("ice_dragon_blood", 3, 1, 1, 2), e("lightning_dragon_blood", 3, 1, 1, 2), e("fire_dragon_heart", 1, 1, 1, 3),
            e("ice_dragon_heart", 1, 1, 1, 3), e("lightning_dragon_heart", 1, 1, 1, 3), e("dragon_flute", 1, 1, 1, 3))),
        GORGON("gorgon", 0.30F, List.of(
            e("silver_ingot", 31, 1, 4, 1), e("manuscript", 30, 1, 5, 1), e("chain_link", 18, 2, 6, 1),
            e("sapphire_gem", 15, 1, 3, 1), e("gorgon_head", 2, 1, 1, 3))),
        CYCLOPS("cyclops", 0.26F, List.of(
            e("dragonbone", 29, 1, 5, 1), e("troll_tusk", 20, 1, 3, 1), e("silver_ingot", 18, 1, 3, 1),
            e("manuscript", 17, 1, 4, 1), e("witherbone", 12, 1, 4, 1), e("cyclops_eye", 2, 1, 1, 3)));

        private final String id;
        private final float baseChance;
        private final List<Entry> entries;

        Theme(String id, float baseChance, List<Entry> entries) {
            this.id = id;
            this.baseChance = baseChance;
            this.entries = entries;
        }

        /**
         * Unknown or null ids fall back to GENERAL, so stored data with an unrecognised theme
         * still rolls.
         */
        private static Theme byId(String id) {
            for (Theme value : values()) {
                if (value.id.equals(id)) {
                    return value;
                }
            }
            return GENERAL;
        }

        private static Entry e(String itemId, int weight, int minCount, int maxCount, int minTier) {
            return new Entry(itemId, weight, minCount, maxCount, minTier);
        }
    }

    /**
     * Weight is relative within the entries available at a tier, not a percentage.
     */
    private record Entry(String itemId, int weight, int minCount, int maxCount, int minTier) {
    }
}
