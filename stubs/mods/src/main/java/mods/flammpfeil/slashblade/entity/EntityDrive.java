// Stand-in for SlashBlade: only the parts that this mod calls.
package mods.flammpfeil.slashblade.entity;

public class EntityDrive {
}
