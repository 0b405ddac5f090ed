// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
// Kept beside the Minecraft stand-in because Item.initializeClient names it.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

public interface IClientItemExtensions {
  default BlockEntityWithoutLevelRenderer getCustomRenderer() { return null; }
}
