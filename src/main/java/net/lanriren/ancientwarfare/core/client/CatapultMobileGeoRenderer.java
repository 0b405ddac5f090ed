/*
 * Renders the mobile catapult through the shared vehicle base, with its own geo model and a 1.0
 * shadow radius.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.lanriren.ancientwarfare.core.entity.CatapultMobileEntity;

public class CatapultMobileGeoRenderer extends LegacyVehicleGeoRenderer<CatapultMobileEntity> {
    public CatapultMobileGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new CatapultMobileGeoModel(), 1.0F);
    }
}
