/*
 * Renders the trebuchet turret entity by passing a new TrebuchetTurretGeoModel and the value 1.5
 * to the shared vehicle geo renderer base class.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.lanriren.ancientwarfare.core.entity.TrebuchetTurretEntity;

public class TrebuchetTurretGeoRenderer extends LegacyVehicleGeoRenderer<TrebuchetTurretEntity> {
    public TrebuchetTurretGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new TrebuchetTurretGeoModel(), 1.5F);
    }
}
