/*
 * Plain block item that passes the given block and properties straight to BlockItem and adds no
 * behaviour of its own.
 */
package net.lanriren.ancientwarfare.core.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class AdvancedLootChestBlockItem extends BlockItem {
    public AdvancedLootChestBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
