/*
 * Renders the ballista boat through the shared vehicle base, with its own geo model and a 1.5
 * shadow radius.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.lanriren.ancientwarfare.core.entity.BallistaBoatEntity;

public class BallistaBoatGeoRenderer extends LegacyVehicleGeoRenderer<BallistaBoatEntity> {
    public BallistaBoatGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new BallistaBoatGeoModel(), 1.5F);
    }
}
