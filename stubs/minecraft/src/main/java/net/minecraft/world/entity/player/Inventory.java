// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

// Slots 0-35 main (0-8 hotbar), 36-39 armor, 40 off hand.
public class Inventory implements Container {
  public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
  public final List<ItemStack> f_35975_ = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));
  public final List<ItemStack> f_35976_ = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
  public final Player f_35978_;
  public int f_35977_;

  public Inventory(Player player) {
    this.f_35978_ = player;
  }

  public ItemStack m_36056_() {
    return f_35974_.get(f_35977_);
  }

  // Adds as much of the stack as fits; the stack keeps what is left.
  public boolean m_36054_(ItemStack stack) {
    // Merges into main slots in index order, then fills empty ones; Minecraft first tries the
    // selected slot and the off hand.
    for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
      for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
        ItemStack slot = f_35974_.get(i);
        if (pass == 0 && !slot.m_41619_() && ItemStack.m_150942_(slot, stack)) {
          int amount = Math.min(stack.m_41613_(), Math.min(slot.m_41741_(), m_6893_()) - slot.m_41613_());
          if (amount > 0) {
            slot.m_41769_(amount);
            stack.m_41774_(amount);
          }
        } else if (pass == 1 && slot.m_41619_()) {
          f_35974_.set(i, stack.m_41620_(Math.min(stack.m_41613_(), stack.m_41741_())));
        }
      }
    }
    m_6596_();
    return stack.m_41619_();
  }

  private List<ItemStack> part(int slot) {
    return slot < 36 ? f_35974_ : slot < 40 ? f_35975_ : f_35976_;
  }

  private int index(int slot) {
    return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40;
  }

  @Override
  public int m_6643_() {
    return 41;
  }

  @Override
  public boolean m_7983_() {
    for (int i = 0; i < m_6643_(); i++) {
      if (!m_8020_(i).m_41619_()) return false;
    }
    return true;
  }

  @Override
  public ItemStack m_8020_(int slot) {
    return slot >= 0 && slot < m_6643_() ? part(slot).get(index(slot)) : ItemStack.f_41583_;
  }

  @Override
  public ItemStack m_7407_(int slot, int amount) {
    return ContainerHelper.m_18969_(part(slot), index(slot), amount);
  }

  @Override
  public ItemStack m_8016_(int slot) {
    return ContainerHelper.m_18966_(part(slot), index(slot));
  }

  @Override
  public void m_6836_(int slot, ItemStack stack) {
    part(slot).set(index(slot), stack);
  }

  /**
   * Does nothing here; in Minecraft it increments a change counter.
   */
  @Override
  public void m_6596_() {
  }

  /**
   * Only checks for the owning player; Minecraft also checks that the owner is not removed and is
   * within eight blocks.
   */
  @Override
  public boolean m_6542_(Player player) {
    return player == f_35978_;
  }

  @Override
  public void m_6211_() {
    for (int i = 0; i < m_6643_(); i++) m_6836_(i, ItemStack.f_41583_);
  }
}
