/*
 * Renders the fixed trebuchet entity by passing a new TrebuchetFixedGeoModel and the value 1.5 to
 * the shared vehicle geo renderer base.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.lanriren.ancientwarfare.core.entity.TrebuchetFixedEntity;

public class TrebuchetFixedGeoRenderer extends LegacyVehicleGeoRenderer<TrebuchetFixedEntity> {
    public TrebuchetFixedGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new TrebuchetFixedGeoModel(), 1.5F);
    }
}
