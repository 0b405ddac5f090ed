// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public final class KeyBindingHelper {
  public static KeyMapping registerKeyBinding(KeyMapping keyBinding) {
    Minecraft.m_91087_().f_91066_.keyMappings.add(keyBinding);
    return keyBinding;
  }
}
