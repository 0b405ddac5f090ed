/*
 * Runs a torque-producing block of one of three kinds, taken from its block: a fuel-burning
 * Stirling engine, a waterwheel that checks for nearby water, and a windmill built from blade
 * blocks. serverTick forwards to tickServer. There the kind adds torque to a single TorqueCell.
 * Stored torque is then pushed out of the front and back faces into neighbouring TorqueAccess
 * blocks, and the result is kept in stats. Fuel, burn counters, windmill layout and stored torque
 * are written to the saved tag, and the client update tag is built from the same fields, so render
 * queries on the client follow server state. Torque is never accepted from outside.
 */
package net.lanriren.ancientwarfare.core.tile;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.lanriren.ancientwarfare.core.block.TorqueGeneratorBlock;
import net.lanriren.ancientwarfare.core.block.WindmillBladeBlock;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.torque.TorqueAccess;
import net.lanriren.ancientwarfare.core.common.torque.TorqueCell;
import net.lanriren.ancientwarfare.core.common.torque.TorqueGeneratorKind;
import net.lanriren.ancientwarfare.core.common.torque.TorqueStats;
import net.lanriren.ancientwarfare.core.common.torque.TorqueTier;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class TorqueGeneratorBlockEntity extends BlockEntity implements TorqueAccess, GeoBlockEntity {
    private static final String TORQUE_TAG = "Torque";
    private static final String BURN_TIME_TAG = "BurnTime";
    private static final String BURN_TIME_BASE_TAG = "BurnTimeBase";
    private static final String FUEL_TAG = "Fuel";
    private static final String VALID_SETUP_TAG = "ValidSetup";
    private static final String BLADE_COUNT_TAG = "BladeCount";
    private static final String WINDMILL_CENTER_TAG = "WindmillCenter";
    private static final String WINDMILL_PLANE_TAG = "WindmillPlane";
    /**
     * With an interval of 1, the cooldown check in tickServer never returns early, so waterwheel
     * and windmill logic runs on every call. A value of 20 would run it on every 20th call
     * instead.
     */
    private static final int LOGIC_INTERVAL_TICKS = 1;
    /**
     * Torque added on each tick while fuel burns. The constructor also uses it as both limits of
     * the Stirling cell.
     */
    private static final double STIRLING_OUTPUT = 1000.0D;
    private static final double WATERWHEEL_OUTPUT = 10.0D;
    /**
     * Windmill base outputs for 3, 5 and 7 blades, before the height multiplier in
     * getWindmillOutput.
     */
    private static final double WINDMILL_SMALL_OUTPUT = 20.0D;
    private static final double WINDMILL_MEDIUM_OUTPUT = 30.0D;
    private static final double WINDMILL_LARGE_OUTPUT = 40.0D;

    /**
     * Generation adds to this cell and transferPowerTo drains it, whatever the kind.
     */
    private final TorqueCell torqueCell;
    private ItemStack fuel = ItemStack.f_41583_;
    /**
     * Ticks left for the fuel item being burned. burnTimeBase keeps that item's starting count, so
     * the status text can show a ratio.
     */
    private int burnTime;
    private int burnTimeBase;
    private int validationCooldown;
    private boolean validSetup;
    private int bladeCount;
    /**
     * Null whenever no windmill is assembled. tickWindmill treats null as an invalid setup.
     */
    @Nullable private BlockPos windmillCenter;
    private Direction windmillPlane = Direction.EAST;
    /**
     * Counts logic passes, not real seconds, and is shown in the status text.
     */
    private int tickCount;
    private int logicCooldown;
    /**
     * Snapshot from the last tickServer. getStats swaps in the current stored value.
     */
    private TorqueStats stats = TorqueStats.EMPTY;
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * The kind is read once here, so the cell's limits follow the block kind at creation. A
     * windmill gets 40 × 4 = 160, which is the largest windmill's output at the top height
     * multiplier. A waterwheel gets 10 and a Stirling engine 1000.
     */
    public TorqueGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.id("torque_generator")), pos, state);
        boolean windmill = getKind() == TorqueGeneratorKind.WINDMILL;
        double outputLimit = windmill ? WINDMILL_LARGE_OUTPUT * 4.0D : getKind() == TorqueGeneratorKind.WATERWHEEL ? WATERWHEEL_OUTPUT : STIRLING_OUTPUT;
        torqueCell = new TorqueCell(0.0D, outputLimit, outputLimit, windmill ? 1.0D : TorqueTier.LIGHT.getEfficiency());
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, TorqueGeneratorBlockEntity blockEntity) {
        blockEntity.tickServer();
    }

    /**
     * Refuses an empty hand, any item with no burn time, and any insert while the fuel slot is
     * occupied. The slot therefore holds at most one item.
     */
    public boolean tryInsertFuel(Player player, InteractionHand hand, ItemStack held) {
        if (held.m_41619_() || getFuelBurnTime(held) <= 0 || !fuel.m_41619_()) {
            return false;
        }
        fuel = held.m_255036_(1);
        if (!player.m_150110_().f_35937_) {
            held.m_41774_(1);
        }
        // Burning starts at once only when idle. Otherwise the item waits until
        // tickStirlingPerTick sees burnTime reach zero.
        if (burnTime <= 0) {
            tryStartBurning();
        }
        m_6596_();
        return true;
    }

    public TorqueStats getStats() {
        return stats.withStored(getTorqueStored(null));
    }

    public String getStatusTranslationKey() {
        return switch (getKind()) {
            case STIRLING -> "guistrings.automation.torque.stirling_status";
            case WATERWHEEL -> "guistrings.automation.torque.waterwheel_status";
            case WINDMILL -> "guistrings.automation.torque.windmill_status";
        };
    }

    /**
     * The waterwheel and windmill report setup validity. The Stirling engine reports "no fuel" or
     * "ready" before its first burn, and after that the remaining/base fuel ticks, e.g. "400/1600
     * fuelTicks".
     */
    public String getStatusDetail() {
        if (getKind() == TorqueGeneratorKind.WATERWHEEL) {
            return (validSetup ? "valid" : "invalid") + " seconds=" + tickCount;
        }
        if (getKind() == TorqueGeneratorKind.WINDMILL) {
            return "blades=" + bladeCount + " " + (validSetup ? "valid" : "invalid") + " seconds=" + tickCount;
        }
        if (burnTimeBase <= 0) {
            return (fuel.m_41619_() ? "no fuel" : "ready") + " seconds=" + tickCount;
        }
        return burnTime + "/" + burnTimeBase + " fuelTicks, seconds=" + tickCount;
    }

    /**
     * The windmill box grows with the blades. With 7 blades the radius is 9, giving a box from -9
     * to +10 around the block. Unassembled (0 blades), the radius is 2.
     */
    public AABB getRenderBoundingBox() {
        if (getKind() == TorqueGeneratorKind.WINDMILL) {
            int radius = Math.max(2, bladeCount + 2);
            return new AABB(
                    f_58858_.m_7918_(-radius, -radius, -radius),
                    f_58858_.m_7918_(radius + 1, radius + 1, radius + 1));
        } else if (getKind() == TorqueGeneratorKind.WATERWHEEL) {
            return new AABB(f_58858_.m_7918_(-3, -3, -3), f_58858_.m_7918_(4, 4, 4));
        } else {
            return new AABB(f_58858_);
        }
    }

    private void tickServer() {
        // The Stirling engine skips the logic cooldown and runs on every tick. Its reported
        // generation is the flat output whenever fuel is burning, even if the cell was full.
        if (getKind() == TorqueGeneratorKind.STIRLING) {
            tickStirlingPerTick();
            double output = transferPowerTo(getFacing()) + transferPowerTo(getFacing().m_122424_());
            stats = new TorqueStats(getTorqueStored(null), burnTime > 0 ? STIRLING_OUTPUT : 0.0D, output, 0.0D);
            return;
        }
        if (logicCooldown++ < LOGIC_INTERVAL_TICKS - 1) {
            return;
        }
        logicCooldown = 0;
        tickCount++;
        if (getKind() == TorqueGeneratorKind.WINDMILL) {
            double before = torqueCell.getTorque();
            tickWindmill();
            // Generation is measured as the rise in stored torque, so torque clamped away at the
            // cap is not counted.
            double generated = Math.max(0.0D, torqueCell.getTorque() - before);
            double output = transferPowerTo(getFacing()) + transferPowerTo(getFacing().m_122424_());
            stats = new TorqueStats(getTorqueStored(null), generated, output, 0.0D);
            m_6596_();
            return;
        }

        double before = torqueCell.getTorque();
        switch (getKind()) {
            case WATERWHEEL -> tickWaterwheel();
            default -> {}
        }
        double generated = Math.max(0.0D, torqueCell.getTorque() - before);

        double output = transferPowerTo(getFacing()) + transferPowerTo(getFacing().m_122424_());
        double loss = 0.0D;
        stats = new TorqueStats(getTorqueStored(null), generated, output, loss);
        // The waterwheel calls m_6596_ only when something moved. The windmill branch above calls
        // it on every pass.
        if (generated > 0.0D || output > 0.0D || loss > 0.0D) {
            m_6596_();
        }
    }

    /**
     * Fuel in the slot starts burning as soon as the last item runs out, so a queued item
     * continues without a gap.
     */
    private void tickStirlingPerTick() {
        if (burnTime <= 0) {
            tryStartBurning();
        }
        if (burnTime > 0) {
            if (torqueCell.getTorque() < torqueCell.getMaxTorque()) {
                generateTorque(STIRLING_OUTPUT);
            }
            // Burn time counts down even when the cell is full, so fuel is used up regardless of
            // demand.
            burnTime--;
            // Syncing at zero lets the client see burnTime drop, so isStirlingRunningForRender and
            // the run animation stop.
            if (burnTime == 0) {
                syncStirlingState();
            }
        }
    }

    /**
     * Returns false and leaves the counters alone when the slot is empty or holds no fuel.
     * Otherwise it takes one item and resets both counters to its burn time.
     */
    private boolean tryStartBurning() {
        int ticks = getFuelBurnTime(fuel);
        if (ticks <= 0) {
            return false;
        }
        fuel.m_41774_(1);
        if (fuel.m_41619_()) {
            fuel = ItemStack.f_41583_;
        }
        burnTime = ticks;
        burnTimeBase = ticks;
        syncStirlingState();
        return true;
    }

    /**
     * Calls m_6596_, then on the server only sends the block state update, so clients get the new
     * update tag.
     */
    private void syncStirlingState() {
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    public boolean isStirlingRunningForRender() {
        return getKind() == TorqueGeneratorKind.STIRLING && burnTime > 0;
    }

    private void tickWaterwheel() {
        // The setup is revalidated on every pass, so water that is removed stops generation on the
        // next tick.
        validSetup = validateWaterwheel();
        if (validSetup && torqueCell.getTorque() < torqueCell.getMaxTorque()) {
            generateTorque(WATERWHEEL_OUTPUT);
        }
    }

    /**
     * Clamps at the cell cap. For example, with a cap of 10 and 5 stored, adding 10 leaves 10.
     */
    private void generateTorque(double amount) {
        torqueCell.setTorque(Math.min(torqueCell.getMaxTorque(), torqueCell.getTorque() + amount));
    }

    private void tickWindmill() {
        // Only odd sizes 3, 5 and 7 count, and the center must be set. A blade count read from the
        // tag without a center is still invalid.
        validSetup = windmillCenter != null && (bladeCount == 3 || bladeCount == 5 || bladeCount == 7);
        if (validSetup && torqueCell.getTorque() < torqueCell.getMaxTorque()) {
            generateTorque(getWindmillOutput());
        }
    }

    private double getWindmillOutput() {
        double base = switch (bladeCount) {
            case 3 -> WINDMILL_SMALL_OUTPUT;
            case 5 -> WINDMILL_MEDIUM_OUTPUT;
            case 7 -> WINDMILL_LARGE_OUTPUT;
            default -> 0.0D;
        };
        if (f_58857_ == null || base <= 0.0D) {
            return base;
        }
        int y = f_58858_.m_123342_();
        // Height steps at y 100, 150, 200 and 250. For example, 5 blades at y = 120 give 30 × 1.5
        // = 45 per pass.
        double heightMultiplier = y <= 100 ? 1.0D : y <= 150 ? 1.5D : y <= 200 ? 2.0D : y <= 250 ? 3.0D : 4.0D;
        return base * heightMultiplier;
    }

    public int countWindmillBladesForRender() {
        return validSetup ? bladeCount : 0;
    }

    public boolean hasValidWindmillStructureForRender() {
        return validSetup && windmillCenter != null;
    }

    public boolean isValidSetup() {
        return validSetup;
    }

    /**
     * Works as a toggle. An assembled windmill is turned back into blade blocks, its torque is
     * cleared, and the result is STOPPED. Otherwise it looks for a blade structure next to the
     * back face and then the front face, and the first match is absorbed, giving STARTED.
     */
    public WindmillBladeBlockEntity.ToggleResult toggleWindmillAssembly() {
        if (f_58857_ == null || getKind() != TorqueGeneratorKind.WINDMILL) {
            return WindmillBladeBlockEntity.ToggleResult.INVALID;
        }
        if (validSetup && windmillCenter != null) {
            restoreWindmillBlades();
            validSetup = false;
            bladeCount = 0;
            windmillCenter = null;
            torqueCell.setTorque(0.0D);
            syncWindmillState();
            return WindmillBladeBlockEntity.ToggleResult.STOPPED;
        }
        // The preferred plane is the horizontal direction across the generator's axis: SOUTH when
        // it faces along X, EAST otherwise.
        Direction preferredPlane = getFacing().m_122434_() == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;
        for (Direction side : new Direction[] {getFacing().m_122424_(), getFacing()}) {
            WindmillBladeBlockEntity.StructureInfo structure =
                    WindmillBladeBlockEntity.findStructureForGenerator(f_58857_, f_58858_.m_121945_(side), preferredPlane);
            if (structure == null) {
                continue;
            }
            for (BlockPos bladePos : structure.positions()) {
                // The blade blocks are removed from the world while assembled. Their layout lives
                // only in windmillCenter, windmillPlane and bladeCount until restoreWindmillBlades
                // rebuilds them.
                f_58857_.m_7731_(bladePos, Blocks.f_50016_.m_49966_(), Block.f_152383_);
            }
            windmillCenter = structure.center();
            windmillPlane = structure.horizontal();
            bladeCount = structure.size();
            validSetup = true;
            syncWindmillState();
            return WindmillBladeBlockEntity.ToggleResult.STARTED;
        }
        return WindmillBladeBlockEntity.ToggleResult.INVALID;
    }

    private void restoreWindmillBlades() {
        if (f_58857_ == null || windmillCenter == null || bladeCount <= 0) {
            return;
        }
        // Rebuilds a full square around the center. For example, 7 blades give a radius of 3 and
        // 49 blade blocks, stepped along windmillPlane horizontally and upward vertically, all
        // facing away from the generator's front.
        int radius = (bladeCount - 1) / 2;
        Direction bladeFacing = getFacing().m_122424_();
        for (int h = -radius; h <= radius; h++) {
            for (int v = -radius; v <= radius; v++) {
                BlockPos pos = windmillCenter.m_5484_(windmillPlane, h).m_6630_(v);
                f_58857_.m_7731_(pos,
                        AWCoreRegistryAccess.block(AWCoreIds.WINDMILL_BLADE).m_49966_()
                                .m_61124_(WindmillBladeBlock.FACING, bladeFacing),
                        11);
            }
        }
    }

    private void syncWindmillState() {
        m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The animation choice is re-evaluated on each frame. The waterwheel spins while the
        // validity scan passes on the client's level, and the Stirling engine runs while the
        // synced burnTime is positive.
        controllers.add(new AnimationController<>(this, "generator_rotation", 0, state -> {
            if (getKind() == TorqueGeneratorKind.WATERWHEEL && hasValidWaterwheelStructureForRender()) {
                return state.setAndContinue(RawAnimation.begin().thenLoop("animation.ancientwarfare.waterwheel_generator.spin"));
            }
            if (isStirlingRunningForRender()) {
                return state.setAndContinue(RawAnimation.begin().thenLoop("animation.ancientwarfare.stirling_generator.run"));
            }
            return PlayState.STOP;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animationCache;
    }

    public boolean hasValidWaterwheelStructureForRender() {
        return getKind() == TorqueGeneratorKind.WATERWHEEL && validateWaterwheel();
    }

    /**
     * Any water in the 5×5×5 cube centred on the block is enough. The later checks look for a
     * falling-water layout beside the air block in front of the generator.
     */
    private boolean validateWaterwheel() {
        for (BlockPos pos : BlockPos.m_121940_(f_58858_.m_7918_(-2, -2, -2), f_58858_.m_7918_(2, 2, 2))) {
            if (isWater(pos)) {
                return true;
            }
        }
        Direction forward = getFacing().m_122424_();
        BlockPos inner = f_58858_.m_121945_(forward);
        if (!isAir(inner) || !isAir(inner.m_7494_())) {
            return false;
        }
        Direction rightDirection = forward.m_122427_();
        Direction leftDirection = forward.m_122428_();
        BlockPos left = inner.m_121945_(leftDirection);
        BlockPos right = inner.m_121945_(rightDirection);
        boolean leftDownFlow = isWater(left) && isWater(left.m_7495_());
        boolean rightDownFlow = isWater(right) && isWater(right.m_7495_());
        // Water falling on one side and open air on the other turns the wheel. Level water under
        // the front block and both sides also counts.
        if (leftDownFlow && isAir(right) && isAir(right.m_7494_())) {
            return true;
        }
        if (rightDownFlow && isAir(left) && isAir(left.m_7494_())) {
            return true;
        }
        return isWater(left.m_7495_()) && isWater(right.m_7495_()) && isWater(inner.m_7495_());
    }

    private boolean isAir(BlockPos pos) {
        return f_58857_ != null && f_58857_.m_8055_(pos).m_60795_();
    }

    private boolean isWater(BlockPos pos) {
        if (f_58857_ == null) {
            return false;
        }
        FluidState fluid = f_58857_.m_6425_(pos);
        // A position counts as water when its fluid is water or its block is the water block.
        return fluid.m_192917_(Fluids.f_76193_) || f_58857_.m_8055_(pos).m_60713_(Blocks.f_49990_);
    }

    private int getFuelBurnTime(ItemStack stack) {
        return AWCorePlatform.fuelBurnTime(stack);
    }

    /**
     * Pushes torque only through the front or back face, and only into a TorqueAccess neighbour
     * that accepts on the facing side. It offers at most the per-tick output, drains only what the
     * neighbour reports accepted, and returns the drained amount.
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
            double accepted = available > 0.0D ? target.addTorque(targetSide, available) : 0.0D;
            return accepted > 0.0D ? drainTorque(side, accepted) : 0.0D;
        }
        return 0.0D;
    }

    @Override
    public double getMaxTorque(@Nullable Direction side) {
        return torqueCell.getMaxTorque();
    }

    @Override
    public double getTorqueStored(@Nullable Direction side) {
        return torqueCell.getTorque();
    }

    /**
     * The generator is a pure source. Adding always yields 0, and it never reports input capacity.
     */
    @Override
    public double addTorque(@Nullable Direction side, double amount) {
        return 0.0D;
    }

    @Override
    public double drainTorque(@Nullable Direction side, double amount) {
        // A null side drains nothing. Only the front and back faces give up torque.
        return side == null || !canOutputTorque(side) ? 0.0D : torqueCell.drainTorque(amount);
    }

    @Override
    public double getMaxTorqueOutput(Direction side) {
        return canOutputTorque(side) ? torqueCell.getMaxTickOutput() : 0.0D;
    }

    @Override
    public double getMaxTorqueInput(@Nullable Direction side) {
        return 0.0D;
    }

    @Override
    public boolean canOutputTorque(Direction side) {
        return side == getFacing() || side == getFacing().m_122424_();
    }

    @Override
    public boolean canInputTorque(@Nullable Direction side) {
        return false;
    }

    /**
     * Falls back to NORTH when the state lacks the facing property, and getKind below falls back
     * to STIRLING. Both therefore still return a value for an unexpected block.
     */
    private Direction getFacing() {
        return m_58900_().m_61138_((Property) TorqueGeneratorBlock.FACING)
                ? (Direction) m_58900_().m_61143_((Property) TorqueGeneratorBlock.FACING) : Direction.NORTH;
    }

    private TorqueGeneratorKind getKind() {
        if (m_58900_().m_60734_() instanceof TorqueGeneratorBlock block) {
            return block.getKind();
        }
        return TorqueGeneratorKind.STIRLING;
    }

    /**
     * The center is stored as a packed long and the plane as a byte index. Fuel is written only
     * when the slot holds an item.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128347_(TORQUE_TAG, torqueCell.getTorque());
        tag.m_128405_(BURN_TIME_TAG, burnTime);
        tag.m_128405_(BURN_TIME_BASE_TAG, burnTimeBase);
        tag.m_128379_(VALID_SETUP_TAG, validSetup);
        tag.m_128405_(BLADE_COUNT_TAG, bladeCount);
        if (windmillCenter != null) {
            tag.m_128356_(WINDMILL_CENTER_TAG, windmillCenter.m_121878_());
        }
        tag.m_128344_(WINDMILL_PLANE_TAG, (byte) windmillPlane.m_122416_());
        if (!fuel.m_41619_()) {
            tag.m_128365_(FUEL_TAG, fuel.m_41739_(new CompoundTag()));
        }
    }

    /**
     * When a tag has no plane, the current plane is kept. A missing center or fuel resets to null
     * or empty, which turns off windmill generation.
     */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        torqueCell.setTorque(tag.m_128459_(TORQUE_TAG));
        burnTime = tag.m_128451_(BURN_TIME_TAG);
        burnTimeBase = tag.m_128451_(BURN_TIME_BASE_TAG);
        validSetup = tag.m_128471_(VALID_SETUP_TAG);
        bladeCount = tag.m_128451_(BLADE_COUNT_TAG);
        windmillCenter = tag.m_128441_(WINDMILL_CENTER_TAG) ? BlockPos.m_122022_(tag.m_128454_(WINDMILL_CENTER_TAG)) : null;
        if (tag.m_128441_(WINDMILL_PLANE_TAG)) {
            windmillPlane = Direction.m_122407_(tag.m_128445_(WINDMILL_PLANE_TAG));
        }
        fuel = tag.m_128441_(FUEL_TAG) ? ItemStack.m_41712_(tag.m_128469_(FUEL_TAG)) : ItemStack.f_41583_;
    }

    /**
     * Builds the client update tag from the same fields as the save, so clients see burnTime,
     * blade layout and stored torque.
     */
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

    @Nullable
    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
