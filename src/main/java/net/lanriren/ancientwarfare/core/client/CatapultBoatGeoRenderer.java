/*
 * Renders the catapult boat through the shared vehicle base, with its own geo model and a 1.5
 * shadow radius.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.lanriren.ancientwarfare.core.entity.CatapultBoatEntity;

public class CatapultBoatGeoRenderer extends LegacyVehicleGeoRenderer<CatapultBoatEntity> {
    public CatapultBoatGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new CatapultBoatGeoModel(), 1.5F);
    }
}
