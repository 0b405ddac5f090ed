package net.lanriren.ancientwarfare.fabric.registry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreParticleTypes;
import net.lanriren.ancientwarfare.fabric.crafting.FabricCoinStackRecipe;

public final class FabricCoreRegistry {
    private static boolean registered;

    private FabricCoreRegistry() {
    }

    public static void register() {
        // The flag turns later calls into no-ops, so the coin_stack serializer and the flag's
        // particle are registered at most once.
        if (registered) {
            return;
        }
        registered = true;
        Registry.m_122965_(BuiltInRegistries.f_256769_, AWCoreIds.id("coin_stack"), FabricCoinStackRecipe.FabricCoinStackRecipeSerializer.INSTANCE);
        Registry.m_122965_(BuiltInRegistries.f_257034_, AWCoreParticleTypes.PROTECTION_FLAG_SUN_ID, AWCoreParticleTypes.PROTECTION_FLAG_SUN);
    }
}
