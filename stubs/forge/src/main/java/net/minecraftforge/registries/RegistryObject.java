// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public class RegistryObject<T> implements Supplier<T> {
  private final ResourceLocation id;
  T value;

  RegistryObject(ResourceLocation id) { this.id = id; }

  // Filled when the register event for its registry has been posted.
  @Override
  public T get() {
    if (value == null) throw new NullPointerException("Registry Object not present: " + id);
    return value;
  }

  public boolean isPresent() { return value != null; }

  public ResourceLocation getId() { return id; }
}
