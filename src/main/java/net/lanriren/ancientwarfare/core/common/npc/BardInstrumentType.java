/*
 * Bard instrument types, each with a string id that byId maps back to its constant.
 */
package net.lanriren.ancientwarfare.core.common.npc;

public enum BardInstrumentType {
    LUTE("lute"),
    FLUTE("flute"),
    HARP("harp"),
    DRUM("drum");

    private final String id;

    BardInstrumentType(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /**
     * Matching is exact and case-sensitive, and null or unknown ids fall back to LUTE, so the
     * result is never null.
     */
    public static BardInstrumentType byId(String id) {
        if (id != null) {
            for (BardInstrumentType type : values()) {
                if (type.id.equals(id)) {
                    return type;
                }
            }
        }
        return LUTE;
    }
}
