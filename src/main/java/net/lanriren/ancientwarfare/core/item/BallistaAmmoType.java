/*
 * Lists the four ballista bolt kinds, each with an id, a damage value, a weight and three flags,
 * all read through plain accessors.
 */
package net.lanriren.ancientwarfare.core.item;

public enum BallistaAmmoType {
    /**
     * Arguments in order are id, damage, weight, flaming, explosive and persistent; for example,
     * EXPLOSIVE has the lowest damage (15) and the highest weight (2.6), and it is the only kind
     * with persistent set to false.
     */
    WOOD("ammo_ballista_bolt", 18.0F, 2.0F, false, false, true),
    IRON("ammo_ballista_bolt_iron", 30.0F, 2.0F, false, false, true),
    FLAME("ammo_ballista_bolt_flame", 16.0F, 2.2F, true, false, true),
    EXPLOSIVE("ammo_ballista_bolt_explosive", 15.0F, 2.6F, true, true, false);

    private final String id;
    private final float damage;
    private final float weight;
    private final boolean flaming;
    private final boolean explosive;
    private final boolean persistent;

    BallistaAmmoType(String id, float damage, float weight, boolean flaming, boolean explosive, boolean persistent) {
        this.id = id;
        this.damage = damage;
        this.weight = weight;
        this.flaming = flaming;
        this.explosive = explosive;
        this.persistent = persistent;
    }

    public String id() {
        return id;
    }

    public float damage() {
        return damage;
    }

    public float weight() {
        return weight;
    }

    public boolean flaming() {
        return flaming;
    }

    public boolean explosive() {
        return explosive;
    }

    public boolean persistent() {
        return persistent;
    }
}
