// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public abstract class BlockEntity {
  private final BlockEntityType<?> type;
  protected Level f_58857_;
  protected final BlockPos f_58858_;
  private boolean removed;
  private BlockState blockState;
  private CompoundTag persistentData;

  public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
    this.type = type;
    this.f_58858_ = pos.m_7949_();
    this.blockState = state;
  }

  public BlockEntityType<?> m_58903_() {
    return type;
  }

  public Level m_58904_() {
    return f_58857_;
  }

  public void m_142339_(Level level) {
    f_58857_ = level;
  }

  public BlockPos m_58899_() {
    return f_58858_;
  }

  public BlockState m_58900_() {
    return blockState;
  }

  public void m_155250_(BlockState state) {
    blockState = state;
  }

  public boolean m_58901_() {
    return removed;
  }

  public void m_7651_() {
    removed = true;
  }

  public void m_6339_() {
    removed = false;
  }

  /** Nothing to mark in the stand-in: saved data is read straight from the block entity. */
  public void m_6596_() {
  }

  public void m_142466_(CompoundTag tag) {
    if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
  }

  protected void m_183515_(CompoundTag tag) {
    if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
  }

  public CompoundTag m_187482_() {
    CompoundTag tag = new CompoundTag();
    m_183515_(tag);
    return tag;
  }

  public CompoundTag m_187480_() {
    CompoundTag tag = m_187482_();
    // A type with no registry id is saved without an id here; Minecraft throws instead.
    ResourceLocation id = BuiltInRegistries.f_257049_.m_7981_(type);
    if (id != null) tag.m_128359_("id", id.toString());
    tag.m_128405_("x", f_58858_.m_123341_());
    tag.m_128405_("y", f_58858_.m_123342_());
    tag.m_128405_("z", f_58858_.m_123343_());
    return tag;
  }

  public CompoundTag m_5995_() {
    return new CompoundTag();
  }

  public Packet<ClientGamePacketListener> m_58483_() {
    return null;
  }

  public boolean m_7531_(int id, int value) {
    return false;
  }

  // Forge extensions
  public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
    return LazyOptional.of(capability.fallback(this, side));
  }

  public CompoundTag getPersistentData() {
    if (persistentData == null) persistentData = new CompoundTag();
    return persistentData;
  }

  public void handleUpdateTag(CompoundTag tag) {
    m_142466_(tag);
  }

  public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
    CompoundTag tag = packet.m_131708_();
    if (tag != null) m_142466_(tag);
  }

  public AABB getRenderBoundingBox() {
    return new AABB(f_58858_);
  }
}
