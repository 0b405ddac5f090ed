/*
 * Draws flywheel storage blocks in two passes. The solid model is drawn by the base GeckoLib
 * renderer, and a render layer then re-renders the windowed model over it. Both passes check the
 * block entity's render state and draw nothing when it is not visible: the base pass scales the
 * pose to zero, and the layer returns early.
 */
package net.lanriren.ancientwarfare.core.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.lanriren.ancientwarfare.core.tile.FlywheelStorageBlockEntity;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoBlockRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class FlywheelStorageRenderer extends GeoBlockRenderer<FlywheelStorageBlockEntity> {
    public FlywheelStorageRenderer(BlockEntityRendererProvider.Context context) {
        // The base pass always uses the solid variant. The windowed geometry is added only through
        // WindowLayer.
        super(new FlywheelStorageGeoModel(false));
        addRenderLayer(new WindowLayer(this));
    }

    @Override
    public void preRender(PoseStack poseStack, FlywheelStorageBlockEntity animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Collapse the model to nothing when this block should not be drawn
        if (!animatable.getStorageRenderState().visible()) {
            // Zero scale still lets the superclass run its normal pipeline, including animations,
            // while producing no visible geometry.
            poseStack.m_85841_(0.0F, 0.0F, 0.0F);
        }
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    private static class WindowLayer extends GeoRenderLayer<FlywheelStorageBlockEntity> {
        /**
         * The layer owns its own windowed model instance, separate from the renderer's solid one,
         * so the two variants never swap resources.
         */
        private final FlywheelStorageGeoModel windowModel = new FlywheelStorageGeoModel(true);

        private WindowLayer(FlywheelStorageRenderer renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, FlywheelStorageBlockEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            // This check is needed separately because the zero scale from preRender is not relied
            // on for this re-render.
            if (!animatable.getStorageRenderState().visible()) {
                return;
            }
            ResourceLocation texture = windowModel.getTextureResource(animatable);
            RenderType translucent = RenderType.m_110473_(texture);
            // The baked model is looked up by the resource path for the current state, so size and
            // layer changes pick up the matching window geometry on the next frame.
            BakedGeoModel windows = windowModel.getBakedModel(windowModel.getModelResource(animatable));
            // Re-renders with full white colour and alpha and the fixed OverlayTexture.f_118083_
            // value instead of the incoming packedOverlay. The buffer is the one bufferSource
            // returns for the translucent render type.
            getRenderer().reRender(
                    windows,
                    poseStack, bufferSource, animatable,
                    translucent, bufferSource.m_6299_(translucent),
                    partialTick, packedLight, OverlayTexture.f_118083_,
                    1.0F, 1.0F, 1.0F, 1.0F);
        }
    }
}
