package net.lanriren.ancientwarfare.core.forge.item;

import java.util.function.Consumer;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.lanriren.ancientwarfare.core.item.RestoredCoffinBlockItem;

/**
 * Draws the coffin item with the coffin block entity's own renderer, like the placed coffin.
 */
public final class ForgeRestoredCoffinBlockItem extends RestoredCoffinBlockItem {
    public ForgeRestoredCoffinBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new BlockEntityItemExtensions(m_40614_()));
    }
}
