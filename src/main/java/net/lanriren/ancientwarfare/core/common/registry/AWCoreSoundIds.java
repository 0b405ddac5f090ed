/*
 * Holds one fixed, ordered list of NPC voice sound ids and no other state or behaviour. Each id
 * joins a creature prefix with a suffix of attack, death, hurt or ambient.
 */
package net.lanriren.ancientwarfare.core.common.registry;

import java.util.List;

public final class AWCoreSoundIds {

    /**
     * List.of makes the list unmodifiable and rejects null elements when the class initialises, so
     * callers can share and iterate it but cannot add, remove or replace ids. Not every prefix has
     * every suffix: minossian has only hurt, skeleton has only death and hurt, coven_dryad and
     * coven_satyr lack attack, and only lizardman, orc, pirate and zombie have ambient.
     */
    public static final List<String> NPC_VOICES = List.of("barbarian_attack", "barbarian_hurt", "beast_attack",
            "beast_death", "beast_hurt", "brigand_attack", "brigand_death", "brigand_hurt", "coven_dryad_death",
            "coven_dryad_hurt", "coven_familiar_attack", "coven_familiar_death", "coven_familiar_hurt",
            "coven_puppet_attack", "coven_puppet_death", "coven_puppet_hurt", "coven_satyr_death", "coven_satyr_hurt",
            "coven_scarecrow_attack", "coven_scarecrow_death", "coven_scarecrow_hurt", "coven_witch_attack",
            "coven_witch_death", "coven_witch_hurt", "dwarf_attack", "dwarf_death", "dwarf_hurt", "elf_attack",
            "elf_death", "elf_hurt", "ent_attack", "ent_death", "ent_hurt", "gargoyle_attack", "gargoyle_death",
            "gargoyle_hurt", "giant_attack", "giant_death", "giant_hurt", "gnome_attack", "gnome_death", "gnome_hurt",
            "gremlin_attack", "gremlin_death", "gremlin_hurt", "hobbit_attack", "hobbit_death", "hobbit_hurt",
            "human_attack", "human_death", "human_hurt", "human_female_attack", "human_female_death",
            "human_female_hurt", "ishtari_anubite_attack", "ishtari_anubite_death", "ishtari_anubite_hurt",
            "ishtari_mummy_attack", "ishtari_mummy_death", "ishtari_mummy_hurt", "ishtari_pharoah_attack",
            "ishtari_pharoah_death", "ishtari_pharoah_hurt", "klown_attack", "klown_death", "klown_hurt",
            "kobold_attack", "kobold_death", "kobold_hurt", "kong_ape_attack", "kong_ape_death", "kong_ape_hurt",
            "lizardman_ambient", "lizardman_attack", "lizardman_death", "lizardman_hurt", "malice_attack",
            "malice_death", "malice_hurt", "minossian_hurt", "monster_attack", "monster_death", "monster_hurt",
            "norska_attack", "norska_death", "norska_hurt", "orc_ambient", "orc_attack", "orc_death", "orc_hurt",
            "orc_uruk_attack", "orc_uruk_death", "orc_uruk_hurt", "owlbear_attack", "owlbear_death", "owlbear_hurt",
            "pirate_ambient", "pirate_attack", "pirate_death", "pirate_hurt", "skeleton_death", "skeleton_hurt",
            "vampire_attack", "vampire_death", "vampire_hurt", "vampire_boss_attack", "vampire_boss_death",
            "vampire_boss_hurt", "vampire_bride_attack", "vampire_bride_death", "vampire_bride_hurt",
            "vampire_butler_attack", "vampire_butler_death", "vampire_butler_hurt", "zombie_ambient",
            "zombie_attack", "zombie_death", "zombie_hurt");

    /**
     * Private and empty, so no instance can be made outside the class.
     */
    private AWCoreSoundIds() {
    }

}
