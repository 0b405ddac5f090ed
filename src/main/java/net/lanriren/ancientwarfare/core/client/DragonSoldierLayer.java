/*
 * Draws a mounted combat NPC at the animated seat of the iceandfire mod's dragons. `register` adds
 * one layer to the renderer of each dragon species found in the entity registry. Species whose
 * layer was built are recorded in a static set that `rendersOnDragon` and `m_6494_` both consult.
 * Each layer holds reflective handles to the mod's rider layer, its private `translateToBody`
 * method and the dragon's `getRenderSize`. A reflective failure while rendering removes the
 * species from the set, so later frames skip it and `rendersOnDragon` reports false for it.
 */
package net.lanriren.ancientwarfare.core.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.entity.CombatNpcEntity;
import net.lanriren.ancientwarfare.core.entity.DragonRiderController;

/**
 * Renders the combat soldier riding an Ice and Fire dragon at the dragon's
 * animated back-seat position. Ice and Fire's own rider layer is instantiated
 * and called through reflection to place the soldier on the seat.
 */
public final class DragonSoldierLayer<T extends Mob, M extends EntityModel<T>> extends RenderLayer<T, M> {
	/**
	 * Shared across all layers; filled only by `register` and shrunk by render failures.
	 */
	private static final Set<EntityType<?>> supported = new HashSet<>();
	private final Object nativeLayer;
	private final Method translateToBody;
	private final Method renderSize;

	private DragonSoldierLayer(MobRenderer<T, M> renderer) throws ReflectiveOperationException {
		super(renderer);
		Class<?> layer = Class.forName("com.github.alexthe666.iceandfire.client.render.entity.layer.LayerDragonRider");
		// Any missing class, constructor or method throws `ReflectiveOperationException`.
		// `register` catches it, so that species is never added to `supported`.
		nativeLayer = layer.getConstructor(MobRenderer.class, boolean.class).newInstance(renderer, false);
		translateToBody = layer.getDeclaredMethod("translateToBody", PoseStack.class);
		translateToBody.setAccessible(true);
		renderSize = Class.forName("com.github.alexthe666.iceandfire.entity.EntityDragonBase").getMethod("getRenderSize");
	}

	/** Installs the layer on the renderer of each supported dragon species. */
	public static void register(EntityRenderersEvent.AddLayers event) {
		// Cleared so that only species installed in this pass count as supported.
		supported.clear();
		for (String species : new String[] {"fire_dragon", "ice_dragon", "lightning_dragon"}) {
			ResourceLocation id = new ResourceLocation("iceandfire", species);
			// Species missing from the registry are skipped, so the layer is only added when those
			// dragons exist.
			if (!ForgeRegistries.ENTITY_TYPES.containsKey(id)) {
				continue;
			}
			@SuppressWarnings("unchecked")
			EntityType<? extends Mob> type = (EntityType<? extends Mob>) ForgeRegistries.ENTITY_TYPES.getValue(id);
			// Only `MobRenderer` instances receive the layer; other renderers are left alone.
			if ((Object) event.getRenderer(type) instanceof MobRenderer<?, ?> renderer) {
				try {
					install(renderer);
					supported.add(type);
				} catch (ReflectiveOperationException ex) {
					AncientWarfareCore.LOG.warn("Could not attach soldier renderer to {}", id, ex);
				}
			}
		}
	}

	private static <T extends Mob, M extends EntityModel<T>> void install(MobRenderer<T, M> renderer) throws ReflectiveOperationException {
		renderer.m_115326_(new DragonSoldierLayer<>(renderer));
	}

	/** True when this layer renders the rider on its dragon. */
	public static boolean rendersOnDragon(CombatNpcEntity rider) {
		// A negative mount id means the rider is not on a dragon.
		if (rider.getDragonRiderMountId() < 0) {
			return false;
		}
		Entity dragon = rider.m_9236_().m_6815_(rider.getDragonRiderMountId());
		// The rider is drawn here only if its mount exists, is a supported type, and names this
		// same entity as its client rider.
		return dragon != null && supported.contains(dragon.m_6095_()) && DragonRiderController.clientRider(dragon) == rider;
	}

	@Override
	public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light,
		T dragon, float limbSwing, float limbAmount, float partialTick, float age, float headYaw, float headPitch) {
		CombatNpcEntity rider = DragonRiderController.clientRider(dragon);
		if (rider == null || !supported.contains(dragon.m_6095_())) {
			return;
		}
		// The pop sits in `finally` so the dragon's pose stack is restored even when reflection
		// fails.
		pose.m_85836_();
		try {
			// The scale is the render size divided by 3. At render size 6 the scale is 2, the seat
			// offset becomes (0, -0.02, -0.07), and the soldier's geometry is then scaled by 0.5.
			float scale = (float) renderSize.invoke(dragon) / 3.0F;
			translateToBody.invoke(nativeLayer, pose);
			// Offset from the evaluated seat position, scaled with the dragon's render size.
			pose.m_252880_(0.0F, -0.01F * scale, -0.035F * scale);
			pose.m_252781_(Axis.f_252403_.m_252977_(180.0F));
			// Yaw follows the rider's interpolated body rotation between frames, turned by a
			// further 180 degrees.
			pose.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14189_(partialTick, rider.f_20884_, rider.f_20883_) + 180.0F));
			pose.m_85841_(1.0F / scale, 1.0F / scale, 1.0F / scale);
			// Translate from the native rider transform and feet to the mounted soldier's pelvis.
			pose.m_252880_(0.0F, -0.25F, 0.0F);
			// The rider's own renderer draws it inside this transform, with a yaw argument of 0
			// since the rotation is already in the pose.
			Minecraft.m_91087_().m_91290_().m_114382_(rider).m_7392_(rider, 0, partialTick, pose, buffers, light);
		} catch (ReflectiveOperationException ex) {
			// The species is dropped from `supported` so later frames stop trying and
			// `rendersOnDragon` returns false for it.
			supported.remove(dragon.m_6095_());
			AncientWarfareCore.LOG.warn("Could not render soldier at the animated seat of {}", dragon.m_6095_(), ex);
		} finally {
			pose.m_85849_();
		}
	}
}
