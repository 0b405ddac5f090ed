/*
 * Attaches every core deferred register to the mod event bus so their entries are created when
 * Forge fires its registry events. register must be called once with the mod bus before those
 * events fire; it first runs NeoForgeBlocks.bootstrap, then hooks up the init-class registers and
 * a locally built particle register.
 */
package net.lanriren.ancientwarfare.core.neoforge;

import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreParticleTypes;
import net.lanriren.ancientwarfare.core.neoforge.init.NeoForgeBlockEntities;
import net.lanriren.ancientwarfare.core.neoforge.init.NeoForgeBlocks;
import net.lanriren.ancientwarfare.core.neoforge.init.NeoForgeCreativeTabs;
import net.lanriren.ancientwarfare.core.neoforge.init.NeoForgeEntityTypes;
import net.lanriren.ancientwarfare.core.neoforge.init.NeoForgeItems;
import net.lanriren.ancientwarfare.core.neoforge.init.NeoForgeMenuTypes;
import net.lanriren.ancientwarfare.core.neoforge.init.NeoForgeRecipeSerializers;
import net.lanriren.ancientwarfare.core.neoforge.init.NeoForgeRecipeTypes;
import net.lanriren.ancientwarfare.core.neoforge.init.NeoForgeSounds;

public final class NeoForgeCoreRegistries {
  private NeoForgeCoreRegistries() {}

  public static void register(IEventBus modBus) {
    // bootstrap is called before any deferred register is hooked up, so whatever it prepares is in
    // place before their entries are registered.
    NeoForgeBlocks.bootstrap();
    NeoForgeItems.REGISTER.register(modBus);
    NeoForgeBlocks.REGISTER.register(modBus);
    NeoForgeBlockEntities.REGISTER.register(modBus);
    NeoForgeMenuTypes.REGISTER.register(modBus);
    NeoForgeEntityTypes.REGISTER.register(modBus);
    NeoForgeRecipeSerializers.REGISTER.register(modBus);
    NeoForgeRecipeTypes.REGISTER.register(modBus);
    NeoForgeSounds.REGISTER.register(modBus);
    NeoForgeCreativeTabs.REGISTER.register(modBus);
    // Particle types use a local DeferredRegister under the ancientwarfare namespace; it must
    // reach the bus within this call because nothing else keeps a reference to it.
    DeferredRegister<ParticleType<?>> particles = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "ancientwarfare");
    // The entry's path comes from PROTECTION_FLAG_SUN_ID.m_135815_(), and the supplier returns the
    // existing PROTECTION_FLAG_SUN instance rather than building a new one.
    particles.register(AWCoreParticleTypes.PROTECTION_FLAG_SUN_ID.m_135815_(), () -> AWCoreParticleTypes.PROTECTION_FLAG_SUN);
    // The entry is added first, and only then is the register attached to the bus.
    particles.register(modBus);
  }
}
