package net.lanriren.ancientwarfare.core.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * BlockItem subclass that adds nothing: its constructor passes the block and properties straight
 * to BlockItem, so it behaves exactly as a plain BlockItem.
 */
public class RestoredAutomationBlockItem extends BlockItem {
    public RestoredAutomationBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
