/*
 * Links a proxy block to a GateEntity by UUID so that damage dealt at the block's position reaches
 * that gate. Each server tick serverTick keeps a link to a live GateEntity. Otherwise it relinks
 * to a nearby live gate whose ownsProxyPosition accepts the position, or counts orphan ticks until
 * it calls m_7471_ on the position. damageGate follows the same link, and the UUID is saved under
 * the "Gate" tag.
 */
package net.lanriren.ancientwarfare.core.tile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.entity.GateEntity;
import net.lanriren.ancientwarfare.core.structure.LargeIslandWorldGenerator;

public class GateProxyBlockEntity extends BlockEntity {
  /**
   * Null until setGateUuid runs or a "Gate" tag is loaded; while null, getGate returns null and
   * isGate is false.
   */
  private UUID gateUuid;
  /**
   * Counts consecutive ticks with no owning gate. It is not written to the tag, so the count
   * restarts from zero after loading.
   */
  private int orphanTicks;

  public GateProxyBlockEntity(BlockPos pos, BlockState state) {
    super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.id("gate_proxy")), pos, state);
  }

  public void setGateUuid(UUID gateUuid) {
    this.gateUuid = gateUuid;
    m_6596_();
  }

  public Entity getGate(ServerLevel level) {
    return gateUuid == null ? null : level.m_8791_(gateUuid);
  }

  public boolean isGate(UUID uuid) {
    return uuid != null && uuid.equals(gateUuid);
  }

  public static boolean damageGate(Level level, BlockPos pos, DamageSource source, float amount) {
    if (!(level instanceof ServerLevel server) || !(level.m_7702_(pos) instanceof GateProxyBlockEntity proxy)) {
      return false;
    }
    Entity entity = proxy.getGate(server);
    // The gate must still own this exact position, so a stale link passes no damage; the result is
    // whatever the gate's m_6469_ returns.
    return entity instanceof GateEntity gate && gate.ownsProxyPosition(pos) && gate.m_6469_(source, amount);
  }

  public static void serverTick(Level level, BlockPos pos, BlockState state, GateProxyBlockEntity proxy) {
    if (level instanceof ServerLevel serverLevel && LargeIslandWorldGenerator.isConstructingAt(serverLevel, pos)) {
      return;
    }
    if (!(level instanceof ServerLevel serverLevel)) {
      return;
    }
    Entity entity = proxy.getGate(serverLevel);
    if (entity instanceof GateEntity && entity.m_6084_()) {
      proxy.orphanTicks = 0;
      return;
    }
    GateEntity nearbyGate = findOwningGate(serverLevel, pos);
    if (nearbyGate != null) {
      proxy.setGateUuid(nearbyGate.m_20148_());
      proxy.orphanTicks = 0;
      return;
    }
    proxy.orphanTicks++;
    // Example: once the gate is gone, ticks 1 to 100 only count. On tick 101 the count exceeds
    // 100, and if the block here is still the gate proxy, m_7471_ is called.
    if (proxy.orphanTicks > 100 && level.m_8055_(pos).m_60713_(AWCoreRegistryAccess.block(AWCoreIds.GATE_PROXY))) {
      level.m_7471_(pos, false);
    }
  }

  private static GateEntity findOwningGate(ServerLevel level, BlockPos pos) {
    AABB searchArea = new AABB(pos).m_82400_(32.0D);
    // Returns the first live gate in the list that owns pos, or null.
    for (GateEntity gate : level.m_6443_(GateEntity.class, searchArea, Entity::m_6084_)) {
      if (isInsideGate(gate, pos)) {
        return gate;
      }
    }
    return null;
  }

  private static boolean isInsideGate(GateEntity gate, BlockPos pos) {
    return gate.ownsProxyPosition(pos);
  }

  @Override
  protected void m_183515_(CompoundTag tag) {
    super.m_183515_(tag);
    if (gateUuid != null) {
      tag.m_128362_("Gate", gateUuid);
    }
  }

  @Override
  public void m_142466_(CompoundTag tag) {
    super.m_142466_(tag);
    gateUuid = tag.m_128403_("Gate") ? tag.m_128342_("Gate") : null;
  }
}
