// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

// Clicks on slots go to the menu through the game mode, as on a real client.
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
  protected int f_97726_ = 176;
  protected int f_97727_ = 166;
  protected int f_97728_ = 8;
  protected int f_97729_ = 6;
  protected int f_97730_ = 8;
  protected int f_97731_ = f_97727_ - 94;
  protected final T f_97732_;
  protected final Component f_169604_;
  protected int f_97735_;
  protected int f_97736_;
  protected Slot f_97734_;

  public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
    super(title);
    this.f_97732_ = menu;
    this.f_169604_ = Component.m_237115_("container.inventory");
  }

  @Override
  protected void m_7856_() {
    f_97735_ = (f_96543_ - f_97726_) / 2;
    f_97736_ = (f_96544_ - f_97727_) / 2;
  }

  @Override
  public T m_6262_() { return f_97732_; }

  @Override
  public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    m_7286_(graphics, partialTick, mouseX, mouseY);
    super.m_88315_(graphics, mouseX, mouseY, partialTick);
    f_97734_ = slotAt(mouseX, mouseY);
    // Labels are drawn relative to the panel.
    graphics.m_280168_().m_85836_();
    graphics.m_280168_().m_252880_(f_97735_, f_97736_, 0.0F);
    m_280003_(graphics, mouseX, mouseY);
    graphics.m_280168_().m_85849_();
  }

  protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

  protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
    graphics.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0x404040, false);
    graphics.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0x404040, false);
  }

  protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
    // The game shows this tooltip only while nothing is carried on the cursor, and no such check
    // is made here.
    if (f_97734_ != null && f_97734_.m_6657_()) graphics.m_280153_(f_96547_, f_97734_.m_7993_(), mouseX, mouseY);
  }

  /**
   * Only the item name is listed here, where the game lists the item's full tooltip.
   */
  protected List<Component> m_280553_(ItemStack stack) { return List.of(stack.m_41786_()); }

  private Slot slotAt(double mouseX, double mouseY) {
    for (Slot slot : f_97732_.f_38839_) {
      double x = mouseX - f_97735_ - slot.f_40220_;
      double y = mouseY - f_97736_ - slot.f_40221_;
      if (slot.m_6659_() && x >= -1 && y >= -1 && x < 17 && y < 17) return slot;
    }
    return null;
  }

  protected boolean m_7467_(double mouseX, double mouseY, int left, int top, int button) {
    return mouseX < left || mouseY < top || mouseX >= left + f_97726_ || mouseY >= top + f_97727_;
  }

  @Override
  public boolean m_6375_(double mouseX, double mouseY, int button) {
    if (super.m_6375_(mouseX, mouseY, button)) return true;
    Slot slot = slotAt(mouseX, mouseY);
    if (slot != null) {
      // m_96638_ is always false here, so every slot click is a PICKUP; the game's drag-splitting,
      // double-click collecting and middle-click cloning never happen.
      m_6597_(slot, slot.f_40219_, button, m_96638_() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
    } else if (m_7467_(mouseX, mouseY, f_97735_, f_97736_, button)) {
      m_6597_(null, -999, button, ClickType.PICKUP);
    }
    return true;
  }

  protected void m_6597_(Slot slot, int slotId, int mouseButton, ClickType type) {
    f_96541_.f_91072_.m_171799_(f_97732_.f_38840_, slotId, mouseButton, type, f_96541_.f_91074_);
  }

  @Override
  public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
    if (super.m_7933_(keyCode, scanCode, modifiers)) return true;
    // Only the inventory key is checked here, while the game also handles the drop key and the
    // hotbar number keys over a hovered slot.
    if (f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode)) {
      m_7379_();
      return true;
    }
    return false;
  }

  @Override
  public void m_86600_() {
    super.m_86600_();
    m_181908_();
  }

  protected void m_181908_() {
  }

  @Override
  public boolean m_7043_() { return false; }

  @Override
  public void m_7379_() {
    if (f_96541_.f_91074_ != null) f_96541_.f_91074_.m_6915_();
    super.m_7379_();
  }

  @Override
  public void m_7861_() {
    if (f_96541_ != null && f_96541_.f_91074_ != null) f_97732_.m_6877_(f_96541_.f_91074_);
  }
}
