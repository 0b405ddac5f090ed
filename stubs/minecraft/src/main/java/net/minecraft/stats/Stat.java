// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {
}
