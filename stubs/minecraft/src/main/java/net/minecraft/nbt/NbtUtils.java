// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.nbt;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class NbtUtils {
  public static Tag m_129226_(UUID id) {
    long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
    return new ArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
  }

  public static UUID m_129233_(Tag tag) {
    if (!(tag instanceof ArrayTag a && a.array instanceof int[] i && i.length == 4)) {
      throw new IllegalArgumentException("Expected UUID-Tag to be of type int[4], but found " + tag);
    }
    return new UUID((long) i[0] << 32 | i[1] & 0xFFFFFFFFL, (long) i[2] << 32 | i[3] & 0xFFFFFFFFL);
  }

  public static CompoundTag m_129224_(BlockPos pos) {
    CompoundTag tag = new CompoundTag();
    tag.m_128405_("X", pos.m_123341_());
    tag.m_128405_("Y", pos.m_123342_());
    tag.m_128405_("Z", pos.m_123343_());
    return tag;
  }

  public static BlockPos m_129239_(CompoundTag tag) {
    return new BlockPos(tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z"));
  }

  // True when every entry of expected is found (equal) in actual; with partialLists, list elements only need a match.
  public static boolean m_129235_(Tag expected, Tag actual, boolean partialLists) {
    if (expected == actual || expected == null) return true;
    if (actual == null) return false;
    if (expected instanceof CompoundTag e) {
      if (!(actual instanceof CompoundTag a)) return false;
      for (String key : e.m_128431_()) {
        if (!m_129235_(e.m_128423_(key), a.m_128423_(key), partialLists)) return false;
      }
      return true;
    }
    if (expected instanceof ListTag e && partialLists && actual instanceof ListTag a) {
      // An empty expected list matches any actual list here, because allMatch on no elements is
      // true. The game's comparison lets an empty expected list match only an empty one.
      return e.stream().allMatch(x -> a.stream().anyMatch(y -> m_129235_(x, y, true)));
    }
    return expected.equals(actual);
  }

  public static CompoundTag m_129202_(BlockState state) {
    CompoundTag tag = new CompoundTag();
    tag.m_128359_("Name", BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString());
    CompoundTag properties = new CompoundTag();
    for (Property<?> property : state.m_61147_()) {
      properties.m_128359_(property.m_61708_(), valueName(state, property));
    }
    if (!properties.m_128456_()) tag.m_128365_("Properties", properties);
    return tag;
  }

  private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
    return property.m_6940_(state.m_61143_(property));
  }

  // Unknown names give air; unknown properties or values are skipped.
  public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag tag) {
    ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Name"));
    Block block = id == null ? null : BuiltInRegistries.f_256975_.m_7745_(id);
    BlockState state = (block == null ? BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("air")) : block).m_49966_();
    CompoundTag properties = tag.m_128469_("Properties");
    for (Property<?> property : state.m_61147_()) {
      if (properties.m_128441_(property.m_61708_())) {
        state = withValue(state, property, properties.m_128461_(property.m_61708_()));
      }
    }
    return state;
  }

  private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
    BlockState current = state;
    return property.m_6215_(value).map(v -> (BlockState) current.m_61124_(property, v)).orElse(state);
  }
}
