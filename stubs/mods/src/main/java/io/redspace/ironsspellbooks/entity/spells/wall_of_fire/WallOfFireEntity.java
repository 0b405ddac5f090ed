// Stand-in for Iron's Spells 'n Spellbooks: only the parts that this mod calls.
package io.redspace.ironsspellbooks.entity.spells.wall_of_fire;

public class WallOfFireEntity {
}
