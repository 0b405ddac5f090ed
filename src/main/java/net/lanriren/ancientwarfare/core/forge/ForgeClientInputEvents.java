/*
 * Declares the mod's key mappings, registers them through the nested mod-bus subscriber ModBus,
 * and polls two of them on each key input event on the Forge bus, the default bus for the outer
 * annotation. A work-order key press with an order item in either hand, while the crosshair is on
 * a block, sends that block and face to AWCorePlatform. A baton key press with a command baton in
 * either hand clears the baton selections. Polling is skipped while the first Minecraft field
 * checked is null or the second is set, so presses stay queued until a later event.
 */
package net.lanriren.ancientwarfare.core.forge;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.item.CommandBatonItem;
import org.lwjgl.glfw.GLFW;

/**
 * Client-only key registration (mod bus) and input polling (forge bus).
 */
@Mod.EventBusSubscriber(modid = "ancientwarfare", value = Dist.CLIENT)
public final class ForgeClientInputEvents {

	/**
	 * The four ballista mappings are public and only registered in this class, never polled here.
	 */
	public static final KeyMapping BALLISTA_LEFT = new KeyMapping("key.ancientwarfare.ballista_left", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z, "key.categories.ancientwarfare");
	public static final KeyMapping BALLISTA_RIGHT = new KeyMapping("key.ancientwarfare.ballista_right", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C, "key.categories.ancientwarfare");
	public static final KeyMapping BALLISTA_UP = new KeyMapping("key.ancientwarfare.ballista_up", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, "key.categories.ancientwarfare");
	public static final KeyMapping BALLISTA_DOWN = new KeyMapping("key.ancientwarfare.ballista_down", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F, "key.categories.ancientwarfare");

	private static final KeyMapping ADD_WORK_ORDER_POINT = new KeyMapping("key.ancientwarfare.add_work_order_point", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z, "key.categories.ancientwarfare");
	/**
	 * Built through batonKey, which gives the same KEYSYM type and category as the mappings above.
	 */
	private static final KeyMapping BATON_CLEAR_SELECTIONS = batonKey("key.ancientwarfare.baton_clear_selections", GLFW.GLFW_KEY_X);

	private ForgeClientInputEvents() {
	}

	@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
	public static final class ModBus {
		private ModBus() {
		}

		/**
		 * A mapping must be registered here to exist in the client's key settings; a new mapping
		 * needs its own line.
		 */
		@SubscribeEvent
		public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
			event.register(ADD_WORK_ORDER_POINT);
			event.register(BALLISTA_LEFT);
			event.register(BALLISTA_RIGHT);
			event.register(BALLISTA_UP);
			event.register(BALLISTA_DOWN);
			event.register(BATON_CLEAR_SELECTIONS);
		}
	}

	@SubscribeEvent
	public static void onKeyInput(InputEvent.Key event) {
		Minecraft minecraft = Minecraft.m_91087_();
		// consumeBatonKey relies on this guard, because it dereferences the same field without
		// checking it for null.
		if (minecraft.f_91074_ == null) return;
		if (minecraft.f_91080_ != null) return;

		// Loops while m_90859_ returns true, so each queued press is handled once in this event;
		// presses made without an order item are still taken and dropped.
		while (ADD_WORK_ORDER_POINT.m_90859_()) {
			if ((isHoldingOrder(minecraft.f_91074_.m_21205_()) || isHoldingOrder(minecraft.f_91074_.m_21206_()))
					&& minecraft.f_91077_ instanceof BlockHitResult blockHit) {
				// A BlockHitResult can carry a non-BLOCK type, so the type is checked before the
				// position and face are sent.
				if (blockHit.m_6662_() == HitResult.Type.BLOCK) {
					AWCorePlatform.addWorkOrderPoint(blockHit.m_82425_(), blockHit.m_82434_());
				}
			}
		}
		// Runs after the work-order loop and under the same early-return guards.
		consumeBatonKey(minecraft, BATON_CLEAR_SELECTIONS);
	}

	/**
	 * True if the stack is any of the four order item ids.
	 */
	private static boolean isHoldingOrder(ItemStack stack) {
		return AWCoreRegistryAccess.is(stack, AWCoreIds.WORK_ORDER)
				|| AWCoreRegistryAccess.is(stack, AWCoreIds.ROUTING_ORDER)
				|| AWCoreRegistryAccess.is(stack, AWCoreIds.UPKEEP_ORDER)
				|| AWCoreRegistryAccess.is(stack, AWCoreIds.COMBAT_ORDER);
	}

	private static KeyMapping batonKey(String translationKey, int key) {
		return new KeyMapping(translationKey, InputConstants.Type.KEYSYM, key, "key.categories.ancientwarfare");
	}

	/**
	 * Each queued press clears the selections once while a baton is in either hand; presses
	 * without a baton are taken and discarded.
	 */
	private static void consumeBatonKey(Minecraft minecraft, KeyMapping mapping) {
		while (mapping.m_90859_()) {
			if (isHoldingBaton(minecraft.f_91074_.m_21205_()) || isHoldingBaton(minecraft.f_91074_.m_21206_())) {
				AWCorePlatform.clearCommandBatonSelections();
			}
		}
	}

	private static boolean isHoldingBaton(ItemStack stack) {
		// Matches by item class, so any CommandBatonItem subclass counts too; a null stack gives
		// false.
		return stack != null && stack.m_41720_() instanceof CommandBatonItem;
	}
}
