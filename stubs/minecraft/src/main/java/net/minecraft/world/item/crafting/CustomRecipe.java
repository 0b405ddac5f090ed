// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

// Special crafting recipe: subclasses match and assemble the grid in code.
public abstract class CustomRecipe implements CraftingRecipe {
  private final ResourceLocation id;
  private final CraftingBookCategory category;

  public CustomRecipe(ResourceLocation id, CraftingBookCategory category) {
    this.id = id;
    this.category = category;
  }

  @Override
  public ItemStack m_8043_(RegistryAccess registryAccess) {
    return ItemStack.f_41583_;
  }

  @Override
  public ResourceLocation m_6423_() {
    return id;
  }

  @Override
  public boolean m_5598_() {
    return true;
  }

  public CraftingBookCategory category() {
    return category;
  }
}
