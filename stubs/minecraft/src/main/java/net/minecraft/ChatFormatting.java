// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft;

public enum ChatFormatting {
  DARK_AQUA, DARK_GRAY, GRAY, GREEN, RED, YELLOW, GOLD, ITALIC, STRIKETHROUGH
}
