/*
 * Runs a player-owned worker NPC through server-side AI goals that choose between resting, walking
 * to a commanded spot, working through an assigned work order, and picking nearby work sites on
 * its own. The goals are registered by priority and all claim MOVE and LOOK, so SleepGoal comes
 * before MoveToCommandGoal, which comes before WorkOrderGoal, which comes before NearbyWorkGoal.
 * They share state kept on the entity: workOrderIndex, workTicksAtSite, workOrderRevision,
 * sleepBed and the synced WORK_STATE string. Any change to the orders slot bumps
 * workOrderRevision, which makes WorkOrderGoal reload its entries. A work order placed in the
 * upkeep slot is moved to the orders slot, and assigning a work order cancels the current command.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.common.npc.NpcCommandType;
import net.lanriren.ancientwarfare.core.common.npc.NpcWorkType;
import net.lanriren.ancientwarfare.core.common.npc.WorkOrderData;
import net.lanriren.ancientwarfare.core.common.npc.WorkerProfessionResolver;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.worksite.WorkSite;
import net.lanriren.ancientwarfare.core.common.worksite.WorkSites;
import net.lanriren.ancientwarfare.core.common.worksite.WorkerAccess;
import net.lanriren.ancientwarfare.core.item.CommandBatonItem;
import net.lanriren.ancientwarfare.core.menu.NpcInventoryMenu;

public class WorkerNpcEntity extends PlayerOwnedNpcEntity implements WorkerAccess {

    /**
     * Synced string naming what the worker is doing. It takes the state constants below plus the
     * literals "sleeping" and "sleeping_no_bed" that SleepGoal writes, and isWorkingAnimation
     * reads it.
     */
    private static final EntityDataAccessor<String> WORK_STATE = SynchedEntityData.m_135353_(WorkerNpcEntity.class, EntityDataSerializers.f_135030_);
    /**
     * Also used when setWorkState gets null or a blank string, for example from a tag that has no
     * stored state.
     */
    private static final String DEFAULT_WORK_STATE = "idle";
    private static final String MOVE_TO_WORK_STATE = "moving_to_work";
    private static final String WORKING_STATE = "working";
    private static final String NO_WORK_SITE_STATE = "no_work_site";
    private static final String NO_WORK_STATE = "no_work";
    private static final String RETURNING_HOME_STATE = "returning_home";
    private static final String SHELTERING_STATE = "sheltering";
    private static final String TAG_WORK_STATE = "WorkState";
    private static final String TAG_WORK_ORDER_INDEX = "WorkOrderIndex";
    private static final String TAG_WORK_TICKS_AT_SITE = "WorkTicksAtSite";

    /**
     * Distance handed to the NpcApproach used for work sites. Squared, it gives getWorkRangeSq, so
     * 2.0 becomes 4.0.
     */
    private static final double WORK_REACH = 2.0D;
    /**
     * Back-off used wherever a target can't be reached or resolved: the home walk and beds in
     * SleepGoal, order sites in WorkOrderGoal, and rejected sites in NearbyWorkGoal.
     */
    private static final int UNREACHABLE_RETRY_TICKS = 200;

    /**
     * Position in the work order's entry list. It wraps through advance(), and WorkOrderGoal
     * resets it to 0 when it falls outside the current list, for example after loading against a
     * shorter order.
     */
    private int workOrderIndex;
    /**
     * Ticks spent working at the current target. It is zeroed while moving and whenever the worker
     * moves on to another entry.
     */
    private int workTicksAtSite;
    /**
     * Not saved. Each resetWorkOrderProgress adds one, and WorkOrderGoal compares it against its
     * own copy, which starts at -1, so a fresh entity or an order change forces the entries to be
     * re-read.
     */
    private int workOrderRevision;
    /**
     * Bed claimed by this worker's SleepGoal. Other workers read it in bedReservedByAnother to
     * avoid picking the same bed. It is not saved.
     */
    private BlockPos sleepBed;

    public WorkerNpcEntity(EntityType<? extends WorkerNpcEntity> type, Level world) {
        super(type, world);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22277_, 24.0D);
    }

    /**
     * Lower numbers take precedence when goals compete for the same flags. Priority 3 is left
     * unused.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, NpcWaterEscape.floatFallback(this));
        this.f_21345_.m_25352_(1, new SleepGoal(this, playerSprintNavigationSpeed()));
        // Stop distance 2.0 becomes a squared threshold of 4.0 inside the goal.
        this.f_21345_.m_25352_(2, new MoveToCommandGoal(this, 1.0D, 2.0D));
        this.f_21345_.m_25352_(4, new WorkOrderGoal(this));
        this.f_21345_.m_25352_(5, new NearbyWorkGoal(this));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(WORK_STATE, DEFAULT_WORK_STATE);
    }

    /**
     * On the server the legacy-slot migration, the m_21557_(false) call and the wake-up check all
     * run before super.m_8119_(), so the rest of the tick sees their result.
     */
    @Override
    public void m_8119_() {
        if (!this.m_9236_().f_46443_) {
            migrateLegacyOrderState();
            // m_21557_(false) is applied every tick while m_21525_() holds, except during a GUI
            // pause.
            if (this.m_21525_() && !isGuiInteractionPaused()) {
                m_21557_(false);
            }
            // Clearing sleepBed together with m_5796_() releases the claim, so other workers'
            // bedReservedByAnother stops counting this bed.
            if (this.m_5803_() && !shouldSleepNow()) {
                this.m_5796_();
                sleepBed = null;
            }
        }
        super.m_8119_();
    }

    // Moves a work order left in the upkeep slot into the orders slot.
    private void migrateLegacyOrderState() {
        // When the orders slot already holds a work order, nothing moves, even if the upkeep slot
        // also holds one.
        if (AWCoreRegistryAccess.is(getOrdersStack(), AWCoreIds.WORK_ORDER)) {
            return;
        }
        if (AWCoreRegistryAccess.is(getUpkeepStack(), AWCoreIds.WORK_ORDER)) {
            // A copy goes into the orders slot, and both super setters are called directly, which
            // skips this class's overrides and their redirect logic. The progress reset is then
            // done once, explicitly.
            ItemStack legacyOrder = getUpkeepStack().m_41777_();
            super.setOrdersStack(legacyOrder);
            super.setUpkeepStack(ItemStack.f_41583_);
            resetWorkOrderProgress();
            // A pending command would keep WorkOrderGoal.canWork false, so it is cleared along
            // with the follow target.
            if (getCurrentCommand() != NpcCommandType.NONE) {
                clearCommand();
                setFollowTarget(null);
            }
        }
    }

    /**
     * Only the state string, index and tick count are written. workOrderRevision and sleepBed
     * start fresh after a load.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_(TAG_WORK_STATE, getWorkState());
        tag.m_128405_(TAG_WORK_ORDER_INDEX, workOrderIndex);
        tag.m_128405_(TAG_WORK_TICKS_AT_SITE, workTicksAtSite);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A true "NoAI" boolean in the loaded tag is overridden right after super's load by
        // calling m_21557_(false).
        if (tag.m_128471_("NoAI")) {
            m_21557_(false);
        }
        setWorkState(tag.m_128461_(TAG_WORK_STATE));
        // The loaded index is not checked here. WorkOrderGoal resets it to 0 if it lies outside
        // the current entries.
        workOrderIndex = tag.m_128451_(TAG_WORK_ORDER_INDEX);
        workTicksAtSite = tag.m_128451_(TAG_WORK_TICKS_AT_SITE);
    }

    /**
     * Checks happen in a fixed order: offered food first, then a CommandBatonItem toggling
     * selection, then the inventory menu. Permission is checked only on the server, and both sides
     * return the same m_19078_ result for their side.
     */
    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (tryAcceptFood(player, hand)) {
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        if (player.m_21120_(hand).m_41720_() instanceof CommandBatonItem) {
            if (!this.m_9236_().f_46443_) {
                if (hasCommandPermission(player)) {
                    CommandBatonItem.toggleNpcSelection(player.m_21120_(hand), player, this);
                }
            }
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        if (!this.m_9236_().f_46443_) {
            if (hasCommandPermission(player)) {
                // The extra buffer writes m_19879_() alongside the menu request, and the menu
                // itself is built around this entity.
                AWCorePlatform.openMenu(player, new SimpleMenuProvider((containerId, inventory, openedPlayer) -> new NpcInventoryMenu(containerId, inventory, this), this.m_5446_()),
                        buffer -> buffer.writeInt(m_19879_()));
            }
        }
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    public String getWorkState() {
        return this.f_19804_.m_135370_(WORK_STATE);
    }

    /**
     * True only for "working", which workAt and NearbyWorkGoal set on every tick spent at a site.
     */
    public boolean isWorkingAnimation() {
        String state = getWorkState();
        return WORKING_STATE.equals(state);
    }

    public void setWorkState(String workState) {
        this.f_19804_.m_135381_(WORK_STATE, workState == null || workState.isBlank() ? DEFAULT_WORK_STATE : workState);
    }

    /**
     * Every new orders stack resets progress and bumps the revision, including non-order stacks.
     * The command is cancelled only when the new stack is a work order.
     */
    @Override
    public void setOrdersStack(ItemStack stack) {
        super.setOrdersStack(stack);
        resetWorkOrderProgress();
        if (AWCoreRegistryAccess.is(stack, AWCoreIds.WORK_ORDER) && getCurrentCommand() != NpcCommandType.NONE) {
            clearCommand();
            setFollowTarget(null);
        }
    }

    @Override
    public void setUpkeepStack(ItemStack stack) {
        // A work order offered to the upkeep slot lands in the orders slot instead, and the upkeep
        // slot is set to the empty stack. This mirrors migrateLegacyOrderState.
        if (AWCoreRegistryAccess.is(stack, AWCoreIds.WORK_ORDER)) {
            super.setOrdersStack(stack);
            super.setUpkeepStack(ItemStack.f_41583_);
            resetWorkOrderProgress();
            if (getCurrentCommand() != NpcCommandType.NONE) {
                clearCommand();
                setFollowTarget(null);
            }
            return;
        }
        super.setUpkeepStack(stack);
    }

    /**
     * The revision bump makes WorkOrderGoal.canContinueToUse fail at once, and on the next canUse
     * the entries and retry timers are reloaded.
     */
    public void resetWorkOrderProgress() {
        workOrderIndex = 0;
        workTicksAtSite = 0;
        workOrderRevision += 1;
    }

    /**
     * Returns false on the client, under any command, during a GUI pause and while getting food.
     * Otherwise it follows m_46462_(): a day-shift worker sleeps when that is true, and a
     * night-shift worker sleeps when it is false.
     */
    private boolean shouldSleepNow() {
        if (this.m_9236_().f_46443_ || getCurrentCommand() != NpcCommandType.NONE || isGuiInteractionPaused() || isGettingFood()) {
            return false;
        }
        // Night-shift workers sleep during the day.
        boolean nightShift = AWCoreRegistryAccess.is(getOrdersStack(), AWCoreIds.WORK_ORDER)
                && WorkOrderData.isNightShift(getOrdersStack());
        return nightShift ? !this.m_9236_().m_46462_() : this.m_9236_().m_46462_();
    }

    /**
     * Unlike sleeping, this depends on m_46471_() and on having a home, not on the shift or the
     * time of day.
     */
    private boolean shouldShelterAtHome() {
        return !this.m_9236_().f_46443_
                && hasHome()
                && this.m_9236_().m_46471_()
                && getCurrentCommand() == NpcCommandType.NONE
                && !isGuiInteractionPaused()
                && !isGettingFood();
    }

    /**
     * Package-private entry point for SleepGoal and NearbyWorkGoal. The worker rests if either the
     * sleep rule or the shelter rule holds.
     */
    boolean shouldRestAtHome() {
        return shouldSleepNow() || shouldShelterAtHome();
    }

    /**
     * Only WorkerNpcEntity instances inside the bed's box, grown by 24 horizontally and 8
     * vertically, are checked. A bed counts as taken if another worker's sleepBed equals it, or if
     * another worker is in the m_5803_() state with m_21257_() at this position.
     */
    private boolean bedReservedByAnother(BlockPos bed) {
        var search = new AABB(bed).m_82377_(24.0D, 8.0D, 24.0D);
        for (var other : this.m_9236_().m_45976_(WorkerNpcEntity.class, search)) {
            if (other != this && bed.equals(other.sleepBed)) {
                return true;
            }
            if (other != this && other.m_5803_() && other.m_21257_().isPresent() && bed.equals(other.m_21257_().get())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The loaded check comes first so no block state is read from an unloaded position. The bed
     * must be the HEAD part, have f_49441_ false, and not be reserved by another worker.
     */
    private boolean isAvailableBed(BlockPos pos) {
        if (!this.m_9236_().m_46805_(pos)) {
            return false;
        }
        var state = this.m_9236_().m_8055_(pos);
        return state.m_60734_() instanceof BedBlock
                && state.m_61143_(BedBlock.f_49440_) == BedPart.HEAD
                && !state.m_61143_(BedBlock.f_49441_)
                && !bedReservedByAnother(pos);
    }

    /**
     * Scans a 33 by 9 by 33 box (9801 positions) around center, skipping unloaded positions and
     * beds whose rejection time hasn't passed. Head halves are sorted by squared distance from the
     * worker to the block centre, and the first one that passes isAvailableBed is returned, or
     * null if none does.
     */
    private BlockPos findAvailableBed(BlockPos center, Map<BlockPos, Long> rejectedUntil, long now) {
        List<BlockPos> beds = new ArrayList<>();
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-16, -4, -16), center.m_7918_(16, 4, 16))) {
            if (this.m_9236_().m_46805_(pos) && rejectedUntil.getOrDefault(pos, 0L) <= now) {
                var state = this.m_9236_().m_8055_(pos);
                if (state.m_60734_() instanceof BedBlock && state.m_61143_(BedBlock.f_49440_) == BedPart.HEAD) {
                    beds.add(pos.m_7949_());
                }
            }
        }
        beds.sort(Comparator.comparingDouble(bedPos -> this.m_20182_().m_82557_(Vec3.m_82512_(bedPos))));
        return beds.stream().filter(this::isAvailableBed).findFirst().orElse(null);
    }

    /**
     * Walks to the home position first, unless the worker has none. If it is time to sleep, it
     * then claims, walks to and uses the nearest free bed; otherwise it just stays sheltering.
     * Unreachable homes and beds are retried only after UNREACHABLE_RETRY_TICKS.
     */
    private static class SleepGoal extends Goal {

        /**
         * Game ticks to wait after a bed search finds nothing before searching again.
         */
        private static final int BED_SEARCH_INTERVAL = 100;

        private final WorkerNpcEntity worker;
        private final double speed;
        private final NpcApproach homeApproach;
        /**
         * Separate approaches for home and bed, so resetting one after a failure leaves the other
         * untouched.
         */
        private final NpcApproach bedApproach;
        /**
         * Bed position mapped to the game time before which findAvailableBed skips it. Only
         * unreachable beds are added.
         */
        private final Map<BlockPos, Long> rejectedBeds = new HashMap<>();
        private BlockPos restCenter;
        private BlockPos targetBed;
        private boolean reachedCenter;
        private long nextBedSearch;
        private long nextHomeAttempt;

        private SleepGoal(WorkerNpcEntity worker, double speed) {
            this.worker = worker;
            this.speed = speed;
            this.homeApproach = new NpcApproach(worker, 3.0D);
            this.bedApproach = new NpcApproach(worker, 2.0D);
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            if (!worker.shouldRestAtHome() || worker.m_5803_() || NpcWaterEscape.isRecoveryActive(worker)) {
                return false;
            }
            // Without a home, the search centres on the worker's own position, and reachedCenter
            // starts true so the home walk is skipped.
            restCenter = worker.hasHome() ? worker.getHomePos() : worker.m_20183_();
            reachedCenter = !worker.hasHome();
            return true;
        }

        @Override
        public boolean m_8045_() {
            return worker.shouldRestAtHome() && !NpcWaterEscape.isRecoveryActive(worker);
        }

        @Override
        public void m_8056_() {
            // Only a first label. tick() replaces it as the phase changes.
            worker.setWorkState(worker.shouldShelterAtHome() ? SHELTERING_STATE : RETURNING_HOME_STATE);
        }

        @Override
        public void m_8037_() {
            // While in the m_5803_() state nothing is re-evaluated. canContinueToUse ending the
            // goal is what leads to waking in stop().
            if (worker.m_5803_()) {
                return;
            }
            long now = worker.m_9236_().m_46467_();
            // Any result other than MOVING ends the home walk. A failed walk blocks retries for
            // 200 ticks, but the bed logic below still runs around restCenter in the meantime.
            if (!reachedCenter && targetBed == null && now >= nextHomeAttempt) {
                NpcApproach.Result result = homeApproach.tick(restCenter, speed);
                if (result == NpcApproach.Result.MOVING) {
                    return;
                }
                reachedCenter = result == NpcApproach.Result.ARRIVED;
                if (!reachedCenter) {
                    nextHomeAttempt = now + UNREACHABLE_RETRY_TICKS;
                    homeApproach.reset();
                }
            }
            // Resting only because of m_46471_() sheltering: any claimed bed is given up and the
            // worker waits in place.
            if (!worker.shouldSleepNow()) {
                worker.setWorkState(SHELTERING_STATE);
                if (targetBed != null) {
                    releaseBed();
                }
                return;
            }
            if (targetBed == null) {
                if (now < nextBedSearch) {
                    return;
                }
                // Expired rejections are dropped before each search so the map doesn't grow.
                rejectedBeds.values().removeIf(retryAt -> retryAt <= now);
                targetBed = worker.findAvailableBed(restCenter, rejectedBeds, now);
                // Published at once, so nearby workers see the claim, or see it cleared when no
                // bed was found.
                worker.sleepBed = targetBed;
                if (targetBed == null) {
                    worker.setWorkState("sleeping_no_bed");
                    nextBedSearch = now + BED_SEARCH_INTERVAL;
                    return;
                }
                worker.setWorkState(RETURNING_HOME_STATE);
            }
            // Checked again every tick because the bed can become occupied, claimed or removed.
            // After releasing, the next tick searches again straight away, since nextBedSearch has
            // already passed.
            if (!worker.isAvailableBed(targetBed)) {
                releaseBed();
                return;
            }
            NpcApproach.Result result = bedApproach.tick(targetBed, speed);
            if (result == NpcApproach.Result.ARRIVED) {
                worker.m_5802_(targetBed);
                worker.setWorkState("sleeping");
            } else if (result == NpcApproach.Result.UNREACHABLE) {
                rejectedBeds.put(targetBed, now + UNREACHABLE_RETRY_TICKS);
                releaseBed();
            }
        }

        /**
         * Drops the claim, resets the bed approach and calls m_26573_() on the navigation, so the
         * worker stops walking toward the old bed.
         */
        private void releaseBed() {
            targetBed = null;
            worker.sleepBed = null;
            bedApproach.reset();
            worker.m_21573_().m_26573_();
        }

        /**
         * Clears every timer and rejection so the next rest period starts from scratch. The state
         * goes back to idle only when no command took over.
         */
        @Override
        public void m_8041_() {
            if (worker.m_5803_()) {
                worker.m_5796_();
            }
            releaseBed();
            homeApproach.reset();
            if (worker.getCurrentCommand() == NpcCommandType.NONE) {
                worker.setWorkState(DEFAULT_WORK_STATE);
            }
            restCenter = null;
            nextBedSearch = 0;
            nextHomeAttempt = 0;
            rejectedBeds.clear();
        }
    }

    /**
     * The profession comes from the m_21205_() item, so changing that item changes which sites
     * canWorkAt accepts.
     */
    public NpcWorkType getWorkType() {
        return WorkerProfessionResolver.workTypeFor(m_21205_());
    }

    @Override
    public String getNpcSubtype() {
        return WorkerProfessionResolver.subtypeFor(m_21205_());
    }

    @Override
    public Component m_5677_() {
        return Component.m_237115_("entity.ancientwarfare.worker." + getNpcSubtype());
    }

    @Override
    public float getWorkEffectiveness(NpcWorkType type) {
        // All or nothing: 1.0 for a matching type, otherwise 0.0.
        return canWorkAt(type) ? 1.0F : 0.0F;
    }

    @Override
    public boolean canWorkAt(NpcWorkType type) {
        NpcWorkType ownType = getWorkType();
        // NONE never matches, even for a worker whose own type is NONE.
        return type != null && type != NpcWorkType.NONE && type == ownType;
    }

    @Override
    public double getWorkRangeSq() {
        return WORK_REACH * WORK_REACH;
    }

    /**
     * A work order with no entries counts as unassigned, which lets NearbyWorkGoal run instead.
     */
    private boolean hasAssignedWorkOrder() {
        return AWCoreRegistryAccess.is(getOrdersStack(), AWCoreIds.WORK_ORDER)
                && !WorkOrderData.getWorkEntries(getOrdersStack()).isEmpty();
    }

    private static class MoveToCommandGoal extends Goal {

        private final WorkerNpcEntity worker;
        private final double speedModifier;
        private final double stopDistanceSq;
        private BlockPos target;

        private MoveToCommandGoal(WorkerNpcEntity worker, double speedModifier, double stopDistance) {
            this.worker = worker;
            this.speedModifier = speedModifier;
            this.stopDistanceSq = stopDistance * stopDistance;
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        /**
         * When the worker is already within the stop distance, the command is finished here
         * without starting. A target equal to BlockPos.f_121853_ never starts the goal.
         */
        @Override
        public boolean m_8036_() {
            if (worker.getCurrentCommand() != NpcCommandType.MOVE) {
                return false;
            }
            target = worker.getCommandTarget();
            if (!BlockPos.f_121853_.equals(target) && distanceToTargetSq() <= stopDistanceSq) {
                worker.clearCommand();
                worker.setWorkState(DEFAULT_WORK_STATE);
                return false;
            }
            return !BlockPos.f_121853_.equals(target) && distanceToTargetSq() > stopDistanceSq;
        }

        @Override
        public boolean m_8045_() {
            return worker.getCurrentCommand() == NpcCommandType.MOVE
                    && target != null
                    && distanceToTargetSq() > stopDistanceSq;
        }

        @Override
        public void m_8037_() {
            // The path is reissued every tick toward the block centre (x + 0.5, z + 0.5) at
            // playerSprintNavigationSpeed().
            worker.m_21563_().m_24946_(target.m_123341_() + 0.5D, target.m_123342_(), target.m_123343_() + 0.5D);
            worker.m_21573_().m_26519_(target.m_123341_() + 0.5D, target.m_123342_(), target.m_123343_() + 0.5D, worker.playerSprintNavigationSpeed());
        }

        @Override
        public void m_8041_() {
            // The command is cleared only on real arrival. If the goal is interrupted, for example
            // by a higher-priority goal, the MOVE command stays and the goal can start again
            // later.
            if (worker.getCurrentCommand() == NpcCommandType.MOVE && target != null && distanceToTargetSq() <= stopDistanceSq) {
                worker.clearCommand();
                worker.setWorkState(DEFAULT_WORK_STATE);
            }
            target = null;
            worker.m_21573_().m_26573_();
        }

        private double distanceToTargetSq() {
            return worker.m_20275_(target.m_123341_() + 0.5D, target.m_123342_(), target.m_123343_() + 0.5D);
        }
    }

    /**
     * Visits the order's entries in a round-robin. It works each site for the entry's length, then
     * adds energy and moves on. Sites without work, or that can't be found or reached, are put on
     * a per-position retry timer.
     */
    private static class WorkOrderGoal extends Goal {

        /**
         * Used when an entry's workLength is zero or negative.
         */
        private static final int DEFAULT_WORK_TICKS = 10;
        /**
         * A found site with no work is retried after 40 ticks. A missing, mismatched or
         * unreachable site waits UNREACHABLE_RETRY_TICKS (200).
         */
        private static final int IDLE_RETRY_TICKS = 40;

        private final WorkerNpcEntity worker;
        private final NpcApproach approach;
        /**
         * Position mapped to the game time before which the entry is skipped. It is cleared
         * whenever the order revision changes.
         */
        private final Map<BlockPos, Long> retryAt = new HashMap<>();
        private List<WorkOrderData.WorkEntry> entries = List.of();
        private int revision = -1;
        private long nextSearch;
        private BlockPos target;

        private WorkOrderGoal(WorkerNpcEntity worker) {
            this.worker = worker;
            this.approach = new NpcApproach(worker, WORK_REACH);
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            if (!canWork()) {
                return false;
            }
            ItemStack order = worker.getOrdersStack();
            if (revision != worker.workOrderRevision) {
                revision = worker.workOrderRevision;
                entries = WorkOrderData.getWorkEntries(order);
                retryAt.clear();
                nextSearch = 0;
            }
            // A failed dimension check stops the goal without setting a retry time, so it is
            // checked again on the next call.
            if (entries.isEmpty() || !WorkOrderData.matchesDimension(order, worker.m_9236_())) {
                return false;
            }
            long now = worker.m_9236_().m_46467_();
            if (now < nextSearch) {
                return false;
            }
            String dimension = worker.m_9236_().m_46472_().m_135782_().toString();
            // Every entry must either leave its dimension blank or match the current one. One
            // foreign entry blocks the whole order.
            if (entries.stream().anyMatch(entry -> !entry.dimension().isEmpty() && !entry.dimension().equals(dimension))) {
                return false;
            }
            if (worker.workOrderIndex < 0 || worker.workOrderIndex >= entries.size()) {
                worker.workOrderIndex = 0;
                worker.workTicksAtSite = 0;
            }
            // Walk the order once, starting at the current entry, until a site with work is found.
            long earliestRetry = Long.MAX_VALUE;
            // Example with three entries and index 1: entry 1 is waiting until now+30, entry 2 has
            // no work and gets now+40, entry 0 has no site and gets now+200. earliestRetry becomes
            // now+30, and after three advances the index is back at 1. On success the index stays
            // on the found entry.
            for (int attempt = 0; attempt < entries.size(); attempt++) {
                BlockPos pos = entries.get(worker.workOrderIndex).pos();
                long retry = retryAt.getOrDefault(pos, 0L);
                if (retry <= now) {
                    WorkSite worksite = resolveWorkSite(pos);
                    if (worksite != null && worksite.hasWork()) {
                        target = pos;
                        return true;
                    }
                    retry = now + (worksite == null ? UNREACHABLE_RETRY_TICKS : IDLE_RETRY_TICKS);
                    retryAt.put(pos, retry);
                }
                earliestRetry = Math.min(earliestRetry, retry);
                advance();
            }
            // No search happens before the earliest pending retry, which avoids scanning the whole
            // order every tick.
            nextSearch = earliestRetry;
            worker.setWorkState(NO_WORK_STATE);
            return false;
        }

        @Override
        public boolean m_8045_() {
            // A revision change drops the current target at once, so a replaced order is never
            // worked against stale entries.
            return target != null && revision == worker.workOrderRevision && canWork();
        }

        @Override
        public void m_8037_() {
            if (target == null) {
                return;
            }
            // The site is resolved again every tick because the block can change or lose its work
            // while the worker is on the way.
            WorkSite site = resolveWorkSite(target);
            if (site == null) {
                postpone(UNREACHABLE_RETRY_TICKS, NO_WORK_SITE_STATE);
            } else if (!site.hasWork()) {
                postpone(IDLE_RETRY_TICKS, NO_WORK_STATE);
            } else {
                NpcApproach.Result result = approach.tick(target, worker.playerSprintNavigationSpeed());
                if (result == NpcApproach.Result.UNREACHABLE) {
                    postpone(UNREACHABLE_RETRY_TICKS, NO_WORK_SITE_STATE);
                } else if (result == NpcApproach.Result.MOVING) {
                    // The tick count restarts while the worker is still approaching, so only ticks
                    // spent at the site count toward the entry's length.
                    worker.workTicksAtSite = 0;
                    worker.setWorkState(MOVE_TO_WORK_STATE);
                } else {
                    workAt(site);
                }
            }
        }

        private boolean canWork() {
            return worker.getCurrentCommand() == NpcCommandType.NONE
                    && !NpcWaterEscape.isRecoveryActive(worker)
                    && !worker.isGettingFood()
                    && !worker.isGuiInteractionPaused()
                    && AWCoreRegistryAccess.is(worker.getOrdersStack(), AWCoreIds.WORK_ORDER)
                    && WorkOrderData.isNightShift(worker.getOrdersStack()) == worker.m_9236_().m_46462_()
                    && !worker.shouldShelterAtHome();
        }

        private WorkSite resolveWorkSite(BlockPos pos) {
            WorkSite site = WorkSites.get(worker.m_9236_(), pos).orElse(null);
            // A site whose work type this worker can't do is treated as missing, so it gets the
            // longer 200-tick back-off.
            return site == null || !worker.canWorkAt(site.getWorkType()) ? null : site;
        }

        /**
         * Example: with workLength 0 the worker stays for DEFAULT_WORK_TICKS (10) ticks, calling
         * onWorkerTick on each; at the tenth tick addEnergyFromWorker is called and the next entry
         * is chosen. A hand swing plays whenever f_19797_ is a multiple of 10.
         */
        private void workAt(WorkSite site) {
            worker.setWorkState(WORKING_STATE);
            worker.workTicksAtSite++;
            site.onWorkerTick(worker);
            if (worker.f_19797_ % 10 == 0) {
                worker.m_6674_(InteractionHand.MAIN_HAND);
            }
            // The index still points at target's entry, because advance() is only called in the
            // same step that clears target.
            int length = entries.get(worker.workOrderIndex).workLength();
            if (worker.workTicksAtSite >= (length > 0 ? length : DEFAULT_WORK_TICKS)) {
                site.addEnergyFromWorker(worker);
                advance();
                target = null;
            }
        }

        /**
         * The skipped entry is timed out and the index moves past it, so the next canUse tries
         * other entries first.
         */
        private void postpone(int delay, String state) {
            retryAt.put(target, worker.m_9236_().m_46467_() + delay);
            advance();
            target = null;
            worker.m_21573_().m_26573_();
            worker.setWorkState(state);
        }

        private void advance() {
            // entries is non-empty here, because canUse returns early on an empty list and a
            // revision change ends the goal before entries could be replaced.
            worker.workOrderIndex = (worker.workOrderIndex + 1) % entries.size();
            worker.workTicksAtSite = 0;
        }

        @Override
        public void m_8041_() {
            target = null;
            approach.reset();
            worker.m_21573_().m_26573_();
            if (worker.getCurrentCommand() == NpcCommandType.NONE) {
                worker.setWorkState(DEFAULT_WORK_STATE);
            }
        }
    }

    /**
     * Used only by workers with no usable work order. It finds the closest site of the worker's
     * own type within 24 blocks and keeps working it for as long as it reports work. Unlike
     * WorkOrderGoal, it stays at one site and adds energy every 10 ticks.
     */
    private static class NearbyWorkGoal extends Goal {

        private static final int SEARCH_RADIUS = 24;
        private static final int VERTICAL_SEARCH_RADIUS = 8;
        private static final int SEARCH_RETRY_TICKS = 40;
        private static final int DEFAULT_WORK_TICKS = 10;

        private final WorkerNpcEntity worker;
        private final NpcApproach approach;
        /**
         * Site position mapped to the f_19797_ tick before which it is skipped. These are entity
         * ticks, not game time as in WorkOrderGoal.
         */
        private final Map<BlockPos, Integer> rejectedUntil = new HashMap<>();
        private BlockPos target;
        private int nextSearchTick;

        private NearbyWorkGoal(WorkerNpcEntity worker) {
            this.worker = worker;
            this.approach = new NpcApproach(worker, WORK_REACH);
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            if (!canAutomaticallyWork() || worker.f_19797_ < nextSearchTick) {
                return false;
            }
            pruneRejectedTargets();
            target = findNearestAvailableWorksite();
            if (target == null) {
                worker.setWorkState(NO_WORK_STATE);
                // A failed search suppresses new searches for 40 of the worker's ticks.
                nextSearchTick = worker.f_19797_ + SEARCH_RETRY_TICKS;
                return false;
            }
            worker.workTicksAtSite = 0;
            return true;
        }

        @Override
        public boolean m_8045_() {
            return canAutomaticallyWork() && target != null;
        }

        @Override
        public void m_8037_() {
            if (target == null) {
                return;
            }
            WorkSite site = WorkSites.getDirect(worker.m_9236_(), target).orElse(null);
            // If the site vanished, changed type or ran out of work, the target is dropped.
            // canContinueToUse then fails, and a new search may start at once.
            if (site == null || !worker.canWorkAt(site.getWorkType()) || !site.hasWork()) {
                target = null;
                worker.m_21573_().m_26573_();
                return;
            }
            NpcApproach.Result result = approach.tick(target, worker.playerSprintNavigationSpeed());
            if (result == NpcApproach.Result.UNREACHABLE) {
                rejectedUntil.put(target, worker.f_19797_ + UNREACHABLE_RETRY_TICKS);
                target = null;
                worker.setWorkState(NO_WORK_SITE_STATE);
                worker.m_21573_().m_26573_();
                return;
            }
            if (result == NpcApproach.Result.MOVING) {
                worker.workTicksAtSite = 0;
                worker.setWorkState(MOVE_TO_WORK_STATE);
                return;
            }
            worker.setWorkState(WORKING_STATE);
            worker.workTicksAtSite++;
            site.onWorkerTick(worker);
            if (worker.f_19797_ % 10 == 0) {
                worker.m_6674_(InteractionHand.MAIN_HAND);
            }
            // The count restarts after each energy hand-off instead of ending the goal, so the
            // worker stays at the same site.
            if (worker.workTicksAtSite >= DEFAULT_WORK_TICKS) {
                site.addEnergyFromWorker(worker);
                worker.workTicksAtSite = 0;
            }
        }

        @Override
        public void m_8041_() {
            approach.reset();
            worker.m_21573_().m_26573_();
            target = null;
            worker.workTicksAtSite = 0;
            if (worker.getCurrentCommand() == NpcCommandType.NONE) {
                worker.setWorkState(DEFAULT_WORK_STATE);
            }
        }

        private boolean canAutomaticallyWork() {
            return !worker.m_9236_().f_46443_
                    && !NpcWaterEscape.isRecoveryActive(worker)
                    && worker.getCurrentCommand() == NpcCommandType.NONE
                    && !worker.hasAssignedWorkOrder()
                    && worker.getWorkType() != NpcWorkType.NONE
                    && !worker.shouldRestAtHome()
                    && !worker.isGuiInteractionPaused()
                    && !worker.isGettingFood();
        }

        // Scans block entities in loaded chunks around the worker for the closest site it can work at.
        private BlockPos findNearestAvailableWorksite() {
            if (!(worker.m_9236_() instanceof ServerLevel serverLevel)) {
                return null;
            }
            BlockPos origin = worker.m_20183_();
            // Example: origin x = 5 gives floorDiv(-19, 16) = -2 and floorDiv(29, 16) = 1, so
            // chunks -2 to 1. With the same span on z, at most 16 chunks are scanned.
            int minChunkX = Math.floorDiv(origin.m_123341_() - SEARCH_RADIUS, 16);
            int maxChunkX = Math.floorDiv(origin.m_123341_() + SEARCH_RADIUS, 16);
            int minChunkZ = Math.floorDiv(origin.m_123343_() - SEARCH_RADIUS, 16);
            int maxChunkZ = Math.floorDiv(origin.m_123343_() + SEARCH_RADIUS, 16);

            double bestDistanceSq = Double.MAX_VALUE;
            BlockPos best = null;
            for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
                for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                    // Chunks for which m_7131_ returns null are skipped.
                    LevelChunk chunk = serverLevel.m_7726_().m_7131_(chunkX, chunkZ);
                    if (chunk == null) {
                        continue;
                    }
                    for (BlockEntity blockEntity : chunk.m_62954_().values()) {
                        BlockPos pos = blockEntity.m_58899_();
                        // Cheap height and rejection checks come before any site lookup.
                        if (Math.abs(pos.m_123342_() - origin.m_123342_()) > VERTICAL_SEARCH_RADIUS
                                || rejectedUntil.getOrDefault(pos, 0) > worker.f_19797_) {
                            continue;
                        }
                        double distanceSq = origin.m_123331_(pos);
                        // The strict comparison keeps the first site found among equally distant
                        // ones, and anything farther than the current best is skipped before
                        // WorkSites is queried.
                        if (distanceSq > SEARCH_RADIUS * SEARCH_RADIUS || distanceSq >= bestDistanceSq) {
                            continue;
                        }
                        WorkSite site = WorkSites.getDirect(serverLevel, pos).orElse(null);
                        if (site != null && worker.canWorkAt(site.getWorkType()) && site.hasWork()) {
                            // A separate copy of the position is stored as the result.
                            best = pos.m_7949_();
                            bestDistanceSq = distanceSq;
                        }
                    }
                }
            }
            return best;
        }

        private void pruneRejectedTargets() {
            // Removing expired entries keeps the map limited to sites still being avoided.
            rejectedUntil.entrySet().removeIf(entry -> entry.getValue() <= worker.f_19797_);
        }
    }
}
