package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.lanriren.ancientwarfare.core.entity.CatapultShotEntity;

/**
 * Draws the shot as its ammo item, which the entity picks from its ammo type.
 */
public class CatapultShotRenderer extends ThrownItemRenderer<CatapultShotEntity> {
    public CatapultShotRenderer(EntityRendererProvider.Context context) {
        super(context, 1.25F, false);
    }
}
