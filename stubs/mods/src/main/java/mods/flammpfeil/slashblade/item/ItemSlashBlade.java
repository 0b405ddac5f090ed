// Stand-in for SlashBlade: only the parts that this mod calls.
package mods.flammpfeil.slashblade.item;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.slasharts.SlashArts;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraftforge.common.capabilities.Capability;

public class ItemSlashBlade extends SwordItem {
  // Every blade stack answers with a state kept in its own tag.
  public static final Capability<ISlashBladeState> BLADESTATE = new Capability<>((holder, side) ->
      holder instanceof ItemStack stack && stack.m_41720_() instanceof ItemSlashBlade ? new TagState(bladeTag(stack)) : null);

  public ItemSlashBlade(Item.Properties properties) { super(properties); }

  private static CompoundTag bladeTag(ItemStack stack) {
    if (!stack.m_41784_().m_128441_("bladeState")) stack.m_41784_().m_128365_("bladeState", new CompoundTag());
    return stack.m_41784_().m_128469_("bladeState");
  }

  private record TagState(CompoundTag tag) implements ISlashBladeState {
    public int getDamage() { return tag.m_128451_("Damage"); }
    public void setDamage(int damage) { tag.m_128405_("Damage", damage); }
    public boolean isBroken() { return tag.m_128471_("Broken"); }
    public void setBroken(boolean broken) { tag.m_128379_("Broken", broken); }
    public boolean isSealed() { return tag.m_128471_("Sealed"); }
    public void setComboSeq(ResourceLocation comboSeq) { tag.m_128359_("ComboSeq", comboSeq.toString()); }
    public void setLastActionTime(long time) { tag.m_128356_("LastActionTime", time); }
    /**
     * This stub always gives judgement cut, whatever the blade holds; SlashBlade looks up the art
     * from the key stored on the blade.
     */
    public SlashArts getSlashArts() { return new SlashArts(new ResourceLocation("slashblade", "judgement_cut"), 20); }
    public void setTargetEntityId(Entity target) { tag.m_128405_("TargetEntity", target == null ? -1 : target.m_19879_()); }
    public int getProudSoulCount() { return tag.m_128451_("ProudSoul"); }
    public void setProudSoulCount(int count) { tag.m_128405_("ProudSoul", count); }
    public int getColorCode() { return tag.m_128441_("Color") ? tag.m_128451_("Color") : 0x3333FF; }
  }
}
