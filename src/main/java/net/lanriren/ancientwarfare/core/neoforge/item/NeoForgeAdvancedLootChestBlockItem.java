package net.lanriren.ancientwarfare.core.neoforge.item;

import java.util.function.Consumer;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.lanriren.ancientwarfare.core.item.AdvancedLootChestBlockItem;

/**
 * Draws the loot chest item with its block entity's chest renderer, like the placed chest.
 */
public final class NeoForgeAdvancedLootChestBlockItem extends AdvancedLootChestBlockItem {
    public NeoForgeAdvancedLootChestBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new BlockEntityItemExtensions(m_40614_()));
    }
}
