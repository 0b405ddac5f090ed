/*
 * Maps loot table names from older data onto current table ids. Names with an explicit namespace
 * are kept when it is ancientwarfare or minecraft. When it is one of the older module namespaces,
 * the name moves into ancientwarfare with the same path. Everything else is tiered by keyword onto
 * the high, medium or low structure table.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

public final class StructureLootTierResolver {

    public static final ResourceLocation BASIC = new ResourceLocation("ancientwarfare", "chests/structure_basic");
    public static final ResourceLocation LOW = new ResourceLocation("ancientwarfare", "chests/structure_low");
    public static final ResourceLocation MEDIUM = new ResourceLocation("ancientwarfare",
            "chests/structure_medium");
    public static final ResourceLocation HIGH = new ResourceLocation("ancientwarfare", "chests/structure_high");

    private StructureLootTierResolver() {
    }

    public static ResourceLocation resolveLegacyTable(String oldTableName) {
        return resolveLegacyTable(ResourceLocation.m_135820_(oldTableName), oldTableName);
    }

    public static ResourceLocation resolveStoredTable(ResourceLocation storedName) {
        // Null in gives null out; otherwise the id's text form also serves as the keyword source.
        return storedName == null ? null : resolveLegacyTable(storedName, storedName.toString());
    }

    private static ResourceLocation resolveLegacyTable(ResourceLocation parsedName, String oldTableName) {
        // The colon test keeps bare names such as armoury out of this branch even though they
        // parse, so they are tiered by keyword instead (armoury gives MEDIUM).
        if (parsedName != null && oldTableName.indexOf(':') >= 0) {
            String namespace = parsedName.m_135827_();
            if ("ancientwarfare".equals(namespace) || "minecraft".equals(namespace)) {
                return parsedName;
            }
            if ("ancientwarfarenpc".equals(namespace) || "ancientwarfarestructure".equals(namespace)
                    || "ancientwarfarevehicle".equals(namespace) || "ancientwarfareautomation".equals(namespace)) {
                // Example: ancientwarfarestructure:chests/tower becomes
                // ancientwarfare:chests/tower.
                return new ResourceLocation("ancientwarfare", parsedName.m_135815_());
            }
        }
        String name = oldTableName == null ? "" : oldTableName.toLowerCase(Locale.ROOT);
        // Keywords are matched on the lower-cased name, and high-tier words are tested first. So
        // iron_treasure gives HIGH, though iron alone gives MEDIUM. A name matching no keyword,
        // including an unknown namespaced one, gives LOW.
        if (name.contains("high") || name.contains("treasure") || name.contains("diamond") || name.contains("dragon")
                || name.contains("legendary") || name.contains("royal") || name.contains("end_city")
                || name.contains("woodland_mansion") || name.contains("treasury") || name.contains("hoard")) {
            return HIGH;
        }
        if (name.contains("medium") || name.contains("armoury") || name.contains("monster")
                || name.contains("undead") || name.contains("empire") || name.contains("norska")
                || name.contains("nogg") || name.contains("sarkonid") || name.contains("iron")
                || name.contains("weapon") || name.contains("simple_dungeon") || name.contains("village_blacksmith")
                || name.contains("desert_pyramid") || name.contains("jungle_temple") || name.contains("stronghold")
                || name.contains("nether_bridge") || name.contains("abandoned_mineshaft") || name.contains("wizard_tower")
                || name.contains("cyclops") || name.contains("cavern") || name.contains("crypt")) {
            return MEDIUM;
        }
        return LOW;
    }
}
