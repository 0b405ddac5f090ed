package net.lanriren.ancientwarfare.fabric.registry;

import net.minecraft.class_2378;
import net.minecraft.class_7923;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.fabric.crafting.FabricCoinStackRecipe;

public final class FabricCoreRegistry {
    private static boolean registered;

    private FabricCoreRegistry() {
    }

    public static void register() {
        // The flag turns later calls into no-ops, so the coin_stack serializer is registered at
        // most once.
        if (registered) {
            return;
        }
        registered = true;
        class_2378.method_10230(class_7923.field_41189, AWCoreIds.id("coin_stack"), FabricCoinStackRecipe.FabricCoinStackRecipeSerializer.INSTANCE);
    }
}
