/*
 * Draws cannon shots through the item renderer at 1.25 scale, and pellets are halved again inside
 * a pushed pose, so a pellet ends up at 0.625.
 */
package net.lanriren.ancientwarfare.core.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.lanriren.ancientwarfare.core.entity.CannonShotEntity;

/**
 * Draws the shot as its ammo item. Pellets are drawn at half size.
 */
public class CannonShotRenderer extends ThrownItemRenderer<CannonShotEntity> {
    public CannonShotRenderer(EntityRendererProvider.Context context) {
        super(context, 1.25F, false);
    }

    @Override
    public void m_7392_(CannonShotEntity shot, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The push here and the pop after the draw keep the pellet scale from reaching anything
        // drawn after this shot.
        poseStack.m_85836_();
        if (shot.isPellet()) {
            poseStack.m_85841_(0.5F, 0.5F, 0.5F);
        }
        super.m_7392_(shot, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.m_85849_();
    }
}
