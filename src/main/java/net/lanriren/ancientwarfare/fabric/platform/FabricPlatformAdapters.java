/*
 * Supplies lambda adapters that answer mod-loaded, config-directory and fuel queries through the
 * Fabric loader and the Fabric fuel registry.
 */
package net.lanriren.ancientwarfare.fabric.platform;

import net.fabricmc.fabric.api.registry.FuelRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.lanriren.ancientwarfare.core.common.platform.PlatformConfigDirectory;
import net.lanriren.ancientwarfare.core.common.platform.PlatformFuel;
import net.lanriren.ancientwarfare.core.common.platform.PlatformModLoader;

public final class FabricPlatformAdapters {
    private FabricPlatformAdapters() {}

    public static PlatformModLoader modLoader() {
        // A null id is reported as not loaded without reaching the loader.
        return modId -> modId != null && FabricLoader.getInstance().isModLoaded(modId);
    }

    public static PlatformConfigDirectory configDirectory() {
        return () -> FabricLoader.getInstance().getConfigDir();
    }

    public static PlatformFuel fuel() {
        // A null stack, an m_41619_ stack or an item with no registry entry gives 0. Otherwise the
        // registered fuel value is returned, looked up a second time.
        return stack -> stack == null || stack.m_41619_() ? 0 : FuelRegistry.INSTANCE.get(stack.m_41720_()) == null ? 0 : FuelRegistry.INSTANCE.get(stack.m_41720_());
    }
}
