package net.lanriren.ancientwarfare.npc.war;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.BossInfo;
import net.minecraft.world.WorldServer;
import net.lanriren.ancientwarfare.npc.config.AWDiplomacyStatics;
import net.lanriren.ancientwarfare.npc.gamedata.SettlementData;

/** Boss bars showing the manpower of active faction cities to players near them. */
public class ManpowerBars
{
	private static final String KEY_PREFIX = "city:";

	private ManpowerBars(){}

	/** Shows a bar for every active faction city in this world and removes all other city bars. */
	public static void update(WorldServer world, SettlementData data)
	{
		int dimension = world.field_73011_w.getDimension();
		// Keys of the bars kept this update. When bars are disabled it stays empty, so every city
		// bar is removed.
		Set<String> shown = new HashSet<>();

		if(AWDiplomacyStatics.manpowerBarEnabled)
		{
			for(Settlement settlement : data.getAll())
			{
				if(settlement.getDimension() != dimension || !settlement.isActive()
						|| settlement.getType() != Settlement.Type.FACTION_CITY)
				{
					continue;
				}
				// The prefix keeps city bars apart from other bars, and retainOnly removes only
				// keys with this prefix.
				String key = KEY_PREFIX + settlement.getId();
				shown.add(key);
				TextComponentTranslation name = new TextComponentTranslation("command.aw.settlement.bar",
						Settlements.displayName(settlement),settlement.getManpower(),settlement.getMaxManpower());
				// A max manpower of 0 or less shows an empty bar instead of dividing by zero. For
				// example, 30 of 120 gives 0.25.
				float percent = settlement.getMaxManpower()<=0 ? 0
						: (float)settlement.getManpower()/(float)settlement.getMaxManpower();
				// The bar is shown within the city box grown by the range on every side.
				AreaBossBars.show(world,key,settlement.getAABB().func_186662_g(AWDiplomacyStatics.manpowerBarRange),
						name,BossInfo.Color.PURPLE,BossInfo.Overlay.PROGRESS,percent);
			}
		}

		/** Remove city bars that are no longer shown. */
		AreaBossBars.retainOnly(world,KEY_PREFIX,shown);
	}
}
