package net.lanriren.ancientwarfare.core.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Coffin block item; loaders may add a renderer that draws the coffin's block entity.
 */
public class RestoredCoffinBlockItem extends BlockItem {
    public RestoredCoffinBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
