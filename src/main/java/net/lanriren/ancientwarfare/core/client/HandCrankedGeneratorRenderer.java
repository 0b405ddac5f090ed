/*
 * Draws the hand-cranked generator's moving parts, a top wheel and a front gear, as textured boxes
 * built vertex by vertex on each draw. The whole model is first turned to the block's facing. The
 * wheel and the gear are then each turned about their own pivot by an angle taken from game time,
 * but only while getCrankActiveTicks is above zero. Parts are listed as boxes in 0-16 pixel units:
 * renderModelCuboid moves them to block-centred units, renderCuboid emits six faces, quad four
 * corners and vertex one transformed point, all into one shared buffer.
 */
package net.lanriren.ancientwarfare.core.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.lanriren.ancientwarfare.core.block.HandCrankedGeneratorBlock;
import net.lanriren.ancientwarfare.core.tile.HandCrankedGeneratorBlockEntity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class HandCrankedGeneratorRenderer implements BlockEntityRenderer<HandCrankedGeneratorBlockEntity>
{
	/**
	 * The full 0-16 region used for every face, so the sprite is stretched over each face whatever
	 * its size.
	 */
	private static final UvRegion ALL_UV = new UvRegion( 0.0f, 0.0f, 16.0f, 16.0f );

	/**
	 * Nothing is kept from the context; the sprite is looked up again on each draw.
	 */
	public HandCrankedGeneratorRenderer( BlockEntityRendererProvider.Context context )
	{
	}

	@Override
	public void m_6922_( HandCrankedGeneratorBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay )
	{
		// Without a level there is no game time to read for the crank angle below, so nothing is
		// drawn.
		if( blockEntity.m_58904_() == null )
			return;
		BlockState state = blockEntity.m_58900_();
		// Falls back to NORTH, yaw 0, when the state has no FACING property.
		Direction facing = state.m_61138_( HandCrankedGeneratorBlock.FACING ) ? state.m_61143_( HandCrankedGeneratorBlock.FACING ) : Direction.NORTH;
		TextureAtlasSprite sprite = sprite();
		// One buffer is fetched here and shared by every box of both parts.
		VertexConsumer buffer = bufferSource.m_6299_( RenderType.m_110463_() );
		// Advances 30 degrees per tick, blended by partialTick, and wraps at 360. The time is
		// taken modulo the 12-tick turn first, so no precision is lost. For example, time 13 with
		// partialTick 0.5 gives 1.5 * 30 = 45. When the crank is idle the angle is 0, so the
		// parts snap back to rest.
		float crankRotation = blockEntity.getCrankActiveTicks() > 0 ? (((blockEntity.m_58904_().m_46467_() % 12L) + partialTick) * 30.0f) % 360.0f : 0.0f;
		poseStack.m_85836_();
		// Moves the origin to the block centre and turns by the facing yaw; renderModelCuboid
		// centres its boxes on this origin.
		poseStack.m_85837_( 0.5D, 0.5D, 0.5D );
		poseStack.m_252781_( com.mojang.math.Axis.f_252436_.m_252977_( yawFor( facing ) ) );

		poseStack.m_85836_();
		// Offset, rotate, then undo the offset, so the wheel turns about the point (0, 7/16, 4/16)
		// from the centre rather than about the centre itself.
		poseStack.m_85837_( 0.0D, 7.0D / 16.0D, 4.0D / 16.0D );
		poseStack.m_252781_( com.mojang.math.Axis.f_252436_.m_252977_( crankRotation ) );
		poseStack.m_85837_( 0.0D, -7.0D / 16.0D, -4.0D / 16.0D );
		renderTopWheel( poseStack, buffer, sprite, packedLight );
		// Restoring here keeps the wheel's spin out of the gear's transform.
		poseStack.m_85849_();

		poseStack.m_85836_();
		// The gear pivots at -7.25/16 on z, inside its 0-1 pixel slab, and turns by the negated
		// angle, the opposite sign to the wheel.
		poseStack.m_85837_( 0.0D, 0.0D, -7.25D / 16.0D );
		poseStack.m_252781_( com.mojang.math.Axis.f_252403_.m_252977_( -crankRotation ) );
		poseStack.m_85837_( 0.0D, 0.0D, 7.25D / 16.0D );
		renderFrontGear( poseStack, buffer, sprite, packedLight );
		poseStack.m_85849_();

		// Restores the transform saved before the facing turn, so the caller's stack is left as it
		// was given.
		poseStack.m_85849_();
	}

	private void renderTopWheel( PoseStack poseStack, VertexConsumer buffer, TextureAtlasSprite sprite, int light )
	{
		// The first box is the wheel's body and the others its rim pieces; box coordinates are in
		// pixels within the 16-pixel block.
		renderModelCuboid( poseStack, buffer, sprite, 5.0f, 14.5f, 8.5f, 11.0f, 15.5f, 14.5f, light );
		renderModelCuboid( poseStack, buffer, sprite, 11.0f, 14.5f, 9.5f, 12.0f, 15.5f, 13.5f, light );
		renderModelCuboid( poseStack, buffer, sprite, 4.0f, 14.5f, 9.5f, 5.0f, 15.5f, 13.5f, light );
		renderModelCuboid( poseStack, buffer, sprite, 6.0f, 14.5f, 14.5f, 10.0f, 15.5f, 15.5f, light );
		renderModelCuboid( poseStack, buffer, sprite, 6.0f, 14.5f, 7.5f, 10.0f, 15.5f, 8.5f, light );
		renderModelCuboid( poseStack, buffer, sprite, 10.0f, 15.5f, 9.5f, 11.0f, 16.5f, 10.5f, light );
	}

	private void renderFrontGear( PoseStack poseStack, VertexConsumer buffer, TextureAtlasSprite sprite, int light )
	{
		// The 4x4 hub at pixels 6-10 is centred on 8, so it lands on the block's centre line once
		// shifted.
		renderModelCuboid( poseStack, buffer, sprite, 6.0f, 6.0f, 0.0f, 10.0f, 10.0f, 1.0f, light );
		renderModelCuboid( poseStack, buffer, sprite, 7.0f, 10.0f, 0.0f, 9.0f, 12.0f, 1.0f, light );
		renderModelCuboid( poseStack, buffer, sprite, 7.0f, 4.0f, 0.0f, 9.0f, 6.0f, 1.0f, light );
		renderModelCuboid( poseStack, buffer, sprite, 4.0f, 7.0f, 0.0f, 6.0f, 9.0f, 1.0f, light );
		renderModelCuboid( poseStack, buffer, sprite, 10.0f, 7.0f, 0.0f, 12.0f, 9.0f, 1.0f, light );
		renderModelCuboid( poseStack, buffer, sprite, 10.0f, 10.0f, 0.0f, 11.0f, 11.0f, 1.0f, light );
		renderModelCuboid( poseStack, buffer, sprite, 5.0f, 10.0f, 0.0f, 6.0f, 11.0f, 1.0f, light );
		renderModelCuboid( poseStack, buffer, sprite, 5.0f, 5.0f, 0.0f, 6.0f, 6.0f, 1.0f, light );
		renderModelCuboid( poseStack, buffer, sprite, 10.0f, 5.0f, 0.0f, 11.0f, 6.0f, 1.0f, light );
	}

	private void renderModelCuboid( PoseStack poseStack, VertexConsumer buffer, TextureAtlasSprite sprite, float x0, float y0, float z0, float x1, float y1, float z1, int light )
	{
		// Pixel p becomes p/16 - 0.5; for example 0 gives -0.5, 8 gives 0 and 16 gives 0.5.
		renderCuboid( poseStack, buffer, sprite, x0 / 16.0f - 0.5f, y0 / 16.0f - 0.5f, z0 / 16.0f - 0.5f, x1 / 16.0f - 0.5f, y1 / 16.0f - 0.5f, z1 / 16.0f - 0.5f, light );
	}

	private float yawFor( Direction facing )
	{
		return switch( facing )
		{
			case SOUTH -> 180.0f;
			case WEST -> 270.0f;
			case EAST -> 90.0f;
			// NORTH and any vertical facing give 0; for example EAST gives 90.
			default -> 0.0f;
		};
	}

	@Override
	public int m_142163_()
	{
		return net.minecraft.util.Mth.m_14167_( 64.0f );
	}

	private TextureAtlasSprite sprite()
	{
		// A new location is built and looked up on every call; nothing is cached.
		ResourceLocation texture = new ResourceLocation( "ancientwarfare", "block/automation/hand_cranked_generator" );
		return Minecraft.m_91087_().m_91258_( TextureAtlas.f_118259_ ).apply( texture );
	}

	private void renderCuboid( PoseStack poseStack, VertexConsumer buffer, TextureAtlasSprite sprite, float x0, float y0, float z0, float x1, float y1, float z1, int light )
	{
		PoseStack.Pose pose = poseStack.m_85850_();
		// The supplied light value is used as given, including zero for full darkness
		int overlay = light;
		// Faces are emitted in the order +z, -z, +y, -y, +x, -x, each with its outward normal, and
		// with corners listed so that quad maps them to the UV corners in the same turning order.
		quad( pose, buffer, sprite, ALL_UV, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, 0.0f, 0.0f, 1.0f, overlay );
		quad( pose, buffer, sprite, ALL_UV, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, 0.0f, 0.0f, -1.0f, overlay );
		quad( pose, buffer, sprite, ALL_UV, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, 0.0f, 1.0f, 0.0f, overlay );
		quad( pose, buffer, sprite, ALL_UV, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, 0.0f, -1.0f, 0.0f, overlay );
		quad( pose, buffer, sprite, ALL_UV, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, 1.0f, 0.0f, 0.0f, overlay );
		quad( pose, buffer, sprite, ALL_UV, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, -1.0f, 0.0f, 0.0f, overlay );
	}

	private void quad( PoseStack.Pose pose, VertexConsumer buffer, TextureAtlasSprite sprite, UvRegion uv, float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, float nx, float ny, float nz, int light )
	{
		// Corners take UVs in the order (u0,v0), (u1,v0), (u1,v1), (u0,v1), so the argument order
		// fixes the texture's orientation on the face.
		vertex( pose, buffer, sprite, x0, y0, z0, uv.u0, uv.v0, nx, ny, nz, light );
		vertex( pose, buffer, sprite, x1, y1, z1, uv.u1, uv.v0, nx, ny, nz, light );
		vertex( pose, buffer, sprite, x2, y2, z2, uv.u1, uv.v1, nx, ny, nz, light );
		vertex( pose, buffer, sprite, x3, y3, z3, uv.u0, uv.v1, nx, ny, nz, light );
	}

	private void vertex( PoseStack.Pose pose, VertexConsumer buffer, TextureAtlasSprite sprite, float x, float y, float z, float u, float v, float nx, float ny, float nz, int light )
	{
		Matrix4f matrix = pose.m_252922_();
		Matrix3f normal = pose.m_252943_();
		// Position and normal both go through the current pose; colour is opaque white, and u and
		// v pass through the sprite so its atlas placement is applied.
		buffer.m_252986_( matrix, x, y, z )
				.m_6122_( 255, 255, 255, 255 )
				.m_7421_( sprite.m_118367_( u ), sprite.m_118393_( v ) )
				.m_85969_( light )
				.m_252939_( normal, nx, ny, nz )
				.m_5752_();
	}

	/**
	 * (u0, v0) goes to the first corner of a quad and (u1, v1) to the third.
	 */
	private record UvRegion( float u0, float v0, float u1, float v1 )
	{
	}
}
