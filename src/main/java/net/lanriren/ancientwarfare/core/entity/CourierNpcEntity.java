/*
 * Defines a courier NPC that either walks to a commanded position or, with no command, loops
 * through the entries of a routing order and moves items between the backpack in its main hand and
 * the inventory at each stop. Two nested goals drive it, and both claim the MOVE and LOOK flags.
 * The route goal keeps its progress in the entity's routeIndex and workTicks fields, which are
 * saved with the entity and reset whenever a new orders stack is set. At each stop, the route type
 * of the entry picks one of the twelve transfer strategies in the switch, and each strategy is
 * given a source and a destination. Worksite block entities only take part through a side whose
 * access setting matches the direction of the transfer.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.lanriren.ancientwarfare.core.common.backpack.BackpackInventoryAccess;
import net.lanriren.ancientwarfare.core.common.inventory.ItemHandlerAccess;
import net.lanriren.ancientwarfare.core.common.npc.NpcCommandType;
import net.lanriren.ancientwarfare.core.common.npc.RoutingOrderData;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.worksite.WorksiteInventoryAccess;
import net.lanriren.ancientwarfare.core.item.CommandBatonItem;
import net.lanriren.ancientwarfare.core.menu.NpcInventoryMenu;
import net.lanriren.ancientwarfare.core.tile.BasicWorksiteBlockEntity;

/**
 * Courier NPC whose route progress lives in routeIndex and workTicks, which CourierRouteGoal reads
 * and writes directly.
 */
public class CourierNpcEntity extends PlayerOwnedNpcEntity {
    /**
     * Keys used to write and read routeIndex and workTicks in the entity tag; changing either
     * string stops data saved under the old key from being read back into these fields.
     */
    private static final String TAG_ROUTE_INDEX = "RouteIndex";
    private static final String TAG_WORK_TICKS = "CourierWorkTicks";

    /**
     * Index of the current stop in the routing order's entry list. CourierRouteGoal wraps it with
     * modulo when advancing and resets it to 0 when it falls outside the list.
     */
    private int routeIndex;
    /**
     * Ticks spent standing within stop distance of the current stop. It is reset to 0 on every
     * tick the courier is still walking, on each route advance and when the route goal ends, so it
     * only counts consecutive ticks at a stop.
     */
    private int workTicks;

    /**
     * Tags the instance with the "courier" type string, the same value getNpcType returns.
     */
    public CourierNpcEntity(EntityType<? extends CourierNpcEntity> entityType, Level level) {
        super(entityType, level);
        setNpcType("courier");
    }

    /**
     * Starts from the builder returned by m_21552_ and overrides three attribute values for this
     * NPC.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.27D)
                .m_22268_(Attributes.f_22277_, 24.0D);
    }

    /**
     * Registers five goals with priority numbers. MoveToCommandGoal (2) and CourierRouteGoal (4)
     * are both built with speed 1.0 and stop distance 2.0, so each compares squared distances
     * against 4.0. The route goal also refuses to run unless the current command is NONE.
     */
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MoveToCommandGoal(this, 1.0, 2.0));
        this.f_21345_.m_25352_(4, new CourierRouteGoal(this, 1.0, 2.0));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
    }

    /**
     * Writes the two route fields after the parent data so that they are saved alongside
     * everything the superclass stores.
     */
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_(TAG_ROUTE_INDEX, this.routeIndex);
        tag.m_128405_(TAG_WORK_TICKS, this.workTicks);
    }

    /**
     * Restores the route fields. An out-of-range routeIndex read here is clamped the next time
     * CourierRouteGoal starts.
     */
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.routeIndex = tag.m_128451_(TAG_ROUTE_INDEX);
        this.workTicks = tag.m_128451_(TAG_WORK_TICKS);
    }

    /**
     * Restarts the route at entry 0 and clears the work countdown, so an index left over from an
     * older and possibly longer route is not reused. For example, index 4 would otherwise point
     * past a new three-entry route.
     */
    public void setOrdersStack(ItemStack stack) {
        super.setOrdersStack(stack);
        this.routeIndex = 0;
        this.workTicks = 0;
    }

    /**
     * Checks run in a fixed order: offered food is taken first, a held CommandBatonItem toggles
     * selection next, and otherwise the NPC inventory menu opens. Selection and menu opening only
     * happen when the level's f_46443_ flag is false and hasCommandPermission passes. The returned
     * result is built from that same flag in every branch.
     */
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (tryAcceptFood(player, hand)) {
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        if (player.m_21120_(hand).m_41720_() instanceof CommandBatonItem) {
            if (!this.m_9236_().f_46443_ && hasCommandPermission(player)) {
                CommandBatonItem.toggleNpcSelection(player.m_21120_(hand), player, this);
            }
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        if (!this.m_9236_().f_46443_ && hasCommandPermission(player)) {
            // The buffer callback writes this entity's m_19879_ value as an int alongside the menu
            // provider, which builds NpcInventoryMenu for this courier.
            AWCorePlatform.openMenu(player, new SimpleMenuProvider((containerId, inventory, openedPlayer) ->
                    new NpcInventoryMenu(containerId, inventory, this), this.m_5446_()), buffer -> buffer.writeInt(this.m_19879_()));
        }
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    public String getNpcType() {
        return "courier";
    }

    public String getNpcSubtype() {
        return "";
    }

    /**
     * Display name comes from a fixed translation key rather than the npc type string.
     */
    public Component m_5677_() {
        return Component.m_237115_("entity.ancientwarfare.courier");
    }

    /**
     * Walks the courier to the target of a MOVE command and clears the command once the courier is
     * within stop distance.
     */
    private static class MoveToCommandGoal extends Goal {
        private final CourierNpcEntity courier;
        private final double speedModifier;
        /**
         * Kept squared so it can be compared directly with squared distances without a square
         * root; a stop distance of 2.0 gives 4.0.
         */
        private final double stopDistanceSq;
        /**
         * Read from getCommandTarget on each start check and set back to null when the goal stops.
         */
        private BlockPos target;

        private MoveToCommandGoal(final CourierNpcEntity courier, final double speedModifier, final double stopDistance) {
            this.courier = courier;
            this.speedModifier = speedModifier;
            this.stopDistanceSq = stopDistance * stopDistance;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        /**
         * Re-reads the command target on every check, so a target changed while the goal was idle
         * is picked up the next time it starts.
         */
        public boolean m_8036_() {
            if (this.courier.getCurrentCommand() != NpcCommandType.MOVE) {
                return false;
            }
            this.target = this.courier.getCommandTarget();
            // A target equal to BlockPos.f_121853_ is treated as no target. The goal also does not
            // start when the courier is already within stop distance; that move is done.
            if (!BlockPos.f_121853_.equals(this.target) && distanceToTargetSq() <= this.stopDistanceSq) {
                this.courier.clearCommand();
                return false;
            }
            // Starts only for a real target that is still farther than stop distance. For example,
            // a target 10 blocks away on one axis gives 100, which is more than 4, so the goal
            // starts.
            return !BlockPos.f_121853_.equals(this.target) && distanceToTargetSq() > this.stopDistanceSq;
        }

        public boolean m_8045_() {
            // Keeps running only while the command is still MOVE. A command changed or cleared
            // elsewhere ends the goal on the next check, and the null check on target guards
            // distanceToTargetSq.
            return this.courier.getCurrentCommand() == NpcCommandType.MOVE && this.target != null && distanceToTargetSq() > this.stopDistanceSq;
        }

        public void m_8037_() {
            // Re-aims the look control and reissues the path on every tick toward the block's
            // horizontal center at its base height, using playerWalkNavigationSpeed as the speed.
            this.courier.m_21563_().m_24946_(this.target.m_123341_() + 0.5, this.target.m_123342_(), this.target.m_123343_() + 0.5);
            this.courier.m_21573_().m_26519_(this.target.m_123341_() + 0.5, this.target.m_123342_(), this.target.m_123343_() + 0.5,
                    this.courier.playerWalkNavigationSpeed());
        }

        public void m_8041_() {
            // Clears the command only if the courier actually arrived. A move cut short by another
            // goal keeps its MOVE command and can start again later.
            if (this.courier.getCurrentCommand() == NpcCommandType.MOVE && this.target != null && distanceToTargetSq() <= this.stopDistanceSq) {
                this.courier.clearCommand();
            }
            this.target = null;
            // Stops navigation so the courier does not keep walking toward a target that is no
            // longer tracked.
            this.courier.m_21573_().m_26573_();
        }

        /**
         * Squared distance to the point (x + 0.5, y, z + 0.5), the same point the tick method
         * steers toward.
         */
        private double distanceToTargetSq() {
            return this.courier.m_20275_(this.target.m_123341_() + 0.5, this.target.m_123342_(), this.target.m_123343_() + 0.5);
        }
    }

    /**
     * Runs the route loop: walk to the current entry's position, stand there for WORK_DELAY_TICKS
     * ticks, transfer items, then move on to the next entry and wrap around at the end of the
     * list.
     */
    private static class CourierRouteGoal extends Goal {
        /**
         * Number of consecutive ticks within stop distance before a transfer happens; with 10, the
         * transfer fires on the tenth such tick.
         */
        private static final int WORK_DELAY_TICKS = 10;

        private final CourierNpcEntity courier;
        private final double speedModifier;
        private final double stopDistanceSq;
        private BlockPos target;

        private CourierRouteGoal(final CourierNpcEntity courier, final double speedModifier, final double stopDistance) {
            this.courier = courier;
            this.speedModifier = speedModifier;
            this.stopDistanceSq = stopDistance * stopDistance;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        /**
         * Requires no active command, a routing order as the orders stack, a backpack in the main
         * hand and at least one route entry. If the route shrank, the index is reset; for example,
         * index 4 on a list of three entries becomes 0.
         */
        public boolean m_8036_() {
            if (this.courier.getCurrentCommand() != NpcCommandType.NONE
                    || !AWCoreRegistryAccess.is(this.courier.getOrdersStack(), AWCoreIds.ROUTING_ORDER)
                    || !AWCoreRegistryAccess.is(this.courier.m_21205_(), AWCoreIds.BACKPACK)) {
                return false;
            }
            List<RoutingOrderData.RouteEntry> entries = RoutingOrderData.getEntries(this.courier.getOrdersStack());
            if (entries.isEmpty()) {
                return false;
            }
            if (this.courier.routeIndex < 0 || this.courier.routeIndex >= entries.size()) {
                this.courier.routeIndex = 0;
            }
            this.target = entries.get(this.courier.routeIndex).pos();
            return true;
        }

        /**
         * Re-checks the same conditions as the start check but does not clamp routeIndex;
         * transferAtRoutePoint checks the bounds again before using it.
         */
        public boolean m_8045_() {
            return this.courier.getCurrentCommand() == NpcCommandType.NONE
                    && AWCoreRegistryAccess.is(this.courier.getOrdersStack(), AWCoreIds.ROUTING_ORDER)
                    && AWCoreRegistryAccess.is(this.courier.m_21205_(), AWCoreIds.BACKPACK)
                    && !RoutingOrderData.getEntries(this.courier.getOrdersStack()).isEmpty();
        }

        public void m_8037_() {
            // With no target there is nothing to walk to, so the next entry's position is chosen
            // instead.
            if (this.target == null) {
                advanceRoute();
                return;
            }
            // While still farther than stop distance, keeps walking and holds workTicks at 0, so
            // the delay only starts once the courier stands at the stop.
            if (this.courier.m_20275_(this.target.m_123341_() + 0.5, this.target.m_123342_() + 0.5, this.target.m_123343_() + 0.5) > this.stopDistanceSq) {
                this.courier.workTicks = 0;
                this.courier.m_21563_().m_24946_(this.target.m_123341_() + 0.5, this.target.m_123342_(), this.target.m_123343_() + 0.5);
                this.courier.m_21573_().m_26519_(this.target.m_123341_() + 0.5, this.target.m_123342_(), this.target.m_123343_() + 0.5,
                        this.courier.playerWalkNavigationSpeed());
                return;
            }
            // At the stop, navigation is halted and workTicks counts up. On reaching the delay,
            // m_6674_ is called for the main hand, items are transferred, and advanceRoute moves
            // to the next entry and resets workTicks.
            this.courier.m_21573_().m_26573_();
            if (++this.courier.workTicks >= WORK_DELAY_TICKS) {
                this.courier.m_6674_(InteractionHand.MAIN_HAND);
                transferAtRoutePoint();
                advanceRoute();
            }
        }

        /**
         * Clears the target and counter but keeps routeIndex, so the next start resumes at the
         * same stop rather than at the beginning of the route.
         */
        public void m_8041_() {
            this.target = null;
            this.courier.workTicks = 0;
            this.courier.m_21573_().m_26573_();
        }

        /**
         * Reads the entries again and re-checks the index, because the orders stack is read fresh
         * here and the continue check does not clamp the index.
         */
        private void transferAtRoutePoint() {
            List<RoutingOrderData.RouteEntry> entries = RoutingOrderData.getEntries(this.courier.getOrdersStack());
            if (entries.isEmpty() || this.courier.routeIndex < 0 || this.courier.routeIndex >= entries.size()) {
                return;
            }

            RoutingOrderData.RouteEntry entry = entries.get(this.courier.routeIndex);
            BlockEntity blockEntity = this.courier.m_9236_().m_7702_(entry.pos());
            if (blockEntity == null) {
                return;
            }
            // Worksites are tested before the generic item-handler lookup so that their side
            // access rules apply instead of a plain handler for the requested side.
            if (blockEntity instanceof BasicWorksiteBlockEntity worksite) {
                transferWithWorksite(entry, worksite);
                return;
            }

            ItemHandlerAccess targetInventory = AWCorePlatform.findItemHandler(blockEntity, entry.side());
            if (targetInventory == null) {
                return;
            }
            transferWithHandler(entry, targetInventory);
        }

        private void transferWithHandler(RoutingOrderData.RouteEntry entry, ItemHandlerAccess targetInventory) {
            // The backpack's contents are loaded into a SimpleContainer, changed by the chosen
            // strategy, and passed to BackpackInventoryAccess.save with the held stack after the
            // switch.
            SimpleContainer backpackInventory = BackpackInventoryAccess.load(this.courier.m_21205_());
            // Route types that deposit, fill the target or fill the minimum pass the backpack as
            // source. Route types that withdraw, fill the courier or take the minimum pass the
            // target inventory as source.
            switch (entry.routeType()) {
                case FILL_TARGET_TO -> fillTo(backpackInventory, targetInventory, entry);
                case FILL_COURIER_TO -> fillTo(targetInventory, backpackInventory, entry);
                case DEPOSIT_ALL_OF -> transferMatching(backpackInventory, targetInventory, entry, false);
                case WITHDRAW_ALL_OF -> transferMatching(targetInventory, backpackInventory, entry, false);
                case DEPOSIT_ALL_EXCEPT -> transferMatching(backpackInventory, targetInventory, entry, true);
                case WITHDRAW_ALL_EXCEPT -> transferMatching(targetInventory, backpackInventory, entry, true);
                case DEPOSIT_RATIO -> transferRatio(backpackInventory, targetInventory, entry);
                case WITHDRAW_RATIO -> transferRatio(targetInventory, backpackInventory, entry);
                case DEPOSIT_EXACT -> depositExact(backpackInventory, targetInventory, entry);
                case WITHDRAW_EXACT -> withdrawExact(targetInventory, backpackInventory, entry);
                case FILL_MINIMUM -> fillTargetMinimum(backpackInventory, targetInventory, entry);
                case TAKE_MINIMUM -> fillCourierMinimum(targetInventory, backpackInventory, entry);
            }
            BackpackInventoryAccess.save(this.courier.m_21205_(), backpackInventory);
        }

        private void transferWithWorksite(RoutingOrderData.RouteEntry entry, BasicWorksiteBlockEntity worksite) {
            // True for exactly the route types that take items out of the target, matching the
            // types that pass the target as source in transferWithHandler.
            boolean extracting = switch (entry.routeType()) {
                case FILL_COURIER_TO, WITHDRAW_ALL_OF, WITHDRAW_ALL_EXCEPT, WITHDRAW_RATIO, WITHDRAW_EXACT, TAKE_MINIMUM -> true;
                default -> false;
            };
            ItemHandlerAccess requested = worksite.getItemHandler(entry.side());
            WorksiteInventoryAccess required = extracting ? WorksiteInventoryAccess.OUTPUT : WorksiteInventoryAccess.INPUT;
            // The requested side is used only if its relative side's access equals OUTPUT when
            // extracting, or INPUT when depositing.
            if (worksite.getSideAccess(worksite.getRelativeSide(entry.side())) == required) {
                transferWithHandler(entry, requested);
                return;
            }
            // Otherwise the sides are tried in Direction.values() order, skipping the requested
            // one, and the first side with the required access is used. If no side matches,
            // nothing moves at this stop.
            for (Direction direction : Direction.values()) {
                if (direction == entry.side()) {
                    continue;
                }
                if (worksite.getSideAccess(worksite.getRelativeSide(direction)) == required) {
                    ItemHandlerAccess fallback = worksite.getItemHandler(direction);
                    transferWithHandler(entry, fallback);
                    return;
                }
            }
        }

        /**
         * Advances with wrap-around; with three entries, index 2 becomes (2 + 1) % 3 = 0. An empty
         * route clears the target and resets the index, so the next tick calls this method again.
         */
        private void advanceRoute() {
            List<RoutingOrderData.RouteEntry> entries = RoutingOrderData.getEntries(this.courier.getOrdersStack());
            this.courier.workTicks = 0;
            if (entries.isEmpty()) {
                this.target = null;
                this.courier.routeIndex = 0;
                return;
            }

            this.courier.routeIndex = (this.courier.routeIndex + 1) % entries.size();
            this.target = entries.get(this.courier.routeIndex).pos();
        }

        private static void moveContainerToHandler(Container from, ItemHandlerAccess to) {
            for (int slot = 0; slot < from.m_6643_(); slot++) {
                ItemStack stack = from.m_8020_(slot);
                if (stack.m_41619_()) {
                    continue;
                }
                ItemStack remaining = insertIntoHandler(to, stack);
                from.m_6836_(slot, remaining);
                if (remaining.m_41613_() != stack.m_41613_()) {
                    return;
                }
            }
        }

        private static void moveHandlerToContainer(ItemHandlerAccess from, Container to) {
            for (int slot = 0; slot < from.getSlots(); slot++) {
                ItemStack simulated = from.extractItem(slot, 64, true);
                if (simulated.m_41619_()) {
                    continue;
                }
                ItemStack remaining = insertIntoContainer(to, simulated);
                int moved = simulated.m_41613_() - remaining.m_41613_();
                if (moved > 0) {
                    from.extractItem(slot, moved, false);
                    return;
                }
            }
        }

        /**
         * Offers the stack to the handler's slots in order with real (non-simulated) inserts,
         * passing each slot's leftover on to the next, and returns whatever no slot accepted.
         */
        private static ItemStack insertIntoHandler(ItemHandlerAccess handler, ItemStack stack) {
            ItemStack remaining = stack.m_41777_();
            for (int slot = 0; slot < handler.getSlots() && !remaining.m_41619_(); slot++) {
                remaining = handler.insertItem(slot, remaining, false);
            }
            return remaining;
        }

        /**
         * Tops up the target: for each non-empty filter, missing is the filter's count minus the
         * matching items the target already holds. For example, a filter of 16 with 10 already in
         * the target moves up to 6 items from the backpack.
         */
        private static void fillTo(Container from, ItemHandlerAccess to, RoutingOrderData.RouteEntry entry) {
            for (ItemStack filter : entry.filters()) {
                if (filter.m_41619_()) {
                    continue;
                }
                int missing = filter.m_41613_() - countMatching(to, filter, entry);
                if (missing > 0) {
                    moveMatchingContainerToHandler(from, to, filter, missing, entry);
                }
            }
        }

        /**
         * Mirror of the fill above with the backpack as destination: the backpack is topped up to
         * each filter's count using items from the target handler.
         */
        private static void fillTo(ItemHandlerAccess from, Container to, RoutingOrderData.RouteEntry entry) {
            for (ItemStack filter : entry.filters()) {
                if (filter.m_41619_()) {
                    continue;
                }
                int missing = filter.m_41613_() - countMatching(to, filter, entry);
                if (missing > 0) {
                    moveMatchingHandlerToContainer(from, to, filter, missing, entry);
                }
            }
        }

        /**
         * The nested conditions reduce to this: move a slot when except is false and the slot
         * matches some filter, or when except is true and it matches none. Slots are moved as
         * fully as the handler accepts, and any part it rejects stays in the slot.
         */
        private static void transferMatching(Container from, ItemHandlerAccess to, RoutingOrderData.RouteEntry entry, boolean except) {
            for (int slot = 0; slot < from.m_6643_(); slot++) {
                ItemStack source = from.m_8020_(slot);
                if (source.m_41619_()) {
                    continue;
                }
                if (except || matchesAny(source, entry)) {
                    if (!except || !matchesAny(source, entry)) {
                        ItemStack remaining = insertIntoHandler(to, source.m_41777_());
                        int moved = source.m_41613_() - remaining.m_41613_();
                        if (moved > 0) {
                            source.m_41774_(moved);
                            from.m_6836_(slot, source);
                        }
                    }
                }
            }
            from.m_6596_();
        }

        /**
         * Simulates extracting the whole slot, inserts that into the backpack, and only then
         * really extracts the amount the backpack accepted, so the handler never gives up items
         * that had nowhere to go.
         */
        private static void transferMatching(ItemHandlerAccess from, Container to, RoutingOrderData.RouteEntry entry, boolean except) {
            for (int slot = 0; slot < from.getSlots(); slot++) {
                ItemStack source = from.getStackInSlot(slot);
                if (source.m_41619_()) {
                    continue;
                }
                if (except || matchesAny(source, entry)) {
                    if (!except || !matchesAny(source, entry)) {
                        ItemStack extracted = from.extractItem(slot, source.m_41613_(), true);
                        ItemStack remaining = insertIntoContainer(to, extracted);
                        int moved = extracted.m_41613_() - remaining.m_41613_();
                        if (moved > 0) {
                            from.extractItem(slot, moved, false);
                        }
                    }
                }
            }
        }

        /**
         * Divides the matching total by the filter's count using integer division. For example, 30
         * matching items with a filter of 4 gives 7 to move, and fewer than 4 gives 0, so nothing
         * moves. Filters with a count of zero or less are skipped, which also avoids dividing by
         * zero.
         */
        private static void transferRatio(Container from, ItemHandlerAccess to, RoutingOrderData.RouteEntry entry) {
            for (ItemStack filter : entry.filters()) {
                if (filter.m_41619_() || filter.m_41613_() <= 0) {
                    continue;
                }
                int available = countMatching(from, filter, entry);
                int amount = available / filter.m_41613_();
                if (amount > 0) {
                    moveMatchingContainerToHandler(from, to, filter, amount, entry);
                }
            }
        }

        /**
         * Same ratio rule with the target as source; available is counted in the target handler
         * before anything is moved.
         */
        private static void transferRatio(ItemHandlerAccess from, Container to, RoutingOrderData.RouteEntry entry) {
            for (ItemStack filter : entry.filters()) {
                if (filter.m_41619_() || filter.m_41613_() <= 0) {
                    continue;
                }
                int available = countMatching(from, filter, entry);
                int amount = available / filter.m_41613_();
                if (amount > 0) {
                    moveMatchingHandlerToContainer(from, to, filter, amount, entry);
                }
            }
        }

        /**
         * With an empty filter list this returns false for every stack, so the ALL_OF types move
         * nothing and the ALL_EXCEPT types move every non-empty slot.
         */
        private static boolean matchesAny(ItemStack stack, RoutingOrderData.RouteEntry entry) {
            return entry.filters().stream().anyMatch(filter -> matchesFilter(stack, filter, entry));
        }

        /**
         * Walks the source slots until amount items have moved. Each slot offers at most the
         * smaller of what is still needed and what it holds; for example, amount 6 over slots of 4
         * and 5 moves 4 and then 2. The source slot only shrinks by the amount the handler
         * accepted.
         */
        private static void moveMatchingContainerToHandler(Container from, ItemHandlerAccess to, ItemStack filter, int amount, RoutingOrderData.RouteEntry entry) {
            int remaining = amount;
            for (int slot = 0; slot < from.m_6643_() && remaining > 0; slot++) {
                ItemStack source = from.m_8020_(slot);
                if (!matchesFilter(source, filter, entry)) {
                    continue;
                }
                ItemStack moving = source.m_255036_(Math.min(remaining, source.m_41613_()));
                ItemStack rejected = insertIntoHandler(to, moving);
                int moved = moving.m_41613_() - rejected.m_41613_();
                if (moved > 0) {
                    source.m_41774_(moved);
                    from.m_6836_(slot, source);
                    remaining -= moved;
                }
            }
            from.m_6596_();
        }

        /**
         * For each matching slot, simulates extracting up to the remaining need, inserts that into
         * the container, and then really extracts only the accepted amount from the handler.
         */
        private static void moveMatchingHandlerToContainer(ItemHandlerAccess from, Container to, ItemStack filter, int amount, RoutingOrderData.RouteEntry entry) {
            int remaining = amount;
            for (int slot = 0; slot < from.getSlots() && remaining > 0; slot++) {
                ItemStack source = from.getStackInSlot(slot);
                if (!matchesFilter(source, filter, entry)) {
                    continue;
                }
                ItemStack extracted = from.extractItem(slot, Math.min(remaining, source.m_41613_()), true);
                ItemStack rejected = insertIntoContainer(to, extracted);
                int moved = extracted.m_41613_() - rejected.m_41613_();
                if (moved > 0) {
                    from.extractItem(slot, moved, false);
                    remaining -= moved;
                }
            }
        }

        /**
         * Fills existing partial slots that ItemStack.m_150942_ reports as matching up to their
         * m_41741_ limit, and places new stacks of at most m_41741_ items in empty slots. Slots
         * are visited in order until nothing remains, and the leftover is returned.
         */
        private static ItemStack insertIntoContainer(Container container, ItemStack stack) {
            ItemStack remaining = stack.m_41777_();
            for (int slot = 0; slot < container.m_6643_() && !remaining.m_41619_(); slot++) {
                ItemStack current = container.m_8020_(slot);
                if (current.m_41619_()) {
                    int moved = Math.min(remaining.m_41613_(), remaining.m_41741_());
                    ItemStack placed = remaining.m_41777_();
                    placed.m_41764_(moved);
                    container.m_6836_(slot, placed);
                    remaining.m_41774_(moved);
                } else if (ItemStack.m_150942_(current, remaining) && current.m_41613_() < current.m_41741_()) {
                    int moved = Math.min(remaining.m_41613_(), current.m_41741_() - current.m_41613_());
                    current.m_41769_(moved);
                    remaining.m_41774_(moved);
                    container.m_6836_(slot, current);
                }
            }
            container.m_6596_();
            return remaining;
        }

        /**
         * All or nothing per filter. A single exact variant must be present in the backpack with
         * at least the filter's count, and the target must accept that whole count in a simulated
         * insert. For example, a filter of 8 with only 5 in the backpack moves nothing.
         */
        private static void depositExact(Container from, ItemHandlerAccess to, RoutingOrderData.RouteEntry entry) {
            for (ItemStack filter : entry.filters()) {
                int amount = filter.m_41613_();
                if (filter.m_41619_() || amount <= 0) {
                    continue;
                }
                ItemStack candidate = findContainerCandidate(from, filter, amount, entry);
                if (!candidate.m_41619_() && handlerInsertCapacity(to, candidate) >= amount) {
                    moveExactContainerToHandler(from, to, candidate, amount);
                }
            }
        }

        /**
         * Same all-or-nothing rule in the other direction: extraction is checked through simulated
         * extracts and room is checked against the backpack container's capacity.
         */
        private static void withdrawExact(ItemHandlerAccess from, Container to, RoutingOrderData.RouteEntry entry) {
            for (ItemStack filter : entry.filters()) {
                int amount = filter.m_41613_();
                if (filter.m_41619_() || amount <= 0) {
                    continue;
                }
                ItemStack candidate = findHandlerCandidate(from, filter, amount, entry);
                if (!candidate.m_41619_() && containerInsertCapacity(to, candidate) >= amount) {
                    moveExactHandlerToContainer(from, to, candidate, amount);
                }
            }
        }

        /**
         * Like fillTo, but the whole missing amount has to move in one exact variant and fit in
         * the target. For example, if 6 are missing and only 4 are available, nothing moves
         * instead of a partial top-up.
         */
        private static void fillTargetMinimum(Container from, ItemHandlerAccess to, RoutingOrderData.RouteEntry entry) {
            for (ItemStack filter : entry.filters()) {
                if (filter.m_41619_()) {
                    continue;
                }
                int missing = filter.m_41613_() - countMatching(to, filter, entry);
                if (missing <= 0) {
                    continue;
                }
                ItemStack candidate = findContainerCandidate(from, filter, missing, entry);
                if (!candidate.m_41619_() && handlerInsertCapacity(to, candidate) >= missing) {
                    moveExactContainerToHandler(from, to, candidate, missing);
                }
            }
        }

        /**
         * Mirror for the courier side: the backpack's shortfall is taken from the target only if
         * the full missing amount can be extracted and stored.
         */
        private static void fillCourierMinimum(ItemHandlerAccess from, Container to, RoutingOrderData.RouteEntry entry) {
            for (ItemStack filter : entry.filters()) {
                if (filter.m_41619_()) {
                    continue;
                }
                int missing = filter.m_41613_() - countMatching(to, filter, entry);
                if (missing <= 0) {
                    continue;
                }
                ItemStack candidate = findHandlerCandidate(from, filter, missing, entry);
                if (!candidate.m_41619_() && containerInsertCapacity(to, candidate) >= missing) {
                    moveExactHandlerToContainer(from, to, candidate, missing);
                }
            }
        }

        /**
         * Returns a stack of the first slot's exact variant, sized to amount, once that variant
         * totals at least amount across all slots, so the amount may span several slots. This pins
         * the move to one variant, since matchesFilter may ignore damage or tags. Returns
         * ItemStack.f_41583_ if no variant qualifies.
         */
        private static ItemStack findContainerCandidate(Container container, ItemStack filter, int amount, RoutingOrderData.RouteEntry entry) {
            for (int slot = 0; slot < container.m_6643_(); slot++) {
                ItemStack candidate = container.m_8020_(slot);
                if (matchesFilter(candidate, filter, entry) && countExact(container, candidate) >= amount) {
                    return candidate.m_255036_(amount);
                }
            }
            return ItemStack.f_41583_;
        }

        /**
         * Same search over a handler, but a variant counts only the items a simulated extract
         * would release, capped at amount.
         */
        private static ItemStack findHandlerCandidate(ItemHandlerAccess handler, ItemStack filter, int amount, RoutingOrderData.RouteEntry entry) {
            for (int slot = 0; slot < handler.getSlots(); slot++) {
                ItemStack candidate = handler.getStackInSlot(slot);
                if (matchesFilter(candidate, filter, entry) && countExtractableExact(handler, candidate, amount) >= amount) {
                    return candidate.m_255036_(amount);
                }
            }
            return ItemStack.f_41583_;
        }

        /**
         * Sums the items in every slot that passes the route's filter rules; used to find how far
         * a side is below a filter's target count.
         */
        private static int countMatching(ItemHandlerAccess handler, ItemStack filter, RoutingOrderData.RouteEntry entry) {
            int count = 0;
            for (int slot = 0; slot < handler.getSlots(); slot++) {
                ItemStack stack = handler.getStackInSlot(slot);
                if (matchesFilter(stack, filter, entry)) {
                    count += stack.m_41613_();
                }
            }
            return count;
        }

        private static int countMatching(Container container, ItemStack filter, RoutingOrderData.RouteEntry entry) {
            int count = 0;
            for (int slot = 0; slot < container.m_6643_(); slot++) {
                ItemStack stack = container.m_8020_(slot);
                if (matchesFilter(stack, filter, entry)) {
                    count += stack.m_41613_();
                }
            }
            return count;
        }

        /**
         * Counts items that ItemStack.m_150942_ reports as equal to filter, ignoring the route's
         * damage and tag options, so the count covers one exact variant.
         */
        private static int countExact(Container container, ItemStack filter) {
            int count = 0;
            for (int slot = 0; slot < container.m_6643_(); slot++) {
                ItemStack stack = container.m_8020_(slot);
                if (ItemStack.m_150942_(stack, filter)) {
                    count += stack.m_41613_();
                }
            }
            return count;
        }

        /**
         * Stops once limit is reached, and each slot is asked for only the amount still missing,
         * so the result never exceeds limit.
         */
        private static int countExtractableExact(ItemHandlerAccess handler, ItemStack filter, int limit) {
            int count = 0;
            for (int slot = 0; slot < handler.getSlots() && count < limit; slot++) {
                ItemStack stack = handler.getStackInSlot(slot);
                if (ItemStack.m_150942_(stack, filter)) {
                    count += handler.extractItem(slot, limit - count, true).m_41613_();
                }
            }
            return count;
        }

        /**
         * Simulated inserts over the slots in order; returns how many items of the stack would be
         * accepted, from 0 up to the stack's full count.
         */
        private static int handlerInsertCapacity(ItemHandlerAccess handler, ItemStack stack) {
            ItemStack remaining = stack.m_41777_();
            for (int slot = 0; slot < handler.getSlots() && !remaining.m_41619_(); slot++) {
                remaining = handler.insertItem(slot, remaining, true);
            }
            return stack.m_41613_() - remaining.m_41613_();
        }

        /**
         * Empty slots contribute the smaller of the stack's m_41741_ and the container's m_6893_;
         * partial slots holding the same variant contribute their free room. The scan returns as
         * soon as capacity covers the stack's count, so the result can be larger than needed but
         * not smaller when room exists.
         */
        private static int containerInsertCapacity(Container container, ItemStack stack) {
            int capacity = 0;
            for (int slot = 0; slot < container.m_6643_(); slot++) {
                ItemStack current = container.m_8020_(slot);
                if (current.m_41619_()) {
                    capacity += Math.min(stack.m_41741_(), container.m_6893_());
                } else if (ItemStack.m_150942_(current, stack)) {
                    capacity += Math.max(0, Math.min(current.m_41741_(), container.m_6893_()) - current.m_41613_());
                }
                if (capacity >= stack.m_41613_()) {
                    return capacity;
                }
            }
            return capacity;
        }

        /**
         * Moves only slots that ItemStack.m_150942_ reports as equal to the candidate variant
         * until amount has moved. Each slot shrinks only by the amount the handler accepted.
         */
        private static void moveExactContainerToHandler(Container from, ItemHandlerAccess to, ItemStack filter, int amount) {
            int remaining = amount;
            for (int slot = 0; slot < from.m_6643_() && remaining > 0; slot++) {
                ItemStack source = from.m_8020_(slot);
                if (!ItemStack.m_150942_(source, filter)) {
                    continue;
                }
                int requested = Math.min(remaining, source.m_41613_());
                ItemStack moving = source.m_255036_(requested);
                ItemStack rejected = insertIntoHandler(to, moving);
                int moved = requested - rejected.m_41613_();
                if (moved > 0) {
                    source.m_41774_(moved);
                    from.m_6836_(slot, source);
                    remaining -= moved;
                }
            }
            from.m_6596_();
        }

        /**
         * Extracts for real first and then inserts into the container. Any rejected part is
         * offered back to the handler starting from slot 0, so it may land in a different slot
         * than it came from. Slots that yield nothing are skipped.
         */
        private static void moveExactHandlerToContainer(ItemHandlerAccess from, Container to, ItemStack filter, int amount) {
            int remaining = amount;
            for (int slot = 0; slot < from.getSlots() && remaining > 0; slot++) {
                ItemStack source = from.getStackInSlot(slot);
                if (!ItemStack.m_150942_(source, filter)) {
                    continue;
                }
                ItemStack extracted = from.extractItem(slot, remaining, false);
                if (extracted.m_41619_()) {
                    continue;
                }
                ItemStack rejected = insertIntoContainer(to, extracted);
                int moved = extracted.m_41613_() - rejected.m_41613_();
                remaining -= moved;
                if (!rejected.m_41619_()) {
                    // put back whatever the courier could not hold
                    for (int restoreSlot = 0; restoreSlot < from.getSlots() && !rejected.m_41619_(); restoreSlot++) {
                        rejected = from.insertItem(restoreSlot, rejected, false);
                    }
                }
            }
        }

        /**
         * Item identity must match first. Damage is compared unless ignoreDamage is set, and tags
         * are compared unless ignoreTag is set, in which case a matching item and damage are
         * enough.
         */
        private static boolean matchesFilter(ItemStack stack, ItemStack filter, RoutingOrderData.RouteEntry entry) {
            if (stack.m_41619_() || filter.m_41619_() || stack.m_41720_() != filter.m_41720_()) {
                return false;
            }
            if (!entry.ignoreDamage() && stack.m_41773_() != filter.m_41773_()) {
                return false;
            }
            if (entry.ignoreTag()) {
                return true;
            }
            CompoundTag stackTag = comparableTag(stack, entry.ignoreDamage());
            CompoundTag filterTag = comparableTag(filter, entry.ignoreDamage());
            // A null comparable tag only matches another null, so a stack with extra tag data
            // never matches a filter that has none.
            return stackTag == null ? filterTag == null : stackTag.equals(filterTag);
        }

        /**
         * When ignoreDamage is set, the "Damage" entry is removed from the tag before comparison,
         * so stacks that differ only there still match. An empty result becomes null, so a tag
         * left empty compares the same as having no tag.
         */
        private static CompoundTag comparableTag(ItemStack stack, boolean ignoreDamage) {
            CompoundTag tag = stack.m_41783_();
            if (tag == null) {
                return null;
            }
            CompoundTag copy = tag.m_6426_();
            if (ignoreDamage) {
                copy.m_128473_("Damage");
            }
            return copy.m_128456_() ? null : copy;
        }
    }
}
