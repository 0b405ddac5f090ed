/*
 * Renders the transport boat entity by passing a new TransportBoatGeoModel and the value 1.5 to
 * the shared vehicle geo renderer base.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.lanriren.ancientwarfare.core.entity.TransportBoatEntity;

public class TransportBoatGeoRenderer extends LegacyVehicleGeoRenderer<TransportBoatEntity> {
    public TransportBoatGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new TransportBoatGeoModel(), 1.5F);
    }
}
