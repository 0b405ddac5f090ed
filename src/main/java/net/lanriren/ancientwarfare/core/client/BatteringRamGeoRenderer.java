/*
 * Renders the battering ram through the shared vehicle base, with its own geo model and a 1.0
 * shadow radius.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.lanriren.ancientwarfare.core.entity.BatteringRamEntity;

public class BatteringRamGeoRenderer extends LegacyVehicleGeoRenderer<BatteringRamEntity> {
    public BatteringRamGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new BatteringRamGeoModel(), 1.0F);
    }
}
