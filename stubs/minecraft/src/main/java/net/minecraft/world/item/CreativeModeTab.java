// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
  private final DisplayItemsGenerator displayItemsGenerator;

  /**
   * The display name and icon are dropped in this stub, whereas Minecraft keeps them for the tab's
   * title and icon.
   */
  CreativeModeTab(Component displayName, Supplier<ItemStack> iconGenerator, DisplayItemsGenerator displayItemsGenerator) {
    this.displayItemsGenerator = displayItemsGenerator;
  }

  /** The tab's items, in the order its generator gives them (run anew on each call). */
  public List<ItemStack> displayItems() {
    List<ItemStack> items = new ArrayList<>();
    displayItemsGenerator.m_257865_(new ItemDisplayParameters(), items::add);
    return items;
  }

  // Forge's builder entry point.
  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    private Component displayName = Component.m_237119_();
    private Supplier<ItemStack> iconGenerator = () -> ItemStack.f_41583_;
    private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> {
    };

    public Builder m_257941_(Component displayName) {
      this.displayName = displayName;
      return this;
    }

    public Builder m_257737_(Supplier<ItemStack> iconGenerator) {
      this.iconGenerator = iconGenerator;
      return this;
    }

    public Builder m_257501_(DisplayItemsGenerator displayItemsGenerator) {
      this.displayItemsGenerator = displayItemsGenerator;
      return this;
    }

    public CreativeModeTab m_257652_() {
      return new CreativeModeTab(displayName, iconGenerator, displayItemsGenerator);
    }
  }

  @FunctionalInterface
  public interface DisplayItemsGenerator {
    void m_257865_(ItemDisplayParameters parameters, Output output);
  }

  public static class ItemDisplayParameters {
  }

  @FunctionalInterface
  public interface Output {
    void m_246342_(ItemStack stack);

    default void m_246326_(ItemLike item) {
      m_246342_(new ItemStack(item));
    }
  }
}
