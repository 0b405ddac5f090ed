/*
 * Turns player cranking into torque that leaves only through the block's facing side.
 * crankByPlayer fills an input cell. Each server tick, balancePower moves up to 5 units from the
 * input cell into an output cell, and transferPowerTo pushes output-cell torque into a
 * neighbouring TorqueAccess that accepts it on the opposite side. crankActiveTicks counts down
 * from 18 and is refilled while torque remains or moves, and it travels in the saved and update
 * tags. As a TorqueAccess the block accepts no torque from outside.
 */
package net.lanriren.ancientwarfare.core.tile;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.lanriren.ancientwarfare.core.block.HandCrankedGeneratorBlock;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.torque.TorqueAccess;
import net.lanriren.ancientwarfare.core.common.torque.TorqueCell;
import net.lanriren.ancientwarfare.core.common.torque.TorqueStats;
import net.lanriren.ancientwarfare.core.common.torque.TorqueTier;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class HandCrankedGeneratorBlockEntity extends BlockEntity implements TorqueAccess, GeoBlockEntity {
  private static final String INPUT_TORQUE_TAG = "InputTorque";
  private static final String OUTPUT_TORQUE_TAG = "OutputTorque";
  private static final String CRANK_ACTIVE_TICKS_TAG = "CrankActiveTicks";
  /**
   * With an interval of 1, tickServer never returns early: logicCooldown is 0, 0 < 0 is false and
   * it is reset to 0, so the logic runs every tick.
   */
  private static final int LOGIC_INTERVAL_TICKS = 1;
  private static final double PLAYER_CRANK_TORQUE = 100.0D;
  private static final double BALANCE_PER_TICK = 5.0D;
  private static final int CRANK_ACTIVE_TICKS = 18;

  private final TorqueCell inputCell = new TorqueCell(PLAYER_CRANK_TORQUE, 0.0D, PLAYER_CRANK_TORQUE, TorqueTier.LIGHT.getEfficiency());
  private final TorqueCell outputCell = new TorqueCell(0.0D, PLAYER_CRANK_TORQUE, PLAYER_CRANK_TORQUE, TorqueTier.LIGHT.getEfficiency());
  private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
  private double previousOutputTorque;
  private int crankActiveTicks;
  private int logicCooldown;
  /**
   * Holds the figures from the last logic pass; getStats swaps in the current stored total.
   */
  private TorqueStats stats = TorqueStats.EMPTY;

  public HandCrankedGeneratorBlockEntity(BlockPos pos, BlockState state) {
    super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.id("hand_cranked_generator")), pos, state);
  }

  public static void serverTick(Level level, BlockPos pos, BlockState state, HandCrankedGeneratorBlockEntity blockEntity) {
    blockEntity.tickServer();
  }

  public double crankByPlayer() {
    // Cranking only works when f_58857_ is set and its f_46443_ flag is clear; otherwise nothing
    // is added and 0 is returned.
    if (f_58857_ == null || f_58857_.f_46443_) {
      return 0.0D;
    }
    double accepted = inputCell.addTorque(PLAYER_CRANK_TORQUE);
    // When the input cell takes nothing, the countdown, m_6596_ and m_7260_ are all skipped.
    if (accepted > 0.0D) {
      crankActiveTicks = CRANK_ACTIVE_TICKS;
      m_6596_();
      f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }
    return accepted;
  }

  public TorqueStats getStats() {
    return stats.withStored(getTorqueStored(null));
  }

  public int getCrankActiveTicks() {
    return crankActiveTicks;
  }

  @Override
  public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

  @Override
  public AnimatableInstanceCache getAnimatableInstanceCache() {
    return animationCache;
  }

  private void tickServer() {
    // Read before the decrement so that the end of cranking is reported once, on the tick the
    // countdown first reaches zero.
    boolean wasCranking = crankActiveTicks > 0;
    if (crankActiveTicks > 0) {
      crankActiveTicks--;
    }
    if (logicCooldown++ < LOGIC_INTERVAL_TICKS - 1) {
      return;
    }
    logicCooldown = 0;

    double inputBefore = outputCell.getTorque();
    balancePower();
    // Counts what the balance step moved into the output cell on this pass, floored at zero.
    double generated = Math.max(0.0D, outputCell.getTorque() - inputBefore);
    double output = transferPowerTo(getFacing());
    double loss = 0.0D;
    stats = new TorqueStats(getTorqueStored(null), generated, output, loss);

    previousOutputTorque = outputCell.getTorque();
    // Any torque left in either cell refills the countdown to 18, so it only runs out once both
    // cells are empty and nothing moved.
    if (generated > 0.0D || output > 0.0D || inputCell.getTorque() > 0.0D || outputCell.getTorque() > 0.0D) {
      crankActiveTicks = CRANK_ACTIVE_TICKS;
    }
    if (generated > 0.0D || output > 0.0D || loss > 0.0D || previousOutputTorque != outputCell.getTorque()) {
      m_6596_();
    }
    if (wasCranking && crankActiveTicks <= 0 && f_58857_ != null) {
      m_6596_();
      f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }
  }

  private void balancePower() {
    // Moves the smallest of 5, the room left in the output cell and the input cell's torque. For
    // example, 100 units of input with 3 units of room moves 3; an empty input cell or a full
    // output cell moves nothing.
    double transfer = Math.min(BALANCE_PER_TICK, outputCell.getMaxTorque() - outputCell.getTorque());
    transfer = Math.min(transfer, inputCell.getTorque());
    if (transfer <= 0.0D) {
      return;
    }
    inputCell.setTorque(inputCell.getTorque() - transfer);
    outputCell.setTorque(outputCell.getTorque() + transfer);
  }

  private double transferPowerTo(Direction side) {
    if (f_58857_ == null || !canOutputTorque(side)) {
      return 0.0D;
    }

    BlockEntity neighbor = f_58857_.m_7702_(f_58858_.m_121945_(side));
    if (!(neighbor instanceof TorqueAccess target)) {
      return 0.0D;
    }

    Direction targetSide = side.m_122424_();
    if (!target.canInputTorque(targetSide)) {
      return 0.0D;
    }

    // Offers no more than the output cell holds or its per-tick limit, then drains exactly what
    // the neighbour accepted.
    double available = Math.min(outputCell.getTorque(), getMaxTorqueOutput(side));
    double accepted = available > 0.0D ? target.addTorque(targetSide, available) : 0.0D;
    return accepted > 0.0D ? drainTorque(side, accepted) : 0.0D;
  }

  @Override
  public double getMaxTorque(@Nullable Direction side) {
    // Capacity and stored amount cover both cells together, so torque still in the input cell
    // counts as stored.
    return inputCell.getMaxTorque() + outputCell.getMaxTorque();
  }

  @Override
  public double getTorqueStored(@Nullable Direction side) {
    return inputCell.getTorque() + outputCell.getTorque();
  }

  @Override
  public double addTorque(@Nullable Direction side, double amount) {
    return 0.0D;
  }

  @Override
  public double drainTorque(@Nullable Direction side, double amount) {
    // A null side or any side other than the facing one drains nothing.
    return side != null && canOutputTorque(side) ? outputCell.drainTorque(amount) : 0.0D;
  }

  @Override
  public double getMaxTorqueOutput(Direction side) {
    return canOutputTorque(side) ? outputCell.getMaxTickOutput() : 0.0D;
  }

  @Override
  public double getMaxTorqueInput(@Nullable Direction side) {
    return 0.0D;
  }

  @Override
  public boolean canOutputTorque(Direction side) {
    return side == getFacing();
  }

  @Override
  public boolean canInputTorque(@Nullable Direction side) {
    return false;
  }

  private Direction getFacing() {
    // Falls back to NORTH when the current state lacks the FACING property.
    return m_58900_().m_61138_((Property) HandCrankedGeneratorBlock.FACING) ? (Direction) m_58900_().m_61143_((Property) HandCrankedGeneratorBlock.FACING) : Direction.NORTH;
  }

  @Override
  protected void m_183515_(CompoundTag tag) {
    super.m_183515_(tag);
    // Both cell amounts and the countdown are saved, and m_5995_ returns the same data.
    tag.m_128347_(INPUT_TORQUE_TAG, inputCell.getTorque());
    tag.m_128347_(OUTPUT_TORQUE_TAG, outputCell.getTorque());
    tag.m_128405_(CRANK_ACTIVE_TICKS_TAG, crankActiveTicks);
  }

  @Override
  public void m_142466_(CompoundTag tag) {
    super.m_142466_(tag);
    inputCell.setTorque(tag.m_128459_(INPUT_TORQUE_TAG));
    outputCell.setTorque(tag.m_128459_(OUTPUT_TORQUE_TAG));
    crankActiveTicks = tag.m_128451_(CRANK_ACTIVE_TICKS_TAG);
    // Starts the comparison value from the loaded output amount.
    previousOutputTorque = outputCell.getTorque();
  }

  public ClientboundBlockEntityDataPacket getUpdatePacket() {
    return ClientboundBlockEntityDataPacket.m_195640_(this);
  }

  @Override
  public CompoundTag m_5995_() {
    CompoundTag tag = super.m_5995_();
    m_183515_(tag);
    return tag;
  }

  public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
    // Applies the packet's tag through the same m_142466_ used for loading; a packet without a tag
    // changes nothing.
    CompoundTag tag = packet.m_131708_();
    if (tag != null) {
      m_142466_(tag);
    }
  }

  @Override
  public Packet m_58483_() {
    return getUpdatePacket();
  }
}
