/*
 * Client-side key bindings and the handling of their presses. Six key mappings share one category.
 * The nested ModBus class registers them on the mod bus, and onKeyInput, on the game bus, reads
 * the presses. A press of the work order key adds the targeted block face to a held order item,
 * and a press of the baton key clears the selections of a held command baton. The four vehicle
 * keys are public and are not handled here.
 */
package net.lanriren.ancientwarfare.core.neoforge;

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

@Mod.EventBusSubscriber(modid = "ancientwarfare", value = Dist.CLIENT)
public final class NeoForgeClientInputEvents {
    /**
     * Default keys are Z, C, R and F. The translation keys name these after the ballista.
     */
    public static final KeyMapping VEHICLE_LEFT = vehicleKey("key.ancientwarfare.ballista_left", GLFW.GLFW_KEY_Z);
    public static final KeyMapping VEHICLE_RIGHT = vehicleKey("key.ancientwarfare.ballista_right", GLFW.GLFW_KEY_C);
    public static final KeyMapping VEHICLE_UP = vehicleKey("key.ancientwarfare.ballista_up", GLFW.GLFW_KEY_R);
    public static final KeyMapping VEHICLE_DOWN = vehicleKey("key.ancientwarfare.ballista_down", GLFW.GLFW_KEY_F);
    /**
     * Shares the default Z key with VEHICLE_LEFT; the handler below acts on it only while an order
     * item is held.
     */
    private static final KeyMapping ADD_WORK_ORDER_POINT = vehicleKey("key.ancientwarfare.add_work_order_point", GLFW.GLFW_KEY_Z);
    private static final KeyMapping BATON_CLEAR_SELECTIONS = vehicleKey("key.ancientwarfare.baton_clear_selections", GLFW.GLFW_KEY_X);

    private NeoForgeClientInputEvents() {}

    /**
     * Key mappings have to be registered through the mod bus event, which is why this nested
     * subscriber is separate from the game-bus handler in the outer class.
     */
    @Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModBus {
        private ModBus() {}

        @SubscribeEvent
        public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
            event.register(ADD_WORK_ORDER_POINT);
            event.register(VEHICLE_LEFT);
            event.register(VEHICLE_RIGHT);
            event.register(VEHICLE_UP);
            event.register(VEHICLE_DOWN);
            event.register(BATON_CLEAR_SELECTIONS);
        }
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Returns early when f_91074_ is null or f_91080_ is set, so the loops below can use
        // f_91074_ without further checks.
        if (minecraft.f_91074_ == null || minecraft.f_91080_ != null) {
            return;
        }
        // The while loop calls m_90859_ until it returns false, handling each recorded press once.
        // Presses are used up even when no order item is held.
        while (ADD_WORK_ORDER_POINT.m_90859_()) {
            // Either hand may hold the order, and only a hit whose type is BLOCK supplies a
            // position and a face.
            if ((isHoldingOrder(minecraft.f_91074_.m_21205_()) || isHoldingOrder(minecraft.f_91074_.m_21206_()))
                && minecraft.f_91077_ instanceof BlockHitResult hit
                && hit.m_6662_() == HitResult.Type.BLOCK) {
                AWCorePlatform.addWorkOrderPoint(hit.m_82425_(), hit.m_82434_());
            }
        }
        while (BATON_CLEAR_SELECTIONS.m_90859_()) {
            if (isHoldingBaton(minecraft.f_91074_.m_21205_()) || isHoldingBaton(minecraft.f_91074_.m_21206_())) {
                AWCorePlatform.clearCommandBatonSelections();
            }
        }
    }

    /**
     * True for any of the four order item ids: work, routing, upkeep or combat.
     */
    private static boolean isHoldingOrder(ItemStack stack) {
        return AWCoreRegistryAccess.is(stack, AWCoreIds.WORK_ORDER)
            || AWCoreRegistryAccess.is(stack, AWCoreIds.ROUTING_ORDER)
            || AWCoreRegistryAccess.is(stack, AWCoreIds.UPKEEP_ORDER)
            || AWCoreRegistryAccess.is(stack, AWCoreIds.COMBAT_ORDER);
    }

    /**
     * Matches by item class, so subclasses of CommandBatonItem also count.
     */
    private static boolean isHoldingBaton(ItemStack stack) {
        return stack.m_41720_() instanceof CommandBatonItem;
    }

    /**
     * Used for all six mappings, including the two that are not for vehicles. Each one is a KEYSYM
     * mapping in the shared category.
     */
    private static KeyMapping vehicleKey(String translationKey, int key) {
        return new KeyMapping(translationKey, InputConstants.Type.KEYSYM, key, "key.categories.ancientwarfare");
    }
}
