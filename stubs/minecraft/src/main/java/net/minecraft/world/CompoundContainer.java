// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Opening and closing are not forwarded here and fall to Container's empty defaults, while
 * Minecraft's compound container passes them to both parts.
 */
public class CompoundContainer implements Container {
  private final Container first;
  private final Container second;

  public CompoundContainer(Container first, Container second) {
    this.first = first;
    this.second = second;
  }

  private Container part(int slot) {
    return slot < first.m_6643_() ? first : second;
  }

  private int index(int slot) {
    return slot < first.m_6643_() ? slot : slot - first.m_6643_();
  }

  @Override
  public int m_6643_() {
    return first.m_6643_() + second.m_6643_();
  }

  @Override
  public boolean m_7983_() {
    return first.m_7983_() && second.m_7983_();
  }

  @Override
  public ItemStack m_8020_(int slot) {
    return part(slot).m_8020_(index(slot));
  }

  @Override
  public ItemStack m_7407_(int slot, int amount) {
    return part(slot).m_7407_(index(slot), amount);
  }

  @Override
  public ItemStack m_8016_(int slot) {
    return part(slot).m_8016_(index(slot));
  }

  @Override
  public void m_6836_(int slot, ItemStack stack) {
    part(slot).m_6836_(index(slot), stack);
  }

  @Override
  public int m_6893_() {
    return first.m_6893_();
  }

  @Override
  public void m_6596_() {
    first.m_6596_();
    second.m_6596_();
  }

  @Override
  public boolean m_6542_(Player player) {
    return first.m_6542_(player) && second.m_6542_(player);
  }

  @Override
  public boolean m_7013_(int slot, ItemStack stack) {
    return part(slot).m_7013_(index(slot), stack);
  }

  @Override
  public void m_6211_() {
    first.m_6211_();
    second.m_6211_();
  }
}
