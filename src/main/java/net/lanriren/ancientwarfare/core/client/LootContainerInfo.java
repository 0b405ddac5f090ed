/*
 * Shows floating text above the container the crosshair targets, for a player passing the m_7500_
 * or m_5833_ check while no screen is open. tick sends throttled AWCorePlatform.requestLootInfo
 * calls for the targeted position. accept stores a reply only when it matches the last request and
 * the current dimension. render draws the stored lines for at most 40 ticks after receipt, while
 * the crosshair stays on the same block. All of this is static state shared by these three
 * methods.
 */
package net.lanriren.ancientwarfare.core.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.item.LootChestPlacerItem;

public final class LootContainerInfo {
	private static BlockPos requested;
	private static BlockPos received;
	private static ResourceLocation dimension;
	private static ClientLevel world;
	private static List<Component> lines = List.of();
	/**
	 * Starting at -20 lets the first request through even at world time 0, since 0 minus -20 meets
	 * both throttle limits.
	 */
	private static long lastRequest = -20L;
	private static long receivedAt;
	private LootContainerInfo() {
	}

	public static void tick() {
		Minecraft mc = Minecraft.m_91087_();
		// A new or absent level drops everything, so positions from the old world are never
		// matched.
		if (mc.f_91073_ != world) {
			world = mc.f_91073_;
			received = requested = null;
			dimension = null;
			lines = List.of();
			lastRequest = -20L;
		}
		if (mc.f_91074_ == null || mc.f_91073_ == null || !mc.f_91074_.m_7500_() && !mc.f_91074_.m_5833_() || mc.f_91080_ != null) {
			requested = null;
			lines = List.of();
			return;
		}
		if (!(mc.f_91077_ instanceof BlockHitResult hit) || hit.m_6662_() != HitResult.Type.BLOCK || !LootChestPlacerItem.isContainer(mc.f_91073_.m_7702_(hit.m_82425_()))) {
			requested = null;
			lines = List.of();
			return;
		}
		BlockPos pos = hit.m_82425_();
		long now = mc.f_91073_.m_46467_();
		// Throttle requests: a new target after 5 ticks, a refresh of the same one after 20
		if (now - lastRequest < 5 || pos.equals(requested) && now - lastRequest < 20) return;
		// A new target drops the old lines so they never appear above the wrong block.
		if (!pos.equals(requested)) {
			received = null;
			lines = List.of();
		}
		requested = pos;
		lastRequest = now;
		AWCorePlatform.requestLootInfo(pos);
	}

	public static void accept(ResourceLocation dim, BlockPos pos, List<Component> info) {
		Minecraft mc = Minecraft.m_91087_();
		// Replies for another dimension or a position no longer requested are ignored, so late
		// answers cannot overwrite newer ones.
		if (mc.f_91073_ == null || mc.f_91074_ == null || !mc.f_91074_.m_7500_() && !mc.f_91074_.m_5833_() || !mc.f_91073_.m_46472_().m_135782_().equals(dim) || !pos.equals(requested))
			return;
		dimension = dim;
		received = pos;
		lines = List.copyOf(info);
		receivedAt = mc.f_91073_.m_46467_();
	}

	public static void render(PoseStack pose, MultiBufferSource buffer, Vec3 camera) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91073_ == null || mc.f_91074_ == null || mc.f_91080_ != null || received == null || lines.isEmpty() || (!mc.f_91074_.m_7500_() && !mc.f_91074_.m_5833_()) ||
			!mc.f_91073_.m_46472_().m_135782_().equals(dimension) || mc.f_91073_.m_46467_() - receivedAt > 40) return;
		if (!(mc.f_91077_ instanceof BlockHitResult hit) || hit.m_6662_() != HitResult.Type.BLOCK || !hit.m_82425_().equals(received)) return;
		pose.m_85836_();
		// Centers the text 1.5 blocks above the block, relative to the camera.
		pose.m_85837_(received.m_123341_() + 0.5 - camera.f_82479_, received.m_123342_() + 1.5 - camera.f_82480_, received.m_123343_() + 0.5 - camera.f_82481_);
		pose.m_252781_(mc.m_91290_().m_253208_());
		// At 0.02 one font pixel is 1/50 of a block; the negative x and y flip the text to read
		// upright after the camera rotation.
		pose.m_85841_(-0.02F, -0.02F, 0.02F);
		for (int i = 0; i < lines.size(); i++) {
			Component line = lines.get(i);
			// Each line is cut to 360 px, centered on its own width and placed 12 units below the
			// previous one.
			String shortLine = mc.f_91062_.m_92834_(line.getString(), 360);
			mc.f_91062_.m_271703_(shortLine, -mc.f_91062_.m_92895_(shortLine) / 2.0F, i * 12.0F, 0xFFFFFF, false, pose.m_85850_().m_252922_(), buffer, Font.DisplayMode.NORMAL, 0x70000000, 0xF000F0);
		}
		pose.m_85849_();
	}
}
