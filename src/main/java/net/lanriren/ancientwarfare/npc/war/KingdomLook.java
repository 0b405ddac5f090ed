package net.lanriren.ancientwarfare.npc.war;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityTracker;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.lanriren.ancientwarfare.npc.config.AWDiplomacyStatics;
import net.lanriren.ancientwarfare.npc.entity.NpcCombat;
import net.lanriren.ancientwarfare.npc.faction.Kingdoms;
import net.lanriren.ancientwarfare.npc.gamedata.KingdomData;
import net.lanriren.ancientwarfare.npc.registry.FactionNpcDefault;
import net.lanriren.ancientwarfare.npc.registry.NpcDefaultsRegistry;
import net.lanriren.ancientwarfare.npc.skin.NpcSkinSettings;

/**
 * Dresses and equips kingdom soldiers after their kingdom's culture, using the
 * npc-type skins ({@link NpcSkinSettings}) and the faction NPC defaults
 * ({@link FactionNpcDefault}) registered for "culture.role".
 *
 * <p>Archers get the "archer" role, every other soldier the "soldier" role.</p>
 */
public final class KingdomLook
{
	/** NBT key marking that the soldier's skin was set here; holds the culture. */
	private static final String TAG_CULTURE_SKIN = "awCultureSkin";

	/** Role names, used as the suffix of the npc type. */
	public static final String ROLE_SOLDIER = "soldier";
	public static final String ROLE_ARCHER = "archer";

	private KingdomLook(){}

	/** Culture of the kingdom owned by the soldier's owner; null if none or kingdoms are disabled. */
	@Nullable
	public static String getCulture(NpcCombat soldier)
	{
		if(!AWDiplomacyStatics.kingdomsEnabled || soldier.getOwner().getUUID() == null)
		{
			return null;
		}
		KingdomData.Kingdom kingdom = Kingdoms.getOwnedBy(soldier.field_70170_p, soldier.getOwner().getUUID());
		return kingdom == null ? null : kingdom.culture;
	}

	/** Archer if the NPC subtype is "archer", otherwise soldier. */
	public static String getRole(NpcCombat soldier)
	{
		return ROLE_ARCHER.equals(soldier.getNpcSubType()) ? ROLE_ARCHER : ROLE_SOLDIER;
	}

	/**
	 * Gives the soldier the npc-type skin of {@code culture} and its role. A skin
	 * that was set otherwise (not default and not marked by us) is left alone.
	 */
	public static void applySkin(NpcCombat soldier, String culture)
	{
		NpcSkinSettings current = soldier.getSkinSettings();
		// Same key as TAG_CULTURE_SKIN. The key being present and the skin still being the
		// npc type of the stored culture means this class set the skin.
		String name = current.getNpcTypeName();
		boolean ours = soldier.getEntityData().func_74764_b("awCultureSkin")
				&& current.getSkinType() == NpcSkinSettings.SkinType.NPC_TYPE && name != null
				&& name.startsWith(soldier.getEntityData().func_74779_i(TAG_CULTURE_SKIN) + ".");
		/** A custom skin that we did not set is kept. */
		if(current.getSkinType() != NpcSkinSettings.SkinType.DEFAULT && !ours)
		{
			return;
		}
		// For example, culture "x" and an archer give the npc type "x.archer".
		String type = culture + "." + getRole(soldier);
		// A soldier already wearing this culture's skin keeps its current settings.
		if(ours && current.getSkinType() == NpcSkinSettings.SkinType.NPC_TYPE && type.equals(current.getNpcTypeName()))
		{
			return; /** Already wearing this skin. */
		}
		NpcSkinSettings skin = new NpcSkinSettings();
		skin.setSkinType(NpcSkinSettings.SkinType.NPC_TYPE);
		/** Pick a random skin of the npc type. */
		skin.setRandom(true);
		skin.setNpcTypeName(type);
		soldier.setSkinSettings(skin);
		// The culture is stored so that a later call recognizes the skin as set here.
		soldier.getEntityData().func_74778_a(TAG_CULTURE_SKIN, culture);
	}

	/**
	 * Equips the soldier with the default equipment of {@code culture} and {@code role},
	 * using the elite defaults from tier 2 on if registered. Replaced items are dropped.
	 * Returns false and changes nothing if no enabled defaults with equipment exist.
	 */
	public static boolean equip(NpcCombat soldier, String culture, String role, int tier)
	{
		// Only tier 2 and above look for "role.elite", for example "soldier.elite".
		@Nullable FactionNpcDefault defaults = tier >= 2 ? find(culture, role + ".elite") : null;
		/** Fall back to the plain role when no elite defaults exist. */
		if(defaults == null)
		{
			defaults = find(culture, role);
		}
		// Checked before any slot changes, so false means nothing was changed.
		if(defaults == null || defaults.getEquipment().isEmpty())
		{
			return false;
		}
		for(Map.Entry<Integer, Item> entry : defaults.getEquipment().entrySet())
		{
			// Keys are indexes into EntityEquipmentSlot.values(); other keys are skipped.
			@Nullable EntityEquipmentSlot slot = slotOf(entry.getKey());
			if(slot == null)
			{
				continue; /** Not an equipment slot index. */
			}
			ItemStack old = soldier.func_184582_a(slot);
			// Only the server drops the old item. A copy is dropped because the slot is
			// overwritten next.
			if(!old.func_190926_b() && !soldier.field_70170_p.field_72995_K)
			{
				/** Drop the replaced item. */
				soldier.func_70099_a(old.func_77946_l(), 0.5F);
			}
			// Each slot gets a fresh stack holding a single item.
			soldier.func_184201_a(slot, new ItemStack(entry.getValue()));
		}
		// The skin is only changed when equipment was actually given.
		applySkin(soldier, culture);
		return true;
	}

	/** Enabled faction NPC defaults for the culture and type; null if missing, disabled or the lookup fails. */
	@Nullable
	private static FactionNpcDefault find(String culture, String piece)
	{
		try
		{
			// Any RuntimeException from the registry counts as having no defaults.
			FactionNpcDefault defaults = NpcDefaultsRegistry.getFactionNpcDefault(culture,piece);
			return defaults == null || !defaults.isEnabled() ? null : defaults;
		}
		catch(RuntimeException e)
		{
			return null;
		}
	}

	@Nullable
	private static EntityEquipmentSlot slotOf(int index)
	{
		EntityEquipmentSlot[] slots = EntityEquipmentSlot.values();
		// Index 0 is the first enum constant; negative or too large indexes give null.
		return index < 0 || index >= slots.length ? null : slots[index];
	}

	/** Dresses a combat NPC after its kingdom's culture when it joins the world (server side). */
	public static void onEntityJoinWorld(Entity entity)
	{
		// Runs on the server only, and only for combat NPCs.
		if(entity.field_70170_p.field_72995_K || !(entity instanceof NpcCombat))
		{
			return;
		}
		NpcCombat soldier = (NpcCombat)entity;
		String culture = getCulture(soldier);
		if(culture != null)
		{
			applySkin(soldier, culture);
		}
	}

	/**
	 * Re-dresses all loaded soldiers of the kingdom's owner after its culture changed,
	 * and re-tracks them on the server so clients receive the new look.
	 */
	public static void onCultureChanged(World world, KingdomData.Kingdom kingdom)
	{
		for(Entity entity : world.field_72996_f)
		{
			// Comparing from kingdom.ownerId means an NPC without an owner UUID never matches.
			if(entity instanceof NpcCombat && kingdom.ownerId.equals(((NpcCombat)entity).getOwner().getUUID()))
			{
				applySkin((NpcCombat)entity, kingdom.culture);
				if(world instanceof WorldServer)
				{
					EntityTracker tracker = ((WorldServer)world).func_73039_n();
					// Untracked first and then tracked again, so clients get the entity anew with
					// its new skin.
					tracker.func_72790_b(entity);
					tracker.func_72786_a(entity);
				}
			}
		}
	}
}
