/*
 * Hands the shared block-entity item extension to the loader, so the flag item is drawn by
 * building a flag block entity and rendering it.
 */
package net.lanriren.ancientwarfare.core.neoforge.item;

import java.util.function.Consumer;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.lanriren.ancientwarfare.core.item.ProtectionFlagBlockItem;

/**
 * Draws the flag item with the flag block entity's renderer, like the placed flag.
 */
public final class NeoForgeProtectionFlagBlockItem extends ProtectionFlagBlockItem {
    public NeoForgeProtectionFlagBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Each call makes a new extension, and with it a new renderer.
        consumer.accept(new BlockEntityItemExtensions(m_40614_()));
    }
}
