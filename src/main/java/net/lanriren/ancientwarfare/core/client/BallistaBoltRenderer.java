package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.lanriren.ancientwarfare.core.entity.BallistaBoltEntity;

/**
 * Draws the bolt as its ammo item, which the entity picks from its ammo type.
 */
public class BallistaBoltRenderer extends ThrownItemRenderer<BallistaBoltEntity> {
    public BallistaBoltRenderer(EntityRendererProvider.Context context) {
        super(context, 1.5F, false);
    }
}
