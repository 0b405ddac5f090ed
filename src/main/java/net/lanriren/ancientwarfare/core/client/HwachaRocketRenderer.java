package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.lanriren.ancientwarfare.core.entity.HwachaRocketEntity;

/**
 * Draws the rocket as its ammo item, which the entity picks from its ammo type.
 */
public class HwachaRocketRenderer extends ThrownItemRenderer<HwachaRocketEntity> {
    public HwachaRocketRenderer(EntityRendererProvider.Context context) {
        super(context, 1.0F, false);
    }
}
