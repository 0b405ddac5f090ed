/*
 * Renders the mobile ballista through the shared vehicle base, with its own geo model and a 1.0
 * shadow radius.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.lanriren.ancientwarfare.core.entity.BallistaMobileEntity;

public class BallistaMobileGeoRenderer extends LegacyVehicleGeoRenderer<BallistaMobileEntity> {
    public BallistaMobileGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new BallistaMobileGeoModel(), 1.0F);
    }
}
