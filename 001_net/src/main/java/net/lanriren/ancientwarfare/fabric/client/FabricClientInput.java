package net.lanriren.ancientwarfare.fabric.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_3965;
import net.lanriren.ancientwarfare.core.client.BardMusicPlaybackManager;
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

/**
 * Registers this mod's key mappings and, at the end of every client tick, polls hotkeys and
 * vehicle controls.
 */
@Environment(EnvType.CLIENT)
public final class FabricClientInput {
    private static final class_304 LEFT = key("key.ancientwarfare.ballista_left", 90);
    private static final class_304 RIGHT = key("key.ancientwarfare.ballista_right", 67);
    private static final class_304 UP = key("key.ancientwarfare.ballista_up", 82);
    private static final class_304 DOWN = key("key.ancientwarfare.ballista_down", 70);
    private static final class_304 ADD_POINT = key("key.ancientwarfare.add_work_order_point", 90);
    private static final class_304 CLEAR = key("key.ancientwarfare.baton_clear_selections", 88);
    /**
     * Holds the fire key state from the previous tick, so a held key fires once except on a
     * HwachaEntity.
     */
    private static boolean fireWasDown;

    private FabricClientInput() {
    }

    public static void register() {
        for (class_304 mapping : new class_304[]{LEFT, RIGHT, UP, DOWN, ADD_POINT, CLEAR}) {
            KeyBindingHelper.registerKeyBinding(mapping);
        }
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            BardMusicPlaybackManager.clientTick();
            handleHotkeys(client);
            handleVehicle(client);
            // DragonRiderController is only ticked while a world is loaded.
            if (client.field_1687 != null) {
                DragonRiderController.postClientTick(client.field_1687.method_18112());
            }
        });
    }

    private static void handleHotkeys(class_310 client) {
        // Nothing runs without a player or while a screen is open, so keys pressed inside a GUI do
        // not act here.
        if (client.field_1724 == null || client.field_1755 != null) {
            return;
        }
        while (ADD_POINT.method_1436()) {
            // A press only sends when either hand holds an order item and the target is a
            // class_3965 of type field_1332; otherwise nothing is sent.
            if ((isOrder(client.field_1724.method_6047()) || isOrder(client.field_1724.method_6079())) && client.field_1765 instanceof class_3965 hit && hit.method_17783() == class_239.class_240.field_1332) {
                AWCorePlatform.addWorkOrderPoint(hit.method_17777(), hit.method_17780());
            }
        }
        while (CLEAR.method_1436()) {
            if (heldBaton(client.field_1724.method_6047()) || heldBaton(client.field_1724.method_6079())) {
                AWCorePlatform.clearCommandBatonSelections();
            }
        }
    }

    private static void handleVehicle(class_310 client) {
        if (client.field_1724 == null || client.field_1755 != null) {
            return;
        }
        class_1297 vehicle = client.field_1724.method_5854();
        // Any vehicle that is not a ChestPushcartEntity returns here, so every branch below
        // applies only to ChestPushcartEntity instances.
        if (!(vehicle instanceof ChestPushcartEntity cart)) {
            return;
        }

        long window = client.method_22683().method_4490();
        float forward = 0.0f;
        float turn = 0.0f;
        // Keys are read straight from the window, not through bindings. forward and turn each end
        // as -1, 0 or 1, and opposite keys cancel out.
        if (class_3675.method_15987(window, 87)) forward += 1.0f;
        if (class_3675.method_15987(window, 83)) forward -= 1.0f;
        if (class_3675.method_15987(window, 65)) turn += 1.0f;
        if (class_3675.method_15987(window, 68)) turn -= 1.0f;

        // Branch order matters: a vehicle matching several types takes the first branch.
        if (vehicle instanceof BallistaTurretStandEntity) {
            if (forward != 0.0f || turn != 0.0f) {
                // On the ballista stand the movement keys aim the weapon: forward becomes pitch
                // and turn is negated and doubled, so turn 1 gives a yaw of -2.
                AWCorePlatform.adjustVehicleWeapon(forward, -turn * 2.0f);
            }
        } else if (vehicle instanceof CatapultTurretStandEntity entity) {
            if (forward != 0.0f || turn != 0.0f) {
                AWCorePlatform.setVehicleInput(forward, -turn);
                showVelocity(client, entity.getVelocityBonus(), forward);
            }
        } else if (vehicle instanceof CannonMobileEntity entity) {
            // The mobile cannon and the default cart apply input locally and send it every tick,
            // including zeros, so releasing the keys also reaches the server. The turret branches
            // send only when there is input.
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
            // Only forward is used here; turn is always sent as 0.
            if (forward != 0.0f) {
                AWCorePlatform.setVehicleInput(forward, 0.0f);
                showVelocity(client, entity.getVelocityBonus(), forward);
            }
        } else {
            cart.setVehicleInput(forward, turn);
            AWCorePlatform.setVehicleInput(forward, turn);
        }

        // pitch is -1, 0 or 1 and yaw is -1.5, 0 or 1.5, taken from the custom bindings.
        float pitch = (UP.method_1434() ? 1 : 0) - (DOWN.method_1434() ? 1 : 0);
        float yaw = (RIGHT.method_1434() ? 1.5f : 0.0f) - (LEFT.method_1434() ? 1.5f : 0.0f);
        // Turret stands and the fixed trebuchet are excluded, because their aiming comes from the
        // movement keys above.
        if (vehicle instanceof CatapultMobileEntity entity
                && !(vehicle instanceof CatapultTurretStandEntity)
                && !(vehicle instanceof TrebuchetFixedEntity)) {
            // A fixed turret keeps pitch but drops yaw.
            if (entity.hasFixedTurret()) {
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

        boolean fireDown = class_3675.method_15987(window, 32);
        boolean repeat = vehicle instanceof HwachaEntity;
        // Fires only on the tick the key goes down. A HwachaEntity fires on every tick the key is
        // held.
        if (fireDown && (repeat || !fireWasDown)
                && (vehicle instanceof BallistaMobileEntity || vehicle instanceof CatapultMobileEntity
                || vehicle instanceof CannonTurretStandEntity || vehicle instanceof TrebuchetFixedEntity
                || vehicle instanceof HwachaEntity || vehicle instanceof BatteringRamEntity)) {
            AWCorePlatform.fireVehicleWeapon();
        }
        // This is updated on every tick that reaches this point, whether or not a shot was sent.
        fireWasDown = fireDown;
    }

    private static void showVelocity(class_310 client, float bonus, float delta) {
        // The shown value is round(bonus * 100 + delta), clamped to 0..30. For example, bonus 0.12
        // with delta 1 shows 13, and bonus 0.35 shows 30.
        int percent = Math.max(0, Math.min(30, Math.round(bonus * 100.0f + delta)));
        client.field_1724.method_7353(class_2561.method_43469("guistrings.vehicle.catapult_velocity_bonus", percent), true);
    }

    private static boolean isOrder(class_1799 stack) {
        return AWCoreRegistryAccess.is(stack, AWCoreIds.WORK_ORDER)
                || AWCoreRegistryAccess.is(stack, AWCoreIds.ROUTING_ORDER)
                || AWCoreRegistryAccess.is(stack, AWCoreIds.UPKEEP_ORDER)
                || AWCoreRegistryAccess.is(stack, AWCoreIds.COMBAT_ORDER);
    }

    private static boolean heldBaton(class_1799 stack) {
        return stack.method_7909() instanceof CommandBatonItem;
    }

    private static class_304 key(String translation, int keyCode) {
        // Every binding goes in the "key.categories.ancientwarfare" category with the given
        // default key code.
        return new class_304(translation, class_3675.class_307.field_1668, keyCode, "key.categories.ancientwarfare");
    }
}
