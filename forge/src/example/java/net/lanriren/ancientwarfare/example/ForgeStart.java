package net.lanriren.ancientwarfare.example;

import java.util.HashMap;

import net.minecraft.server.ServerConsole;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.AutomaticEventSubscriber;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.lanriren.ancientwarfare.core.forge.ForgeAncientWarfareCore;

/**
 * Starts the mod as Forge does on a client: builds the mod, runs its registration and set-up
 * events, then starts an integrated server and hands over to its console.
 */
public final class ForgeStart {
  public static void main(String[] args) throws Exception {
    IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
    new ForgeAncientWarfareCore();
    AutomaticEventSubscriber.inject(ForgeAncientWarfareCore.class);
    RegisterEvent.postAll(modBus);
    modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.suppliers()));
    modBus.post(new AddPackFindersEvent(PackType.SERVER_DATA));
    modBus.post(new RegisterKeyMappingsEvent());
    modBus.post(new RegisterClientReloadListenersEvent());
    modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
    modBus.post(new RegisterParticleProvidersEvent());
    modBus.post(new FMLClientSetupEvent());
    modBus.post(new EntityRenderersEvent.AddLayers(new HashMap<>()));
    modBus.post(new RegisterColorHandlersEvent.Item());

    ServerConsole console = new ServerConsole();
    MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(console.dispatcher()));
    ServerLifecycleHooks.handleServerStarting(console.server);
    MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(console.server));
    console.run();
    MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(console.server));
    ServerLifecycleHooks.handleServerStopped(console.server);
  }
}
