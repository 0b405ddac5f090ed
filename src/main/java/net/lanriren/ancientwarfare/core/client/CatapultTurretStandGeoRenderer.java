/*
 * Renders the catapult turret stand through the shared vehicle base with its own geo model; the
 * ballista and cannon stands use 0.8, this one 1.0.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.lanriren.ancientwarfare.core.entity.CatapultTurretStandEntity;

public class CatapultTurretStandGeoRenderer extends LegacyVehicleGeoRenderer<CatapultTurretStandEntity> {
    public CatapultTurretStandGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new CatapultTurretStandGeoModel(), 1.0F);
    }
}
