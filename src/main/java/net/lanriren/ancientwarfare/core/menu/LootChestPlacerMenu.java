/*
 * Holds the state of an editor for the settings a LootChestPlacerItem carries. The buffer
 * constructor reads the hand, settings, container id and a bounded list of loot table names. The
 * direct constructor records the stack held in that hand, which later saves write into.
 * receiveSave parses SNBT text and hands it to save. save checks the menu id and m_6875_,
 * validates through SpecialLootSettings, confirms the named loot table exists, then stores the
 * result on the tool and tells the player whether it succeeded.
 */
package net.lanriren.ancientwarfare.core.menu;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootDataType;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.item.LootChestPlacerItem;
import net.lanriren.ancientwarfare.core.structure.SpecialLootSettings;

public class LootChestPlacerMenu extends AbstractContainerMenu
{
	private final InteractionHand hand;
	/**
	 * The stack in hand when the menu opened; m_6875_ requires this same object, by ==, to still
	 * be in that hand, and save writes onto it.
	 */
	private final ItemStack originalTool;
	
	/**
	 * Built from the passed tag through m_6426_, or a new empty CompoundTag when null was passed.
	 */
	public final CompoundTag initialSettings;
	public final ResourceLocation initialContainer;
	/**
	 * Defaults kept by the direct constructor; the buffer constructor replaces them with the names
	 * read from the buffer.
	 */
	public List<String> lootTables = List.of(
			"ancientwarfare:chests/structure_low",
			"ancientwarfare:chests/structure_medium",
			"ancientwarfare:chests/structure_high"
		);
	
	public LootChestPlacerMenu(int id, Inventory playerInv, FriendlyByteBuf buf)
	{
		// The buffer is read in a fixed order, hand, settings, container id, then the list count
		// and names, so any other write order misreads every later field.
		this(id, playerInv, buf.m_130066_(InteractionHand.class), buf.m_130260_(), buf.m_130281_());
		int lootTablesSize = buf.m_130242_();
		// A negative count or one over 2048 throws before any string is read, e.g. 5000 is
		// rejected outright; each name is read with a 256 limit.
		if(lootTablesSize < 0 || lootTablesSize > 2048)
			throw new IllegalArgumentException("loot table list");
		List<String> tables = new ArrayList<>();
		for(int i = 0; i < lootTablesSize; i++)
			tables.add(buf.m_130136_(256));
		lootTables = List.copyOf(tables);
	}
	
	public LootChestPlacerMenu(int id, Inventory playerInv, InteractionHand hand, CompoundTag initialSettings, ResourceLocation initialContainer)
	{
		super(AWCoreRegistryAccess.menu(AWCoreIds.LOOT_CHEST_PLACER), id);
		this.hand = hand;
		this.originalTool = playerInv.f_35978_.m_21120_(hand);
		this.initialSettings = initialSettings == null ? new CompoundTag() : initialSettings.m_6426_();
		this.initialContainer = initialContainer;
	}
	
	public void save(Player player, int id, ResourceLocation container, CompoundTag settings)
	{
		// Saves carrying another menu id, or from a player failing m_6875_, are dropped without
		// any message.
		if(id != this.f_38840_ || !m_6875_(player))
			return;
		try
		{
			settings = SpecialLootSettings.validate(settings);
			// With hasLoot set, lootTableName must name a table present in the server's loot data
			// of type f_278413_; otherwise the catch below reports lootTableName.
			if(settings.m_128471_("hasLoot") && !player.m_20194_().m_278653_().m_278706_(LootDataType.f_278413_).contains(SpecialLootSettings.id(settings.m_128461_("lootTableName"))))
			{
				throw new IllegalArgumentException("lootTableName");
			}
			// Reached only after every check passes, so a rejected request leaves the tool's data
			// as it was.
			LootChestPlacerItem.save(originalTool, container, settings);
			
			player.m_150109_().m_6596_();
			player.m_5661_(Component.m_237115_("loot_editor.saved"), true);
			if(player instanceof ServerPlayer serverPlayer)
				serverPlayer.m_6915_();
		}
		catch(IllegalArgumentException e)
		{
			// Any IllegalArgumentException from validate, the table check or the save puts its
			// message into loot_editor.invalid, sent with false unlike the success notice.
			player.m_5661_(Component.m_237110_("loot_editor.invalid", new Object[] { e.getMessage() }), false);
		}
	}
	
	/**
	 * A client's Save, its settings sent as SNBT text, applied to the placer menu its player has
	 * open. Text that does not parse is reported as invalid NBT.
	 */
	public static void receiveSave(Player player, int id, ResourceLocation container, String settings)
	{
		// Ignored when the player's open menu is not a LootChestPlacerMenu; the menu id is still
		// checked inside save.
		if(player == null || !(player.f_36096_ instanceof LootChestPlacerMenu menu))
			return;
		try
		{
			menu.save(player, id, container, TagParser.m_129359_(settings));
		}
		catch(CommandSyntaxException ignored)
		{
			player.m_5661_(Component.m_237110_("loot_editor.invalid", "NBT"), false);
		}
	}
	
	@Override
	public boolean m_6875_(Player player)
	{
		// All three must hold: canEdit passes, the very same stack is still in the recorded hand,
		// and that stack's item is still a LootChestPlacerItem.
		return LootChestPlacerItem.canEdit(player) && player.m_21120_(hand) == originalTool && originalTool.m_41720_() instanceof LootChestPlacerItem;
	}

	@Override
	public ItemStack m_7648_(Player player, int slot)
	{
		// Returns ItemStack.f_41583_ for every slot, so nothing moves through this path.
		return ItemStack.f_41583_;
	}
}
