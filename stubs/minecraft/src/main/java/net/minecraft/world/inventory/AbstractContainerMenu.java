// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
  public final List<Slot> f_38839_ = new ArrayList<>();
  public final int f_38840_;
  @Nullable
  private final MenuType<?> menuType;
  private final List<DataSlot> dataSlots = new ArrayList<>();
  private final List<ItemStack> lastSlots = new ArrayList<>();
  private ItemStack carried = ItemStack.f_41583_;
  private ItemStack lastCarried = ItemStack.f_41583_;
  // The client's copy of this menu, which the server's broadcasts reach.
  @Nullable
  private AbstractContainerMenu remote;
  private int stateId;

  protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
    this.menuType = menuType;
    this.f_38840_ = containerId;
  }

  // Lets the stand-in find the screen for an opened menu.
  @Nullable
  public MenuType<?> m_6772_() {
    return menuType;
  }

  protected static boolean m_38889_(ContainerLevelAccess access, Player player, Block block) {
    return access.evaluate((level, pos) -> level.m_8055_(pos).m_60713_(block)
        && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0).orElse(true);
  }

  protected Slot m_38897_(Slot slot) {
    slot.f_40219_ = f_38839_.size();
    f_38839_.add(slot);
    lastSlots.add(ItemStack.f_41583_);
    return slot;
  }

  protected DataSlot m_38895_(DataSlot dataSlot) {
    dataSlots.add(dataSlot);
    return dataSlot;
  }

  public Slot m_38853_(int index) {
    return f_38839_.get(index);
  }

  // Sends what changed since the last broadcast (slots, the carried stack, data slots) to the client's copy.
  public void m_38946_() {
    for (int i = 0; i < f_38839_.size(); i++) {
      ItemStack stack = f_38839_.get(i).m_7993_();
      if (!ItemStack.m_41728_(lastSlots.get(i), stack)) sendSlot(i, stack);
    }
    if (!ItemStack.m_41728_(lastCarried, carried)) sendCarried();
    for (int i = 0; i < dataSlots.size(); i++) {
      if (dataSlots.get(i).checkAndClearUpdateFlag()) sendData(i);
    }
  }

  /** Joins this server menu to the client's copy of it and sends everything it holds. */
  public void syncTo(AbstractContainerMenu clientMenu) {
    remote = clientMenu;
    for (int i = 0; i < f_38839_.size(); i++) sendSlot(i, f_38839_.get(i).m_7993_());
    sendCarried();
    for (int i = 0; i < dataSlots.size(); i++) {
      dataSlots.get(i).checkAndClearUpdateFlag();
      sendData(i);
    }
  }

  private void sendSlot(int index, ItemStack stack) {
    lastSlots.set(index, stack.m_41777_());
    if (remote == null || index >= remote.f_38839_.size()) return;
    Slot slot = remote.f_38839_.get(index);
    // A client slot over the server's own container already shows it; only a client-side container is written.
    if (slot.f_40218_ != f_38839_.get(index).f_40218_ && !ItemStack.m_41728_(slot.m_7993_(), stack)) slot.m_5852_(stack.m_41777_());
  }

  private void sendCarried() {
    lastCarried = carried.m_41777_();
    if (remote != null) remote.carried = carried.m_41777_();
  }

  private void sendData(int index) {
    int value = dataSlots.get(index).m_6501_();
    if (remote == null || index >= remote.dataSlots.size()) return;
    DataSlot data = remote.dataSlots.get(index);
    if (data.m_6501_() != value) data.m_6422_(value);
  }

  public int m_182423_() {
    // Counts up without the 15-bit wrap that Minecraft applies.
    return ++stateId;
  }

  public boolean m_6366_(Player player, int id) {
    return false;
  }

  public abstract ItemStack m_7648_(Player player, int index);

  public abstract boolean m_6875_(Player player);

  public void m_6199_(Container container) {
    m_38946_();
  }

  public boolean m_5882_(ItemStack stack, Slot slot) {
    return true;
  }

  public ItemStack m_142621_() {
    return carried;
  }

  public void m_142503_(ItemStack stack) {
    carried = stack;
  }

  public void m_6877_(Player player) {
    if (!carried.m_41619_()) {
      if (!player.m_150109_().m_36054_(carried)) player.m_36176_(carried, false);
      carried = ItemStack.f_41583_;
    }
  }

  // Simplified click handling: pick up / place / swap with the hotbar / throw / creative clone.
  public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
    if (slotId < 0 || slotId >= f_38839_.size()) {
      if (slotId == -999 && clickType == ClickType.PICKUP && !carried.m_41619_()) {
        player.m_36176_(button == 0 ? carried : carried.m_41620_(1), true);
        if (button == 0) carried = ItemStack.f_41583_;
      }
      return;
    }
    Slot slot = f_38839_.get(slotId);
    ItemStack inSlot = slot.m_7993_();
    switch (clickType) {
      // Calls quick move once; Minecraft repeats it while the slot still holds the same item.
      case QUICK_MOVE -> m_7648_(player, slotId);
      case PICKUP -> {
        if (carried.m_41619_()) {
          if (!inSlot.m_41619_() && slot.m_8010_(player)) {
            int amount = button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2;
            carried = slot.m_6201_(amount);
            slot.m_142406_(player, carried);
          }
        } else if (slot.m_5857_(carried)) {
          if (inSlot.m_41619_() || ItemStack.m_150942_(inSlot, carried)) {
            int room = slot.m_5866_(carried) - inSlot.m_41613_();
            int amount = Math.min(room, button == 0 ? carried.m_41613_() : 1);
            if (amount > 0) {
              if (inSlot.m_41619_()) {
                slot.m_5852_(carried.m_41620_(amount));
              } else {
                inSlot.m_41769_(amount);
                carried.m_41774_(amount);
                slot.m_6654_();
              }
            }
          } else if (slot.m_8010_(player) && carried.m_41613_() <= slot.m_5866_(carried)) {
            slot.m_5852_(carried);
            carried = inSlot;
          }
        }
      }
      case SWAP -> {
        Inventory inventory = player.m_150109_();
        ItemStack other = inventory.m_8020_(button);
        if ((other.m_41619_() || slot.m_5857_(other)) && slot.m_8010_(player)) {
          inventory.m_6836_(button, inSlot);
          slot.m_5852_(other);
        }
      }
      case THROW -> {
        if (carried.m_41619_() && !inSlot.m_41619_() && slot.m_8010_(player)) {
          player.m_36176_(slot.m_6201_(button == 0 ? 1 : inSlot.m_41613_()), true);
        }
      }
      case CLONE -> {
        if (player.m_150110_().f_35937_ && carried.m_41619_() && !inSlot.m_41619_()) {
          carried = inSlot.m_255036_(inSlot.m_41741_());
        }
      }
      // Double-click gathering and drag placement do nothing here, unlike Minecraft.
      default -> {
      }
    }
  }

  // Merges into matching stacks first, then fills empty slots.
  protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
    boolean moved = false;
    for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
      for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
        Slot slot = f_38839_.get(reverse ? end - 1 - n : start + n);
        ItemStack target = slot.m_7993_();
        if (!slot.m_5857_(stack)) continue;
        int limit = slot.m_5866_(stack);
        if (pass == 0 && !target.m_41619_() && ItemStack.m_150942_(stack, target) && target.m_41613_() < limit) {
          int amount = Math.min(stack.m_41613_(), limit - target.m_41613_());
          target.m_41769_(amount);
          stack.m_41774_(amount);
          slot.m_6654_();
          moved = true;
        } else if (pass == 1 && target.m_41619_()) {
          // Keeps filling further empty slots; Minecraft places into the first empty slot only and
          // stops.
          slot.m_5852_(stack.m_41620_(Math.min(stack.m_41613_(), limit)));
          moved = true;
        }
      }
    }
    return moved;
  }
}
