// Stand-in for SlashBlade: only the parts that this mod calls.
package mods.flammpfeil.slashblade.item;

public class SwordType {
}
