/*
 * Runs a one-way torque controller. Torque enters only on the face opposite its facing, into an
 * input cell, and leaves only on its facing, from an output cell. A same-tier stack of flywheel
 * storage blocks found by findStorage banks the difference between them. Each server tick,
 * tickServer finds the stack, lets balancePower shift torque between input, output and storage to
 * meet downstream demand, and pushes the output cell into the neighbor in front. It then caches
 * the storage totals and stats. Neighbors learn how much to send from getMaxTorqueInput, which
 * adds free storage space to unmet downstream need. The stack's own torque lives in a
 * FlywheelStorageBlockEntity, not here.
 */
package net.lanriren.ancientwarfare.core.tile;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.lanriren.ancientwarfare.core.block.FlywheelControllerBlock;
import net.lanriren.ancientwarfare.core.block.FlywheelStorageBlock;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.torque.TorqueAccess;
import net.lanriren.ancientwarfare.core.common.torque.TorqueCell;
import net.lanriren.ancientwarfare.core.common.torque.TorqueDemandNode;
import net.lanriren.ancientwarfare.core.common.torque.TorqueStats;
import net.lanriren.ancientwarfare.core.common.torque.TorqueTier;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class FlywheelControllerBlockEntity extends BlockEntity implements TorqueAccess, TorqueDemandNode, GeoBlockEntity {
    private static final String INPUT_TORQUE_TAG = "InputTorque";
    private static final String OUTPUT_TORQUE_TAG = "OutputTorque";
    private static final String VISUAL_ACTIVE_TAG = "VisualActive";
    /**
     * Upper bound on the layers findStorage counts. Storage past the 21st layer adds no capacity
     * and does not hold the torque.
     */
    private static final int MAX_HEIGHT = 21;

    private final TorqueCell inputCell;
    private final TorqueCell outputCell;
    private TorqueStats stats = TorqueStats.EMPTY;
    /**
     * Cached by tickServer and zero when there is no stack. Because getTorqueStored(null) adds
     * this cached value, that total reflects storage as of the last tick.
     */
    private double storageStored;
    private double storageCapacity;
    private boolean visualActive;
    /**
     * Sums what addTorque accepted since the last tick. tickServer reports it as input and then
     * resets it.
     */
    private double receivedTorque;
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    public FlywheelControllerBlockEntity(BlockPos pos, BlockState state) {
        super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.id("flywheel_controller")), pos, state);
        // The tier comes from the block in the state, falling back to LIGHT. Both cells take all
        // three limits from the tier's transfer limit.
        TorqueTier tier = getTierFromState(state);
        double transferLimit = tier.getTransferLimit();
        inputCell = new TorqueCell(transferLimit, transferLimit, transferLimit, tier.getEfficiency());
        outputCell = new TorqueCell(transferLimit, transferLimit, transferLimit, tier.getEfficiency());
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, FlywheelControllerBlockEntity blockEntity) {
        blockEntity.tickServer();
    }

    /**
     * Replaces the snapshot's stored value with the current total, so torque added since the last
     * tick shows up here.
     */
    public TorqueStats getStats() {
        return stats.withStored(getTorqueStored(null));
    }

    public double getStorageStored() {
        return storageStored;
    }

    public double getStorageCapacity() {
        return storageCapacity;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Loops the run animation while visualActive is true and stops it otherwise. The
        // transition length is zero.
        controllers.add(new AnimationController<>(this, "flywheel_rotation", 0, state -> visualActive
                ? state.setAndContinue(RawAnimation.begin().thenLoop("animation.ancientwarfare.flywheel_controller.run"))
                : PlayState.STOP));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animationCache;
    }

    public boolean isVisualActive() {
        return visualActive;
    }

    private void tickServer() {
        FlywheelStorageView storage = findStorage();
        double beforeInput = inputCell.getTorque();
        double beforeOutput = outputCell.getTorque();
        double loss = 0.0D;
        // When f_58857_.m_276867_(f_58858_) is true, demand is treated as zero and nothing is
        // pushed out. balancePower then moves any output surplus back into storage or the input
        // cell.
        boolean outputDisabled = f_58857_ != null && f_58857_.m_276867_(f_58858_);
        double downstreamDemand = f_58857_ == null || outputDisabled ? 0.0D : TorqueNetworkDemand.downstreamDemand(f_58857_, f_58858_, getFacing());
        // Balancing must come before transferPowerTo, so the output cell holds what downstream
        // asked for when it is offered.
        balancePower(storage, downstreamDemand);
        double output = outputDisabled ? 0.0D : transferPowerTo(getFacing());
        // Input is the torque accepted on the input face since the previous tick. Torque banked
        // into storage or pushed out does not count as negative input.
        double input = receivedTorque;
        receivedTorque = 0.0D;
        // These fields are refreshed before the stats are built, because getTorqueStored(null)
        // adds storageStored.
        storageStored = storage == null ? 0.0D : storage.getStored();
        storageCapacity = storage == null ? 0.0D : storage.capacity();
        stats = new TorqueStats(getTorqueStored(null), input, output, loss);
        // beforeInput keeps the animation running on a tick where balancing emptied the input
        // cell.
        boolean nextVisualActive = inputCell.getTorque() > 0.0D || outputCell.getTorque() > 0.0D || storageStored > 0.0D || beforeInput > 0.0D || output > 0.0D;
        // The block update runs only when the flag flips, not every tick.
        if (visualActive != nextVisualActive) {
            visualActive = nextVisualActive;
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
        // Marks the entity changed only on ticks where torque was received or sent.
        if (input > 0.0D || output > 0.0D || loss > 0.0D) {
            m_6596_();
        }
    }

    /**
     * Surplus output beyond demand goes back to storage, or to the input cell when there is no
     * stack. All input then fills free storage space, and any remaining demand is met first from
     * the input cell, then from storage. Example: capacity 100 with 50 stored, input 30, output 0,
     * demand 20. toStorage 30 brings storage to 80 and input to 0, fromInput is 0, and fromStorage
     * 20 leaves 60 stored and output at 20.
     */
    private void balancePower(@Nullable FlywheelStorageView storage, double downstreamDemand) {
        double input = inputCell.getTorque();
        double output = outputCell.getTorque();
        // Demand is clamped between zero and the output cell's maximum, so a negative demand asks
        // for nothing.
        double desiredOutput = Math.min(outputCell.getMaxTorque(), Math.max(0.0D, downstreamDemand));

        if (storage != null) {
            double returnToStorage = Math.min(Math.max(0.0D, output - desiredOutput), storage.capacity() - storage.getStored());
            if (returnToStorage > 0.0D) {
                output -= returnToStorage;
                storage.setStored(storage.getStored() + returnToStorage);
            }
            double toStorage = Math.min(input, storage.capacity() - storage.getStored());
            if (toStorage > 0.0D) {
                input -= toStorage;
                storage.setStored(storage.getStored() + toStorage);
            }
        } else if (output > desiredOutput) {
            // Example: input 10 with max 12, output 8, desired 3. returnToInput is min(5, 2) = 2,
            // leaving output 6 and input 12. Surplus that does not fit stays in the output cell.
            double returnToInput = Math.min(output - desiredOutput, inputCell.getMaxTorque() - input);
            output -= returnToInput;
            input += returnToInput;
        }

        double neededOutput = Math.max(0.0D, desiredOutput - output);
        double fromInput = Math.min(input, neededOutput);
        input -= fromInput;
        output += fromInput;
        neededOutput -= fromInput;

        // Storage is drawn on only after the input cell has given all it can.
        if (storage != null && neededOutput > 0.0D) {
            double fromStorage = Math.min(storage.getStored(), neededOutput);
            storage.setStored(storage.getStored() - fromStorage);
            output += fromStorage;
        }

        // The cells are written once, from the local copies, after every transfer is settled.
        inputCell.setTorque(input);
        outputCell.setTorque(output);
    }

    /**
     * Returns null unless topCenter holds a storage block of this controller's tier and a
     * FlywheelStorageBlockEntity sits at the control position. Width is 3 only when the whole 3x3
     * layer at topCenter is full, and each further layer counts only with that same full
     * footprint. Example: two full 3x3 layers followed by a one-block layer give size 3 and height
     * 2, and the lone block is left out.
     */
    @Nullable
    private FlywheelStorageView findStorage() {
        if (f_58857_ == null) {
            return null;
        }
        BlockPos topCenter = f_58858_.m_7495_();
        TorqueTier tier = getTier();
        if (!isStorage(topCenter, tier)) {
            return null;
        }

        int size = isFullLayer(topCenter, tier, 3) ? 3 : 1;
        int height = 0;
        for (int i = 0; i < MAX_HEIGHT; i++) {
            BlockPos layerCenter = topCenter.m_6625_(i);
            if (!isFullLayer(layerCenter, tier, size)) {
                break;
            }
            height++;
        }
        if (height <= 0) {
            return null;
        }
        // The stack's torque is kept in the center block of its lowest layer.
        BlockPos controlPos = topCenter.m_6625_(height - 1);
        // If the control position holds no FlywheelStorageBlockEntity, the stack is treated as
        // absent.
        if (f_58857_.m_7702_(controlPos) instanceof FlywheelStorageBlockEntity storage) {
            return new FlywheelStorageView(storage, tier, size, height);
        }
        return null;
    }

    private boolean isFullLayer(BlockPos center, TorqueTier tier, int size) {
        if (f_58857_ == null) {
            return false;
        }
        // Size 3 checks the 3x3 around center; any other size checks only center itself.
        int radius = size == 3 ? 1 : 0;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (!isStorage(center.m_7918_(x, 0, z), tier)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The tier must match the controller's, so a mismatched block breaks a layer.
     */
    private boolean isStorage(BlockPos pos, TorqueTier tier) {
        return f_58857_ != null
                && f_58857_.m_8055_(pos).m_60734_() instanceof FlywheelStorageBlock block
                && block.getTier() == tier;
    }

    /**
     * Offers min(output cell torque, per-tick output limit) to the neighbor on the facing side
     * through side.m_122424_(), then drains exactly what it accepted. The drained amount is what
     * tickServer reports as output. Example: 40 held with a limit of 25 and a neighbor that
     * accepts 10 drains 10 and leaves 30.
     */
    private double transferPowerTo(Direction side) {
        if (f_58857_ == null || !canOutputTorque(side)) {
            return 0.0D;
        }
        BlockEntity neighbor = f_58857_.m_7702_(f_58858_.m_121945_(side));
        if (neighbor instanceof TorqueAccess target) {
            Direction targetSide = side.m_122424_();
            if (!target.canInputTorque(targetSide)) {
                return 0.0D;
            }
            double available = Math.min(getTorqueStored(side), getMaxTorqueOutput(side));
            double accepted = available <= 0.0D ? 0.0D : target.addTorque(targetSide, available);
            return accepted <= 0.0D ? 0.0D : drainTorque(side, accepted);
        }
        return 0.0D;
    }

    @Override
    public double getMaxTorque(@Nullable Direction side) {
        // A null side or any side but the two faces gives zero.
        TorqueCell cell = getCell(side);
        return cell == null ? 0.0D : cell.getMaxTorque();
    }

    @Override
    public double getTorqueStored(@Nullable Direction side) {
        // A null side means the whole block, so both cells and the cached storage total are added.
        if (side == null) {
            return inputCell.getTorque() + outputCell.getTorque() + storageStored;
        }
        TorqueCell cell = getCell(side);
        return cell == null ? 0.0D : cell.getTorque();
    }

    @Override
    public double addTorque(@Nullable Direction side, double amount) {
        // Accepts torque only on the input face. The amount is capped by getMaxTorqueInput, so a
        // full stack with no downstream need refuses torque.
        TorqueCell cell = getCell(side);
        if (cell != inputCell) {
            return 0.0D;
        }
        double accepted = cell.addTorque(Math.min(amount, getMaxTorqueInput(side)));
        // Accepted torque feeds the next tick's reported input.
        receivedTorque += Math.max(0.0D, accepted);
        return accepted;
    }

    @Override
    public double drainTorque(@Nullable Direction side, double amount) {
        TorqueCell cell = getCell(side);
        // Only the output face can be drained, and only the output cell is drained.
        return cell == outputCell ? cell.drainTorque(amount) : 0.0D;
    }

    @Override
    public double getMaxTorqueOutput(Direction side) {
        return canOutputTorque(side) ? outputCell.getMaxTickOutput() : 0.0D;
    }

    @Override
    public double getMaxTorqueInput(@Nullable Direction side) {
        if (!canInputTorque(side)) {
            return 0.0D;
        }
        // Seeding visited with this position stops demand queries that loop back here.
        Set<BlockPos> visited = new HashSet<>();
        visited.add(f_58858_);
        return getInputDemand(side, visited, 0);
    }

    /**
     * Rescans the stack on each call instead of using the tick cache. Example: capacity 100 with
     * 70 stored gives 30 of space, and a downstream demand of 25 with 10 already in the output
     * cell adds 15. The sum of 45 is then capped by the input cell's per-tick limit.
     */
    double getInputDemand(Direction side, Set<BlockPos> visited, int depth) {
        if (f_58857_ == null || !canInputTorque(side)) {
            return 0.0D;
        }
        FlywheelStorageView storage = findStorage();
        double storageSpace = storage == null ? 0.0D : storage.capacity() - storage.getStored();
        // Asks the block in front, through its face toward this controller, sharing visited at
        // depth + 1. It uses the same m_276867_ cut-off as tickServer.
        double downstreamDemand = f_58857_.m_276867_(f_58858_)
                ? 0.0D
                : TorqueNetworkDemand.downstreamDemand(f_58857_, f_58858_.m_121945_(getFacing()), getFacing().m_122424_(), visited, depth + 1);
        double passThroughNeed = Math.max(0.0D, downstreamDemand - outputCell.getTorque());
        return Math.min(inputCell.getMaxTickInput(), storageSpace + passThroughNeed);
    }

    @Override
    public double getNetworkTorqueDemand(Direction inputSide, Set<BlockPos> visited, int depth) {
        return getInputDemand(inputSide, visited, depth);
    }

    @Override
    public boolean canOutputTorque(Direction side) {
        return side == getFacing();
    }

    @Override
    public boolean canInputTorque(@Nullable Direction side) {
        // A null side is never an input side.
        return side != null && side == getFacing().m_122424_();
    }

    /**
     * The facing side maps to the output cell and its opposite to the input cell. Every other
     * side, including null, gets no cell.
     */
    @Nullable
    private TorqueCell getCell(@Nullable Direction side) {
        if (side == getFacing()) {
            return outputCell;
        }
        if (side == getFacing().m_122424_()) {
            return inputCell;
        }
        return null;
    }

    private Direction getFacing() {
        // Falls back to NORTH when the state has no FACING property.
        return m_58900_().m_61138_(FlywheelControllerBlock.FACING)
                ? m_58900_().m_61143_(FlywheelControllerBlock.FACING)
                : Direction.NORTH;
    }

    private TorqueTier getTier() {
        return getTierFromState(m_58900_());
    }

    private static TorqueTier getTierFromState(BlockState state) {
        if (state.m_60734_() instanceof FlywheelControllerBlock block) {
            return block.getTier();
        }
        return TorqueTier.LIGHT;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128347_(INPUT_TORQUE_TAG, inputCell.getTorque());
        tag.m_128347_(OUTPUT_TORQUE_TAG, outputCell.getTorque());
        tag.m_128379_(VISUAL_ACTIVE_TAG, visualActive);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        inputCell.setTorque(tag.m_128459_(INPUT_TORQUE_TAG));
        outputCell.setTorque(tag.m_128459_(OUTPUT_TORQUE_TAG));
        visualActive = tag.m_128471_(VISUAL_ACTIVE_TAG);
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        m_183515_(tag);
        return tag;
    }

    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * Capacity is size² × height × the tier's per-block storage, so size 3 with height 2 counts 18
     * blocks. getStored and setStored clamp to capacity. After a stack shrinks, reads show at most
     * the new capacity, while the storage entity keeps its larger value until the next write.
     */
    private record FlywheelStorageView(FlywheelStorageBlockEntity storage, TorqueTier tier, int size, int height) {
        double capacity() {
            return size * size * height * tier.getStoragePerBlock();
        }

        double getStored() {
            return Math.min(storage.getStoredTorque(), capacity());
        }

        void setStored(double value) {
            storage.setStoredTorque(Math.min(value, capacity()));
        }
    }
}
