package net.lanriren.ancientwarfare.npc.war;

import java.util.Locale;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentTranslation;
import net.lanriren.ancientwarfare.npc.config.AWDiplomacyStatics;
import net.lanriren.ancientwarfare.npc.init.AWNPCItems;
import net.lanriren.ancientwarfare.npc.item.ItemCoin;

/**
 * Counting, giving and spending {@link ItemCoin}s in a player's inventory,
 * converting between coin metals by their copper worth.
 */
public class Coins
{
	private Coins(){}

	/** The configured wage coin; silver if the configured name is unknown. */
	public static ItemCoin.CoinMetal getMetal()
	{
		// Trimmed and lower-cased with Locale.ROOT, so the config matches regardless of
		// surrounding spaces, case or the system locale.
		ItemCoin.CoinMetal metal = ItemCoin.CoinMetal.byName(AWDiplomacyStatics.serviceWageCoin.trim().toLowerCase(Locale.ROOT));
		return metal == null ? ItemCoin.CoinMetal.SILVER : metal;
	}

	/** i18n name of the configured coin. */
	public static ITextComponent getName()
	{
		return new TextComponentTranslation("item.coin." + getMetal().getName() + ".name");
	}

	/** Worth of a coin of the given metal, in copper. */
	private static int value(ItemCoin.CoinMetal metal)
	{
		// Each metal is worth 8 of the next lower one, so gold is 64 copper. Any other metal is
		// worth 0, which count and take guard against.
		switch (metal)
		{
			case COPPER:
				return 1;
			case SILVER:
				return 8;
			case GOLD:
				return 64;
			default:
				return 0;
		}
	}

	/** Give the player the given number of coins of the configured metal. */
	public static void give(EntityPlayer player, int amount)
	{
		giveMetal(player, getMetal(), amount);
	}

	/** Put a number of coins of a metal into the player's inventory. */
	private static void giveMetal(EntityPlayer player, ItemCoin.CoinMetal metal, int amount)
	{
		int left = amount;
		// Gives in stacks of up to 64, for example 150 coins as 64, 64 and 22.
		while(left > 0)
		{
			/** At most 64 coins per stack. */
			ItemStack stack = ItemCoin.getCoinStack(metal, Math.min(left, 64));
			left = left - stack.func_190916_E();
			if(!player.field_71071_by.func_70441_a(stack) && !stack.func_190926_b())
			{
				/** Drop whatever does not fit into the inventory. */
				player.func_71019_a(stack, false);
			}
		}
	}

	/** How many coins of the configured metal all the player's coins are worth. */
	public static int count(EntityPlayer player)
	{
		// The total is converted to the configured coin with integer division. For example, 3
		// gold, 5 silver and 2 copper make 234 copper, which is 29 silver; the 2 left over are not
		// counted. Math.max keeps a 0 value from dividing by zero.
		return countCopper(player)/Math.max(1, value(getMetal()));
	}

	/** The total worth of all coins in the player's inventory, in copper. */
	private static int countCopper(EntityPlayer player)
	{
		int total = 0;
		for(int slot = 0; slot < player.field_71071_by.func_70302_i_(); slot++)
		{
			ItemStack stack = player.field_71071_by.func_70301_a(slot);
			if(stack.func_77973_b() == AWNPCItems.COIN)
			{
				total += value(ItemCoin.getMetal(stack))*stack.func_190916_E();
			}
		}
		return total;
	}

	/** Coin metals in descending order of value. */
	private static final ItemCoin.CoinMetal[] BY_VALUE = {ItemCoin.CoinMetal.GOLD, ItemCoin.CoinMetal.SILVER, ItemCoin.CoinMetal.COPPER};

	/**
	 * Spend a number of coins of the configured metal from the player's inventory,
	 * paying the change back in the largest coins possible. Returns false if the
	 * player cannot afford it.
	 */
	public static boolean take(EntityPlayer player, int amount)
	{
		// Price in copper, for example 5 silver is 40.
		int price = amount*value(getMetal());
		int total = countCopper(player);
		// Affordability is checked before anything is removed, so a failed take leaves the
		// inventory untouched.
		if(amount > 0 && total >= price)
		{
			/** Clear all coins away. */
			for(int slot = 0; slot < player.field_71071_by.func_70302_i_(); slot++)
			{
				ItemStack stack = player.field_71071_by.func_70301_a(slot);
				// Only coins with a value are removed, the same coins that added to total.
				if(stack.func_77973_b() == AWNPCItems.COIN && value(ItemCoin.getMetal(stack)) > 0)
				{
					player.field_71071_by.func_70299_a(slot, ItemStack.field_190927_a);
				}
			}
			// For example, 234 copper minus 40 leaves 194 change, paid as 3 gold and 2 copper.
			int change = total - price;
			/** Pay the change back, largest coins first. */
			for(ItemCoin.CoinMetal metal : BY_VALUE)
			{
				/** Whole coins of this metal; the remainder goes to lower coins. */
				int coins = change / value(metal);
				change = change - coins * value(metal);
				giveMetal(player, metal, coins);
			}
			player.field_71069_bz.func_75142_b();
			return true;
		}
		/** Nothing to pay counts as success; otherwise the player cannot afford it. */
		return amount <= 0;
	}
}
