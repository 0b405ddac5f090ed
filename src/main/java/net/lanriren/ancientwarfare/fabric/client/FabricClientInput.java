/*
 * Registers this mod's key mappings and one end-of-tick handler that drives client-side input each
 * tick. The handler first ticks bard music playback and loot container info, then turns queued
 * hotkey presses into work-order and baton requests, then reads held keys to steer or aim the
 * vehicle the player rides, and last runs the dragon rider post-tick. Vehicle input is read
 * straight from the window's key state on every tick, and each vehicle type is matched to its own
 * set of packets. The static fireWasDown flag carries the fire key's state from one tick to the
 * next so that most weapons fire once per press.
 */
package net.lanriren.ancientwarfare.fabric.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.HitResult;
import net.minecraft.network.chat.Component;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.world.phys.BlockHitResult;
import net.lanriren.ancientwarfare.core.client.BardMusicPlaybackManager;
import net.lanriren.ancientwarfare.core.client.LootContainerInfo;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.entity.BallistaMobileEntity;
import net.lanriren.ancientwarfare.core.entity.BallistaTurretStandEntity;
import net.lanriren.ancientwarfare.core.entity.BatteringRamEntity;
import net.lanriren.ancientwarfare.core.entity.CannonMobileEntity;
import net.lanriren.ancientwarfare.core.entity.CannonTurretStandEntity;
import net.lanriren.ancientwarfare.core.entity.CatapultMobileEntity;
import net.lanriren.ancientwarfare.core.entity.CatapultTurretStandEntity;
import net.lanriren.ancientwarfare.core.entity.ChestPushcartEntity;
import net.lanriren.ancientwarfare.core.entity.DragonRiderController;
import net.lanriren.ancientwarfare.core.entity.HwachaEntity;
import net.lanriren.ancientwarfare.core.entity.TrebuchetFixedEntity;
import net.lanriren.ancientwarfare.core.entity.TrebuchetTurretEntity;
import net.lanriren.ancientwarfare.core.item.CommandBatonItem;

@Environment(EnvType.CLIENT)
public final class FabricClientInput {
    /**
     * LEFT and RIGHT set the yaw step and UP and DOWN the pitch step in handleVehicle; ADD_POINT
     * and CLEAR feed handleHotkeys.
     */
    private static final KeyMapping LEFT = key("key.ancientwarfare.ballista_left", 90);
    private static final KeyMapping RIGHT = key("key.ancientwarfare.ballista_right", 67);
    private static final KeyMapping UP = key("key.ancientwarfare.ballista_up", 82);
    private static final KeyMapping DOWN = key("key.ancientwarfare.ballista_down", 70);
    private static final KeyMapping ADD_POINT = key("key.ancientwarfare.add_work_order_point", 90);
    private static final KeyMapping CLEAR = key("key.ancientwarfare.baton_clear_selections", 88);
    /**
     * Holds the fire key's state from the previous tick that reached the end of handleVehicle; it
     * is left unchanged on ticks that return early.
     */
    private static boolean fireWasDown;

    private FabricClientInput() {
    }

    public static void register() {
        // All six mappings are registered once, in this order, before the tick handler is added.
        for (KeyMapping mapping : new KeyMapping[]{LEFT, RIGHT, UP, DOWN, ADD_POINT, CLEAR}) {
            KeyBindingHelper.registerKeyBinding(mapping);
        }
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            BardMusicPlaybackManager.clientTick();
            LootContainerInfo.tick();
            handleHotkeys(client);
            handleVehicle(client);
            if (client.f_91073_ != null) {
                // The dragon post-tick runs only while client.f_91073_ is non-null.
                DragonRiderController.postClientTick(client.f_91073_.m_104735_());
            }
        });
    }

    private static void handleHotkeys(Minecraft client) {
        if (client.f_91074_ == null || client.f_91080_ != null) {
            return;
        }
        // The loop repeats for each true result of ADD_POINT.m_90859_(), so several queued presses
        // in one tick are each checked and sent.
        while (ADD_POINT.m_90859_()) {
            // A press only sends when either hand holds an order item and the target is a
            // BlockHitResult of type BLOCK; otherwise nothing is sent.
            if ((isOrder(client.f_91074_.m_21205_()) || isOrder(client.f_91074_.m_21206_())) && client.f_91077_ instanceof BlockHitResult hit && hit.m_6662_() == HitResult.Type.BLOCK) {
                AWCorePlatform.addWorkOrderPoint(hit.m_82425_(), hit.m_82434_());
            }
        }
        while (CLEAR.m_90859_()) {
            // The clear request is sent only when either hand holds a CommandBatonItem.
            if (heldBaton(client.f_91074_.m_21205_()) || heldBaton(client.f_91074_.m_21206_())) {
                AWCorePlatform.clearCommandBatonSelections();
            }
        }
    }

    private static void handleVehicle(Minecraft client) {
        if (client.f_91074_ == null || client.f_91080_ != null) {
            return;
        }
        Entity vehicle = client.f_91074_.m_20202_();
        // Only a ChestPushcartEntity vehicle continues; every branch below refines that type, and
        // the final else treats it as a plain cart.
        if (!(vehicle instanceof ChestPushcartEntity cart)) {
            return;
        }

        long window = client.m_91268_().m_85439_();
        float forward = 0.0f;
        float turn = 0.0f;
        // Each pair of keys adds and subtracts 1, so forward and turn are each -1, 0 or 1, and
        // holding both keys of a pair cancels to 0.
        if (InputConstants.m_84830_(window, 87)) forward += 1.0f;
        if (InputConstants.m_84830_(window, 83)) forward -= 1.0f;
        if (InputConstants.m_84830_(window, 65)) turn += 1.0f;
        if (InputConstants.m_84830_(window, 68)) turn -= 1.0f;

        // The first matching instanceof wins. On a ballista turret stand the movement keys aim the
        // weapon: turn = 1 sends yaw -2 and forward is used as pitch.
        if (vehicle instanceof BallistaTurretStandEntity) {
            if (forward != 0.0f || turn != 0.0f) {
                AWCorePlatform.adjustVehicleWeapon(forward, -turn * 2.0f);
            }
        } else if (vehicle instanceof CatapultTurretStandEntity entity) {
            if (forward != 0.0f || turn != 0.0f) {
                AWCorePlatform.setVehicleInput(forward, -turn);
                showVelocity(client, entity.getVelocityBonus(), forward);
            }
        } else if (vehicle instanceof CannonMobileEntity entity) {
            // The mobile cannon and the plain cart apply the input locally and send it every tick,
            // zeros included, so the server also sees when keys are released.
            entity.setVehicleInput(forward, turn);
            AWCorePlatform.setVehicleInput(forward, turn);
        } else if (vehicle instanceof CannonTurretStandEntity) {
            if (forward != 0.0f || turn != 0.0f) {
                AWCorePlatform.setVehicleInput(forward, -turn);
            }
        } else if (vehicle instanceof TrebuchetTurretEntity entity) {
            if (forward != 0.0f || turn != 0.0f) {
                AWCorePlatform.setVehicleInput(forward, turn);
                showVelocity(client, entity.getVelocityBonus(), forward);
            }
        } else if (vehicle instanceof TrebuchetFixedEntity entity) {
            // The fixed trebuchet uses only forward and always sends turn as 0.
            if (forward != 0.0f) {
                AWCorePlatform.setVehicleInput(forward, 0.0f);
                showVelocity(client, entity.getVelocityBonus(), forward);
            }
        } else {
            cart.setVehicleInput(forward, turn);
            AWCorePlatform.setVehicleInput(forward, turn);
        }

        // Pitch ends up as -1, 0 or 1, and yaw as -1.5, 0 or 1.5.
        float pitch = (UP.m_90857_() ? 1 : 0) - (DOWN.m_90857_() ? 1 : 0);
        float yaw = (RIGHT.m_90857_() ? 1.5f : 0.0f) - (LEFT.m_90857_() ? 1.5f : 0.0f);
        // Catapult turret stands and fixed trebuchets are left out here; they already handle their
        // keys in the movement branch above.
        if (vehicle instanceof CatapultMobileEntity entity
                && !(vehicle instanceof CatapultTurretStandEntity)
                && !(vehicle instanceof TrebuchetFixedEntity)) {
            if (entity.hasFixedTurret()) {
                // With a fixed turret, yaw is dropped and only a pitch change can trigger a send.
                yaw = 0.0f;
            }
            if (pitch != 0.0f || yaw != 0.0f) {
                AWCorePlatform.adjustVehicleWeapon(pitch, yaw);
            }
            if (pitch != 0.0f) {
                showVelocity(client, entity.getVelocityBonus(), pitch);
            }
        } else if (vehicle instanceof CannonMobileEntity) {
            if (pitch != 0.0f) {
                AWCorePlatform.adjustVehicleWeapon(pitch, 0.0f);
            }
        } else if (vehicle instanceof BallistaMobileEntity && !(vehicle instanceof BallistaTurretStandEntity)) {
            if (pitch != 0.0f || yaw != 0.0f) {
                AWCorePlatform.adjustVehicleWeapon(pitch, yaw);
            }
        }

        boolean fireDown = InputConstants.m_84830_(window, 32);
        boolean repeat = vehicle instanceof HwachaEntity;
        // Fire is sent on the tick the key goes down, except on a Hwacha, which sends every tick
        // while the key is held. Only the listed vehicle types fire at all.
        if (fireDown && (repeat || !fireWasDown)
                && (vehicle instanceof BallistaMobileEntity || vehicle instanceof CatapultMobileEntity
                || vehicle instanceof CannonTurretStandEntity || vehicle instanceof TrebuchetFixedEntity
                || vehicle instanceof HwachaEntity || vehicle instanceof BatteringRamEntity)) {
            AWCorePlatform.fireVehicleWeapon();
        }
        fireWasDown = fireDown;
    }

    private static void showVelocity(Minecraft client, float bonus, float delta) {
        // The shown percent is round(bonus × 100 + delta), clamped to 0–30; a bonus of 0.12 with
        // delta 1 shows 13, and a bonus of 0.35 shows 30.
        int percent = Math.max(0, Math.min(30, Math.round(bonus * 100.0f + delta)));
        client.f_91074_.m_5661_(Component.m_237110_("guistrings.vehicle.catapult_velocity_bonus", percent), true);
    }

    private static boolean isOrder(ItemStack stack) {
        // Any of four order items in either hand allows the work-order point hotkey.
        return AWCoreRegistryAccess.is(stack, AWCoreIds.WORK_ORDER)
                || AWCoreRegistryAccess.is(stack, AWCoreIds.ROUTING_ORDER)
                || AWCoreRegistryAccess.is(stack, AWCoreIds.UPKEEP_ORDER)
                || AWCoreRegistryAccess.is(stack, AWCoreIds.COMBAT_ORDER);
    }

    private static boolean heldBaton(ItemStack stack) {
        return stack.m_41720_() instanceof CommandBatonItem;
    }

    private static KeyMapping key(String translation, int keyCode) {
        // Every mapping is a keyboard key in the same category.
        return new KeyMapping(translation, InputConstants.Type.KEYSYM, keyCode, "key.categories.ancientwarfare");
    }
}
