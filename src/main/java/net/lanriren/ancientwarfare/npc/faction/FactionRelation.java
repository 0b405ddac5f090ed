package net.lanriren.ancientwarfare.npc.faction;

import java.util.Locale;

import javax.annotation.Nullable;

/**
 * The relations that can be declared between two factions. {@code WAR} makes two factions
 * hostile, {@code ALLIANCE} and {@code PEACE} make them non-hostile. Without a declared relation
 * the faction's default hostility applies.
 */
public enum FactionRelation {

    /** Hostile relation. */
    WAR(true),
    /** Explicitly non-hostile relation. */
    PEACE(false),
    /** Allied, non-hostile relation. */
    ALLIANCE(false);

    private final boolean hostile;

    FactionRelation(boolean hostile) {
        this.hostile = hostile;
    }

    /** Whether factions in this relation are hostile toward each other. */
    public boolean isHostile() {
        return hostile;
    }

    /** The lowercase name of the relation. */
    public String getName() {
        // Locale.ROOT keeps the lowercase name the same under every default locale.
        return name().toLowerCase(Locale.ROOT);
    }

    /** The relation with the given name, or null. */
    @Nullable
    public static FactionRelation fromName(String name) {
        for (FactionRelation relation : values()) {
            // Matching ignores case; an unknown name gives null.
            if (relation.getName().equalsIgnoreCase(name)) {
                return relation;
            }
        }
        return null;
    }
}
