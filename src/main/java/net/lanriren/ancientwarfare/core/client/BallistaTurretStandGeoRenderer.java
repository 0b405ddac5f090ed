/*
 * Renders the ballista turret stand through the shared vehicle base, with its own geo model and a
 * smaller 0.8 shadow radius.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.lanriren.ancientwarfare.core.entity.BallistaTurretStandEntity;

public class BallistaTurretStandGeoRenderer extends LegacyVehicleGeoRenderer<BallistaTurretStandEntity> {
    public BallistaTurretStandGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new BallistaTurretStandGeoModel(), 0.8F);
    }
}
