/*
 * Renders the chest pushcart through the shared vehicle base, with its own geo model and a 0.8
 * shadow radius.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.lanriren.ancientwarfare.core.entity.ChestPushcartEntity;

public class ChestPushcartGeoRenderer extends LegacyVehicleGeoRenderer<ChestPushcartEntity> {
    public ChestPushcartGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new ChestPushcartGeoModel(), 0.8F);
    }
}
