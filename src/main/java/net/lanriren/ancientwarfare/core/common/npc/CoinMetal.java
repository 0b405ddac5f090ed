package net.lanriren.ancientwarfare.core.common.npc;

public enum CoinMetal {
    COPPER("copper", 0xC87533),
    SILVER("silver", 0xC8CDD2),
    GOLD("gold", 0xF2C530),
    ANCIENT("ancient", 0x5FA89A);

    private final String id;
    private final int color;

    CoinMetal(String id, int color) {
        this.id = id;
        this.color = color;
    }

    public String id() {
        return id;
    }

    /**
     * Item tint of the coin, RGB.
     */
    public int color() {
        return color;
    }

    /**
     * A null or unknown id falls back to COPPER, like an untagged coin.
     */
    public static CoinMetal byId(String id) {
        for (CoinMetal metal : values()) {
            if (metal.id.equals(id)) {
                return metal;
            }
        }
        return COPPER;
    }
}
