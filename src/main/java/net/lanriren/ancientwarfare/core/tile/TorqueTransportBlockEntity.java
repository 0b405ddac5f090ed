/*
 * Block entity for a torque shaft, junction or distributor, which stores torque and moves it to
 * neighbouring TorqueAccess blocks once per server tick, picking the route from the block's kind
 * and facing. A shaft keeps one cell, while junctions and distributors keep one cell per side and
 * shift torque between those cells before pushing it out. How much each side will accept comes
 * from a walk of downstream network demand, so torque is only taken in while something beyond
 * still needs it. Each tick also records input, output and stored torque as stats, and derives a
 * spin speed and a lit-side mask; when either changes, an update goes out to clients, which use it
 * for the GeckoLib animation.
 */
package net.lanriren.ancientwarfare.core.tile;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.lanriren.ancientwarfare.core.block.TorqueTransportBlock;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.torque.SidedTorqueCell;
import net.lanriren.ancientwarfare.core.common.torque.TorqueAccess;
import net.lanriren.ancientwarfare.core.common.torque.TorqueCell;
import net.lanriren.ancientwarfare.core.common.torque.TorqueDemandNode;
import net.lanriren.ancientwarfare.core.common.torque.TorqueStats;
import net.lanriren.ancientwarfare.core.common.torque.TorqueTier;
import net.lanriren.ancientwarfare.core.common.torque.TorqueTransportKind;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class TorqueTransportBlockEntity extends BlockEntity implements TorqueAccess, TorqueDemandNode, GeoBlockEntity {
    private static final String SINGLE_TORQUE_TAG = "Torque";
    private static final String SIDED_TORQUE_TAG = "SidedTorque";
    private static final String SIDE_TAG = "Side";
    private static final String TORQUE_TAG = "Torque";
    private static final String VISUAL_SPEED_TAG = "VisualSpeed";
    private static final String ACTIVE_SIDES_TAG = "ActiveSides";
    /**
     * Number of ticks a side stays lit after torque moves through it.
     */
    private static final int SIDE_ACTIVE_TICKS = 8;

    /**
     * Only used when the kind is SHAFT; the other kinds read and write sidedCells.
     */
    private final TorqueCell singleCell;
    /**
     * Indexed by Direction ordinal. All six cells are built with the same tier limits and
     * efficiency, and each one is given its direction and this entity.
     */
    private final SidedTorqueCell[] sidedCells = new SidedTorqueCell[Direction.values().length];
    private final int[] sideActiveTicks = new int[Direction.values().length];
    /**
     * Total torque at the end of the previous tick. A rise above it at the start of the next tick
     * counts as input.
     */
    private double previousTotal;
    private TorqueStats stats = TorqueStats.EMPTY;
    private float visualSpeed;
    // Bit mask of sides, indexed by Direction ordinal
    private int visualActiveSides;
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * The tier is read once from the state passed in here, so the cell limits do not follow later
     * state changes. LIGHT is used when the block is not a TorqueTransportBlock.
     */
    public TorqueTransportBlockEntity(BlockPos pos, BlockState state) {
        super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.id("torque_transport")), pos, state);
        TorqueTier tier = getTierFromState(state);
        this.singleCell = tier.createCell();
        for (Direction direction : Direction.values()) {
            this.sidedCells[direction.ordinal()] = new SidedTorqueCell(
                    tier.getTransferLimit(),
                    tier.getTransferLimit(),
                    tier.getTransferLimit(),
                    tier.getEfficiency(),
                    direction,
                    this);
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, TorqueTransportBlockEntity blockEntity) {
        blockEntity.tickServer();
    }

    public TorqueStats getStats() {
        // Last tick's input and output figures, with the stored amount replaced by the current
        // total.
        return stats.withStored(getTotalTorque());
    }

    public float getVisualSpeed() {
        return visualSpeed;
    }

    public boolean isSideVisuallyActive(Direction direction) {
        return (visualActiveSides & (1 << direction.ordinal())) != 0;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Loops the spin animation for the kind while the synced speed is above 0.001 and stops
        // otherwise. Shafts and any other kind fall through to the shaft animation.
        controllers.add(new AnimationController<>(this, "shaft_rotation", 0, state -> {
            if (getVisualSpeed() > 0.001F) {
                String animation = getKind() == TorqueTransportKind.JUNCTION
                        ? "animation.torque_junction.spin"
                        : getKind() == TorqueTransportKind.DISTRIBUTOR
                                ? "animation.torque_distributor.spin"
                                : "animation.torque_shaft.spin";
                return state.setAndContinue(RawAnimation.begin().thenLoop(animation));
            }
            return PlayState.STOP;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }

    private void tickServer() {
        // Runs first, so it only decays marks left by earlier ticks. Any side marked during this
        // tick's transfers is OR'd into the mask later.
        tickSideActivity();

        TorqueTransportKind kind = getKind();
        double before = getTotalTorque();
        // Counts only torque that arrived between ticks through addTorque, because previousTotal
        // is reset after this tick's own transfers. For example, previousTotal 40 and a current
        // total of 55 give an input of 15, while a drop gives 0.
        double input = Math.max(0.0D, before - previousTotal);
        double output = 0.0D;
        // Nothing in this method changes loss, so it stays 0.
        double loss = 0.0D;

        if (kind == TorqueTransportKind.SHAFT) {
            output = transferPowerTo(getFacing());
        } else if (kind == TorqueTransportKind.DISTRIBUTOR) {
            // Distributors first move torque from the input cell into the output cells, then push
            // each output cell to its neighbour.
            balanceDistributorStorage();
            output = transferPowerFromDistributor();
        } else {
            // Junctions pool the torque from all non-facing cells into the facing cell before
            // pushing it out.
            balanceJunctionStorage();
            output = transferPowerTo(getFacing());
        }

        stats = new TorqueStats(getTotalTorque(), input, output, loss);
        // Taken after the transfers, so torque sent out this tick is not counted as a drop in
        // input on the next tick.
        previousTotal = getTotalTorque();
        updateVisualSpeed(input, output);

        if (input > 0.0D || output > 0.0D || loss > 0.0D) {
            m_6596_();
        }
    }

    private void tickSideActivity() {
        // Rebuilds the mask from the counters, decrementing each live one. A side marked with 8
        // stays set for the next 8 calls and is cleared on the 9th.
        int activeSides = 0;
        for (Direction direction : Direction.values()) {
            int index = direction.ordinal();
            if (sideActiveTicks[index] > 0) {
                sideActiveTicks[index]--;
                activeSides |= 1 << index;
            }
        }
        updateVisualActiveSides(activeSides);
    }

    private void updateVisualSpeed(double input, double output) {
        // Activity is the larger of input and output, but never below 5% of stored torque, so a
        // full but idle block still turns slowly.
        double activity = Math.max(Math.max(input, output), getTotalTorque() * 0.05D);
        // With a transfer limit of 100 and an output of 40, speed = min(1, 0.18 + 40/100) = 0.58.
        // Any non-zero speed is therefore between 0.18 and 1, and the divisor is clamped to at
        // least 1.
        float nextSpeed = activity > 0.001D
                ? (float) Math.min(1.0D, 0.18D + activity / Math.max(1.0D, getTierFromState(m_58900_()).getTransferLimit()))
                : 0.0F;
        // Only resync clients on a noticeable change
        if (Math.abs(nextSpeed - visualSpeed) < 0.05F) {
            return;
        }
        visualSpeed = nextSpeed;
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    private double transferPowerFromDistributor() {
        // The side getFacing().m_122424_() is the distributor's input and is never pushed to.
        Direction inputSide = getFacing().m_122424_();
        double output = 0.0D;
        for (Direction direction : Direction.values()) {
            // Only connected sides are tried here; transferPowerTo then also requires
            // canOutputTorque and a neighbour that accepts.
            if (direction == inputSide || !isConnected(direction)) {
                continue;
            }
            output += transferPowerTo(direction);
        }
        return output;
    }

    private double transferPowerTo(Direction side) {
        if (f_58857_ == null || !canOutputTorque(side)) {
            return 0.0D;
        }
        // The neighbour is looked up at f_58857_.m_7702_ of the position m_121945_ gives for this
        // side, and it is offered torque on the side m_122424_ maps this side to.
        BlockEntity neighbor = f_58857_.m_7702_(f_58858_.m_121945_(side));
        if (neighbor instanceof TorqueAccess target) {
            Direction targetSide = side.m_122424_();
            if (!target.canInputTorque(targetSide)) {
                return 0.0D;
            }
            // The offer is capped by both the stored torque and the per-tick output limit of the
            // cell.
            double available = Math.min(getTorqueStored(side), getMaxTorqueOutput(side));
            double accepted = available > 0.0D ? target.addTorque(targetSide, available) : 0.0D;
            // Returns the amount actually drained from this block after the neighbour has taken
            // its share, and 0 when the neighbour accepts nothing.
            return accepted > 0.0D ? drainTorque(side, accepted) : 0.0D;
        }
        return 0.0D;
    }

    private void balanceJunctionStorage() {
        Direction outputSide = getFacing();
        TorqueCell output = sidedCells[outputSide.ordinal()];
        // Every side except the facing counts as an input here, whether or not it is connected.
        double totalInput = 0.0D;
        for (Direction direction : Direction.values()) {
            if (direction == outputSide) {
                continue;
            }
            totalInput += sidedCells[direction.ordinal()].getTorque();
        }
        if (totalInput <= 0.0D) {
            return;
        }

        // The move is limited by the free space in the output cell, and every input gives up the
        // same fraction of its torque. For example, inputs of 10 and 20 with an output at 40 of 50
        // give transfer 10 and percent 1/3, so 3.33 and 6.67 move and the output ends at 50.
        double transfer = Math.min(totalInput, output.getMaxTorque() - output.getTorque());
        if (transfer <= 0.0D) {
            return;
        }
        double percent = transfer / totalInput;
        double moved = 0.0D;
        for (Direction direction : Direction.values()) {
            if (direction == outputSide) {
                continue;
            }
            TorqueCell input = sidedCells[direction.ordinal()];
            double fromSide = input.getTorque() * percent;
            input.setTorque(input.getTorque() - fromSide);
            // Each non-facing side is marked active, even if it held no torque.
            markSideActive(direction);
            moved += fromSide;
        }
        output.setTorque(output.getTorque() + moved);
        markSideActive(outputSide);
    }

    private void balanceDistributorStorage() {
        Direction inputSide = getFacing().m_122424_();
        TorqueCell input = sidedCells[inputSide.ordinal()];
        if (input.getTorque() <= 0.0D) {
            return;
        }

        // A side only asks for what its downstream demand exceeds its stored torque, capped by its
        // free space. Sides that are not connected, or whose neighbour can neither take nor give
        // torque on the facing side, are skipped.
        double totalRequested = 0.0D;
        for (Direction direction : Direction.values()) {
            if (direction == inputSide || !isConnected(direction) || !hasTorqueConnection(direction)) {
                continue;
            }
            TorqueCell output = sidedCells[direction.ordinal()];
            double downstreamDemand = getDemandBeyond(direction);
            totalRequested += Math.min(output.getMaxTorque() - output.getTorque(), Math.max(0.0D, downstreamDemand - output.getTorque()));
        }
        if (totalRequested <= 0.0D) {
            return;
        }
        // Requests are scaled evenly when the input cannot cover them all. For example, with 12
        // stored and requests of 8 and 5 (13 in total), percent is 12/13, so the sides get 7.38
        // and 4.62 and the input loses 12.
        double transfer = Math.min(totalRequested, input.getTorque());
        double percent = transfer / totalRequested;
        double moved = 0.0D;
        for (Direction direction : Direction.values()) {
            if (direction == inputSide || !isConnected(direction) || !hasTorqueConnection(direction)) {
                continue;
            }
            TorqueCell output = sidedCells[direction.ordinal()];
            // Demand is worked out again here, so the same skip rules must hold in both loops for
            // the scaled shares to add up to the transfer.
            double downstreamDemand = getDemandBeyond(direction);
            double requested = Math.min(output.getMaxTorque() - output.getTorque(), Math.max(0.0D, downstreamDemand - output.getTorque()));
            double toSide = requested * percent;
            output.setTorque(output.getTorque() + toSide);
            markSideActive(direction);
            moved += toSide;
        }
        // The input loses exactly what was handed out, so torque inside the block is kept as it
        // was.
        input.setTorque(input.getTorque() - moved);
        markSideActive(inputSide);
    }

    private boolean hasTorqueConnection(Direction side) {
        if (f_58857_ == null) {
            return false;
        }
        BlockEntity neighbor = f_58857_.m_7702_(f_58858_.m_121945_(side));
        if (neighbor instanceof TorqueAccess access) {
            Direction neighborSide = side.m_122424_();
            return access.canInputTorque(neighborSide) || access.canOutputTorque(neighborSide);
        }
        return false;
    }

    @Override
    public double getMaxTorque(@Nullable Direction side) {
        // A shaft reports its single cell for every side, null included. The other kinds return 0
        // for a null side.
        if (getKind() == TorqueTransportKind.SHAFT) {
            return singleCell.getMaxTorque();
        }
        return side == null ? 0.0D : sidedCells[side.ordinal()].getMaxTorque();
    }

    @Override
    public double getTorqueStored(@Nullable Direction side) {
        if (getKind() == TorqueTransportKind.SHAFT) {
            return singleCell.getTorque();
        }
        return side == null ? 0.0D : sidedCells[side.ordinal()].getTorque();
    }

    @Override
    public double addTorque(@Nullable Direction side, double amount) {
        // The amount is capped by getMaxTorqueInput, which walks the network, so a block with no
        // unmet downstream demand takes nothing.
        double requested = Math.min(amount, getMaxTorqueInput(side));
        if (requested <= 0.0D) {
            return 0.0D;
        }
        if (getKind() == TorqueTransportKind.SHAFT) {
            // Shafts take the torque into their single cell and, unlike the sided kinds, do not
            // mark the side active.
            return canInputTorque(side) ? singleCell.addTorque(requested) : 0.0D;
        }
        if (side == null) {
            return 0.0D;
        }
        double accepted = sidedCells[side.ordinal()].addTorque(requested);
        if (accepted > 0.0D) {
            markSideActive(side);
        }
        return accepted;
    }

    @Override
    public double drainTorque(@Nullable Direction side, double amount) {
        if (getKind() == TorqueTransportKind.SHAFT) {
            // A shaft only gives torque through its facing side, and only when that side is
            // connected.
            return side != null && canOutputTorque(side) ? singleCell.drainTorque(amount) : 0.0D;
        }
        if (side == null) {
            return 0.0D;
        }
        double drained = sidedCells[side.ordinal()].drainTorque(amount);
        if (drained > 0.0D) {
            markSideActive(side);
        }
        return drained;
    }

    private void markSideActive(Direction direction) {
        sideActiveTicks[direction.ordinal()] = SIDE_ACTIVE_TICKS;
        // Lights the side straight away instead of waiting for the next tickSideActivity. A block
        // update is only sent when the mask actually changes.
        updateVisualActiveSides(visualActiveSides | (1 << direction.ordinal()));
    }

    private void updateVisualActiveSides(int activeSides) {
        if (visualActiveSides == activeSides) {
            return;
        }
        visualActiveSides = activeSides;
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    public double getMaxTorqueOutput(Direction side) {
        if (getKind() == TorqueTransportKind.SHAFT) {
            return canOutputTorque(side) ? singleCell.getMaxTickOutput() : 0.0D;
        }
        // For the sided kinds, the cell's per-tick limit is returned without checking whether that
        // side may output.
        return sidedCells[side.ordinal()].getMaxTickOutput();
    }

    @Override
    public double getMaxTorqueInput(@Nullable Direction side) {
        if (side == null || !canInputTorque(side)) {
            return 0.0D;
        }
        Set<BlockPos> visited = new HashSet<>();
        // The walk starts with this position already visited, so it cannot loop back into this
        // block.
        visited.add(f_58858_);
        return getDownstreamDemand(side, visited, 0);
    }

    /**
     * Result: demand downstream of this block, minus all the torque it already holds, clamped at 0
     * and then capped by the input cell's per-tick input limit. For example, demand 50 with 35
     * stored and a tick input limit of 10 gives 10.
     */
    double getDownstreamDemand(Direction inputSide, Set<BlockPos> visited, int depth) {
        if (f_58857_ == null || !canInputTorque(inputSide)) {
            return 0.0D;
        }
        double downstreamDemand;
        if (getKind() == TorqueTransportKind.DISTRIBUTOR) {
            Direction distributorInput = getFacing().m_122424_();
            downstreamDemand = 0.0D;
            for (Direction direction : Direction.values()) {
                if (direction != distributorInput && isConnected(direction)) {
                    // Each branch walks the network with its own copy of the visited set
                    downstreamDemand += TorqueNetworkDemand.downstreamDemand(f_58857_, f_58858_.m_121945_(direction), direction.m_122424_(), new HashSet<>(visited), depth + 1);
                }
            }
        } else {
            // Shafts and junctions only look past their facing side and share a single visited set
            // with the caller.
            Direction outputSide = getFacing();
            downstreamDemand = TorqueNetworkDemand.downstreamDemand(f_58857_, f_58858_.m_121945_(outputSide), outputSide.m_122424_(), visited, depth + 1);
        }
        double unmetDemand = Math.max(0.0D, downstreamDemand - getTotalTorque());
        if (getKind() == TorqueTransportKind.SHAFT) {
            return Math.min(singleCell.getMaxTickInput(), unmetDemand);
        }
        return Math.min(sidedCells[inputSide.ordinal()].getMaxTickInput(), unmetDemand);
    }

    @Override
    public double getNetworkTorqueDemand(Direction inputSide, Set<BlockPos> visited, int depth) {
        // Entry point used when another block's network walk reaches this one; visited and depth
        // are passed on unchanged.
        return getDownstreamDemand(inputSide, visited, depth);
    }

    private double getDemandBeyond(Direction outputSide) {
        // Uses the three-argument form starting from this block's own position, so no visited set
        // or depth is involved.
        return f_58857_ == null ? 0.0D : TorqueNetworkDemand.downstreamDemand(f_58857_, f_58858_, outputSide);
    }

    @Override
    public boolean canOutputTorque(Direction side) {
        TorqueTransportKind kind = getKind();
        if (kind == TorqueTransportKind.DISTRIBUTOR) {
            // A distributor can output through every connected side except its input side.
            return side != getFacing().m_122424_() && isConnected(side);
        }
        return side == getFacing() && isConnected(side);
    }

    @Override
    public boolean canInputTorque(@Nullable Direction side) {
        if (side == null) {
            return false;
        }
        TorqueTransportKind kind = getKind();
        // Shafts and distributors take torque only on the input side getFacing().m_122424_(),
        // while junctions take it on every connected side except the facing.
        if (kind == TorqueTransportKind.SHAFT || kind == TorqueTransportKind.DISTRIBUTOR) {
            return side == getFacing().m_122424_() && isConnected(side);
        }
        return side != getFacing() && isConnected(side);
    }

    private double getTotalTorque() {
        if (getKind() == TorqueTransportKind.SHAFT) {
            return singleCell.getTorque();
        }
        double total = 0.0D;
        for (Direction direction : Direction.values()) {
            // Only sides that can currently take in or give out torque are counted, so torque left
            // in a cell whose side was disconnected is left out of the total.
            if (canInputTorque(direction) || canOutputTorque(direction)) {
                total += sidedCells[direction.ordinal()].getTorque();
            }
        }
        return total;
    }

    private Direction getFacing() {
        // Falls back to NORTH when m_61138_ rejects TorqueTransportBlock.FACING for this state.
        return m_58900_().m_61138_(TorqueTransportBlock.FACING)
                ? m_58900_().m_61143_(TorqueTransportBlock.FACING)
                : Direction.NORTH;
    }

    private TorqueTransportKind getKind() {
        // Defaults to SHAFT when m_60734_ on the state is not a TorqueTransportBlock.
        if (m_58900_().m_60734_() instanceof TorqueTransportBlock block) {
            return block.getKind();
        }
        return TorqueTransportKind.SHAFT;
    }

    private boolean isConnected(Direction direction) {
        if (m_58900_().m_60734_() instanceof TorqueTransportBlock block) {
            return block.isConnected(m_58900_(), direction);
        }
        // Sides count as connected when the block type cannot say otherwise.
        return true;
    }

    private static TorqueTier getTierFromState(BlockState state) {
        if (state.m_60734_() instanceof TorqueTransportBlock block) {
            return block.getTier();
        }
        return TorqueTier.LIGHT;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Both cell layouts are always written, whatever the kind, so changing the kind does not
        // lose the stored values.
        tag.m_128347_(SINGLE_TORQUE_TAG, singleCell.getTorque());
        tag.m_128350_(VISUAL_SPEED_TAG, visualSpeed);
        tag.m_128405_(ACTIVE_SIDES_TAG, visualActiveSides);
        ListTag list = new ListTag();
        for (Direction direction : Direction.values()) {
            CompoundTag sideTag = new CompoundTag();
            // Each side entry is keyed by the direction's m_7912_ name rather than its ordinal,
            // and reading looks it up again by that name.
            sideTag.m_128359_(SIDE_TAG, direction.m_7912_());
            sideTag.m_128347_(TORQUE_TAG, sidedCells[direction.ordinal()].getTorque());
            list.add(sideTag);
        }
        tag.m_128365_(SIDED_TORQUE_TAG, list);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        singleCell.setTorque(tag.m_128459_(SINGLE_TORQUE_TAG));
        visualSpeed = tag.m_128457_(VISUAL_SPEED_TAG);
        visualActiveSides = tag.m_128451_(ACTIVE_SIDES_TAG);
        if (tag.m_128441_(SIDED_TORQUE_TAG)) {
            // The list is read with tag type 10. Entries whose name maps to no Direction are
            // skipped, and sides missing from the list keep their current torque.
            ListTag list = tag.m_128437_(SIDED_TORQUE_TAG, 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag sideTag = list.m_128728_(i);
                Direction direction = Direction.m_122402_(sideTag.m_128461_(SIDE_TAG));
                if (direction != null) {
                    sidedCells[direction.ordinal()].setTorque(sideTag.m_128459_(TORQUE_TAG));
                }
            }
        }
        // Resetting the baseline here keeps torque that was just loaded from being counted as
        // input on the first tick.
        previousTotal = getTotalTorque();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        // The packet tag reuses the full write above, so clients receive the stored torque
        // together with the visual speed and side mask.
        m_183515_(tag);
        return tag;
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.m_131708_();
        if (tag != null) {
            // A packet with no tag leaves the client copy unchanged.
            m_142466_(tag);
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return getUpdatePacket();
    }
}
