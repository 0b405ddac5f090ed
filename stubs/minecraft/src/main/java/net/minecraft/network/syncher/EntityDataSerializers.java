// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

/**
 * These only copy values; Minecraft's serializers also write and read them over the network.
 */
public class EntityDataSerializers {
  public static final EntityDataSerializer<Integer> f_135028_ = plain();
  public static final EntityDataSerializer<Float> f_135029_ = plain();
  public static final EntityDataSerializer<String> f_135030_ = plain();
  public static final EntityDataSerializer<ItemStack> f_135033_ = new EntityDataSerializer<>(ItemStack::m_41777_);
  public static final EntityDataSerializer<Boolean> f_135035_ = plain();
  public static final EntityDataSerializer<BlockPos> f_135038_ = plain();
  public static final EntityDataSerializer<Optional<UUID>> f_135041_ = plain();

  private static <T> EntityDataSerializer<T> plain() {
    return new EntityDataSerializer<>(UnaryOperator.identity());
  }
}
