/*
 * Edits a trade order in one of two modes: from the player's hand, or, when a trader entity id of
 * 0 or more is given, from the orders stack that trader carries. Every read goes through
 * getTradeOrderStack, which looks the stack up again each time, so the mode decides what button
 * edits, route lookups and validity checks see. Buttons arrive as numeric ids that decode into a
 * trade index and slot. The static helpers build them with the same bases and 9-slot packing.
 * sendTraderToRoute runs with a server player and only acts when that player's open menu is bound
 * to the same trader.
 */
package net.lanriren.ancientwarfare.core.menu;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.common.npc.TradeOrderData;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.entity.TraderNpcEntity;

public class TradeOrderMenu extends AbstractContainerMenu {
    /**
     * Id ranges are: 1 adds a trade; 100-199 remove; 200-299 move up; 300-999 move down; 1000-1999
     * input slots; 2000 and up output slots. The handler tests the slot ranges first, then the
     * rest from the highest base down.
     */
    public static final int BUTTON_ADD_TRADE = 1;
    public static final int BUTTON_MOVE_UP_BASE = 200;
    public static final int BUTTON_MOVE_DOWN_BASE = 300;
    public static final int BUTTON_REMOVE_BASE = 100;
    public static final int BUTTON_INPUT_SLOT_BASE = 1000;
    public static final int BUTTON_OUTPUT_SLOT_BASE = 2000;

    private final Inventory playerInventory;
    private final InteractionHand hand;
    private final int traderEntityId;

    public TradeOrderMenu(int containerId, Inventory playerInventory, InteractionHand hand) {
        // A trader id of -1 marks hand mode.
        this(containerId, playerInventory, hand, -1);
    }

    public TradeOrderMenu(int containerId, Inventory playerInventory, FriendlyByteBuf buffer) {
        // Reads the hand first and then the trader id, so the opening buffer must write them in
        // that order.
        this(containerId, playerInventory, buffer.m_130066_(InteractionHand.class), buffer.readInt());
    }

    public TradeOrderMenu(int containerId, Inventory playerInventory, InteractionHand hand, int traderEntityId) {
        super(AWCoreRegistryAccess.menu(AWCoreIds.TRADE_ORDER_MENU), containerId);
        this.playerInventory = playerInventory;
        this.hand = hand;
        this.traderEntityId = traderEntityId;
        addPlayerInventorySlots(playerInventory, 47, 156);
    }

    public ItemStack getTradeOrderStack() {
        // In trader mode, a missing or non-trader entity gives an empty stack, which then fails
        // every trade order check.
        if (traderEntityId >= 0) {
            Entity entity = playerInventory.f_35978_.m_9236_().m_6815_(traderEntityId);
            if (entity instanceof TraderNpcEntity trader) {
                return trader.getOrdersStack();
            }
            return ItemStack.f_41583_;
        }
        return playerInventory.f_35978_.m_21120_(hand);
    }

    public int getTraderEntityId() {
        return traderEntityId;
    }

    public boolean isTraderBound() {
        return traderEntityId >= 0;
    }

    public BlockPos getRouteTarget() {
        // With no stored target, this falls back to the bound trader's position. If the menu is
        // unbound or the trader is gone, it uses the player's position.
        return TradeOrderData.getRouteTarget(getTradeOrderStack()).orElseGet(() -> {
            Entity entity = traderEntityId < 0 ? null : playerInventory.f_35978_.m_9236_().m_6815_(traderEntityId);
            return entity instanceof TraderNpcEntity trader ? trader.m_20183_() : playerInventory.f_35978_.m_20183_();
        });
    }

    public List<TradeOrderData.TradeEntry> getTrades() {
        return TradeOrderData.getTrades(getTradeOrderStack());
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        ItemStack stack = getTradeOrderStack();
        if (!AWCoreRegistryAccess.is(stack, AWCoreIds.TRADE_ORDER)) {
            return false;
        }
        if (id == BUTTON_ADD_TRADE) {
            return TradeOrderData.addTrade(stack);
        }
        // Slot buttons pack the trade index and its slot (9 slots per trade)
        if (id >= BUTTON_INPUT_SLOT_BASE && id < BUTTON_OUTPUT_SLOT_BASE) {
            // Example: id 1031 leaves 31, which is trade 3, slot 4, in the inputs. The same
            // packing from 2000 addresses outputs, and the stack the menu carries is passed in for
            // that slot.
            int encoded = id - BUTTON_INPUT_SLOT_BASE;
            return TradeOrderData.setTradeSlot(stack, encoded / 9, false, encoded % 9, m_142621_());
        }
        if (id >= BUTTON_OUTPUT_SLOT_BASE) {
            int encoded = id - BUTTON_OUTPUT_SLOT_BASE;
            return TradeOrderData.setTradeSlot(stack, encoded / 9, true, encoded % 9, m_142621_());
        }
        // Below the slot ranges, ids fall through by base: 300 and up move down, 200 and up move
        // up, 100 and up remove.
        if (id >= BUTTON_MOVE_DOWN_BASE) {
            return TradeOrderData.moveTradeDown(stack, id - BUTTON_MOVE_DOWN_BASE);
        }
        if (id >= BUTTON_MOVE_UP_BASE) {
            return TradeOrderData.moveTradeUp(stack, id - BUTTON_MOVE_UP_BASE);
        }
        if (id >= BUTTON_REMOVE_BASE) {
            return TradeOrderData.removeTrade(stack, id - BUTTON_REMOVE_BASE);
        }
        // Id 0 and ids 2 to 99 are not buttons.
        return false;
    }

    /**
     * Sends the trader bound to the player's open trade order menu to its route target, teleporting
     * it there; a target outside the world border or height range is refused.
     */
    public static void sendTraderToRoute(ServerPlayer player, int traderId, BlockPos target) {
        // Does nothing unless all of these hold: the player's open menu is bound to this exact
        // trader; the trader exists in the player's level and is alive; the player may command it;
        // and it still carries a trade order.
        if (player == null || !(player.f_36096_ instanceof TradeOrderMenu menu) || !menu.isTraderBound()
                || menu.getTraderEntityId() != traderId
                || !(player.m_9236_().m_6815_(traderId) instanceof TraderNpcEntity trader) || !trader.m_6084_()
                || !trader.hasCommandPermission(player) || !AWCoreRegistryAccess.is(trader.getOrdersStack(), AWCoreIds.TRADE_ORDER)) {
            return;
        }
        ServerLevel level = player.m_284548_();
        // The target's height must be at least the level's minimum and below its maximum, and the
        // world border must contain it. A refused target gets only a status message and leaves the
        // trader untouched.
        if (target.m_123342_() < level.m_141937_() || target.m_123342_() >= level.m_151558_() || !level.m_6857_().m_61937_(target)) {
            player.m_5661_(Component.m_237115_("guistrings.npc.trade_order.destination_invalid"), true);
            return;
        }
        // The route is written on a copy, which is then stored back through setOrdersStack rather
        // than edited in place on the trader's stack.
        ItemStack orders = trader.getOrdersStack().m_41777_();
        TradeOrderData.setRouteTarget(orders, target);
        trader.setOrdersStack(orders);
        // The pending command, path and velocity are cleared before the move so that leftover
        // movement does not carry on afterwards.
        trader.clearCommand();
        trader.m_8127_();
        trader.m_21573_().m_26573_();
        trader.m_20256_(Vec3.f_82478_);
        // The destination chunk is loaded before the teleport.
        level.m_46865_(target);
        // Places the trader at the horizontal centre of the target block at its height: block 10,
        // 64, -3 becomes 10.5, 64, -2.5.
        trader.m_6021_(target.m_123341_() + 0.5D, target.m_123342_(), target.m_123343_() + 0.5D);
        player.m_5661_(Component.m_237110_("guistrings.npc.trade_order.departed",
                target.m_123341_(), target.m_123342_(), target.m_123343_()), true);
    }

    @Override
    public boolean m_6875_(Player player) {
        // A bound menu stays valid only while all of these hold: the trader is alive, this player
        // may command it, its squared distance to the player is under 64 (within 8 blocks), and it
        // still holds a trade order.
        if (traderEntityId >= 0) {
            Entity entity = player.m_9236_().m_6815_(traderEntityId);
            return entity instanceof TraderNpcEntity trader
                    && trader.m_6084_()
                    && trader.hasCommandPermission(player)
                    && trader.m_20280_(player) < 64.0D
                    && AWCoreRegistryAccess.is(trader.getOrdersStack(), AWCoreIds.TRADE_ORDER);
        }
        // Hand mode requires the same stack object in the same hand, still a trade order.
        return player.m_21120_(hand) == getTradeOrderStack() && AWCoreRegistryAccess.is(getTradeOrderStack(), AWCoreIds.TRADE_ORDER);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Shift-click transfer does nothing, since the menu has only player slots.
        return ItemStack.f_41583_;
    }

    public static int removeButton(int index) {
        return BUTTON_REMOVE_BASE + index;
    }

    public static int moveUpButton(int index) {
        return BUTTON_MOVE_UP_BASE + index;
    }

    public static int moveDownButton(int index) {
        return BUTTON_MOVE_DOWN_BASE + index;
    }

    /**
     * Inverse of the decoding: trade 3, slot 4 gives 1000 + 27 + 4 = 1031. The slot must be 0 to
     * 8, and input ids must stay below 2000, or they are read as outputs.
     */
    public static int inputSlotButton(int tradeIndex, int slot) {
        return BUTTON_INPUT_SLOT_BASE + tradeIndex * 9 + slot;
    }

    public static int outputSlotButton(int tradeIndex, int slot) {
        return BUTTON_OUTPUT_SLOT_BASE + tradeIndex * 9 + slot;
    }

    /**
     * Adds the main rows, inventory indexes 9 to 35, in 18-pixel steps, then the hotbar, indexes 0
     * to 8, 58 pixels below the first row.
     */
    private void addPlayerInventorySlots(Inventory inventory, int x, int y) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(inventory, col + row * 9 + 9, x + col * 18, y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(inventory, col, x + col * 18, y + 58));
        }
    }
}
