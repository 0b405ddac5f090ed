/*
 * Renders the mobile cannon through the shared vehicle base, with its own geo model and a 1.0
 * shadow radius.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.lanriren.ancientwarfare.core.entity.CannonMobileEntity;

public class CannonMobileGeoRenderer extends LegacyVehicleGeoRenderer<CannonMobileEntity> {
    public CannonMobileGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new CannonMobileGeoModel(), 1.0F);
    }
}
