/*
 * Sorts a building into a district role by keywords in its name and scores candidate spots for it
 * in a town. locationScore gives a per-role figure built from the offsets dx and dz, street
 * frontage, and distances to the town radius, the gate ring and rural land, where frontage
 * subtracts for markets and stables. weight scales a base weight by a role-specific multiplier
 * that is larger at fitting spots and divides the result down as repeats of the building
 * accumulate, never going below 1.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.util.Locale;

final class TownDistrictLayout {
    static final int REPEAT_RADIUS = 24;

    private TownDistrictLayout() {}

    enum Role { CIVIC, MARKET, WORKSHOP, STABLE, FARM, FIELD, OTHER }

    static Role role(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        // Tests run in this order and the first match wins, e.g. "market_barn" is a MARKET, not a
        // FARM.
        if (key.contains("market")) return Role.MARKET;
        if (key.contains("townhall") || key.contains("council") || key.contains("meeting")
                || key.contains("palace") || key.contains("waystone")) return Role.CIVIC;
        if (key.contains("stable")) return Role.STABLE;
        if (key.contains("farm") || key.contains("barn")) return Role.FARM;
        if (key.contains("field") || key.contains("orchard")) return Role.FIELD;
        if (key.contains("craftsman") || key.contains("blacksmith") || key.contains("workshed")
                || key.contains("brewery")) return Role.WORKSHOP;
        return Role.OTHER;
    }

    /** A negative rural distance counts as zero. */
    static int locationScore(Role role, int dx, int dz, int frontage, int radius,
                             int gateRadius, int ruralDistance) {
        // centrality is the sum of both offsets, mainStreetDistance the smaller of them.
        int centrality = dx + dz;
        int mainStreetDistance = Math.min(dx, dz);
        // How far the larger offset lies from the town radius, in either direction.
        int edgeDistance = Math.abs(radius - Math.max(dx, dz));
        return switch (role) {
            case CIVIC -> centrality * 3 + mainStreetDistance;
            case MARKET -> centrality * 2 + mainStreetDistance * 3 - 8 * frontage;
            case WORKSHOP -> centrality + mainStreetDistance;
            case STABLE -> Math.abs(gateRadius - Math.max(dx, dz)) * 2
                    + mainStreetDistance * 3 - 4 * frontage;
            case FARM, FIELD -> edgeDistance + (ruralDistance < 0 ? 0 : ruralDistance);
            case OTHER -> centrality;
        };
    }

    static long weight(int original, Role role, int dx, int dz, int radius,
                       int gateRadius, int ruralDistance, int repeats) {
        int mainStreetDistance = Math.min(dx, dz);
        int edgeDistance = Math.abs(radius - Math.max(dx, dz));
        int multiplier = switch (role) {
            // Near-centre spots within 12 of a main street get 6, e.g. dx 5, dz 10 with radius 40
            // qualifies.
            case MARKET, WORKSHOP -> dx + dz < radius && mainStreetDistance <= 12 ? 6 : 3;
            case STABLE -> mainStreetDistance + Math.abs(gateRadius - Math.max(dx, dz))
                    <= REPEAT_RADIUS ? 8 : 2;
            case FARM, FIELD -> ruralDistance >= 0 && ruralDistance <= REPEAT_RADIUS ? 8
                    : edgeDistance <= REPEAT_RADIUS ? 6 : 3;
            default -> 4;
        };
        // E.g. original 10 at a near-centre MARKET spot with repeats 2 gives 10 * 6 / 5 = 12; the
        // result is floored at 1 so no building drops out entirely.
        return Math.max(1L, ((long)original * multiplier) / (1L + 2L * repeats));
    }
}
