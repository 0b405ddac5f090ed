/*
 * Adds at most one SlashBlade item to a structure supply chest in two steps. configure stores a
 * pending flag and a seed in the chest's block entity data when the mod is loaded.
 * consumeChestLoot then clears both tags and rolls the reward once, and only on a ServerLevel.
 * roll picks "proudsoul_tiny" or "proudsoul" from a seeded random, falls back to whichever is
 * registered, and applies one randomly chosen registered enchantment with the value 1.
 */
package net.lanriren.ancientwarfare.core.compat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;

/**
 * Provides a single optional random ProudSoul reward to server-generated AW structure supply chests when SlashBlade is present.
 */
public final class SlashBladeStructureLootCompat {
	private static final String MOD_ID = "slashblade";
	private static final String PENDING_TAG = "AWSlashBladeLootPending";
	private static final String SEED_TAG = "AWSlashBladeLootSeed";
	/**
	 * Paths in the "minecraft" namespace; entries not found in the registry are skipped when
	 * rolling.
	 */
	private static final List<String> ENCHANTMENTS = List.of(
			"sharpness",
			"smite",
			"bane_of_arthropods",
			"knockback",
			"fire_aspect",
			"looting",
			"sweeping",
			"unbreaking",
			"power",
			"thorns",
			"soul_speed",
			"feather_falling",
			"fire_protection"
	);

	private SlashBladeStructureLootCompat() {
	}

	/**
	 * Does nothing when the mod is absent, so hasPendingLoot stays false for that chest.
	 */
	public static void configure(ChestBlockEntity chest, long seed) {
		if (!loaded()) {
			return;
		}
		CompoundTag data = AWCorePlatform.blockEntityData(chest);
		data.m_128379_(PENDING_TAG, true);
		data.m_128356_(SEED_TAG, seed);
		chest.m_6596_();
	}

	public static boolean hasPendingLoot(ChestBlockEntity chest) {
		return AWCorePlatform.blockEntityData(chest).m_128471_(PENDING_TAG);
	}

	public static List<ItemStack> consumeChestLoot(ChestBlockEntity chest) {
		CompoundTag data = AWCorePlatform.blockEntityData(chest);
		if (!data.m_128471_(PENDING_TAG)) {
			return List.of();
		}
		long seed = data.m_128454_(SEED_TAG);
		// Tags are removed before rolling, so a second consume returns an empty list even if the
		// first roll produced nothing.
		data.m_128473_(PENDING_TAG);
		data.m_128473_(SEED_TAG);
		chest.m_6596_();
		// A chest whose level is not a ServerLevel gets an empty list, and its pending flag is
		// already gone.
		return chest.m_58904_() instanceof ServerLevel serverLevel ? roll(serverLevel, seed) : List.of();
	}

	public static List<ItemStack> roll(ServerLevel level, long seed) {
		if (!loaded()) {
			return List.of();
		}
		// A seed of 0 draws a fresh seed from the level's random, so the result is not
		// reproducible; any other seed gives the same roll each time.
		RandomSource random = RandomSource.m_216335_(seed == 0L ? level.f_46441_.m_188505_() : seed);
		Item tiny = item("proudsoul_tiny");
		Item fragment = item("proudsoul");
		// A draw below 0.70 picks the tiny item, and any other draw picks the full one.
		Item rewardItem = random.m_188501_() < 0.70F ? tiny : fragment;
		// If the chosen item is not registered, the other is used; if neither is registered, no
		// loot is produced.
		if (rewardItem == null) {
			rewardItem = tiny != null ? tiny : fragment;
		}
		if (rewardItem == null) {
			return List.of();
		}

		List<Enchantment> available = new ArrayList<>();
		for (String path : ENCHANTMENTS) {
			ResourceLocation id = new ResourceLocation("minecraft", path);
			if (BuiltInRegistries.f_256876_.m_7804_(id)) {
				available.add(BuiltInRegistries.f_256876_.m_7745_(id));
			}
		}
		if (available.isEmpty()) {
			return List.of();
		}

		ItemStack reward = new ItemStack(rewardItem);
		// The index comes from random.m_188503_(size), drawn from the same seeded source after the
		// item choice.
		reward.m_41663_(available.get(random.m_188503_(available.size())), 1);
		return List.of(reward);
	}

	private static Item item(String path) {
		ResourceLocation id = new ResourceLocation(MOD_ID, path);
		return BuiltInRegistries.f_257033_.m_7804_(id) ? BuiltInRegistries.f_257033_.m_7745_(id) : null;
	}

	private static boolean loaded() {
		return AWCorePlatform.isModLoaded(MOD_ID);
	}
}
