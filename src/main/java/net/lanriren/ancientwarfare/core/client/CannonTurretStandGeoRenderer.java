/*
 * Renders the cannon turret stand through the shared vehicle base, with its own geo model and a
 * smaller 0.8 shadow radius.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.lanriren.ancientwarfare.core.entity.CannonTurretStandEntity;

public class CannonTurretStandGeoRenderer extends LegacyVehicleGeoRenderer<CannonTurretStandEntity> {
    public CannonTurretStandGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new CannonTurretStandGeoModel(), 0.8F);
    }
}
