/*
 * Defines a faction trader that panics instead of fighting and opens a trade menu when a player
 * interacts with it. It trades from its own custom list, kept in NBT under "AWFactionTrades", and
 * falls back to the registry's list for its faction when that list is empty. On load the saved
 * list is read and passed through repairSavedGoldenAppleTrades, or a legacy list is read when
 * nothing is saved. Interaction works out the trade list once and sends that same list both to the
 * server menu and, through the buffer, to the client.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcRole;
import net.lanriren.ancientwarfare.core.common.npc.FactionTradeListRegistry;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.menu.FactionTradeMenu;

public class FactionTraderNpcEntity extends FactionNpcEntity {
	private static final String SAVED_TRADES_TAG = "AWFactionTrades";
	/**
	 * Empty means the faction's default trades apply; the save code and getAvailableTrades both
	 * treat an empty list that way.
	 */
	private List<FactionTradeListRegistry.FactionTradeEntry> customTrades = List.of();

	public FactionTraderNpcEntity(EntityType<? extends FactionTraderNpcEntity> type, Level level) {
		super(type, level, FactionNpcRole.TRADER);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return m_21552_()
				.m_22268_(Attributes.f_22276_, 18.0D)
				.m_22268_(Attributes.f_22279_, 0.25D)
				.m_22268_(Attributes.f_22277_, 20.0D);
	}

	@Override
	protected void m_8099_() {
		addSharedGoals(false);
		f_21345_.m_25352_(1, new PanicGoal(this, 1.25D));
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		// Writes nothing for an empty list, so on reload the trader uses faction trades unless a
		// legacy list is present.
		if (!customTrades.isEmpty()) {
			FactionTradeListRegistry.writeSavedTrades(tag, SAVED_TRADES_TAG, customTrades);
		}
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		List<FactionTradeListRegistry.FactionTradeEntry> saved = FactionTradeListRegistry.readSavedTrades(tag, SAVED_TRADES_TAG);
		// A non-empty saved list takes precedence; the legacy format is read only when the saved
		// list is empty.
		customTrades = saved.isEmpty()
				? FactionTradeListRegistry.readLegacyTradeList(tag)
				: FactionTradeListRegistry.repairSavedGoldenAppleTrades(saved);
	}

	public List<FactionTradeListRegistry.FactionTradeEntry> getAvailableTrades() {
		return customTrades.isEmpty()
				? FactionTradeListRegistry.tradesFor(getFactionName())
				: FactionTradeListRegistry.copyTrades(customTrades);
	}

	@Override
	protected InteractionResult m_6071_(Player player, InteractionHand hand) {
		// The menu is opened only when f_46443_ is false.
		if (!m_9236_().f_46443_) {
			// Computed once so the menu and the buffer sent to the client carry the same list.
			List<FactionTradeListRegistry.FactionTradeEntry> trades = getAvailableTrades();
			AWCorePlatform.openMenu(player, new SimpleMenuProvider((containerId, inventory, openedPlayer) ->
							new FactionTradeMenu(containerId, inventory, m_19879_(), getFactionName(), trades),
					Component.m_237115_("entity.ancientwarfare.faction.trader")), buffer -> {
				// Buffer order is entity id, faction name, then trades; whatever reads this buffer
				// has to follow the same order.
				buffer.writeInt(m_19879_());
				buffer.m_130070_(getFactionName());
				FactionTradeListRegistry.writeTrades(buffer, trades);
			});
		}
		return InteractionResult.m_19078_(m_9236_().f_46443_);
	}
}
