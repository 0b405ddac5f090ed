/*
 * Draws the waterwheel and windmill torque generators from axis-aligned textured boxes, all pushed
 * into one vertex consumer each frame. The main render method checks the block state, then either
 * builds the waterwheel (a fixed base, then a spinning axle carrying a wheel and a gear) or hands
 * off to renderWindmill (a fixed frame, plus a rotor drawn only once at least 8 blades are
 * counted). Every part ends in renderCuboid, which emits six quads through quad and vertex using
 * the current pose, so each helper's placement comes from the pose-stack levels its caller opened.
 * Spin angles come from the time value read through m_58904_(): the waterwheel turns once per 72
 * ticks and the windmill once per 48.
 */
package net.lanriren.ancientwarfare.core.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.lanriren.ancientwarfare.core.block.TorqueGeneratorBlock;
import net.lanriren.ancientwarfare.core.common.torque.TorqueGeneratorKind;
import net.lanriren.ancientwarfare.core.tile.TorqueGeneratorBlockEntity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class WaterwheelGeneratorRenderer implements BlockEntityRenderer<TorqueGeneratorBlockEntity>
{
	/**
	 * Corner set that renderCuboid uses for every face; it spans 0..16 on both axes.
	 */
	private static final UvRegion WOOD_UV = new UvRegion(0F, 0F, 16F, 16F);
	private static final UvRegion SAIL_UV = new UvRegion(0F, 0F, 16F, 16F);

	/**
	 * Keeps nothing from the context; sprites are looked up again on each render call instead.
	 */
	public WaterwheelGeneratorRenderer(BlockEntityRendererProvider.Context context)
	{
	}

	/**
	 * Per-frame entry point; on the waterwheel path each of the four m_85836_ calls below is
	 * matched by an m_85849_, so the caller's pose stack is left as it was.
	 */
	@Override
	public void m_6922_(TorqueGeneratorBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay)
	{
		// The null check guards the m_58904_() dereference used for the angle below; the pattern
		// binds block only when the state's block is a TorqueGeneratorBlock, and otherwise nothing
		// is drawn.
		if(blockEntity.m_58904_() == null || !(blockEntity.m_58900_().m_60734_() instanceof TorqueGeneratorBlock block))
		{
			return;
		}

		TorqueGeneratorKind kind = block.getKind();
		// Other generator kinds return with no geometry.
		if(kind != TorqueGeneratorKind.WATERWHEEL && kind != TorqueGeneratorKind.WINDMILL)
		{
			return;
		}

		TextureAtlasSprite texture = sprite();
		// One consumer serves every cuboid on both paths, including both windmill sprites, so all
		// of them share this render type.
		VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110463_());
		Direction facing = blockEntity.m_58900_().m_61143_(TorqueGeneratorBlock.FACING);
		// The windmill path does its own pose work and returns, so nothing below runs for it.
		if(kind == TorqueGeneratorKind.WINDMILL)
		{
			renderWindmill(blockEntity, consumer, poseStack, facing, packedLight, partialTick);
			return;
		}
		// Wheel angle in degrees is the time value plus partialTick, times 5, wrapped to 0..360.
		// For example, 100.5 gives 142.5. Without a valid structure the
		// wheel stays at 0.
		float angle = blockEntity.hasValidWaterwheelStructureForRender() ? (((blockEntity.m_58904_().m_46467_() % 72L) + partialTick) * 5.0F) % 360.0F : 0.0F;

		// Outer level: block-centre offset and facing yaw, shared by the fixed base and the
		// spinning parts.
		poseStack.m_85836_();
		// After these 0.5 offsets, cuboid coordinates are measured from the block centre, so the
		// base plate's -0.5..0.5 span fills the block footprint.
		poseStack.m_85837_(0.5D, 0.5D, 0.5D);
		// Turns everything by yawFor(facing) degrees so the layout follows the block's FACING.
		poseStack.m_252781_(Axis.f_252436_.m_252977_(yawFor(facing)));
		// Drawn before the spin level opens, so the frame stays still.
		renderBase(consumer, poseStack, texture, packedLight);

		// Second level applies the wheel angle about Axis.f_252403_; axle, wheel and gear are all
		// drawn inside it and turn together.
		poseStack.m_85836_();
		poseStack.m_252781_(Axis.f_252403_.m_252977_(angle));
		renderAxle(consumer, poseStack, texture, packedLight);

		poseStack.m_85836_();
		// -0.82 is the centre of the axle collar at -0.92..-0.72, so the wheel hub sits on that
		// collar.
		poseStack.m_85837_(0.0D, 0.0D, -0.82D);
		renderWheel(consumer, poseStack, texture, packedLight);
		// Closing here drops the wheel offset, so the gear's offset below starts from the axle
		// again.
		poseStack.m_85849_();

		poseStack.m_85836_();
		// 0.34 is the centre of the rear axle collar at 0.22..0.46.
		poseStack.m_85837_(0.0D, 0.0D, 0.34D);
		renderGear(consumer, poseStack, texture, packedLight);
		poseStack.m_85849_();
		// Closes the spin level, then the centre and yaw level, restoring the stack for whatever
		// is drawn next.
		poseStack.m_85849_();
		poseStack.m_85849_();
	}

	/**
	 * Uses the same outer transform as the waterwheel, but with its own frame and blade sprites
	 * and a rotor that exists only when there are enough blades; partialTick smooths the angle
	 * between ticks.
	 */
	private void renderWindmill(TorqueGeneratorBlockEntity blockEntity, VertexConsumer consumer, PoseStack poseStack, Direction facing, int packedLight, float partialTick)
	{
		TextureAtlasSprite frameTexture = windmillGeneratorSprite();
		TextureAtlasSprite bladeTexture = windmillBladeSprite();
		int bladeCount = blockEntity.countWindmillBladesForRender();
		// Fewer than 8 counted blades means no rotor at all, not a still one.
		boolean valid = bladeCount >= 8;
		// One turn per 48 ticks at 7.5 degrees each; for example, time 100 and partialTick 0.5
		// give (4 + 0.5) × 7.5 = 33.75 degrees.
		float angle = valid ? (((blockEntity.m_58904_().m_46467_() % 48L) + partialTick) * 7.5F) % 360.0F : 0.0F;
		// Blade length factor derived from bladeCount through Mth.m_184631_ with the bounds 8..48
		// and 0.72..1.42; only the rotor uses it.
		float bladeScale = Mth.m_184631_(bladeCount, 8.0F, 48.0F, 0.72F, 1.42F);

		poseStack.m_85836_();
		poseStack.m_85837_(0.5D, 0.5D, 0.5D);
		poseStack.m_252781_(Axis.f_252436_.m_252977_(yawFor(facing)));
		// The frame is drawn at the yaw level only, outside the rotor's spin.
		renderWindmillBlock(consumer, poseStack, frameTexture, packedLight);

		if(valid)
		{
			poseStack.m_85836_();
			// The rotor is moved to -0.58 on z before it spins, so it turns about its own hub
			// rather than the block centre.
			poseStack.m_85837_(0.0D, 0.0D, -0.58D);
			poseStack.m_252781_(Axis.f_252403_.m_252977_(angle));
			renderWindmillRotor(consumer, poseStack, frameTexture, bladeTexture, packedLight, bladeScale);
			poseStack.m_85849_();
		}

		// Closes the centre and yaw level; it matches the single m_85836_ opened outside the if.
		poseStack.m_85849_();
	}

	/**
	 * Static windmill frame built from fixed boxes in block-centre units; the last two boxes are a
	 * mirrored pair tilted by ±16 degrees.
	 */
	private void renderWindmillBlock(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite texture, int packedLight)
	{
		renderCuboid(poseStack, consumer, texture, -0.425F, -0.7875F, -0.3F, 0.425F, -0.6875F, 0.45F, packedLight);

		renderCuboid(poseStack, consumer, texture, -0.45F, -0.6875F, -0.2375F, -0.34375F, -0.5625F, 0.48125F, packedLight);
		renderCuboid(poseStack, consumer, texture, 0.34375F, -0.6875F, -0.2375F, 0.45F, -0.5625F, 0.48125F, packedLight);

		renderCuboid(poseStack, consumer, texture, -0.2375F, -0.58125F, 0.2375F, 0.2375F, -0.05F, 0.5F, packedLight);
		renderCuboid(poseStack, consumer, texture, -0.28125F, -0.05625F, 0.2125F, 0.28125F, 0.04375F, 0.525F, packedLight);
		renderCuboid(poseStack, consumer, texture, -0.28125F, -0.625F, 0.2125F, 0.28125F, -0.53125F, 0.525F, packedLight);

		renderCuboid(poseStack, consumer, texture, -0.375F, -0.575F, -0.2F, -0.25625F, 0.125F, -0.0625F, packedLight);
		renderCuboid(poseStack, consumer, texture, 0.25625F, -0.575F, -0.2F, 0.375F, 0.125F, -0.0625F, packedLight);
		renderCuboid(poseStack, consumer, texture, -0.4F, 0.09375F, -0.225F, 0.4F, 0.2375F, -0.0375F, packedLight);
		renderCuboid(poseStack, consumer, texture, -0.3875F, -0.5375F, -0.21875F, 0.3875F, -0.425F, -0.04375F, packedLight);

		renderCuboid(poseStack, consumer, texture, -0.2125F, -0.5125F, -0.7125F, 0.2125F, -0.0625F, -0.3125F, packedLight);
		renderCuboid(poseStack, consumer, texture, -0.1375F, -0.4375F, -0.76875F, 0.1375F, -0.1375F, -0.7F, packedLight);
		renderCuboid(poseStack, consumer, texture, -0.1F, -0.4F, -0.84375F, 0.1F, -0.175F, -0.74375F, packedLight);

		renderCuboid(poseStack, consumer, texture, -0.14375F, -0.5125F, 0.4875F, 0.14375F, -0.1875F, 0.75F, packedLight);
		renderCuboid(poseStack, consumer, texture, -0.08125F, -0.4375F, 0.73125F, 0.08125F, -0.2625F, 1.03125F, packedLight);
		renderCuboid(poseStack, consumer, texture, -0.175F, 0.05F, 0.1125F, 0.175F, 0.15F, 0.40625F, packedLight);
		// Tilted -16 degrees about a pivot at x -0.2875; the next line mirrors it with +16 degrees
		// at x 0.2875.
		renderRotatedCuboidZ(consumer, poseStack, texture, -0.325F, -0.5375F, -0.125F, -0.25F, 0.0125F, 0.35F, -16.0F, -0.2875F, -0.2625F, 0.1125F, packedLight);
		renderRotatedCuboidZ(consumer, poseStack, texture, 0.25F, -0.5375F, -0.125F, 0.325F, 0.0125F, 0.35F, 16.0F, 0.2875F, -0.2625F, 0.1125F, packedLight);
	}

	/**
	 * Draws a hub box, then four arms 90 degrees apart, each a spar from 0.08 out to 1.55 ×
	 * bladeScale and a blade board from 0.36 to 1.48 × bladeScale. Only the lengths scale: the
	 * blade's x span of 0.06..0.38 stays fixed, which places it to one side of the spar.
	 */
	private void renderWindmillRotor(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite frameTexture, TextureAtlasSprite bladeTexture, int packedLight, float bladeScale)
	{
		renderCuboid(poseStack, consumer, frameTexture, -0.12F, -0.12F, -0.08F, 0.12F, 0.12F, 0.08F, packedLight);
		for(int i = 0; i < 4; i++)
		{
			// Each arm gets its own level, so the rotations do not add up across the loop.
			poseStack.m_85836_();
			poseStack.m_252781_(Axis.f_252403_.m_252977_(i * 90.0F));
			renderCuboid(poseStack, consumer, frameTexture, -0.04F, 0.08F, -0.035F, 0.04F, 1.55F * bladeScale, 0.035F, packedLight);
			renderCuboid(poseStack, consumer, bladeTexture, 0.06F, 0.36F * bladeScale, -0.025F, 0.38F, 1.48F * bladeScale, 0.025F, packedLight);
			poseStack.m_85849_();
		}
	}

	/**
	 * Moves to the pivot, rotates by angle about Axis.f_252403_, then moves back, so the box turns
	 * about (originX, originY, originZ) rather than the current origin; its own level keeps the
	 * tilt from reaching later boxes.
	 */
	private void renderRotatedCuboidZ(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite texture, float minX, float minY, float minZ, float maxX, float maxY, float maxZ, float angle, float originX, float originY, float originZ, int packedLight)
	{
		poseStack.m_85836_();
		poseStack.m_252880_(originX, originY, originZ);
		poseStack.m_252781_(Axis.f_252403_.m_252977_(angle));
		poseStack.m_252880_(-originX, -originY, -originZ);
		renderCuboid(poseStack, consumer, texture, minX, minY, minZ, maxX, maxY, maxZ, packedLight);
		poseStack.m_85849_();
	}

	/**
	 * Waterwheel frame: a thin floor plate over the whole footprint, then a short central post,
	 * two tall side posts and a top beam, all four at z -0.42..-0.3.
	 */
	private void renderBase(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite texture, int packedLight)
	{
		renderCuboid(poseStack, consumer, texture, -0.5F, -0.5F, -0.5F, 0.5F, -0.4375F, 0.5F, packedLight);
		renderCuboid(poseStack, consumer, texture, -0.1875F, -0.4375F, -0.42F, 0.1875F, 0.1875F, -0.3F, packedLight);
		renderCuboid(poseStack, consumer, texture, -0.42F, -0.4375F, -0.42F, -0.3F, 0.4375F, -0.3F, packedLight);
		renderCuboid(poseStack, consumer, texture, 0.3F, -0.4375F, -0.42F, 0.42F, 0.4375F, -0.3F, packedLight);
		renderCuboid(poseStack, consumer, texture, -0.42F, 0.375F, -0.42F, 0.42F, 0.5F, -0.3F, packedLight);
	}

	/**
	 * Shaft runs from z -1.28 to 0.54, with two collars centred at -0.82 and 0.34, the wheel and
	 * gear offsets used by the caller; moving a collar means moving the matching offset.
	 */
	private void renderAxle(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite texture, int packedLight)
	{
		renderCuboid(poseStack, consumer, texture, -0.08F, -0.08F, -1.28F, 0.08F, 0.08F, 0.54F, packedLight);
		renderCuboid(poseStack, consumer, texture, -0.13F, -0.13F, -0.92F, 0.13F, 0.13F, -0.72F, packedLight);
		renderCuboid(poseStack, consumer, texture, -0.12F, -0.12F, 0.22F, 0.12F, 0.12F, 0.46F, packedLight);
	}

	/**
	 * Hub, then eight spokes 45 degrees apart, each ending in a paddle from radius 0.82 to 1.04;
	 * the two rings use those same radii, so they run along the paddles' inner and outer edges.
	 */
	private void renderWheel(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite texture, int packedLight)
	{
		renderCuboid(poseStack, consumer, texture, -0.08F, -0.08F, -0.1F, 0.08F, 0.08F, 0.1F, packedLight);
		for(int i = 0; i < 8; i++)
		{
			poseStack.m_85836_();
			poseStack.m_252781_(Axis.f_252403_.m_252977_(i * 45.0F));
			renderCuboid(poseStack, consumer, texture, -0.045F, 0.08F, -0.08F, 0.045F, 0.95F, 0.08F, packedLight);
			renderCuboid(poseStack, consumer, texture, -0.24F, 0.82F, -0.11F, 0.24F, 1.04F, 0.11F, packedLight);
			poseStack.m_85849_();
		}
		renderRing(consumer, poseStack, texture, 0.82F, packedLight);
		renderRing(consumer, poseStack, texture, 1.04F, packedLight);
	}

	/**
	 * Hub, rings at 0.34 and 0.48, then twelve teeth every 30 degrees at radius 0.45..0.62 that
	 * stand out past the outer ring, each with a thin spoke from 0.11 to 0.43.
	 */
	private void renderGear(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite texture, int packedLight)
	{
		renderCuboid(poseStack, consumer, texture, -0.11F, -0.11F, -0.08F, 0.11F, 0.11F, 0.08F, packedLight);
		renderRing(consumer, poseStack, texture, 0.34F, packedLight);
		renderRing(consumer, poseStack, texture, 0.48F, packedLight);
		for(int i = 0; i < 12; i++)
		{
			poseStack.m_85836_();
			poseStack.m_252781_(Axis.f_252403_.m_252977_(i * 30.0F));
			renderCuboid(poseStack, consumer, texture, -0.07F, 0.45F, -0.1F, 0.07F, 0.62F, 0.1F, packedLight);
			renderCuboid(poseStack, consumer, texture, -0.035F, 0.11F, -0.065F, 0.035F, 0.43F, 0.065F, packedLight);
			poseStack.m_85849_();
		}
	}

	/**
	 * Approximates a circle with 16 boxes 22.5 degrees apart (16 × 22.5 = 360); each box is 0.22
	 * wide and 0.07 deep, centred on the radius.
	 */
	private void renderRing(VertexConsumer consumer, PoseStack poseStack, TextureAtlasSprite texture, float radius, int packedLight)
	{
		for(int i = 0; i < 16; i++)
		{
			poseStack.m_85836_();
			poseStack.m_252781_(Axis.f_252403_.m_252977_(i * 22.5F));
			renderCuboid(poseStack, consumer, texture, -0.11F, radius - 0.035F, -0.09F, 0.11F, radius + 0.035F, 0.09F, packedLight);
			poseStack.m_85849_();
		}
	}

	/**
	 * Degrees of yaw: NORTH and any unlisted value, including UP and DOWN, give 0; EAST gives 90,
	 * SOUTH 180 and WEST 270.
	 */
	private float yawFor(Direction facing)
	{
		return switch(facing)
				{
					case SOUTH -> 180F;
					case WEST -> 270F;
					case EAST -> 90F;
					default -> 0F;
				};
	}

	/**
	 * Builds the location and looks it up in the block atlas on every call; nothing is cached
	 * between frames.
	 */
	private TextureAtlasSprite sprite()
	{
		ResourceLocation texture = new ResourceLocation("ancientwarfare", "block/automation/waterwheel_generator");
		return Minecraft.m_91087_().m_91258_(TextureAtlas.f_118259_).apply(texture);
	}

	/**
	 * Same per-call lookup as sprite(), for the windmill frame texture.
	 */
	private TextureAtlasSprite windmillGeneratorSprite()
	{
		ResourceLocation texture = new ResourceLocation("ancientwarfare", "block/automation/windmill_generator");
		return Minecraft.m_91087_().m_91258_(TextureAtlas.f_118259_).apply(texture);
	}

	/**
	 * Same per-call lookup, for the windmill blade texture.
	 */
	private TextureAtlasSprite windmillBladeSprite()
	{
		ResourceLocation texture = new ResourceLocation("ancientwarfare", "block/automation/windmill_blade");
		return Minecraft.m_91087_().m_91258_(TextureAtlas.f_118259_).apply(texture);
	}

	/**
	 * Emits the six faces of an axis-aligned box in the current pose, each with its outward
	 * normal; every face uses WOOD_UV, so small and large boxes get the same UV corners and the
	 * sprite is stretched rather than tiled.
	 */
	private void renderCuboid(PoseStack poseStack, VertexConsumer consumer, TextureAtlasSprite sprite, float minX, float minY, float minZ, float maxX, float maxY, float maxZ, int packedLight)
	{
		PoseStack.Pose pose = poseStack.m_85850_();
		// Light value as supplied by the caller
		int light = packedLight;
		// Corners of each face are listed so the right-hand rule around them gives the face's
		// normal, e.g. the +z face goes minX,minY → maxX,minY → maxX,maxY; keep this winding when
		// adding faces.
		quad(pose, consumer, sprite, WOOD_UV, minX, minY, maxZ, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ, 0F, 0F, 1F, light);
		quad(pose, consumer, sprite, WOOD_UV, maxX, minY, minZ, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ, 0F, 0F, -1F, light);
		quad(pose, consumer, sprite, WOOD_UV, minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ, minX, maxY, minZ, 0F, 1F, 0F, light);
		quad(pose, consumer, sprite, WOOD_UV, minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ, minX, minY, maxZ, 0F, -1F, 0F, light);
		quad(pose, consumer, sprite, WOOD_UV, maxX, minY, maxZ, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, 1F, 0F, 0F, light);
		quad(pose, consumer, sprite, WOOD_UV, minX, minY, minZ, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ, -1F, 0F, 0F, light);
	}

	/**
	 * Pairs the four corners with the UV corners u0v0, u1v0, u1v1, u0v1 in that order.
	 */
	private void quad(PoseStack.Pose pose, VertexConsumer consumer, TextureAtlasSprite sprite, UvRegion uv,
					  float x1, float y1, float z1,
					  float x2, float y2, float z2,
					  float x3, float y3, float z3,
					  float x4, float y4, float z4,
					  float normalX, float normalY, float normalZ, int packedLight)
	{
		vertex(pose, consumer, sprite, x1, y1, z1, uv.u0, uv.v0, normalX, normalY, normalZ, packedLight);
		vertex(pose, consumer, sprite, x2, y2, z2, uv.u1, uv.v0, normalX, normalY, normalZ, packedLight);
		vertex(pose, consumer, sprite, x3, y3, z3, uv.u1, uv.v1, normalX, normalY, normalZ, packedLight);
		vertex(pose, consumer, sprite, x4, y4, z4, uv.u0, uv.v1, normalX, normalY, normalZ, packedLight);
	}

	private void vertex(PoseStack.Pose pose, VertexConsumer consumer, TextureAtlasSprite sprite, float x, float y, float z, float u, float v, float normalX, float normalY, float normalZ, int packedLight)
	{
		// The pose matrices are read here, so every transform the callers have stacked applies to
		// each vertex and its normal.
		Matrix4f matrix = pose.m_252922_();
		Matrix3f normal = pose.m_252943_();
		// Every vertex gets the same four 255 values and the caller's packedLight, so all boxes of
		// one block are lit alike.
		consumer.m_252986_(matrix, x, y, z)
				.m_6122_(255, 255, 255, 255)
				.m_7421_(sprite.m_118367_(u), sprite.m_118393_(v))
				.m_85969_(packedLight)
				.m_252939_(normal, normalX, normalY, normalZ)
				.m_5752_();
	}

	@Override
	public int m_142163_()
	{
		return Mth.m_14167_(96.0F);
	}

	/**
	 * UV corners from (u0, v0) to (u1, v1), handed to the sprite per vertex.
	 */
	private record UvRegion(float u0, float v0, float u1, float v1)
	{
	}
}
