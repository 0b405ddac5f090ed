// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;

public class Options {
  public final KeyMapping f_92092_ = new KeyMapping("key.inventory", 69, "key.categories.inventory");
  public final KeyMapping f_92094_ = new KeyMapping("key.drop", 81, "key.categories.inventory");
  public final KeyMapping f_92097_ = new KeyMapping("key.pickItem", InputConstants.Type.MOUSE, 2, "key.categories.gameplay");
  /** Every mapping the keyboard sets: the game's own and those the loaders register. */
  public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(f_92092_, f_92094_, f_92097_));
}
