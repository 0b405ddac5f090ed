/*
 * Attaches the core module's deferred registers to the mod event bus, so their entries are added
 * when Forge fires its registry events. Nine registers come from the init holder classes. The
 * particle register is built locally, and its single entry returns the particle type object kept
 * in AWCoreParticleTypes.
 */
package net.lanriren.ancientwarfare.core.forge;

import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreParticleTypes;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreBlockEntities;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreBlocks;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreCreativeTabs;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreEntityTypes;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreItems;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreMenuTypes;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreRecipeSerializers;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreRecipeTypes;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreSounds;

public final class ForgeCoreRegistries {
    private ForgeCoreRegistries() {
    }

    /**
     * A DeferredRegister only adds its entries if it is attached before the registry events fire.
     * Because of that, this must be called while the mod is being constructed.
     */
    public static void register(IEventBus modBus) {
        // The order of these calls does not set when each registry fills, because Forge fires the
        // registry events in its own order.
        AWCoreItems.REGISTER.register(modBus);
        AWCoreBlocks.REGISTER.register(modBus);
        AWCoreBlockEntities.REGISTER.register(modBus);
        AWCoreEntityTypes.REGISTER.register(modBus);
        AWCoreCreativeTabs.REGISTER.register(modBus);
        AWCoreMenuTypes.REGISTER.register(modBus);
        AWCoreRecipeSerializers.REGISTER.register(modBus);
        AWCoreRecipeTypes.REGISTER.register(modBus);
        AWCoreSounds.REGISTER.register(modBus);
        // This register is created here with the same "ancientwarfare" namespace used as the modid
        // elsewhere. Nothing else keeps a reference to it, so entries can only be added inside
        // this method, before the attach below.
        DeferredRegister<ParticleType<?>> particles = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "ancientwarfare");
        // The entry's path is taken from m_135815_() on the stored ID. The supplier returns the
        // already-built PROTECTION_FLAG_SUN, so the registry receives that existing instance
        // rather than a new one.
        particles.register(AWCoreParticleTypes.PROTECTION_FLAG_SUN_ID.m_135815_(), () -> AWCoreParticleTypes.PROTECTION_FLAG_SUN);
        particles.register(modBus);
    }
}
