/*
 * Renders the hwacha through the shared vehicle base, with its own geo model and a 1.0 shadow
 * radius.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.lanriren.ancientwarfare.core.entity.HwachaEntity;

public class HwachaGeoRenderer extends LegacyVehicleGeoRenderer<HwachaEntity> {
    public HwachaGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new HwachaGeoModel(), 1.0F);
    }
}
