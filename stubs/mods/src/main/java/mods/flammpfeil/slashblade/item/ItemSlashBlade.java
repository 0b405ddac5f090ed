// Stand-in for SlashBlade: only the parts that this mod calls.
package mods.flammpfeil.slashblade.item;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.capabilities.Capability;

public class ItemSlashBlade extends Item {
  public static final Capability<ISlashBladeState> BLADESTATE = new Capability<>();

  public ItemSlashBlade(Item.Properties properties) { super(properties); }
}
