/*
 * Keeps one stored setting, whether creative players activate advanced spawners, as saved data. It
 * is read through get, changed through the setter and written back by m_7176_.
 */
package net.lanriren.ancientwarfare.core.structure;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class AdvancedSpawnerWorldData extends SavedData {
    private static final String DATA_NAME = "ancientwarfare_advanced_spawner_settings";

    private boolean creativePlayersActivateSpawners;

    /**
     * Reads the entry stored under DATA_NAME with load, or builds a fresh one with the
     * constructor, whose flag starts false.
     */
    public static AdvancedSpawnerWorldData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(
                AdvancedSpawnerWorldData::load,
                AdvancedSpawnerWorldData::new,
                DATA_NAME);
    }

    public boolean creativePlayersActivateSpawners() {
        return this.creativePlayersActivateSpawners;
    }

    public void setCreativePlayersActivateSpawners(boolean creativePlayersActivateSpawners) {
        // m_77762_ is called only on a real change, so setting the same value again does not flag
        // the data for saving.
        if (this.creativePlayersActivateSpawners != creativePlayersActivateSpawners) {
            this.creativePlayersActivateSpawners = creativePlayersActivateSpawners;
            this.m_77762_();
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("CreativePlayersActivateSpawners", this.creativePlayersActivateSpawners);
        return tag;
    }

    private static AdvancedSpawnerWorldData load(CompoundTag tag) {
        AdvancedSpawnerWorldData data = new AdvancedSpawnerWorldData();
        data.creativePlayersActivateSpawners = tag.m_128471_("CreativePlayersActivateSpawners");
        return data;
    }
}
