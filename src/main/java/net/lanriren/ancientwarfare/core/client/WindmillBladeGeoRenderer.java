/*
 * GeckoLib block renderer that draws windmill blades with WindmillBladeGeoModel, taking the facing
 * from the block state's FACING when present.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.core.Direction;
import net.lanriren.ancientwarfare.core.block.WindmillBladeRunningBlock;
import net.lanriren.ancientwarfare.core.tile.WindmillBladeBlockEntity;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class WindmillBladeGeoRenderer extends GeoBlockRenderer<WindmillBladeBlockEntity>
{
	public WindmillBladeGeoRenderer()
	{
		super(new WindmillBladeGeoModel());
	}

	@Override
	protected Direction getFacing(WindmillBladeBlockEntity blade)
	{
		// Uses the state's FACING only when m_61138_ reports it; otherwise NORTH.
		return blade.m_58900_().m_61138_(WindmillBladeRunningBlock.FACING) ? blade.m_58900_().m_61143_(WindmillBladeRunningBlock.FACING) : Direction.NORTH;
	}
}
