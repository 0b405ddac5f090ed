/*
 * Loads gameplay settings from a properties file in the given config directory and serves them as
 * typed loot and worldgen values. The constructor installs defaults first, then either overlays
 * the existing file or writes the defaults out as a new file, and finally parses the two
 * list-valued loot keys into a disabled-table set and a per-table multiplier map. Those two
 * collections are filled once, at construction. Every other getter reads the Properties on each
 * call and parses and clamps the text, falling back on bad input. Loot roll counts combine the
 * global and per-table multipliers and turn the fractional remainder into a seeded chance of one
 * more roll.
 */
package net.lanriren.ancientwarfare.fabric.platform;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.common.platform.PlatformGameplayConfig;

public final class FabricGameplayConfig implements PlatformGameplayConfig {
    private static final String FILE_NAME = "ancientwarfare-fabric.properties";

    private final Properties values = new Properties();
    private final Set<ResourceLocation> disabledTables = new HashSet<>();
    private final Map<ResourceLocation, Double> tableMultipliers = new HashMap<>();

    public FabricGameplayConfig(Path configDirectory) {
        // Defaults go in before loading, so keys missing from an existing file keep their default
        // values and a newly written file lists every key.
        installDefaults();
        Path file = configDirectory.resolve(FILE_NAME);
        try {
            // Creating the directory first lets the first-run write succeed. Any IOException is
            // only logged, and construction continues with whatever values are held at that point.
            Files.createDirectories(configDirectory);
            if (Files.isRegularFile(file)) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    values.load(reader);
                }
            } else {
                try (Writer writer = Files.newBufferedWriter(file)) {
                    values.store(writer, "Ancient Warfare 2 Remastered Fabric gameplay settings. Restart the game/server after editing.");
                }
            }
        } catch (IOException error) {
            AncientWarfareCore.LOG.error("Failed to load Fabric gameplay config {}", file, error);
        }
        // This runs even after an I/O failure, so the table lists are always parsed from whatever
        // values are held.
        parseTableSettings();
    }

    private void installDefaults() {
        values.setProperty("loot.globalRollMultiplier", "1.0");
        values.setProperty("loot.globalItemCountMultiplier", "1.0");
        values.setProperty("loot.preventDuplicateResearchNotes", "true");
        values.setProperty("loot.enableIceAndFireBonusLoot", "true");
        values.setProperty("loot.enableSlashBladeBonusLoot", "true");
        values.setProperty("loot.fillUnconfiguredStructureContainers", "true");
        values.setProperty("loot.disabledTables", "");
        values.setProperty("loot.tableRollMultipliers", "");
        values.setProperty("worldgen.aws.enabled", "true");
        values.setProperty("worldgen.aws.enableLargeAquaticStructures", "true");
        values.setProperty("worldgen.aws.candidateRegionSizeChunks", "12");
        values.setProperty("worldgen.aws.spawnProtectionDistance", "400");
        values.setProperty("worldgen.aws.minimumStructureDistance", "192");
        values.setProperty("worldgen.aws.minimumAquaticStructureDistance", "320");
        values.setProperty("worldgen.awt.enabled", "true");
        values.setProperty("worldgen.awt.candidateRegionSizeChunks", "96");
        values.setProperty("worldgen.awt.spawnProtectionDistance", "1200");
        values.setProperty("worldgen.awt.minimumTownDistance", "1800");
    }

    private void parseTableSettings() {
        for (String entry : split("loot.disabledTables")) {
            // Each entry is lowercased with the root locale before going to m_135820_. A null
            // result is skipped rather than stored.
            ResourceLocation id = ResourceLocation.m_135820_(entry.toLowerCase(Locale.ROOT));
            if (id != null) disabledTables.add(id);
        }
        for (String entry : split("loot.tableRollMultipliers")) {
            // The split is on the last '=', so "a:b=2.5" gives the id a:b and the value 2.5. An
            // entry with no '=' (-1), or with '=' at position 0 (an empty id), is skipped.
            int separator = entry.lastIndexOf('=');
            if (separator <= 0) continue;
            ResourceLocation id = ResourceLocation.m_135820_(entry.substring(0, separator).trim().toLowerCase(Locale.ROOT));
            if (id == null) continue;
            try {
                // Multipliers are clamped to 0..100, so "x:y=250" stores 100. A repeated id keeps
                // the later value. Unparseable numbers are warned about and dropped.
                tableMultipliers.put(id, clampDouble(Double.parseDouble(entry.substring(separator + 1).trim()), 0.0D, 100.0D));
            } catch (NumberFormatException ignored) {
                AncientWarfareCore.LOG.warn("Ignoring invalid Fabric loot multiplier: {}", entry);
            }
        }
    }

    private String[] split(String key) {
        String text = values.getProperty(key, "").trim();
        // Splits on commas, trims each piece and drops empty ones, so " a, ,b " yields [a, b]. A
        // blank or missing key gives an empty array.
        return text.isEmpty() ? new String[0] : Arrays.stream(text.split(",")).map(String::trim).filter(value -> !value.isEmpty()).toArray(String[]::new);
    }

    @Override
    public int effectiveLootRolls(ResourceLocation table, int baseRolls, long seed) {
        // A disabled table yields zero rolls whatever the base count or the multipliers are.
        if (table == null || disabledTables.contains(table)) return 0;
        // Negative base rolls count as zero. The global multiplier, clamped to 0..100, is
        // multiplied by the table's own multiplier, which is 1.0 when none is set. Example: base
        // 3, global 1.5 and table 1.0 give an exact value of 4.5.
        double exact = Math.max(0, baseRolls) * decimal("loot.globalRollMultiplier", 1.0D, 0.0D, 100.0D) * tableMultipliers.getOrDefault(table, 1.0D);
        // Flooring keeps the whole part, so 4.5 gives 4 here.
        int rolls = (int) Math.floor(exact);
        // The fractional part of the roll count becomes one extra roll with that probability
        if (RandomSource.m_216335_(seed ^ table.hashCode() ^ 0x524F4C4C5343414CL).m_188500_() < exact - rolls) rolls++;
        return Math.max(0, rolls);
    }

    @Override public double lootItemCountMultiplier() { return decimal("loot.globalItemCountMultiplier", 1.0D, 0.0D, 100.0D); }
    @Override public boolean preventDuplicateResearchNotes() { return bool("loot.preventDuplicateResearchNotes", true); }
    @Override public boolean iceAndFireBonusLoot() { return bool("loot.enableIceAndFireBonusLoot", true); }
    @Override public boolean slashBladeBonusLoot() { return bool("loot.enableSlashBladeBonusLoot", true); }
    @Override public boolean fillUnconfiguredStructureContainers() { return bool("loot.fillUnconfiguredStructureContainers", true); }
    @Override public boolean awsEnabled() { return bool("worldgen.aws.enabled", true); }
    @Override public boolean largeAquaticAwsEnabled() { return bool("worldgen.aws.enableLargeAquaticStructures", true); }
    /**
     * The AWS region size is held to 2..256 chunks, while the AWT size below is held to 40..1024.
     */
    @Override public int awsRegionChunks() { return integer("worldgen.aws.candidateRegionSizeChunks", 12, 2, 256); }
    @Override public int awsSpawnProtectionDistance() { return integer("worldgen.aws.spawnProtectionDistance", 400, 0, 100000); }
    @Override public int awsMinimumDistance() { return integer("worldgen.aws.minimumStructureDistance", 192, 0, 100000); }
    @Override public int awsAquaticMinimumDistance() { return integer("worldgen.aws.minimumAquaticStructureDistance", 320, 0, 100000); }
    @Override public boolean awtEnabled() { return bool("worldgen.awt.enabled", true); }
    @Override public int awtRegionChunks() { return integer("worldgen.awt.candidateRegionSizeChunks", 96, 40, 1024); }
    @Override public int awtSpawnProtectionDistance() { return integer("worldgen.awt.spawnProtectionDistance", 1200, 0, 100000); }
    @Override public int awtMinimumDistance() { return integer("worldgen.awt.minimumTownDistance", 1800, 0, 100000); }

    private boolean bool(String key, boolean fallback) {
        String value = values.getProperty(key);
        // Any text other than a case-insensitive "true" reads as false; only a missing key uses
        // the fallback.
        return value == null ? fallback : Boolean.parseBoolean(value.trim());
    }

    private int integer(String key, int fallback, int min, int max) {
        try {
            // Out-of-range numbers are clamped rather than rejected, so an AWS region size of 1
            // becomes 2. Non-numeric text returns the fallback, which is not clamped.
            return Math.max(min, Math.min(max, Integer.parseInt(values.getProperty(key, Integer.toString(fallback)).trim())));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private double decimal(String key, double fallback, double min, double max) {
        try {
            // Same rule as integer: parsed values are clamped into min..max, and unparseable text
            // gives the fallback.
            return clampDouble(Double.parseDouble(values.getProperty(key, Double.toString(fallback)).trim()), min, max);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private static double clampDouble(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
