/*
 * Menu for trading with a faction trader NPC. It has no trade slots of its own; it shows the
 * player's inventory and a list of at most 128 trades, read from a network buffer on the client or
 * passed in on the server. A trade button's id is the trade index. On the server, a click is
 * checked against the player's open menu, spectator mode and the trader's presence, liveness and
 * distance, then the trade runs. Success adjusts the player's standing with the faction. Each
 * click is logged with its result and reason.
 */
package net.lanriren.ancientwarfare.core.menu;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.common.npc.FactionRegistry;
import net.lanriren.ancientwarfare.core.common.npc.FactionStandingData;
import net.lanriren.ancientwarfare.core.common.npc.FactionTradeListRegistry;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.entity.FactionTraderNpcEntity;
import net.lanriren.ancientwarfare.core.item.CoinItem;

public class FactionTradeMenu extends AbstractContainerMenu {

	public static final int BUTTON_TRADE_BASE = 0;

	private final Inventory playerInventory;
	private final int traderEntityId;
	private final String faction;
	private final List<FactionTradeListRegistry.FactionTradeEntry> trades;
	private boolean invalidMenuLogged;

	public FactionTradeMenu(int id, Inventory playerInventory, FriendlyByteBuf data) {
		// Reads in this order: trader entity id, faction name, trades; the sender must write them
		// in the same order.
		this(id, playerInventory, data.readInt(), data.m_130277_(), FactionTradeListRegistry.readTrades(data));
	}

	public FactionTradeMenu(int id, Inventory playerInventory, int traderEntityId, String faction, List<FactionTradeListRegistry.FactionTradeEntry> trades) {
		super(AWCoreRegistryAccess.menu(AWCoreIds.FACTION_TRADE_MENU), id);
		this.playerInventory = playerInventory;
		this.traderEntityId = traderEntityId;
		this.faction = faction;
		// Only the first 128 trades are kept, the same range that tradeButton accepts.
		this.trades = FactionTradeListRegistry.copyTrades(trades.stream().limit(128L).toList());
		addPlayerInventorySlots(playerInventory, 8, 160);
	}

	public List<FactionTradeListRegistry.FactionTradeEntry> getTrades() {
		return trades;
	}

	public boolean canTrade(int index) {
		// The registry decides, for this inventory's player, whether the trade at this index can
		// be made.
		return FactionTradeListRegistry.canTrade(trades, index, playerInventory.f_35978_);
	}

	@Override
	public boolean m_6366_(Player player, int id) {
		if (!(player instanceof ServerPlayer serverPlayer)) {
			return false;
		}
		int index = id - BUTTON_TRADE_BASE;
		// Rejects a click unless this menu is the player's open menu, and rejects any click from a
		// spectator.
		if (player.f_36096_ != this || player.m_5833_()) {
			logTrade(serverPlayer, index, "REJECTED", player.m_5833_() ? "SPECTATOR" : "MENU_MISMATCH");
			return false;
		}
		// Reasons for an invalid trader are logged inside m_6875_.
		if (!m_6875_(player)) {
			return false;
		}
		FactionTradeListRegistry.TradeResult result = FactionTradeListRegistry.performTradeWithResult(trades, index, player);
		if (result == FactionTradeListRegistry.TradeResult.SUCCESS) {
			// On success, the player's standing with this faction changes by the faction's trade
			// standing change.
			FactionStandingData.get(serverPlayer.m_284548_())
					.adjustStanding(player.m_20148_(), faction, FactionRegistry.get(faction).tradeStandingChange());
		}
		logTrade(serverPlayer, index, result == FactionTradeListRegistry.TradeResult.SUCCESS ? "SUCCESS" : "REJECTED", result.name());
		return result == FactionTradeListRegistry.TradeResult.SUCCESS;
	}

	@Override
	public boolean m_6875_(Player player) {
		Entity entity = player.m_9236_().m_6815_(traderEntityId);
		// The first failing check gives the reason. A squared distance of 64 is 8 blocks, so a
		// player 7 blocks away (49) passes and one 8 blocks away fails.
		String reason = !(entity instanceof FactionTraderNpcEntity) ? "TRADER_MISSING"
				: !entity.m_6084_() ? "TRADER_DEAD"
						: player.m_20280_(entity) >= 64 ? "TOO_FAR" : null;
		// Only the first invalid check of this menu is logged, since the check can repeat many
		// times.
		if (reason != null && !invalidMenuLogged && player instanceof ServerPlayer serverPlayer) {
			invalidMenuLogged = true;
			logTrade(serverPlayer, -1, "MENU_INVALID", reason);
		}
		return reason == null;
	}

	@Override
	public ItemStack m_7648_(Player player, int index) {
		// No trade slots exist, so shift-clicking moves nothing.
		return ItemStack.f_41583_;
	}

	public static int tradeButton(int index) {
		// Only indexes 0 to 127 are allowed; for example, index 5 gives button id 5.
		if (index < 0 || index >= 128) {
			throw new IllegalArgumentException("Faction trade index must fit in a signed byte: " + index);
		}
		return BUTTON_TRADE_BASE + index;
	}

	private void logTrade(ServerPlayer player, int index, String result, String reason) {
		Entity trader = player.m_9236_().m_6815_(traderEntityId);
		// Index -1 from m_6875_, or any out-of-range index, logs empty input and output lists.
		var trade = index >= 0 && index < trades.size() ? trades.get(index) : null;
		AncientWarfareCore.LOG.info(
				"[AW FactionTrade] result={} reason={} player={} uuid={} traderId={} traderUuid={} faction={} dimension={} traderPos={} menu={} tradeIndex={} inputs={} outputs={}",
				result,
				reason,
				player.m_36316_().getName(),
				player.m_20148_(),
				traderEntityId,
				trader == null ? "missing" : trader.m_20148_(),
				faction.replace('\n', ' ').replace('\r', ' '),
				player.m_9236_().m_46472_().m_135782_(),
				trader == null ? "missing" : trader.m_20183_().m_123344_(),
				f_38840_,
				index,
				trade == null ? "[]" : describeStacks(trade.inputs()),
				trade == null ? "[]" : describeStacks(trade.outputs()));
	}

	private static String describeStacks(List<ItemStack> stacks) {
		// Empty stacks are left out. Each stack is written as registry id, 'x', count, plus the
		// metal for coins; for example, three emeralds give "minecraft:emeraldx3" inside brackets,
		// joined by commas.
		return stacks.stream()
				.filter(stack -> !stack.m_41619_())
				.map(stack -> BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_())
						+ "x" + stack.m_41613_()
						+ (stack.m_41720_() instanceof CoinItem ? "(metal=" + CoinItem.getMetal(stack) + ")" : ""))
				.collect(Collectors.joining(",", "[", "]"));
	}

	/**
	 * Main inventory slots 9 to 35 go in three rows from (x, y); the hotbar slots 0 to 8 go 58
	 * pixels below y.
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
