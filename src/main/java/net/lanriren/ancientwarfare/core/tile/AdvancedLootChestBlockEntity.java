/*
 * Chest block entity that reports its state to the debug log each time a tag is read into it on
 * the server. The override lets the chest superclass consume the tag first. It then pulls the
 * mod's extra data through AWCorePlatform.blockEntityData and logs the configured table and roll
 * count, the legacy settings and how many slots hold items.
 */
package net.lanriren.ancientwarfare.core.tile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;

public class AdvancedLootChestBlockEntity extends ChestBlockEntity {
	public AdvancedLootChestBlockEntity(BlockPos pos, BlockState state) {
		super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.ADVANCED_LOOT_CHEST), pos, state);
	}

	@Override
	public void m_142466_(CompoundTag tag) {
		super.m_142466_(tag);
		CompoundTag ancientWarfareData = AWCorePlatform.blockEntityData(this);
		if (f_58857_ instanceof ServerLevel) {
			AncientWarfareCore.LOG.debug("Advanced loot chest block entity loaded: pos={}, block={}, type={}, items={}, configuredTable={}, rolls={}", f_58858_, m_58900_().m_60734_(), getClass().getSimpleName(), countNonEmpty(), ancientWarfareData.m_128461_("AWStructureLootTable"), ancientWarfareData.m_128451_("AWStructureLootRolls"));
			// When AWLegacyLootSettings is absent, the key count is logged as 0 instead of reading
			// a compound that is not there.
			AncientWarfareCore.LOG.debug("Advanced loot chest legacy settings loaded: pos={}, present={}, keys={}", f_58858_, ancientWarfareData.m_128441_("AWLegacyLootSettings"), ancientWarfareData.m_128441_("AWLegacyLootSettings") ? ancientWarfareData.m_128469_("AWLegacyLootSettings").m_128431_().size() : 0);
		}
	}

	private int countNonEmpty() {
		int count = 0;
		// Scans indices 0 up to m_6643_() and counts each slot whose stack fails m_41619_; the
		// count feeds only the log line.
		for (int slot = 0; slot < m_6643_(); slot++) {
			if (!m_8020_(slot).m_41619_()) {
				count++;
			}
		}
		return count;
	}
}
