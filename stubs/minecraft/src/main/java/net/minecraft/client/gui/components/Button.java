// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Button extends AbstractButton {
  protected final OnPress onPress;

  /**
   * The narration argument is dropped here, while the game keeps it to narrate the button.
   */
  protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
    super(x, y, width, height, message);
    this.onPress = onPress;
  }

  public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); }

  @Override
  public void m_5691_() { onPress.m_93750_(this); }

  @FunctionalInterface
  public interface OnPress {
    void m_93750_(Button button);
  }

  @FunctionalInterface
  public interface CreateNarration {
    MutableComponent m_253229_(Supplier<MutableComponent> defaultNarration);
  }

  public static class Builder {
    private final Component message;
    private final OnPress onPress;
    private int x, y, width = 150, height = 20;

    Builder(Component message, OnPress onPress) {
      this.message = message;
      this.onPress = onPress;
    }

    public Builder m_252987_(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      return this;
    }

    public Button m_253136_() {
      return new Button(x, y, width, height, message, onPress, Supplier::get);
    }
  }
}
