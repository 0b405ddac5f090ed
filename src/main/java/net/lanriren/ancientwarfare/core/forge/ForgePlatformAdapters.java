/*
 * Turns Forge services into the mod's platform interfaces as lambdas: a mod-loaded check, the
 * config directory, and fuel burn time.
 */
package net.lanriren.ancientwarfare.core.forge;

import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import net.lanriren.ancientwarfare.core.common.platform.PlatformConfigDirectory;
import net.lanriren.ancientwarfare.core.common.platform.PlatformFuel;
import net.lanriren.ancientwarfare.core.common.platform.PlatformModLoader;

public final class ForgePlatformAdapters {
    private ForgePlatformAdapters() {}

    public static PlatformModLoader modLoader() {
        // A null mod id gives false without ever asking ModList.
        return modId -> modId != null && ModList.get().isLoaded(modId);
    }

    public static PlatformConfigDirectory configDirectory() {
        // The path is fetched each time the supplier is called, not once.
        return () -> FMLPaths.CONFIGDIR.get();
    }

    public static PlatformFuel fuel() {
        // Burn time is asked for with RecipeType.f_44108_ as the recipe type.
        return stack -> ForgeHooks.getBurnTime(stack, RecipeType.f_44108_);
    }
}
