// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
  public final KeyMapping f_92092_ = new KeyMapping("key.inventory", 69, "key.categories.inventory");
  public final KeyMapping f_92094_ = new KeyMapping("key.drop", 81, "key.categories.inventory");
  public final KeyMapping f_92097_ = new KeyMapping("key.pickItem", InputConstants.Type.MOUSE, 2, "key.categories.gameplay");
}
