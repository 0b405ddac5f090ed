/*
 * Renders the mobile trebuchet entity by passing a new TrebuchetMobileGeoModel and the value 1.5
 * to the shared vehicle geo renderer base class.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.lanriren.ancientwarfare.core.entity.TrebuchetMobileEntity;

public class TrebuchetMobileGeoRenderer extends LegacyVehicleGeoRenderer<TrebuchetMobileEntity> {
    public TrebuchetMobileGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new TrebuchetMobileGeoModel(), 1.5F);
    }
}
