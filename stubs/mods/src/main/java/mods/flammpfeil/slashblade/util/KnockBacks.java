// Stand-in for SlashBlade: only the parts that this mod calls.
package mods.flammpfeil.slashblade.util;

public enum KnockBacks { cancel, toss, meteor, smash }
