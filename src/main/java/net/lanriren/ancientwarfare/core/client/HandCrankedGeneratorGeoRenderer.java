/*
 * Renders the hand cranked generator with its GeckoLib model, facing taken from the block's FACING
 * property.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.core.Direction;
import net.lanriren.ancientwarfare.core.block.HandCrankedGeneratorBlock;
import net.lanriren.ancientwarfare.core.tile.HandCrankedGeneratorBlockEntity;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class HandCrankedGeneratorGeoRenderer extends GeoBlockRenderer<HandCrankedGeneratorBlockEntity> {
    public HandCrankedGeneratorGeoRenderer() {
        super(new HandCrankedGeneratorGeoModel());
    }

    @Override
    protected Direction getFacing(HandCrankedGeneratorBlockEntity animatable) {
        // Falls back to NORTH when the m_61138_ check for FACING fails on the block state, so
        // reading the property never fails for a state without it.
        return animatable.m_58900_().m_61138_(HandCrankedGeneratorBlock.FACING)
                ? animatable.m_58900_().m_61143_(HandCrankedGeneratorBlock.FACING)
                : Direction.NORTH;
    }
}
