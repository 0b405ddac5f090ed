/*
 * Lists the hwacha rocket kinds with their id, damage and effect flags, and builds the tooltip key
 * for each kind.
 */
package net.lanriren.ancientwarfare.core.item;

public enum HwachaAmmoType {
    /**
     * EXPLOSIVE rockets also count as flaming, and AIRBURST deals 0 direct damage, with airburst
     * as its only flag.
     */
    STANDARD("ammo_hwacha_rocket", 5.0F, false, false, false),
    FLAME("ammo_hwacha_rocket_flame", 5.5F, true, false, false),
    EXPLOSIVE("ammo_hwacha_rocket_explosive", 7.0F, true, true, false),
    AIRBURST("ammo_hwacha_rocket_airburst", 0.0F, false, false, true);

    private final String id;
    private final float damage;
    private final boolean flaming;
    private final boolean explosive;
    private final boolean airburst;

    HwachaAmmoType(String id, float damage, boolean flaming, boolean explosive, boolean airburst) {
        this.id = id;
        this.damage = damage;
        this.flaming = flaming;
        this.explosive = explosive;
        this.airburst = airburst;
    }

    public String id() {
        return id;
    }

    public float damage() {
        return damage;
    }

    public boolean flaming() {
        return flaming;
    }

    public boolean explosive() {
        return explosive;
    }

    public boolean airburst() {
        return airburst;
    }

    /**
     * The switch covers every constant; FLAME, for example, gives
     * "tooltip.ancientwarfare.hwacha_ammo.flame".
     */
    public String effectTranslationKey() {
        String effect = switch (this) {
            case STANDARD -> "standard";
            case FLAME -> "flame";
            case EXPLOSIVE -> "explosive";
            case AIRBURST -> "airburst";
        };
        return "tooltip.ancientwarfare.hwacha_ammo." + effect;
    }
}
