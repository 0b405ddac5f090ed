/*
 * Defines every catapult ammunition variant as a fixed table: each constant pairs a kind with a
 * weight of 10, 15, 30 or 45 and stores its id, damage, three effect flags and a submunition
 * count. The stored flags and the kind-based predicates are separate: breaksBlocks, ignitesArea
 * and the other predicates test only the kind, while flaming() and explosive() return what the
 * constructor stored. explosionPower and areaTier are computed from weight, and the tooltip key is
 * chosen by kind.
 */
package net.lanriren.ancientwarfare.core.item;

public enum CatapultAmmoType {
    /**
     * Argument order is id, weight, kind, damage, flaming, explosive, highExplosive,
     * submunitionCount. STONE damage equals its weight.
     */
    STONE_10("ammo_stone_shot_10", 10, Kind.STONE, 10.0F, false, false, false, 0),
    STONE_15("ammo_stone_shot_15", 15, Kind.STONE, 15.0F, false, false, false, 0),
    STONE_30("ammo_stone_shot_30", 30, Kind.STONE, 30.0F, false, false, false, 0),
    STONE_45("ammo_stone_shot_45", 45, Kind.STONE, 45.0F, false, false, false, 0),
    /**
     * FLAME damage stays at 8.0 at every weight; only the weight and id change.
     */
    FLAME_10("ammo_flame_shot_10", 10, Kind.FLAME, 8.0F, true, false, false, 0),
    FLAME_15("ammo_flame_shot_15", 15, Kind.FLAME, 8.0F, true, false, false, 0),
    FLAME_30("ammo_flame_shot_30", 30, Kind.FLAME, 8.0F, true, false, false, 0),
    FLAME_45("ammo_flame_shot_45", 45, Kind.FLAME, 8.0F, true, false, false, 0),
    /**
     * PEBBLE deals no direct damage, and its submunition count equals its weight.
     */
    PEBBLE_10("ammo_pebble_shot_10", 10, Kind.PEBBLE, 0.0F, false, false, false, 10),
    PEBBLE_15("ammo_pebble_shot_15", 15, Kind.PEBBLE, 0.0F, false, false, false, 15),
    PEBBLE_30("ammo_pebble_shot_30", 30, Kind.PEBBLE, 0.0F, false, false, false, 30),
    PEBBLE_45("ammo_pebble_shot_45", 45, Kind.PEBBLE, 0.0F, false, false, false, 45),
    /**
     * CLUSTER keeps 5.0 damage at every weight and, like PEBBLE, has a submunition count equal to
     * its weight.
     */
    CLUSTER_10("ammo_cluster_shot_10", 10, Kind.CLUSTER, 5.0F, false, false, false, 10),
    CLUSTER_15("ammo_cluster_shot_15", 15, Kind.CLUSTER, 5.0F, false, false, false, 15),
    CLUSTER_30("ammo_cluster_shot_30", 30, Kind.CLUSTER, 5.0F, false, false, false, 30),
    CLUSTER_45("ammo_cluster_shot_45", 45, Kind.CLUSTER, 5.0F, false, false, false, 45),
    EXPLOSIVE_10("ammo_explosive_shot_10", 10, Kind.EXPLOSIVE, 10.0F, false, true, false, 0),
    EXPLOSIVE_15("ammo_explosive_shot_15", 15, Kind.EXPLOSIVE, 15.0F, false, true, false, 0),
    EXPLOSIVE_30("ammo_explosive_shot_30", 30, Kind.EXPLOSIVE, 30.0F, false, true, false, 0),
    EXPLOSIVE_45("ammo_explosive_shot_45", 45, Kind.EXPLOSIVE, 45.0F, false, true, false, 0),
    /**
     * HIGH_EXPLOSIVE ids reuse the explosive id with "_big" appended, and both explosive flags are
     * true, which doubles the maximum in explosionPower.
     */
    HIGH_EXPLOSIVE_10("ammo_explosive_shot_10_big", 10, Kind.HIGH_EXPLOSIVE, 10.0F, false, true, true, 0),
    HIGH_EXPLOSIVE_15("ammo_explosive_shot_15_big", 15, Kind.HIGH_EXPLOSIVE, 15.0F, false, true, true, 0),
    HIGH_EXPLOSIVE_30("ammo_explosive_shot_30_big", 30, Kind.HIGH_EXPLOSIVE, 30.0F, false, true, true, 0),
    HIGH_EXPLOSIVE_45("ammo_explosive_shot_45_big", 45, Kind.HIGH_EXPLOSIVE, 45.0F, false, true, true, 0),
    /**
     * NAPALM is flaming like FLAME, but its damage follows its weight.
     */
    NAPALM_10("ammo_napalm_shot_10", 10, Kind.NAPALM, 10.0F, true, false, false, 0),
    NAPALM_15("ammo_napalm_shot_15", 15, Kind.NAPALM, 15.0F, true, false, false, 0),
    NAPALM_30("ammo_napalm_shot_30", 30, Kind.NAPALM, 30.0F, true, false, false, 0),
    NAPALM_45("ammo_napalm_shot_45", 45, Kind.NAPALM, 45.0F, true, false, false, 0);

    public enum Kind {STONE, FLAME, PEBBLE, CLUSTER, EXPLOSIVE, HIGH_EXPLOSIVE, NAPALM}

    private final String id;
    private final int weight;
    private final Kind kind;
    private final float damage;
    private final boolean flaming;
    private final boolean explosive;
    private final boolean highExplosive;
    private final int submunitionCount;

    CatapultAmmoType(String id, int weight, Kind kind, float damage, boolean flaming, boolean explosive, boolean highExplosive, int submunitionCount)
    {
        this.id = id;
        this.weight = weight;
        this.kind = kind;
        this.damage = damage;
        this.flaming = flaming;
        this.explosive = explosive;
        this.highExplosive = highExplosive;
        this.submunitionCount = submunitionCount;
    }

    public String id()
    {
        return id;
    }

    public int weight()
    {
        return weight;
    }

    public Kind kind()
    {
        return kind;
    }

    public float damage()
    {
        return damage;
    }

    public boolean flaming()
    {
        return flaming;
    }

    public boolean explosive()
    {
        return explosive;
    }

    public boolean highExplosive()
    {
        return highExplosive;
    }

    public int submunitionCount()
    {
        return submunitionCount;
    }

    /**
     * Each of these five predicates matches exactly one Kind, so HIGH_EXPLOSIVE has none of them.
     * flaming() is true for NAPALM while ignitesArea() is false for it.
     */
    public boolean breaksBlocks()
    {
        return kind == Kind.STONE;
    }

    public boolean ignitesArea()
    {
        return kind == Kind.FLAME;
    }

    public boolean spreadsNapalm()
    {
        return kind == Kind.NAPALM;
    }

    public boolean spawnsSubmunitionsOnLaunch()
    {
        return kind == Kind.PEBBLE;
    }

    public boolean spawnsSubmunitionsOnImpact()
    {
        return kind == Kind.CLUSTER;
    }

    public float explosionPower()
    {
        // Any constant whose explosive flag is false gets 0 here, whatever its weight.
        if(!explosive)
        {
            return 0.0F;
        }
        // Power scales linearly with weight up to the cap at 45. EXPLOSIVE_15 gives 3.5 * 15 / 45
        // ≈ 1.17, and HIGH_EXPLOSIVE_30 gives 7.0 * 30 / 45 ≈ 4.67.
        float maxPower = highExplosive ? 7.0F : 3.5F;
        return maxPower * weight / 45.0F;
    }

    public int areaTier()
    {
        // The weights in use map to 10→1, 15→2, 30→3 and 45→4. Any weight below 15 falls to tier
        // 1.
        return weight >= 45 ? 4 : weight >= 30 ? 3 : weight >= 15 ? 2 : 1;
    }

    public String effectTranslationKey()
    {
        String profile;
        // STONE shares the default branch, so any kind without its own case gets the "stone" key.
        switch(kind)
        {
            case FLAME:
                profile = "flame";
                break;
            case PEBBLE:
                profile = "pebble";
                break;
            case CLUSTER:
                profile = "cluster";
                break;
            case EXPLOSIVE:
                profile = "explosive";
                break;
            case HIGH_EXPLOSIVE:
                profile = "high_explosive";
                break;
            case NAPALM:
                profile = "napalm";
                break;
            case STONE:
            default:
                profile = "stone";
                break;
        }
        // For example, HIGH_EXPLOSIVE_45 yields
        // "tooltip.ancientwarfare.catapult_ammo.high_explosive".
        return "tooltip.ancientwarfare.catapult_ammo." + profile;
    }
}
