// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

// Special crafting recipe; the grid forms of m_5818_/m_5874_ go to the Container forms that subclasses write.
public abstract class CustomRecipe implements CraftingRecipe {
  private final ResourceLocation id;
  private final CraftingBookCategory category;

  public CustomRecipe(ResourceLocation id, CraftingBookCategory category) {
    this.id = id;
    this.category = category;
  }

  public abstract boolean m_5818_(Container container, Level level);

  public abstract ItemStack m_5874_(Container container, RegistryAccess registryAccess);

  @Override
  public boolean m_5818_(CraftingContainer container, Level level) {
    return m_5818_((Container) container, level);
  }

  @Override
  public ItemStack m_5874_(CraftingContainer container, RegistryAccess registryAccess) {
    return m_5874_((Container) container, registryAccess);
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
