/*
 * Builds the inventory screen for a player-owned NPC and runs its commands. Slots 0 to 8 read and
 * write the NPC directly (six equipment slots, then the orders, upkeep and food stacks), and 36
 * player slots follow; m_7648_ sorts stacks into these by item type. Numbered buttons toggle
 * following, set or clear home, repack the NPC into a spawner item, or open bard and trade-order
 * menus, each behind a permission check. When f_46443_ is false, construction takes the NPC's GUI
 * interaction lock and m_6877_ releases it, so the two must pair.
 */
package net.lanriren.ancientwarfare.core.menu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.common.npc.NpcCommandType;
import net.lanriren.ancientwarfare.core.common.npc.NpcEquipmentResolver;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.entity.BardNpcEntity;
import net.lanriren.ancientwarfare.core.entity.DragonRiderController;
import net.lanriren.ancientwarfare.core.entity.PlayerOwnedNpcEntity;
import net.lanriren.ancientwarfare.core.entity.TraderNpcEntity;
import net.lanriren.ancientwarfare.core.entity.WorkerNpcEntity;
import net.lanriren.ancientwarfare.core.item.NpcSpawnerItem;

public class NpcInventoryMenu extends AbstractContainerMenu
{
    /**
     * Any other id, or one whose NPC type doesn't match, makes m_6366_ return false.
     */
    public static final int BUTTON_TOGGLE_FOLLOW = 0;
    public static final int BUTTON_SET_HOME = 1;
    public static final int BUTTON_CLEAR_HOME = 2;
    public static final int BUTTON_REPACK = 3;
    public static final int BUTTON_CREATIVE_GUI = 4;
    public static final int BUTTON_ADVANCED_GUI = 5;
    public static final int BUTTON_TRADE_ORDER_GUI = 6;

    /**
     * Equipment takes indices 0 to 5 and the stored stacks 6 to 8, so NPC_SLOTS (9) is the first
     * player slot.
     */
    private static final int EQUIPMENT_SLOTS = 6;
    private static final int ORDER_SLOTS = 3;
    private static final int NPC_SLOTS = EQUIPMENT_SLOTS + ORDER_SLOTS;
    /**
     * The hotbar sits at 182: three 18-pixel rows below this plus a 4-pixel gap.
     */
    private static final int PLAYER_INV_TOP = 124;

    private final PlayerOwnedNpcEntity npc;
    /**
     * Set only when this menu took the NPC's lock, so m_6877_ releases it once and only where it
     * was taken.
     */
    private boolean guiLockHeld;

    public NpcInventoryMenu(final int containerId, final Inventory playerInventory, final int entityId)
    {
        // If the entity id doesn't resolve to a PlayerOwnedNpcEntity, the menu is built with a
        // null NPC and the slots and getters fall back to empty defaults.
        this(containerId, playerInventory, findNpc(playerInventory.f_35978_, entityId));
    }

    public NpcInventoryMenu(final int containerId, final Inventory playerInventory, final PlayerOwnedNpcEntity npc)
    {
        super(AWCoreRegistryAccess.menu(AWCoreIds.NPC_INVENTORY), containerId);
        this.npc = npc;
        if(npc != null && !playerInventory.f_35978_.m_9236_().f_46443_)
        {
            npc.beginGuiInteraction(playerInventory.f_35978_);
            // The lock counts as held only if the NPC reports itself paused after the call.
            this.guiLockHeld = npc.isGuiInteractionPaused();
        }
        // Order matters: moveItemStackToEquipment hard-codes FEET=2, LEGS=3, CHEST=4, HEAD=5, so
        // reordering these lines misroutes armor.
        this.m_38897_(new EquipmentItemSlot(npc, EquipmentSlot.MAINHAND, 8, 8));
        this.m_38897_(new EquipmentItemSlot(npc, EquipmentSlot.OFFHAND, 8, 26));
        this.m_38897_(new ArmorEquipmentSlot(npc, EquipmentSlot.FEET, 8, 98));
        this.m_38897_(new ArmorEquipmentSlot(npc, EquipmentSlot.LEGS, 8, 80));
        this.m_38897_(new ArmorEquipmentSlot(npc, EquipmentSlot.CHEST, 8, 62));
        this.m_38897_(new ArmorEquipmentSlot(npc, EquipmentSlot.HEAD, 8, 44));

        // Indices 6, 7 and 8, which m_7648_ reaches as EQUIPMENT_SLOTS plus 0, 1 and 2.
        this.m_38897_(new NpcStoredStackSlot(npc, StoredStackType.ORDERS, 44, 44));
        this.m_38897_(new NpcStoredStackSlot(npc, StoredStackType.UPKEEP, 44, 62));
        this.m_38897_(new NpcStoredStackSlot(npc, StoredStackType.FOOD, 44, 80));

        this.addPlayerInventory(playerInventory);
    }

    public Component getNpcDisplayName()
    {
        return npc == null ? Component.m_237115_("entity.ancientwarfare.worker_npc") : npc.m_5446_();
    }

    public int getNpcEntityId()
    {
        return npc == null ? -1 : npc.m_19879_();
    }

    public String getSkinName()
    {
        return npc == null ? "" : npc.getSkinName();
    }

    public Component getSkinButtonLabel()
    {
        final String skin = this.getSkinName();
        // A blank skin name shows a translated default label instead of empty text.
        return skin.isBlank() ? Component.m_237115_("guistrings.npc.default_skin") : Component.m_237113_(skin);
    }

    public boolean canRepack(final Player player)
    {
        // Same conditions m_6366_ checks before running any button, the repack one included.
        return npc != null && npc.m_6084_() && player != null && npc.hasCommandPermission(player);
    }

    public boolean canOpenCreativeGui(final Player player)
    {
        return player != null && player.m_7500_();
    }

    public boolean isAlexModel()
    {
        return npc != null && npc.isAlexModel();
    }

    public boolean isFollowing()
    {
        return npc != null && npc.getCurrentCommand() == NpcCommandType.FOLLOW;
    }

    public boolean hasHome()
    {
        return npc != null && npc.hasHome();
    }

    public String getWorkState()
    {
        return npc instanceof WorkerNpcEntity worker ? worker.getWorkState() : "";
    }

    public boolean isBard()
    {
        return npc instanceof BardNpcEntity;
    }

    public boolean isCombatNpc()
    {
        return npc != null && npc.canReceiveAttackCommand();
    }

    public boolean canOpenTradeOrderGui()
    {
        // Matches the guard on BUTTON_TRADE_ORDER_GUI, so the screen can tell whether that button
        // will do anything.
        return npc instanceof TraderNpcEntity && AWCoreRegistryAccess.is(npc.getOrdersStack(), AWCoreIds.TRADE_ORDER);
    }

    @Override
    public boolean m_6366_(final Player player, final int id)
    {
        // Every button needs a present, living NPC and command permission; otherwise nothing
        // happens and false is returned.
        if(npc == null || !npc.m_6084_() || !npc.hasCommandPermission(player))
        {
            return false;
        }
        if(id == BUTTON_TOGGLE_FOLLOW)
        {
            npc.toggleFollow(player);
            return true;
        }
        if(id == BUTTON_SET_HOME)
        {
            // This button toggles: with a home it clears it, without one it sets home at the NPC's
            // current m_20183_ position.
            if(npc.hasHome())
            {
                npc.clearHome();
                player.m_5661_(Component.m_237115_("guistrings.npc.home_cleared"), true);
            }
            else
            {
                npc.setHome(npc.m_20183_());
                player.m_5661_(Component.m_237115_("guistrings.npc.home_set"), true);
            }
            return true;
        }
        if(id == BUTTON_CLEAR_HOME)
        {
            npc.clearHome();
            player.m_5661_(Component.m_237115_("guistrings.npc.home_cleared"), true);
            return true;
        }
        if(id == BUTTON_REPACK)
        {
            // Both mount references are read before the NPC is detached and removed; only those
            // that are still-alive Mobs are removed with it.
            final Entity storedMount = npc.m_20202_();
            final Entity logicalMount = DragonRiderController.getLogicalMount(npc);
            final ItemStack repackedNpc = NpcSpawnerItem.createFromNpc(npc);
            // The spawner item goes into the inventory if it fits, otherwise it is handed to
            // m_36176_.
            if(!player.m_150109_().m_36054_(repackedNpc))
            {
                player.m_36176_(repackedNpc, false);
            }
            player.m_6915_();
            npc.m_8127_();
            npc.m_146870_();
            if(storedMount instanceof Mob && storedMount.m_6084_())
            {
                storedMount.m_146870_();
            }
            if(logicalMount instanceof Mob && logicalMount.m_6084_())
            {
                logicalMount.m_146870_();
            }
            player.m_5661_(Component.m_237115_("guistrings.npc.repacked"), true);
            return true;
        }
        if(id == BUTTON_CREATIVE_GUI)
        {
            // Only shows a message; no menu opens.
            player.m_5661_(Component.m_237115_("guistrings.npc.not_ported_yet"), true);
            return true;
        }
        // Non-bard NPCs fall through to false. The track list goes into the buffer alongside the
        // bard's entity id.
        if(id == BUTTON_ADVANCED_GUI && npc instanceof final BardNpcEntity bard)
        {
            AWCorePlatform.openMenu(player, new SimpleMenuProvider((containerId, inventory, openedPlayer) -> new BardMusicMenu(containerId, inventory, bard), Component.m_237115_("container.ancientwarfare.bard_music")), buffer -> BardMusicMenu.writeTracks(buffer, bard.m_19879_(), bard.getBardTracks()));
            return true;
        }
        if(id == BUTTON_TRADE_ORDER_GUI && npc instanceof final TraderNpcEntity trader && AWCoreRegistryAccess.is(trader.getOrdersStack(), AWCoreIds.TRADE_ORDER))
        {
            // The buffer carries the same hand and trader entity id that the TradeOrderMenu here
            // is built with.
            AWCorePlatform.openMenu(player, new SimpleMenuProvider((containerId, inventory, openedPlayer) -> new TradeOrderMenu(containerId, inventory, InteractionHand.MAIN_HAND, trader.m_19879_()), Component.m_237115_("container.ancientwarfare.trade_order")), buffer -> {
                buffer.m_130068_(InteractionHand.MAIN_HAND);
                buffer.writeInt(trader.m_19879_());
            });
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6875_(final Player player)
    {
        return npc != null && npc.m_6084_() && npc.m_20280_(player) < 64.0D;
    }

    @Override
    public void m_6877_(final Player player)
    {
        // Release follows the superclass handling and clears the flag, so a repeated call does
        // nothing.
        super.m_6877_(player);
        if(guiLockHeld && npc != null)
        {
            npc.endGuiInteraction(player);
            guiLockHeld = false;
        }
    }

    @Override
    public ItemStack m_7648_(final Player player, final int index)
    {
        ItemStack ret = ItemStack.f_41583_;
        final Slot slot = this.f_38839_.get(index);
        if(slot == null || !slot.m_6657_())
        {
            return ret;
        }
        final ItemStack stack = slot.m_7993_();
        ret = stack.m_41777_();
        // NPC slots empty into the player slots. Player stacks are routed by type: order items
        // only to slot 6, upkeep orders only to 7, food only to 8, anything else to equipment. A
        // typed stack that doesn't fit its one slot isn't tried elsewhere: a second work order
        // while slot 6 is full returns empty and stays put.
        if(index < NPC_SLOTS)
        {
            if(!this.m_38903_(stack, NPC_SLOTS, this.f_38839_.size(), true))
            {
                return ItemStack.f_41583_;
            }
        }
        else if(isOrdersStack(stack))
        {
            if(!this.m_38903_(stack, EQUIPMENT_SLOTS, EQUIPMENT_SLOTS + 1, false))
            {
                return ItemStack.f_41583_;
            }
        }
        else if(isUpkeepOrderStack(stack))
        {
            if(!this.m_38903_(stack, EQUIPMENT_SLOTS + 1, EQUIPMENT_SLOTS + 2, false))
            {
                return ItemStack.f_41583_;
            }
        }
        else if(isFoodStack(stack))
        {
            if(!this.m_38903_(stack, EQUIPMENT_SLOTS + 2, EQUIPMENT_SLOTS + 3, false))
            {
                return ItemStack.f_41583_;
            }
        }
        else if(!this.moveItemStackToEquipment(stack))
        {
            return ItemStack.f_41583_;
        }
        // A fully moved stack clears the source slot; a partly moved one only gets m_6654_. The
        // return value is the stack as it was before moving.
        if(stack.m_41619_())
        {
            slot.m_5852_(ItemStack.f_41583_);
        }
        else
        {
            slot.m_6654_();
        }
        return ret;
    }

    private boolean moveItemStackToEquipment(final ItemStack stack)
    {
        // Armor tries its matching slot first; if that fails, or the item isn't armor, it is
        // offered to hand slots 0 and 1, so a helmet with the head slot full can end up in a hand.
        final EquipmentSlot resolvedSlot = NpcEquipmentResolver.equipmentSlot(stack);
        if(resolvedSlot.m_20743_() == EquipmentSlot.Type.ARMOR)
        {
            final int armorIndex = switch(resolvedSlot)
            {
                case FEET -> 2;
                case LEGS -> 3;
                case CHEST -> 4;
                case HEAD -> 5;
                default -> -1;
            };
            if(armorIndex >= 0 && this.m_38903_(stack, armorIndex, armorIndex + 1, false))
            {
                return true;
            }
        }
        return this.m_38903_(stack, 0, 2, false);
    }

    private static boolean isOrdersStack(final ItemStack stack)
    {
        // All four order kinds share the single orders slot.
        return AWCoreRegistryAccess.is(stack, AWCoreIds.WORK_ORDER) || AWCoreRegistryAccess.is(stack, AWCoreIds.ROUTING_ORDER) || AWCoreRegistryAccess.is(stack, AWCoreIds.TRADE_ORDER) || AWCoreRegistryAccess.is(stack, AWCoreIds.COMBAT_ORDER);
    }

    private static boolean isUpkeepOrderStack(final ItemStack stack)
    {
        return AWCoreRegistryAccess.is(stack, AWCoreIds.UPKEEP_ORDER);
    }

    private static boolean isFoodStack(final ItemStack stack)
    {
        // Unlike the FOOD slot's placement check, this also rejects an empty stack before asking
        // foodValue.
        return !stack.m_41619_() && PlayerOwnedNpcEntity.foodValue(stack) > 0;
    }

    private void addPlayerInventory(final Inventory playerInventory)
    {
        for(int row = 0; row < 3; row++)
        {
            for(int col = 0; col < 9; col++)
            {
                // Container indices 9 to 35 become menu indices 9 to 35 here, and hotbar 0 to 8
                // becomes 36 to 44.
                this.m_38897_(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, PLAYER_INV_TOP + row * 18));
            }
        }
        for(int col = 0; col < 9; col++)
        {
            this.m_38897_(new Slot(playerInventory, col, 8 + col * 18, 182));
        }
    }

    private static PlayerOwnedNpcEntity findNpc(final Player player, final int entityId)
    {
        final Entity entity = player.m_9236_().m_6815_(entityId);
        return entity instanceof final PlayerOwnedNpcEntity npc ? npc : null;
    }

    /**
     * The zero-size container only satisfies the superclass: every read and write goes to the
     * NPC's equipment for one EquipmentSlot. Hand slots accept any non-empty stack, and m_6641_ is
     * 1.
     */
    private static class EquipmentItemSlot extends Slot
    {
        private static final Container EMPTY_CONTAINER = new SimpleContainer(0);
        private final PlayerOwnedNpcEntity npc;
        private final EquipmentSlot equipmentSlot;

        private EquipmentItemSlot(final PlayerOwnedNpcEntity npc, final EquipmentSlot equipmentSlot, final int x, final int y)
        {
            super(EMPTY_CONTAINER, 0, x, y);
            this.npc = npc;
            this.equipmentSlot = equipmentSlot;
        }

        @Override
        public ItemStack m_7993_()
        {
            // With no NPC the slot reads empty and writes are dropped, apart from the change mark.
            return npc == null ? ItemStack.f_41583_ : npc.m_6844_(equipmentSlot);
        }

        @Override
        public void m_5852_(final ItemStack stack)
        {
            if(npc != null)
            {
                npc.m_8061_(equipmentSlot, stack);
            }
            this.m_6654_();
        }

        @Override
        public boolean m_6657_()
        {
            return !m_7993_().m_41619_();
        }

        @Override
        public int m_6641_()
        {
            return 1;
        }

        @Override
        public ItemStack m_6201_(final int amount)
        {
            // Splits the live equipment stack; an emptied slot is reset through m_5852_, which
            // writes the empty stack to the NPC.
            final ItemStack current = m_7993_();
            if(current.m_41619_() || amount <= 0)
            {
                return ItemStack.f_41583_;
            }
            final ItemStack removed = current.m_41620_(amount);
            if(current.m_41619_())
            {
                m_5852_(ItemStack.f_41583_);
            }
            else
            {
                m_6654_();
            }
            return removed;
        }

        @Override
        public boolean m_5857_(final ItemStack stack)
        {
            return !stack.m_41619_();
        }

        @Override
        public boolean m_8010_(final Player player)
        {
            return true;
        }
    }

    /**
     * Narrows placement to items NpcEquipmentResolver assigns to this exact armor slot.
     */
    private static class ArmorEquipmentSlot extends EquipmentItemSlot
    {
        private final EquipmentSlot armorSlot;

        private ArmorEquipmentSlot(final PlayerOwnedNpcEntity npc, final EquipmentSlot equipmentSlot, final int x, final int y)
        {
            super(npc, equipmentSlot, x, y);
            this.armorSlot = equipmentSlot;
        }

        @Override
        public boolean m_5857_(final ItemStack stack)
        {
            return NpcEquipmentResolver.equipmentSlot(stack) == armorSlot;
        }
    }

    private enum StoredStackType
    {
        ORDERS,
        UPKEEP,
        FOOD
    }

    /**
     * Like EquipmentItemSlot, but bound to one of the NPC's three stored stacks through its
     * getters and setters.
     */
    private static class NpcStoredStackSlot extends Slot
    {
        private static final Container EMPTY_CONTAINER = new SimpleContainer(0);
        private final PlayerOwnedNpcEntity npc;
        private final StoredStackType type;

        private NpcStoredStackSlot(final PlayerOwnedNpcEntity npc, final StoredStackType type, final int x, final int y)
        {
            super(EMPTY_CONTAINER, 0, x, y);
            this.npc = npc;
            this.type = type;
        }

        @Override
        public ItemStack m_7993_()
        {
            if(npc == null)
            {
                return ItemStack.f_41583_;
            }
            return switch(type)
            {
                case ORDERS -> npc.getOrdersStack();
                case UPKEEP -> npc.getUpkeepStack();
                case FOOD -> npc.getFoodStack();
            };
        }

        @Override
        public void m_5852_(final ItemStack stack)
        {
            if(npc != null)
            {
                switch(type)
                {
                    case ORDERS:
                        npc.setOrdersStack(stack);
                        break;
                    case UPKEEP:
                        npc.setUpkeepStack(stack);
                        break;
                    case FOOD:
                        npc.setFoodStack(stack);
                        break;
                }
            }
            this.m_6654_();
        }

        @Override
        public boolean m_6657_()
        {
            return !m_7993_().m_41619_();
        }

        @Override
        public int m_6641_()
        {
            // Food allows 64; the order slots allow 1.
            return type == StoredStackType.FOOD ? 64 : 1;
        }

        @Override
        public int m_5866_(final ItemStack stack)
        {
            // Example: a food stack whose m_41741_ is 16 gives 16, one with 64 gives 64; the order
            // slots give 1.
            return type == StoredStackType.FOOD ? Math.min(64, stack.m_41741_()) : 1;
        }

        @Override
        public ItemStack m_6201_(final int amount)
        {
            final ItemStack current = m_7993_();
            if(current.m_41619_() || amount <= 0)
            {
                return ItemStack.f_41583_;
            }
            // Unlike the equipment slot, a partly taken stack is written back through the setter:
            // taking 3 from 10 food stores the 7 via setFoodStack.
            final ItemStack removed = current.m_41620_(amount);
            if(current.m_41619_())
            {
                m_5852_(ItemStack.f_41583_);
            }
            else
            {
                m_5852_(current);
            }
            return removed;
        }

        @Override
        public boolean m_5857_(final ItemStack stack)
        {
            // FOOD skips the emptiness test that isFoodStack makes and relies on foodValue alone.
            return switch(type)
            {
                case ORDERS -> isOrdersStack(stack);
                case UPKEEP -> isUpkeepOrderStack(stack);
                case FOOD -> PlayerOwnedNpcEntity.foodValue(stack) > 0;
            };
        }

        @Override
        public boolean m_8010_(final Player player)
        {
            return true;
        }
    }
}
