/*
 * Menu tied to a block position that exposes an AdvancedSpawnerBlockEntity's configuration, or a
 * default configuration when no such block entity is found there. The block entity is looked up
 * once in the constructor, and m_6875_ checks the menu against the registered advanced spawner
 * block at that position each time it is called.
 */
package net.lanriren.ancientwarfare.core.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.structure.AdvancedSpawnerConfig;
import net.lanriren.ancientwarfare.core.tile.AdvancedSpawnerBlockEntity;

public class AdvancedSpawnerMenu extends AbstractContainerMenu {
    private final BlockPos pos;
    private final AdvancedSpawnerBlockEntity spawner;

    public AdvancedSpawnerMenu(int containerId, Inventory playerInventory, BlockPos pos) {
        super(AWCoreRegistryAccess.menu(AWCoreIds.ADVANCED_SPAWNER), containerId);
        this.pos = pos;
        Level level = playerInventory.f_35978_.m_9236_();
        BlockEntity blockEntity = level.m_7702_(pos);
        // Left null when the block entity at pos is missing or of another type; getConfig handles
        // that case.
        spawner = blockEntity instanceof AdvancedSpawnerBlockEntity advancedSpawner ? advancedSpawner : null;
    }

    public BlockPos getPos() {
        return pos;
    }

    /**
     * Never returns null: without a spawner a fresh default config is built on every call, and it
     * is not stored, so changes made to it are lost.
     */
    public AdvancedSpawnerConfig getConfig() {
        return spawner == null
                ? new AdvancedSpawnerConfig("", "", "", 1, 1, 200, 16, 4, 4, 8, 0, false, false, true, false, false)
                : spawner.getConfig();
    }

    @Override
    public boolean m_6875_(Player player) {
        return m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos), player, AWCoreRegistryAccess.block(AWCoreIds.ADVANCED_SPAWNER));
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
