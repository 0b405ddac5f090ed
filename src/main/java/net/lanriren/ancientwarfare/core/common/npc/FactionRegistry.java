/*
 * Builds faction definitions lazily from the entries FactionNpcDefaultsRegistry supplies, then
 * answers lookups and hostility checks by normalized name. The map is built on the first call that
 * needs it, and the shown code never rebuilds or clears it. Entries that are not JSON objects are
 * skipped. When two source names normalize to the same key, the later one replaces the earlier.
 * Every name passes through normalize, so null, surrounding spaces and letter case never affect
 * matching.
 */
package net.lanriren.ancientwarfare.core.common.npc;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Faction definitions from the bundled factions.json, keyed by trimmed, lower-case name. Each entry
 * may give "default_standing", "standing_can_change", "kill_standing_change",
 * "trade_standing_change" and a "hostile_to" list of faction names.
 */
public final class FactionRegistry {
    /**
     * Unknown factions get this, so get never returns null.
     */
    private static final FactionDefinition DEFAULT = new FactionDefinition(0, true, -5, 1, Set.of());
    /**
     * Null until definitions() first fills it.
     */
    private static Map<String, FactionDefinition> definitions;

    private FactionRegistry() {
    }

    public static FactionDefinition get(String faction) {
        return definitions().getOrDefault(normalize(faction), DEFAULT);
    }

    /**
     * Names come in the order they were first inserted, because the backing map is a
     * LinkedHashMap.
     */
    public static Collection<String> factionNames() {
        return Collections.unmodifiableSet(definitions().keySet());
    }

    /**
     * Two different factions are hostile when either one lists the other under "hostile_to".
     */
    public static boolean isHostile(String faction, String otherFaction) {
        String a = normalize(faction);
        String b = normalize(otherFaction);
        // A faction is never hostile to itself. For example, isHostile("Bandit ", "bandit") is
        // false even if that faction lists itself.
        return !a.equals(b) && (get(a).hostileTo().contains(b) || get(b).hostileTo().contains(a));
    }

    public static boolean isSameFaction(String faction, String otherFaction) {
        // An empty or null name never counts as the same faction. For example, null and "" both
        // normalize to "", and the result is false.
        return !normalize(faction).isEmpty() && normalize(faction).equals(normalize(otherFaction));
    }

    private static Map<String, FactionDefinition> definitions() {
        if (definitions == null) {
            Map<String, FactionDefinition> loaded = new LinkedHashMap<>();
            FactionNpcDefaultsRegistry.factionEntries().entrySet().forEach(entry -> {
                if (entry.getValue().isJsonObject()) {
                    loaded.put(normalize(entry.getKey()), parse(entry.getValue().getAsJsonObject()));
                }
            });
            definitions = loaded;
        }
        return definitions;
    }

    private static FactionDefinition parse(JsonObject json) {
        Set<String> hostile = new HashSet<>();
        JsonElement list = json.get("hostile_to");
        if (list != null && list.isJsonArray()) {
            list.getAsJsonArray().forEach(name -> hostile.add(normalize(name.getAsString())));
        }
        // Missing fields take DEFAULT's values: standing 0, kill change -5, trade change 1.
        // Standing stays changeable unless the key is present and false.
        return new FactionDefinition(getInt(json, "default_standing", DEFAULT.defaultStanding()),
                !json.has("standing_can_change") || json.get("standing_can_change").getAsBoolean(),
                getInt(json, "kill_standing_change", DEFAULT.killStandingChange()),
                getInt(json, "trade_standing_change", DEFAULT.tradeStandingChange()), hostile);
    }

    private static int getInt(JsonObject json, String name, int fallback) {
        JsonElement element = json.get(name);
        // A missing value, a JSON null, an object or an array all give the fallback. Only a
        // primitive is read as an int.
        return element != null && element.isJsonPrimitive() ? element.getAsInt() : fallback;
    }

    private static String normalize(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    public record FactionDefinition(int defaultStanding, boolean standingCanChange, int killStandingChange,
            int tradeStandingChange, Set<String> hostileTo) {
    }
}
