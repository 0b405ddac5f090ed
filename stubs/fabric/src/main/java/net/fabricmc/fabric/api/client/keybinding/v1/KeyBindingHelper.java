// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;

public final class KeyBindingHelper {
  private static final List<KeyMapping> KEYS = new ArrayList<>();

  public static KeyMapping registerKeyBinding(KeyMapping keyBinding) {
    KEYS.add(keyBinding);
    return keyBinding;
  }
}
