/*
 * Keeps the state of a player-owned NPC in synced entity data: its owner, current command, home,
 * follow target, town hall, upkeep food and dragon mount, and writes it to and reads it from a
 * tag. The update override drops targets it may not harm, applies the follow recall and the
 * attack-command target, freezes the NPC while any player has its menu open, runs the base update,
 * and then runs the food-supply logic. The food counter goes down by one per update and is
 * refilled from the carried food stack, the upkeep container or the nearest town hall. Formation
 * offsets from a baton-holding commander and the drive helpers steer any mount or cart the NPC
 * rides. On death the NPC is recorded at its town hall, or queued if that chunk cannot be reached.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.common.inventory.ItemHandlerAccess;
import net.lanriren.ancientwarfare.core.common.npc.NpcCommandType;
import net.lanriren.ancientwarfare.core.common.npc.NpcOwnerAccess;
import net.lanriren.ancientwarfare.core.common.npc.NpcTargeting;
import net.lanriren.ancientwarfare.core.common.npc.UpkeepOrderData;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.compat.IceAndFireHippocampusCompat;
import net.lanriren.ancientwarfare.core.compat.IceAndFireHippogryphCompat;
import net.lanriren.ancientwarfare.core.item.CommandBatonItem;
import net.lanriren.ancientwarfare.core.tile.TownHallBlockEntity;
import net.lanriren.ancientwarfare.core.tile.TownHallDeathData;

/**
 * Subclasses change behaviour through the protected hooks hasActiveWeaponDeployment,
 * shouldSkipIdleMountedStop and usesCustomMountedMovement, which all return false here, and
 * through the CombatNpcEntity, WorkerNpcEntity and PriestNpcEntity type checks made further down.
 */
public abstract class PlayerOwnedNpcEntity extends NpcBaseEntity implements NpcOwnerAccess {

    /**
     * Each accessor below is registered against this class, and m_8097_ gives every one of them
     * its default before anything reads it.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.m_135353_(PlayerOwnedNpcEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<String> CURRENT_COMMAND = SynchedEntityData.m_135353_(PlayerOwnedNpcEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<BlockPos> COMMAND_TARGET = SynchedEntityData.m_135353_(PlayerOwnedNpcEntity.class, EntityDataSerializers.f_135038_);
    private static final EntityDataAccessor<Boolean> HOME_SET = SynchedEntityData.m_135353_(PlayerOwnedNpcEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<BlockPos> HOME_POS = SynchedEntityData.m_135353_(PlayerOwnedNpcEntity.class, EntityDataSerializers.f_135038_);
    private static final EntityDataAccessor<Optional<UUID>> FOLLOW_TARGET = SynchedEntityData.m_135353_(PlayerOwnedNpcEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<ItemStack> ORDERS_STACK = SynchedEntityData.m_135353_(PlayerOwnedNpcEntity.class, EntityDataSerializers.f_135033_);
    private static final EntityDataAccessor<ItemStack> UPKEEP_STACK = SynchedEntityData.m_135353_(PlayerOwnedNpcEntity.class, EntityDataSerializers.f_135033_);
    private static final EntityDataAccessor<ItemStack> FOOD_STACK = SynchedEntityData.m_135353_(PlayerOwnedNpcEntity.class, EntityDataSerializers.f_135033_);
    private static final EntityDataAccessor<Integer> FOOD_REMAINING = SynchedEntityData.m_135353_(PlayerOwnedNpcEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> GETTING_FOOD = SynchedEntityData.m_135353_(PlayerOwnedNpcEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> TOWN_HALL_SET = SynchedEntityData.m_135353_(PlayerOwnedNpcEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<BlockPos> TOWN_HALL_POS = SynchedEntityData.m_135353_(PlayerOwnedNpcEntity.class, EntityDataSerializers.f_135038_);

    /**
     * Holds -1 when there is no dragon mount; isLogicalDragonRider treats any value of 0 or more
     * as a mount id. The id is not written to the tag, so after loading only dragonRiderMountUuid
     * marks the NPC as a rider.
     */
    private static final EntityDataAccessor<Integer> DRAGON_RIDER_MOUNT =
            SynchedEntityData.m_135353_(PlayerOwnedNpcEntity.class, EntityDataSerializers.f_135028_);

    /**
     * GETTING_FOOD has no tag key, so a reloaded NPC always starts without a food run in progress.
     */
    private static final String TAG_OWNER = "Owner";
    private static final String TAG_CURRENT_COMMAND = "CurrentCommand";
    private static final String TAG_COMMAND_TARGET = "CommandTarget";
    private static final String TAG_HOME_SET = "HomeSet";
    private static final String TAG_HOME_POS = "HomePos";
    private static final String TAG_FOLLOW_TARGET = "FollowTarget";
    private static final String TAG_ORDERS_STACK = "OrdersStack";
    private static final String TAG_UPKEEP_STACK = "UpkeepStack";
    private static final String TAG_FOOD_STACK = "FoodStack";
    private static final String TAG_TOWN_HALL_SET = "TownHallSet";
    private static final String TAG_TOWN_HALL_POS = "TownHallPos";

    private static final String TAG_DRAGON_RIDER_MOUNT = "DragonRiderMount";
    private static final String TAG_FOOD_REMAINING = "FoodRemaining";
    private static final String TAG_ATTACK_COMMAND_TARGET = "AttackCommandTarget";
    /**
     * Compared against squared distance, so the NPC counts as in reach once it is within 3 blocks
     * of the supply block's centre (9 squared).
     */
    private static final int FOOD_ACTION_RANGE = 3;
    /**
     * After a failed food run the NPC waits this many updateFoodSupply calls (200) before it tries
     * again.
     */
    private static final int FOOD_SUPPLY_RETRY_TICKS = 20 * 10;
    /**
     * The two distances form a hysteresis. Recall starts beyond 24 blocks and ends only within 10,
     * so an NPC near either edge does not switch state on every update.
     */
    private static final double FOLLOW_COMBAT_RECALL_DISTANCE = 24.0D;
    private static final double FOLLOW_COMBAT_RESUME_DISTANCE = 10.0D;

    /**
     * Counts open menus per player, so two menus from the same player need two endGuiInteraction
     * calls before that player stops holding the NPC frozen.
     */
    private final Map<UUID, Integer> guiViewers = new HashMap<>();
    /**
     * The formation fields are not saved. They stay valid only while assignCombatGroupFormation
     * keeps refreshing combatGroupRefreshTime; see getCombatGroupCommander.
     */
    private java.util.UUID combatGroupCommanderId;
    private Vec3 combatGroupOffset = Vec3.f_82478_;
    private long combatGroupRefreshTime = Long.MIN_VALUE;
    /**
     * Unlike the synced mount id, this UUID is saved, and dragonSeatReserved is only restored when
     * it is present.
     */
    private java.util.UUID dragonRiderMountUuid;
    private boolean dragonSeatReserved;
    /**
     * The player-ordered attack target. enforceAttackCommandTarget keeps re-applying it while the
     * command is ATTACK.
     */
    private java.util.UUID attackCommandTargetUuid;
    /**
     * Only workers use workerFoodApproach and workerFoodRetryTarget. stopGettingFood drops the
     * approach, and a new one is built on the next food run.
     */
    private int foodSupplyRetryTicks;
    private NpcApproach workerFoodApproach;
    private BlockPos workerFoodRetryTarget;
    private boolean followCombatRecallActive;
    /**
     * Ticked from updateFollowRecall whenever the NPC follows a live player, and reset as soon as
     * that stops.
     */
    private final NpcFollowTeleport followTeleport = new NpcFollowTeleport();

    /**
     * The food-supply goal and the follow goal share priority 3.
     */
    protected PlayerOwnedNpcEntity(EntityType<? extends PlayerOwnedNpcEntity> type, Level level) {
        super(type, level);
        this.f_21345_.m_25352_(3, new FoodSupplyGoal(this));
        this.f_21345_.m_25352_(3, new FollowPlayerGoal(this, 3.0F, 6.0F));
    }

    /**
     * These are the values a fresh NPC has until a tag or a setter changes them. Missing tag keys
     * on load leave them in place.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(OWNER, Optional.empty());
        f_19804_.m_135372_(CURRENT_COMMAND, NpcCommandType.NONE.name());
        f_19804_.m_135372_(COMMAND_TARGET, BlockPos.f_121853_);
        f_19804_.m_135372_(HOME_SET, false);
        f_19804_.m_135372_(HOME_POS, BlockPos.f_121853_);
        f_19804_.m_135372_(FOLLOW_TARGET, Optional.empty());
        f_19804_.m_135372_(ORDERS_STACK, ItemStack.f_41583_);
        f_19804_.m_135372_(UPKEEP_STACK, ItemStack.f_41583_);
        f_19804_.m_135372_(FOOD_STACK, ItemStack.f_41583_);
        f_19804_.m_135372_(FOOD_REMAINING, 0);
        f_19804_.m_135372_(GETTING_FOOD, false);
        f_19804_.m_135372_(TOWN_HALL_SET, false);
        f_19804_.m_135372_(TOWN_HALL_POS, BlockPos.f_121853_);
        f_19804_.m_135372_(DRAGON_RIDER_MOUNT, -1);
    }

    /**
     * Block positions go through m_121878_ into a long and are read back with BlockPos.m_122022_.
     * The three item stacks are skipped when m_41619_ is true, so a load without the key keeps the
     * registered default.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        getOwner().ifPresent(owner -> tag.m_128362_(TAG_OWNER, owner));
        tag.m_128359_(TAG_CURRENT_COMMAND, getCurrentCommand().name());
        tag.m_128356_(TAG_COMMAND_TARGET, getCommandTarget().m_121878_());
        tag.m_128379_(TAG_HOME_SET, hasHome());
        tag.m_128356_(TAG_HOME_POS, getHomePos().m_121878_());
        if (attackCommandTargetUuid != null) {
            tag.m_128362_(TAG_ATTACK_COMMAND_TARGET, attackCommandTargetUuid);
        }
        getFollowTarget().ifPresent(target -> tag.m_128362_(TAG_FOLLOW_TARGET, target));
        if (dragonRiderMountUuid != null) {
            tag.m_128362_(TAG_DRAGON_RIDER_MOUNT, dragonRiderMountUuid);
        }
        if (dragonSeatReserved) {
            tag.m_128379_("DragonSeatReserved", true);
        }
        if (!getOrdersStack().m_41619_()) {
            tag.m_128365_(TAG_ORDERS_STACK, getOrdersStack().m_41739_(new CompoundTag()));
        }
        if (!getUpkeepStack().m_41619_()) {
            tag.m_128365_(TAG_UPKEEP_STACK, getUpkeepStack().m_41739_(new CompoundTag()));
        }
        if (!getFoodStack().m_41619_()) {
            tag.m_128365_(TAG_FOOD_STACK, getFoodStack().m_41739_(new CompoundTag()));
        }
        tag.m_128405_(TAG_FOOD_REMAINING, getFoodRemaining());
        tag.m_128379_(TAG_TOWN_HALL_SET, hasTownHall());
        tag.m_128356_(TAG_TOWN_HALL_POS, getTownHallPos().m_121878_());
    }

    /**
     * The owner and follow target are set only when their keys are present, so loading never
     * clears an owner that is already set.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_(TAG_OWNER)) {
            setOwner(tag.m_128342_(TAG_OWNER));
        }
        dragonRiderMountUuid = tag.m_128403_(TAG_DRAGON_RIDER_MOUNT) ? tag.m_128342_(TAG_DRAGON_RIDER_MOUNT) : null;
        // A reserved seat is only restored together with a mount UUID. A stray seat flag with no
        // mount is dropped.
        dragonSeatReserved = dragonRiderMountUuid != null && tag.m_128471_("DragonSeatReserved");
        attackCommandTargetUuid = tag.m_128403_(TAG_ATTACK_COMMAND_TARGET)
            ? tag.m_128342_(TAG_ATTACK_COMMAND_TARGET)
            : null;
        // Orders are restored before the command: a worker given a work order drops its running
        // command, which must not happen to the command it was saved with.
        if (tag.m_128441_(TAG_ORDERS_STACK)) {
            setOrdersStack(ItemStack.m_41712_(tag.m_128469_(TAG_ORDERS_STACK)));
        }
        if (tag.m_128441_(TAG_UPKEEP_STACK)) {
            setUpkeepStack(ItemStack.m_41712_(tag.m_128469_(TAG_UPKEEP_STACK)));
        }
        if (tag.m_128441_(TAG_CURRENT_COMMAND)) {
            setCurrentCommand(parseCommand(tag.m_128461_(TAG_CURRENT_COMMAND)));
        }
        if (tag.m_128441_(TAG_COMMAND_TARGET)) {
            setCommandTarget(BlockPos.m_122022_(tag.m_128454_(TAG_COMMAND_TARGET)));
        }
        if (tag.m_128441_(TAG_HOME_SET)) {
            // The home and town hall flags are written straight to the data. setHome would always
            // set the flag to true and would replace a null position with the current block.
            f_19804_.m_135381_(HOME_SET, tag.m_128471_(TAG_HOME_SET));
        }
        if (tag.m_128441_(TAG_HOME_POS)) {
            f_19804_.m_135381_(HOME_POS, BlockPos.m_122022_(tag.m_128454_(TAG_HOME_POS)));
        }
        if (tag.m_128403_(TAG_FOLLOW_TARGET)) {
            setFollowTarget(tag.m_128342_(TAG_FOLLOW_TARGET));
        }
        if (tag.m_128441_(TAG_FOOD_STACK)) {
            // On the server setFoodStack also calls stopGettingFood. This has no effect during
            // loading because GETTING_FOOD is never saved.
            setFoodStack(ItemStack.m_41712_(tag.m_128469_(TAG_FOOD_STACK)));
        }
        if (tag.m_128441_(TAG_FOOD_REMAINING)) {
            setFoodRemaining(tag.m_128451_(TAG_FOOD_REMAINING));
        }
        if (tag.m_128441_(TAG_TOWN_HALL_SET)) {
            f_19804_.m_135381_(TOWN_HALL_SET, tag.m_128471_(TAG_TOWN_HALL_SET));
        }
        if (tag.m_128441_(TAG_TOWN_HALL_POS)) {
            f_19804_.m_135381_(TOWN_HALL_POS, BlockPos.m_122022_(tag.m_128454_(TAG_TOWN_HALL_POS)));
        }
    }

    @Override
    public Optional<UUID> getOwner() {
        return f_19804_.m_135370_(OWNER);
    }

    public void setOwner(UUID owner) {
        f_19804_.m_135381_(OWNER, Optional.ofNullable(owner));
    }

    /**
     * Allies protected by NpcTargeting count as allied even when the base check says they are not.
     */
    @Override
    public boolean m_7307_(Entity other) {
        return NpcTargeting.isProtectedAlly(this, other) || super.m_7307_(other);
    }

    /**
     * Runs only on the server and only for players allowed to command the NPC. The first viewer
     * freezes it at once, before the next update.
     */
    public void beginGuiInteraction(Player player) {
        if (m_9236_().f_46443_ || player == null || !hasCommandPermission(player)) {
            return;
        }
        if (guiViewers.isEmpty()) {
            freezeForGui();
        }
        guiViewers.merge(player.m_20148_(), 1, Integer::sum);
    }

    /**
     * Players with no recorded menu are ignored, which makes an extra close harmless. When the
     * last viewer leaves, navigation gets the same m_26573_ call freezeForGui uses, so a path
     * queued during the pause is not resumed.
     */
    public void endGuiInteraction(Player player) {
        if (m_9236_().f_46443_ || player == null) {
            return;
        }
        UUID playerId = player.m_20148_();
        Integer openMenus = guiViewers.get(playerId);
        if (openMenus == null) {
            return;
        }
        if (openMenus > 1) {
            guiViewers.put(playerId, openMenus - 1);
        } else {
            guiViewers.remove(playerId);
        }
        if (guiViewers.isEmpty()) {
            m_21573_().m_26573_();
        }
    }

    public boolean isGuiInteractionPaused() {
        return !guiViewers.isEmpty();
    }

    /**
     * A target the NPC may no longer harm is dropped first. The recall and attack-command checks
     * run before the base update so that update sees the adjusted target. The freeze is applied
     * both before and after the base update so that movement set inside it is cancelled.
     */
    @Override
    public void m_8119_() {
        if (m_5448_() != null && !NpcTargeting.canHarm(this, m_5448_())) {
            m_6710_(null);
            m_6703_(null);
        }
        this.updateFollowRecall();
        this.enforceAttackCommandTarget();
        if (isGuiInteractionPaused()) {
            freezeForGui();
        }
        super.m_8119_();
        if (isGuiInteractionPaused()) {
            freezeForGui();
        }
        updateFoodSupply();
    }

    /**
     * Recall applies only on the server and only under a FOLLOW command with a live, resolvable
     * player. In every other case the recall flag and the teleport helper are reset.
     */
    private void updateFollowRecall() {
        if (!(m_9236_() instanceof ServerLevel serverLevel) || getCurrentCommand() != NpcCommandType.FOLLOW) {
            followCombatRecallActive = false;
            followTeleport.reset();
            return;
        }
        Player target = getFollowTargetPlayer().orElse(null);
        if (target == null) {
            followCombatRecallActive = false;
            followTeleport.reset();
            return;
        }
        // While riding, distance is measured from m_20201_ rather than from the NPC, so a mount
        // left behind counts as far away.
        Entity movingEntity = m_20202_() != null ? m_20201_() : this;
        double distanceSq = movingEntity.m_20280_(target);
        // Worked example: at 20 blocks (400) an inactive recall stays off because 400 is not above
        // 576. At 25 blocks (625) it turns on, and it stays on until the player is within 10
        // blocks (100 or less).
        if (!followCombatRecallActive && distanceSq > FOLLOW_COMBAT_RECALL_DISTANCE * FOLLOW_COMBAT_RECALL_DISTANCE) {
            followCombatRecallActive = true;
        } else if (followCombatRecallActive && distanceSq <= FOLLOW_COMBAT_RESUME_DISTANCE * FOLLOW_COMBAT_RESUME_DISTANCE) {
            followCombatRecallActive = false;
        }
        // During a recall every target is cleared so combat does not pull the NPC away from the
        // player. Outside a recall only targets that NpcWaterEscape rejects are cleared.
        if (followCombatRecallActive) {
            m_6710_(null);
            m_6703_(null);
        } else if (m_5448_() != null && !NpcWaterEscape.allowsFollowThreat(this, m_5448_())) {
            m_6710_(null);
            m_6703_(null);
        }
        // The teleport helper ticks whether or not a recall is active, as long as a follow player
        // exists.
        followTeleport.tick(serverLevel, this, target);
    }

    /**
     * A null target always reaches the base call. A real target can be held back by the mounted
     * movement helper's deferThreat or rejected by NpcWaterEscape, in which case the current
     * target stays as it was.
     */
    @Override
    public void m_6710_(LivingEntity target) {
        if (target != null) {
            var movement = mountedMovement();
            if (movement != null && movement.deferThreat(this, target)) {
                return;
            }
        }
        if (target == null || NpcWaterEscape.allowsFollowThreat(this, target)) {
            super.m_6710_(target);
        }
    }

    public boolean isFollowCombatRecallActive() {
        return followCombatRecallActive;
    }

    /**
     * Stops the NPC's own navigation and velocity. It stops the vehicle as well only when this NPC
     * is the vehicle's m_146895_ entity, so a passenger sitting behind someone else's seat does
     * not halt that vehicle.
     */
    private void freezeForGui() {
        m_21573_().m_26573_();
        m_20256_(Vec3.f_82478_);
        Entity vehicle = m_20202_();
        if (vehicle != null && vehicle.m_146895_() == this) {
            if (vehicle instanceof Mob mount) {
                mount.m_21573_().m_26573_();
            }
            vehicle.m_20256_(Vec3.f_82478_);
        }
    }

    /**
     * When no owner is set every player passes. Otherwise only the player whose UUID matches the
     * owner passes.
     */
    public boolean hasCommandPermission(Player player) {
        return getOwner().map(owner -> owner.equals(player.m_20148_())).orElse(true);
    }

    /**
     * The command is stored as the enum constant's name, so a value that no longer parses reads as
     * NONE.
     */
    public NpcCommandType getCurrentCommand() {
        return parseCommand(f_19804_.m_135370_(CURRENT_COMMAND));
    }

    public void setCurrentCommand(NpcCommandType command) {
        f_19804_.m_135381_(CURRENT_COMMAND, (command == null ? NpcCommandType.NONE : command).name());
    }

    public BlockPos getCommandTarget() {
        return f_19804_.m_135370_(COMMAND_TARGET);
    }

    public void setCommandTarget(BlockPos target) {
        f_19804_.m_135381_(COMMAND_TARGET, target == null ? BlockPos.f_121853_ : target);
    }

    /**
     * Does not go through clearCommand. It drops the follow target, the ordered attack target and
     * the current target directly, then stores the destination before switching the command to
     * MOVE.
     */
    public void setMoveCommand(BlockPos target) {
        setFollowTarget(null);
        attackCommandTargetUuid = null;
        m_6710_(null);
        setCommandTarget(target);
        setCurrentCommand(NpcCommandType.MOVE);
    }

    /**
     * clearCommand already clears the follow target only when the previous command was FOLLOW, so
     * it is cleared again here for every other case.
     */
    public void setBreachCommand(BlockPos wall) {
        clearCommand();
        setFollowTarget(null);
        setCommandTarget(wall);
        setCurrentCommand(NpcCommandType.BREACH);
    }

    /**
     * Returns the ordered target only while the command is still ATTACK, so a stale UUID left from
     * an earlier order is never reported.
     */
    UUID orderedAttackTarget() {
        return getCurrentCommand() == NpcCommandType.ATTACK ? attackCommandTargetUuid : null;
    }

    /**
     * Targets the NPC may not harm are ignored, and the current command is kept. The UUID is
     * stored before the target is set, because setTarget may defer or refuse it and
     * enforceAttackCommandTarget then keeps retrying from the UUID.
     */
    public void setAttackCommand(LivingEntity target) {
        if (!NpcTargeting.canHarm(this, target)) {
            return;
        }
        setFollowTarget(null);
        attackCommandTargetUuid = target.m_20148_();
        setCurrentCommand(NpcCommandType.ATTACK);
        followCombatRecallActive = false;
        m_6710_(target);
    }

    /**
     * Sets the command target back to BlockPos.f_121853_, the same value updateMountedMoveMovement
     * treats as having no destination.
     */
    public void clearCommand() {
        NpcCommandType previous = getCurrentCommand();
        if (previous == NpcCommandType.FOLLOW) {
            setFollowTarget(null);
        }
        setCurrentCommand(NpcCommandType.NONE);
        attackCommandTargetUuid = null;
        setCommandTarget(BlockPos.f_121853_);
        m_6710_(null);
    }

    /**
     * Any command other than ATTACK drops the stored UUID. On the client the UUID is left alone
     * while the command is ATTACK.
     */
    private void enforceAttackCommandTarget() {
        if (m_9236_().f_46443_ || getCurrentCommand() != NpcCommandType.ATTACK) {
            if (getCurrentCommand() != NpcCommandType.ATTACK) {
                attackCommandTargetUuid = null;
            }
            return;
        }
        // An ATTACK command with no stored UUID adopts the current target if it may be harmed, so
        // an attack set without a UUID still gets one.
        if (attackCommandTargetUuid == null) {
            LivingEntity current = m_5448_();
            if (NpcTargeting.canHarm(this, current)) {
                attackCommandTargetUuid = current.m_20148_();
            }
            return;
        }
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        // If the entity is not found, for example because it is outside loaded chunks, the order
        // is kept. If it is found but can no longer be harmed, such as a dead entity or an ally,
        // the whole command is cleared.
        Entity entity = serverLevel.m_8791_(attackCommandTargetUuid);
        if (entity instanceof LivingEntity living && NpcTargeting.canHarm(this, living)) {
            if (m_5448_() != living) {
                m_6710_(living);
            }
        } else if (entity != null) {
            clearCommand();
        }
    }

    /**
     * Stores the commander and its lateral and rear offset, and stamps the current game time. The
     * commander must call this again within 40 ticks or the assignment lapses.
     */
    public void assignCombatGroupFormation(PlayerOwnedNpcEntity commander, double lateralOffset, double rearOffset) {
        if (commander == null) {
            return;
        }
        combatGroupCommanderId = commander.m_20148_();
        combatGroupOffset = new Vec3(lateralOffset, 0.0D, rearOffset);
        combatGroupRefreshTime = m_9236_().m_46467_();
    }

    /**
     * An NPC can never join its own group. It can join a new commander only when it has no valid
     * commander, or re-join the one it already has.
     */
    public boolean canJoinCombatGroup(PlayerOwnedNpcEntity commander) {
        if (commander == null || commander == this) {
            return false;
        }
        var currentCommander = getCombatGroupCommander();
        return currentCommander.isEmpty() || currentCommander.get() == commander;
    }

    public boolean isCombatGroupEligible() {
        return this instanceof CombatNpcEntity;
    }

    public boolean isSiegeEngineerProfession() {
        return false;
    }

    public boolean canReceiveAttackCommand() {
        return this instanceof CombatNpcEntity;
    }

    protected boolean hasActiveWeaponDeployment() {
        return false;
    }

    /** The formation assignment expires unless the commander refreshes it within 40 ticks. */
    public Optional<PlayerOwnedNpcEntity> getCombatGroupCommander() {
        // On the client this always returns empty, which is why the cast to ServerLevel below does
        // not fail. An assignment older than 40 ticks also returns empty.
        if (combatGroupCommanderId == null || m_9236_().f_46443_
            || m_9236_().m_46467_() - combatGroupRefreshTime > 40L) {
            return Optional.empty();
        }
        Entity entity = ((ServerLevel) m_9236_()).m_8791_(combatGroupCommanderId);
        // The commander must be alive, have the same owner (Optional equality, so two ownerless
        // NPCs match), hold a baton in group mode, be eligible, ride the same kind of mount as
        // this NPC (dragon, hippogryph and hippocampus each checked), and list this NPC's UUID on
        // its baton.
        if (entity instanceof PlayerOwnedNpcEntity commander
            && commander.m_6084_()
            && getOwner().equals(commander.getOwner())
            && CommandBatonItem.isCombatGroupMode(commander.m_21205_())
            && commander.isCombatGroupEligible()
            && commander.isDragonRiderCombatGroupCommander() == this.isLogicalDragonRider()
            && commander.isHippogryphCombatGroupCommander() == this.isHippogryphRider()
            && commander.isHippocampusCombatGroupCommander() == this.isHippocampusRider()
            && CommandBatonItem.containsCombatGroupNpc(commander.m_21205_(), m_20148_())) {
            return Optional.of(commander);
        }
        return Optional.empty();
    }

    /**
     * The anchor is the commander's mount where there is one, so a mounted group lines up on the
     * mount rather than on the rider's raised position.
     */
    public Optional<Vec3> getCombatGroupFormationPosition() {
        return getCombatGroupCommander().map(commander -> {
            Vec3 anchor = commander.m_20182_();
            if (commander.isLogicalDragonRider()) {
                Entity mount = DragonRiderController.getLogicalMount(commander);
                if (mount != null) {
                    anchor = mount.m_20182_();
                } else {
                    // With no mount entity found, the commander's own position is lowered by 2.35
                    // so the anchor sits close to where the mount would be.
                    anchor = anchor.m_82492_(0.0D, 2.35D, 0.0D);
                }
            } else if (MountedMovement.ordinaryMount(commander)) {
                anchor = commander.m_20202_().m_20182_();
            } else if (commander instanceof CombatNpcEntity
                && IceAndFireHippogryphCompat.isHippogryph(commander.m_20202_())) {
                anchor = commander.m_20202_().m_20182_();
            } else if (commander instanceof CombatNpcEntity
                && IceAndFireHippocampusCompat.isHippocampus(commander.m_20202_())) {
                anchor = commander.m_20202_().m_20182_();
            }
            return combatGroupPosition(anchor, commander.m_146908_());
        });
    }

    /** Rotates the lateral/rear offset by the commander's yaw and applies it to the anchor. */
    Vec3 combatGroupPosition(Vec3 anchor, float bearing) {
        double yaw = Math.toRadians(bearing);
        double sin = Math.sin(yaw);
        double cos = Math.cos(yaw);
        return anchor.m_82520_(
            cos * combatGroupOffset.f_82479_ + sin * combatGroupOffset.f_82481_,
            0.0D,
            sin * combatGroupOffset.f_82479_ - cos * combatGroupOffset.f_82481_);
    }

    /**
     * Needs an eligible NPC holding a baton in combat-group mode in its m_21205_ stack. The rider
     * variants below add a mount-type check to this.
     */
    public boolean isCombatGroupCommander() {
        return isCombatGroupEligible() && CommandBatonItem.isCombatGroupMode(m_21205_());
    }

    public boolean isDragonRiderCombatGroupCommander() {
        return this instanceof CombatNpcEntity && isLogicalDragonRider() && isCombatGroupCommander();
    }

    public boolean isHippogryphRider() {
        return this instanceof CombatNpcEntity && IceAndFireHippogryphCompat.isHippogryph(m_20202_());
    }

    public boolean isHippogryphCombatGroupCommander() {
        return isHippogryphRider() && isCombatGroupCommander();
    }

    public boolean isHippocampusRider() {
        return this instanceof CombatNpcEntity && IceAndFireHippocampusCompat.isHippocampus(m_20202_());
    }

    public boolean isHippocampusCombatGroupCommander() {
        return isHippocampusRider() && isCombatGroupCommander();
    }

    /**
     * Formation is followed only when there is no command, no food run, no live target, and a
     * commander that passes every check in getCombatGroupCommander.
     */
    public boolean shouldFollowCombatGroupFormation() {
        LivingEntity target = m_5448_();
        return getCurrentCommand() == NpcCommandType.NONE
            && !isGettingFood()
            && (target == null || !target.m_6084_())
            && getCombatGroupCommander().isPresent();
    }

    public boolean hasHome() {
        return f_19804_.m_135370_(HOME_SET);
    }

    public BlockPos getHomePos() {
        return f_19804_.m_135370_(HOME_POS);
    }

    /**
     * A null position stores the NPC's current block position from m_20183_.
     */
    public void setHome(BlockPos pos) {
        f_19804_.m_135381_(HOME_SET, true);
        f_19804_.m_135381_(HOME_POS, pos == null ? m_20183_() : pos);
    }

    public void clearHome() {
        f_19804_.m_135381_(HOME_SET, false);
        f_19804_.m_135381_(HOME_POS, BlockPos.f_121853_);
    }

    public Optional<UUID> getFollowTarget() {
        return f_19804_.m_135370_(FOLLOW_TARGET);
    }

    public void setFollowTarget(UUID followTarget) {
        f_19804_.m_135381_(FOLLOW_TARGET, Optional.ofNullable(followTarget));
    }

    /**
     * Resolves the UUID in the NPC's own level. Players who are not alive or for whom m_5833_ is
     * true are filtered out, so callers get an empty result instead.
     */
    public Optional<Player> getFollowTargetPlayer() {
        return getFollowTarget().map(m_9236_()::m_46003_).filter(player -> player.m_6084_() && !player.m_5833_());
    }

    /**
     * Switching off resets a worker to "idle". Switching on first clears any other command and any
     * food run, so following takes over from them.
     */
    public void toggleFollow(Player player) {
        if (getCurrentCommand() == NpcCommandType.FOLLOW) {
            clearCommand();
            if (this instanceof WorkerNpcEntity worker) {
                worker.setWorkState("idle");
            }
            player.m_5661_(Component.m_237110_("guistrings.npc.follow_disabled", new Object[]{m_5446_()}), true);
            return;
        }
        clearCommand();
        setGettingFood(false);
        setFollowTarget(player.m_20148_());
        setCurrentCommand(NpcCommandType.FOLLOW);
        if (this instanceof WorkerNpcEntity worker) {
            worker.setWorkState("follow");
        }
        player.m_5661_(Component.m_237110_("guistrings.npc.follow_enabled", new Object[]{m_5446_()}), true);
    }

    public ItemStack getOrdersStack() {
        return f_19804_.m_135370_(ORDERS_STACK);
    }

    /**
     * The upkeep and orders setters store the m_41777_ result of the stack, and a null stack
     * becomes ItemStack.f_41583_.
     */
    public void setOrdersStack(ItemStack stack) {
        f_19804_.m_135381_(ORDERS_STACK, stack == null ? ItemStack.f_41583_ : stack.m_41777_());
    }

    public ItemStack getUpkeepStack() {
        return f_19804_.m_135370_(UPKEEP_STACK);
    }

    public void setUpkeepStack(ItemStack stack) {
        f_19804_.m_135381_(UPKEEP_STACK, stack == null ? ItemStack.f_41583_ : stack.m_41777_());
    }

    public ItemStack getFoodStack() {
        return f_19804_.m_135370_(FOOD_STACK);
    }

    /**
     * A stack with no food value is replaced by ItemStack.f_41583_. A valid stack is capped at 64
     * items, and on the server it also ends any food run because the NPC now carries food.
     */
    public void setFoodStack(ItemStack stack) {
        if (stack == null || stack.m_41619_() || foodValue(stack) <= 0) {
            f_19804_.m_135381_(FOOD_STACK, ItemStack.f_41583_);
            return;
        }
        ItemStack stored = stack.m_41777_();
        stored.m_41764_(Math.min(stored.m_41613_(), 64));
        f_19804_.m_135381_(FOOD_STACK, stored);
        if (!m_9236_().f_46443_) {
            stopGettingFood();
        }
    }

    public int getFoodRemaining() {
        return f_19804_.m_135370_(FOOD_REMAINING);
    }

    public boolean isGettingFood() {
        return f_19804_.m_135370_(GETTING_FOOD);
    }

    /**
     * Returns true while the NPC has a menu open, has a vehicle, has a command, is deployed, has a
     * live target, belongs to or leads a combat group with members, is on a combat or resurrection
     * deployment, or is a worker resting at home.
     */
    boolean isFoodSupplyBlockedByDeployment() {
        if (isGuiInteractionPaused() || m_20159_() || getCurrentCommand() != NpcCommandType.NONE || hasActiveWeaponDeployment()) {
            return true;
        }
        LivingEntity combatTarget = m_5448_();
        if (combatTarget != null && combatTarget.m_6084_()) {
            return true;
        }
        if (getCombatGroupCommander().isPresent()
            || (isCombatGroupCommander() && !CommandBatonItem.getCombatGroupNpcs(m_21205_()).isEmpty())) {
            return true;
        }
        if (this instanceof CombatNpcEntity combat && combat.hasActiveCombatDeployment()) {
            return true;
        }
        if (this instanceof WorkerNpcEntity worker && worker.shouldRestAtHome()) {
            return true;
        }
        return this instanceof PriestNpcEntity priest && priest.hasActiveResurrectionDeployment();
    }

    private void setGettingFood(boolean gettingFood) {
        f_19804_.m_135381_(GETTING_FOOD, gettingFood);
    }

    /**
     * Negative amounts are stored as 0, so the counter never drops below zero.
     */
    public void setFoodRemaining(int amount) {
        f_19804_.m_135381_(FOOD_REMAINING, Math.max(0, amount));
    }

    /** Ticks of upkeep one item of the given stack provides; 0 for non-food and excluded items. */
    public static int foodValue(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return 0;
        }
        if (stack.m_150930_(Items.f_42583_) || stack.m_150930_(Items.f_42675_) || stack.m_150930_(Items.f_42591_)) {
            return 0;
        }
        if (stack.m_150930_(Items.f_42410_)) {
            return 3000;
        }
        if (stack.m_150930_(Items.f_42400_)) {
            return 4500;
        }
        FoodProperties food = stack.m_41720_().m_41473_();
        if (food == null) {
            return 0;
        }
        int nutrition = food.m_38744_();
        float saturation = food.m_38745_();
        return Math.max(0, (nutrition + nutrition * (int) (saturation * 2.0F)) * 350);
    }

    /**
     * Food is refused only once the counter already meets the target, so one item can overshoot
     * it. For example, 3000 remaining plus 1400 gives 4400 against a target of 4000.
     */
    protected boolean tryAcceptFood(Player player, InteractionHand hand) {
        ItemStack offered = player.m_21120_(hand);
        int value = foodValue(offered);
        var entry = UpkeepOrderData.getEntry(getUpkeepStack()).orElse(null);
        int target = entry == null ? UpkeepOrderData.DEFAULT_UPKEEP_AMOUNT : entry.upkeepAmount();
        if (value <= 0 || getFoodRemaining() >= target) {
            return false;
        }
        // The item is removed only on the server and only when the player's m_150110_().f_35937_
        // flag is not set.
        if (!m_9236_().f_46443_ && !player.m_150110_().f_35937_) {
            offered.m_41774_(1);
        }
        setFoodRemaining(getFoodRemaining() + value);
        stopGettingFood();
        return true;
    }

    /**
     * The target is the upkeep entry's amount, or UpkeepOrderData.DEFAULT_UPKEEP_AMOUNT when there
     * is no entry. With nothing needed, or with no handler, the result only reports whether the
     * counter already meets the target.
     */
    public boolean withdrawFood(ItemHandlerAccess handler) {
        var entry = UpkeepOrderData.getEntry(getUpkeepStack()).orElse(null);
        int target = entry == null ? UpkeepOrderData.DEFAULT_UPKEEP_AMOUNT : entry.upkeepAmount();
        int needed = target - getFoodRemaining();
        if (needed <= 0 || handler == null) {
            return getFoodRemaining() >= target;
        }
        ItemStack requestedFood = entry == null ? ItemStack.f_41583_ : UpkeepOrderData.getFoodTarget(getUpkeepStack());
        ItemStack storedFood = getFoodStack();
        // If the order asks for a food that differs from the carried stack, nothing is taken, so
        // the carried stack is never mixed with another item.
        if (!requestedFood.m_41619_() && !storedFood.m_41619_() && !ItemStack.m_150942_(requestedFood, storedFood)) {
            return false;
        }
        int gained = 0;
        for (int slot = 0; slot < handler.getSlots() && gained < needed; slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            if (foodValue(stack) <= 0) {
                continue;
            }
            if (requestedFood.m_41619_() || ItemStack.m_150942_(requestedFood, stack)) {
                int maxCount = requestedFood.m_41619_() ? 1 : requestedFood.m_41613_();
                ItemStack removed = handler.extractItem(slot, Math.min(maxCount, stack.m_41613_()), false);
                if (!removed.m_41619_()) {
                    int value = foodValue(removed);
                    // Example: 4000 needed, an order count of 5 and food worth 1400 each. Five
                    // items are taken, the number eaten is min(5, ceil(4000/1400) = 3) = 3 for a
                    // gain of 4200, and the 2 left over go to storeFood. The loop ends because
                    // 4200 is not less than 4000.
                    int consumeCount = Math.min(removed.m_41613_(), Math.max(1, (int) Math.ceil((needed - gained) / (double) Math.max(1, value))));
                    gained += value * consumeCount;
                    if (removed.m_41613_() > consumeCount) {
                        storeFood(removed.m_255036_(removed.m_41613_() - consumeCount));
                    }
                }
            }
        }
        if (gained > 0) {
            setFoodRemaining(getFoodRemaining() + gained);
        }
        return gained > 0;
    }

    /**
     * Extra food is merged only into an empty or matching carried stack, and only up to 64 items.
     * In any other case, and for any items beyond 64, the extra food is not kept here.
     */
    private void storeFood(ItemStack food) {
        if (food.m_41619_() || foodValue(food) <= 0) {
            return;
        }
        ItemStack current = getFoodStack();
        if (current.m_41619_()) {
            setFoodStack(food);
        } else if (ItemStack.m_150942_(current, food)) {
            current.m_41769_(Math.min(food.m_41613_(), 64 - current.m_41613_()));
            setFoodStack(current);
        }
    }

    /**
     * Runs only on the server and not while m_5803_ is true. The retry countdown and the food
     * counter both go down by one per call before any other check, so they keep counting even
     * during water recovery.
     */
    private void updateFoodSupply() {
        if (m_9236_().f_46443_) {
            return;
        }
        if (m_5803_()) {
            return;
        }
        if (foodSupplyRetryTicks > 0) {
            foodSupplyRetryTicks--;
        }
        if (getFoodRemaining() > 0) {
            setFoodRemaining(getFoodRemaining() - 1);
        }
        if (NpcWaterEscape.isRecoveryActive(this)) {
            return;
        }
        ItemStack carriedFood = getFoodStack();
        // Carried food takes priority over a supply run. One item is eaten only when the counter
        // reaches zero, and any run in progress ends.
        if (!carriedFood.m_41619_() && foodValue(carriedFood) > 0) {
            if (getFoodRemaining() <= 0) {
                consumeFoodStack();
            }
            stopGettingFood();
            return;
        }
        if (isFoodSupplyBlockedByDeployment()) {
            stopGettingFood();
            return;
        }
        if (getCurrentCommand() != NpcCommandType.NONE) {
            stopGettingFood();
            return;
        }
        LivingEntity combatTarget = m_5448_();
        if (combatTarget != null && combatTarget.m_6084_()) {
            stopGettingFood();
            return;
        }
        if (getFoodRemaining() > 0) {
            stopGettingFood();
            return;
        }
        var entry = UpkeepOrderData.getEntry(getUpkeepStack()).orElse(null);
        // Without an upkeep entry the supply is the town hall, if one is known. A null position or
        // an entry in another dimension ends the run.
        BlockPos supplyPos = entry == null ? (hasTownHall() ? getTownHallPos() : null) : entry.pos();
        if (supplyPos == null || !isSameSupplyDimension(entry)) {
            stopGettingFood();
            return;
        }
        // A worker whose supply position has changed gets its retry wait reset to 0, so a new
        // supply is tried at once.
        if (this instanceof WorkerNpcEntity && !supplyPos.equals(workerFoodRetryTarget)) {
            workerFoodRetryTarget = supplyPos;
            foodSupplyRetryTicks = 0;
        }
        // Without an upkeep entry, if the level's m_46805_ check passes for the stored town hall
        // position and the block entity there is not a town hall, the link is removed.
        if (entry == null && m_9236_().m_46805_(supplyPos)
                && !(m_9236_().m_7702_(supplyPos) instanceof TownHallBlockEntity)) {
            clearTownHall();
            stopGettingFood();
            return;
        }
        // Once the retry wait has run out, a run starts or continues. While it is still counting
        // down, a run already in progress continues but no new one starts.
        if (foodSupplyRetryTicks <= 0) {
            setGettingFood(true);
        }
        if (!isGettingFood()) {
            return;
        }
        // Workers move through NpcApproach. An UNREACHABLE result starts the retry wait and ends
        // the run, and the check that follows then returns because the result is not ARRIVED.
        if (this instanceof WorkerNpcEntity) {
            if (workerFoodApproach == null) {
                workerFoodApproach = new NpcApproach(this, FOOD_ACTION_RANGE);
            }
            NpcApproach.Result result = workerFoodApproach.tick(supplyPos, playerSprintNavigationSpeed());
            if (result == NpcApproach.Result.UNREACHABLE) {
                abandonFoodSupplyAttempt();
            }
            if (result != NpcApproach.Result.ARRIVED) {
                return;
            }
        } else if (!approachFoodSupply(supplyPos)) {
            return;
        }
        collectFoodSupply(entry, supplyPos);
    }

    /**
     * Returns true once within 3 blocks of the block centre. Otherwise it paths there at walking
     * speed, looks at the block, and returns false for this update.
     */
    private boolean approachFoodSupply(BlockPos supplyPos) {
        double distance = m_20275_(supplyPos.m_123341_() + 0.5D, supplyPos.m_123342_() + 0.5D, supplyPos.m_123343_() + 0.5D);
        if (distance <= FOOD_ACTION_RANGE * FOOD_ACTION_RANGE) {
            return true;
        }
        m_21573_().m_26519_(supplyPos.m_123341_() + 0.5D, supplyPos.m_123342_() + 0.5D, supplyPos.m_123343_() + 0.5D, playerWalkNavigationSpeed());
        m_21563_().m_24946_(supplyPos.m_123341_() + 0.5D, supplyPos.m_123342_() + 0.5D, supplyPos.m_123343_() + 0.5D);
        return false;
    }

    /**
     * A town hall gives one food-like item per call. Any other block entity is read through an
     * item handler on the entry's side, or on DOWN when there is no entry. Every failure starts
     * the retry wait.
     */
    private void collectFoodSupply(UpkeepOrderData.UpkeepEntry entry, BlockPos supplyPos) {
        BlockEntity blockEntity = m_9236_().m_7702_(supplyPos);
        Direction side = entry == null ? Direction.DOWN : entry.side();
        if (blockEntity instanceof TownHallBlockEntity townHall) {
            ItemStack removed = townHall.extractFoodLike(1);
            if (!removed.m_41619_()) {
                setFoodRemaining(getFoodRemaining() + foodValue(removed));
                if (getFoodRemaining() > 0) {
                    stopGettingFood();
                }
            } else {
                abandonFoodSupplyAttempt();
            }
        } else if (blockEntity != null) {
            ItemHandlerAccess handler = AWCorePlatform.findItemHandler(blockEntity, side);
            if (handler == null || !withdrawFood(handler) || getFoodRemaining() <= 0) {
                abandonFoodSupplyAttempt();
            } else {
                stopGettingFood();
            }
        } else {
            abandonFoodSupplyAttempt();
        }
    }

    /**
     * Sets the wait to 200 updateFoodSupply calls before another run may begin, and ends the
     * current run.
     */
    private void abandonFoodSupplyAttempt() {
        foodSupplyRetryTicks = FOOD_SUPPLY_RETRY_TICKS;
        stopGettingFood();
    }

    /**
     * Navigation is stopped only when a run was actually in progress, so calling this every update
     * does not interrupt other movement.
     */
    private void stopGettingFood() {
        if (workerFoodApproach != null) {
            workerFoodApproach.reset();
            workerFoodApproach = null;
        }
        if (isGettingFood()) {
            setGettingFood(false);
            m_21573_().m_26573_();
        }
    }

    /**
     * Sets the counter to one item's value instead of adding to it. It is only called once the
     * counter has reached zero.
     */
    private boolean consumeFoodStack() {
        ItemStack food = getFoodStack();
        if (food.m_41619_()) {
            return false;
        }
        int value = foodValue(food);
        if (value <= 0) {
            setFoodStack(ItemStack.f_41583_);
            return false;
        }
        ItemStack remaining = food.m_41777_();
        remaining.m_41774_(1);
        setFoodStack(remaining);
        setFoodRemaining(value);
        return true;
    }

    /**
     * An entry with no dimension, or no entry at all, matches any level. Otherwise the level key's
     * m_135782_ string must equal the stored one.
     */
    private boolean isSameSupplyDimension(UpkeepOrderData.UpkeepEntry entry) {
        return entry == null || entry.dimension().isEmpty() || entry.dimension().equals(m_9236_().m_46472_().m_135782_().toString());
    }

    public boolean hasTownHall() {
        return f_19804_.m_135370_(TOWN_HALL_SET);
    }

    public BlockPos getTownHallPos() {
        return f_19804_.m_135370_(TOWN_HALL_POS);
    }

    /**
     * A broadcast is taken when no town hall is known or when it is closer than the current one.
     * The NPC therefore keeps the nearest hall it has heard from.
     */
    public void handleTownHallBroadcast(BlockPos pos) {
        if (pos == null) {
            return;
        }
        if (!hasTownHall() || closerThanCurrentTownHall(pos)) {
            f_19804_.m_135381_(TOWN_HALL_SET, true);
            f_19804_.m_135381_(TOWN_HALL_POS, pos.m_7949_());
        }
    }

    public void clearTownHall() {
        f_19804_.m_135381_(TOWN_HALL_SET, false);
        f_19804_.m_135381_(TOWN_HALL_POS, BlockPos.f_121853_);
    }

    public int getDragonRiderMountId() {
        return f_19804_.m_135370_(DRAGON_RIDER_MOUNT);
    }

    public void setDragonRiderMountId(int id) {
        f_19804_.m_135381_(DRAGON_RIDER_MOUNT, id);
    }

    public java.util.UUID getDragonRiderMountUuid() {
        return dragonRiderMountUuid;
    }

    /**
     * Reserves the seat and records both the UUID and the synced id. A null mount clears all
     * three, the same as clearDragonRiderMount.
     */
    public void setDragonRiderMount(Entity mount) {
        dragonSeatReserved = mount != null;
        dragonRiderMountUuid = mount == null ? null : mount.m_20148_();
        setDragonRiderMountId(mount == null ? -1 : mount.m_19879_());
    }

    public void clearDragonRiderMount() {
        dragonSeatReserved = false;
        dragonRiderMountUuid = null;
        setDragonRiderMountId(-1);
    }

    /**
     * Either marker is enough, so a reloaded NPC that has its UUID but no id yet still counts as a
     * dragon rider.
     */
    public boolean isLogicalDragonRider() {
        return getDragonRiderMountId() >= 0 || dragonRiderMountUuid != null;
    }

    boolean hasReservedDragonSeat() {
        return dragonSeatReserved;
    }

    /**
     * While a menu is open the base call is skipped entirely and the NPC and its vehicle are
     * frozen again.
     */
    @Override
    public void m_8107_() {
        if (isGuiInteractionPaused()) {
            freezeForGui();
            return;
        }
        super.m_8107_();
        updateOwnedMountedMovement();
    }

    /**
     * Gives a value 0.45 lower than the base one whenever the vehicle is a Mob.
     */
    @Override
    public double m_6049_() {
        return m_20202_() instanceof Mob ? super.m_6049_() - 0.45 : super.m_6049_();
    }

    /**
     * The f_20890_ guard stops a second death from being recorded twice. Details are captured
     * before the base call so they reflect the NPC's state before that call runs. The record is
     * written only if the flag is set afterwards.
     */
    @Override
    public void m_6667_(DamageSource damageSource) {
        if (f_20890_) {
            return;
        }
        // Example: a town hall at x 37 and z -1 is looked up in chunk (2, -1), because the shift
        // by 4 divides by 16 and rounds toward negative infinity.
        TownHallBlockEntity townHall = TownHallBlockEntity.findForDeath(this);
        // The town hall chunk is not loaded: queue the death record for when it loads again.
        boolean deferred = townHall == null && hasTownHall() && m_9236_() instanceof ServerLevel server
                && server.m_7726_().m_7131_(getTownHallPos().m_123341_() >> 4, getTownHallPos().m_123343_() >> 4) == null;
        CompoundTag details = townHall == null && !deferred ? null : TownHallBlockEntity.captureDeathDetails(this, damageSource);
        if (townHall != null) {
            details.m_128356_("TownHallPos", townHall.m_58899_().m_121878_());
        }
        super.m_6667_(damageSource);
        if (!f_20890_) {
            return;
        }
        recordTownHallDeath(townHall, damageSource, details);
        if (deferred && m_9236_() instanceof ServerLevel serverLevel) {
            TownHallDeathData.get(serverLevel).enqueue(getTownHallPos(),
                    TownHallBlockEntity.createDeathEntry(this, damageSource, details));
        }
    }

    /**
     * An unset hall, stored as BlockPos.f_121853_, always loses. Otherwise the two hall positions
     * are compared by squared distance from the NPC to each block centre.
     */
    private boolean closerThanCurrentTownHall(BlockPos pos) {
        BlockPos current = getTownHallPos();
        if (BlockPos.f_121853_.equals(current)) {
            return true;
        }
        return m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D)
            < m_20275_(current.m_123341_() + 0.5D, current.m_123342_() + 0.5D, current.m_123343_() + 0.5D);
    }

    /**
     * The death is recorded only on the server, and only when the hall is found, m_58901_ is false
     * for it, and details were captured.
     */
    private void recordTownHallDeath(TownHallBlockEntity townHall, DamageSource damageSource, CompoundTag details) {
        if (m_9236_().f_46443_) {
            return;
        }
        if (townHall != null && !townHall.m_58901_()) {
            if (details != null) {
                townHall.recordNpcDeath(this, damageSource, details);
            }
        }
    }

    /**
     * Mounts of the hippogryph and hippocampus kinds are left to other controls. Formation
     * movement comes first, then custom movement, recall-follow, combat, MOVE, ordinary follow,
     * and finally an idle stop.
     */
    private void updateOwnedMountedMovement() {
        if (m_9236_().f_46443_ || NpcWaterEscape.isRecoveryActive(this)) {
            return;
        }
        Entity vehicle = m_20202_();
        if (IceAndFireHippocampusCompat.isHippocampus(vehicle)
            || IceAndFireHippogryphCompat.isHippogryph(vehicle)) {
            m_21573_().m_26573_();
            return;
        }
        if (shouldFollowCombatGroupFormation()) {
            var formationPosition = getCombatGroupFormationPosition();
            if (formationPosition.isPresent()) {
                Vec3 destination = formationPosition.get();
                if (vehicle instanceof ChestPushcartEntity cart) {
                    driveCombatGroupCart(cart, destination);
                    return;
                }
                MountedMovement movement = mountedMovement();
                // 2.25 is 1.5 blocks squared. The movement helper is also used whenever it is on a
                // passage, however close the destination is.
                if (movement != null && (movement.passage != null || movement.mount.m_20182_().m_82557_(destination) > 2.25D)) {
                    movement.travel(MountedMovement.Task.FORMATION, destination);
                } else if (vehicle instanceof Mob mount && mount.m_20182_().m_82557_(destination) > 2.25D) {
                    driveMountToward(mount, destination);
                } else if (vehicle instanceof Mob mount) {
                    stopMount(mount, 0.5D);
                }
                // With a Mob vehicle the formation step ends the update. A non-Mob vehicle falls
                // through to the check below and returns there.
                if (vehicle instanceof Mob) {
                    return;
                }
            }
        }
        if (!(vehicle instanceof Mob mount)) {
            return;
        }
        if (usesCustomMountedMovement()) {
            return;
        }
        if (followCombatRecallActive && updateMountedFollowMovement()) {
            return;
        }
        LivingEntity target = m_5448_();
        if (target != null && target.m_6084_()) {
            // Archers stop their mount at 12 blocks so they can shoot from range. All other
            // subtypes close to 2.5 blocks.
            double stopDistance = "archer".equals(getNpcSubtype()) ? 12.0D : 2.5D;
            if (mount.m_20280_(target) > stopDistance * stopDistance) {
                driveMountToward(mount, target.m_20182_());
            } else {
                stopMount(mount, 0.55D);
                faceMountedTarget(mount, target.m_20182_());
            }
            return;
        }
        if (getCurrentCommand() == NpcCommandType.MOVE) {
            BlockPos targetPos = getCommandTarget();
            if (!BlockPos.f_121853_.equals(targetPos)) {
                Vec3 destination = Vec3.m_82539_(targetPos);
                // 4.0 is 2 blocks squared. Arriving within that distance ends the MOVE command.
                if (mount.m_20238_(destination) > 4.0D) {
                    driveMountToward(mount, destination);
                } else {
                    stopMount(mount, 0.4D);
                    clearCommand();
                }
                return;
            }
        }
        if (updateMountedFollowMovement()) {
            return;
        }
        if (shouldSkipIdleMountedStop()) {
            return;
        }
        stopMount(mount, 0.4D);
    }

    /**
     * The follow player must be resolvable. If not, the mount is slowed and the method still
     * returns true so callers do not drive it elsewhere.
     */
    protected boolean updateMountedFollowMovement() {
        if (getCurrentCommand() != NpcCommandType.FOLLOW || isGuiInteractionPaused()) {
            return false;
        }
        LivingEntity combatTarget = m_5448_();
        if ((followCombatRecallActive || combatTarget == null || !combatTarget.m_6084_())
            && m_20202_() instanceof Mob mount
            && !IceAndFireHippogryphCompat.isHippogryph(mount)
            && !IceAndFireHippocampusCompat.isHippocampus(mount)) {
            Player player = getFollowTargetPlayer().orElse(null);
            if (player == null) {
                stopMount(mount, 0.4D);
                return true;
            }
            double distanceSq = mount.m_20280_(player);
            MountedMovement movement = mountedMovement();
            // Between 3 blocks (9) and 10 blocks (100) with no movement helper, nothing is done
            // but the method still returns true, so the mount keeps whatever speed it has.
            if (movement != null && (movement.passage != null || distanceSq > 9.0D)) {
                movement.travel(MountedMovement.Task.FOLLOW, player.m_20182_());
            } else if (distanceSq > 100.0D) {
                driveMountToward(mount, player.m_20182_());
            } else if (distanceSq <= 9.0D) {
                if (movement != null) movement.idle();
                stopMount(mount, 0.5D);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns false so a caller can fall back when there is a live target, no Mob vehicle, or a
     * hippogryph or hippocampus vehicle. With the reset target it just clears the command.
     */
    protected boolean updateMountedMoveMovement() {
        if (getCurrentCommand() != NpcCommandType.MOVE || isGuiInteractionPaused()) {
            return false;
        }
        LivingEntity combatTarget = m_5448_();
        if (combatTarget != null && combatTarget.m_6084_()) {
            return false;
        }
        Entity vehicle = m_20202_();
        if (!(vehicle instanceof Mob mount)
            || IceAndFireHippogryphCompat.isHippogryph(vehicle)
            || IceAndFireHippocampusCompat.isHippocampus(vehicle)) {
            return false;
        }
        BlockPos target = getCommandTarget();
        if (BlockPos.f_121853_.equals(target)) {
            clearCommand();
            stopMount(mount, 0.4D);
            return true;
        }
        Vec3 destination = Vec3.m_82539_(target);
        if (mount.m_20238_(destination) > 4.0D) {
            MountedMovement movement = mountedMovement();
            if (movement != null) movement.travel(MountedMovement.Task.MOVE, destination);
            else driveMountToward(mount, destination);
        } else {
            stopMount(mount, 0.4D);
            clearCommand();
        }
        return true;
    }

    /**
     * A battering ram whose combat control this NPC holds is left alone. Other carts steer toward
     * the destination until they are within 1.5 blocks horizontally.
     */
    private void driveCombatGroupCart(
        ChestPushcartEntity cart,
        Vec3 destination
    ) {
        if (cart instanceof BatteringRamEntity ram
            && ram.hasNpcCombatControl(this)) {
            return;
        }
        Vec3 delta = destination.m_82546_(cart.m_20182_());
        if (delta.m_165925_() <= 2.25D) {
            if (cart instanceof BatteringRamEntity ram) {
                ram.setNpcFormationInput(this, 0.0F, 0.0F);
            } else {
                cart.setVehicleInput(0.0F, 0.0F);
            }
            return;
        }
        // Example: a destination straight ahead along +z gives atan2(0, z) = 0 degrees. A yaw
        // error of 56 gives a turn of -2, which is clamped to -1, and an error beyond 75 degrees
        // cuts the forward input to 0.2 so the cart turns nearly in place.
        float desiredYaw = (float) Math.toDegrees(Math.atan2(-delta.f_82479_, delta.f_82481_));
        float yawError = Mth.m_14177_(desiredYaw - cart.m_146908_());
        float turn = Mth.m_14036_(-yawError / 28.0F, -1.0F, 1.0F);
        float forward = Math.abs(yawError) > 75.0F ? 0.2F : 1.0F;
        if (cart instanceof BatteringRamEntity ram) {
            ram.setNpcFormationInput(this, forward, turn);
        } else {
            cart.setVehicleInput(forward, turn);
        }
    }

    protected boolean shouldSkipIdleMountedStop() {
        return false;
    }

    protected boolean usesCustomMountedMovement() {
        return false;
    }

    /**
     * Does nothing when the destination is within 0.01 blocks horizontally. The speed is 0.22, or
     * 0.65 times the mount's f_22279_ value when that is larger: 0.3 gives 0.195, so 0.22 is used,
     * while 0.5 gives 0.325.
     */
    private void driveMountToward(Mob mount, Vec3 destination) {
        Vec3 delta = destination.m_82546_(mount.m_20182_());
        Vec3 horizontal = new Vec3(delta.f_82479_, 0.0D, delta.f_82481_);
        if (horizontal.m_82556_() < 0.0001D) {
            return;
        }
        double speed = 0.22D;
        AttributeInstance speedAttribute = mount.m_21051_(Attributes.f_22279_);
        if (speedAttribute != null) {
            speed = Math.max(speed, speedAttribute.m_22135_() * 0.65D);
        }
        Vec3 direction = horizontal.m_82541_();
        Vec3 current = mount.m_20184_();
        // Only the horizontal velocity is replaced, so the mount keeps its vertical speed. Its own
        // navigation is stopped so it does not override this velocity.
        mount.m_20334_(direction.f_82479_ * speed, current.f_82480_, direction.f_82481_ * speed);
        mount.m_21573_().m_26573_();
        faceDirection(mount, direction);
    }

    /**
     * Scales the horizontal velocity by the damping factor and leaves the vertical velocity
     * unchanged. With 0.5 the speed halves on each call.
     */
    private void stopMount(Mob mount, double damping) {
        mount.m_21573_().m_26573_();
        mount.m_20256_(mount.m_20184_().m_82542_(damping, 1.0D, damping));
    }

    private void faceMountedTarget(Mob mount, Vec3 destination) {
        Vec3 delta = destination.m_82546_(mount.m_20182_());
        Vec3 horizontal = new Vec3(delta.f_82479_, 0.0D, delta.f_82481_);
        if (horizontal.m_82556_() >= 0.0001D) {
            faceDirection(mount, horizontal.m_82541_());
        }
    }

    private void faceDirection(Mob mount, Vec3 direction) {
        // Converts radians to degrees and subtracts 90. A direction of (0, 0, 1) gives atan2(1, 0)
        // = 90 degrees, so the yaw is 0. The same yaw is applied to both the mount and this NPC so
        // they face the same way.
        float yaw = (float) (Math.atan2(direction.f_82481_, direction.f_82479_) * 57.2957763671875) - 90.0F;
        mount.m_146922_(yaw);
        mount.m_5618_(yaw);
        mount.m_5616_(yaw);
        m_146922_(yaw);
        m_5618_(yaw);
        m_5616_(yaw);
    }

    /**
     * A name that does not match any constant reads as NONE instead of throwing.
     */
    private static NpcCommandType parseCommand(String name) {
        try {
            return NpcCommandType.valueOf(name);
        } catch (IllegalArgumentException ignored) {
            return NpcCommandType.NONE;
        }
    }
}
