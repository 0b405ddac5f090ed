// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.fml.loading;

import java.util.HashMap;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.server.ServerConsole;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.BlockItem;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.VanillaGameEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.AutomaticEventSubscriber;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * What the loader does at launch on a client: builds the mod, runs its registration and set-up
 * events, then starts an integrated server whose ticks post the tick events.
 */
public final class StandInLaunch {

  public static ServerConsole start(Runnable constructMod, Class<?> modClass) {
    IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
    constructMod.run();
    try {
      AutomaticEventSubscriber.inject(modClass);
    } catch (Exception e) {
      throw new IllegalStateException("Could not find the mod's event subscribers", e);
    }
    RegisterEvent.postAll(modBus);
    modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.suppliers()));
    modBus.post(new AddPackFindersEvent(PackType.SERVER_DATA, PackRepository.LOADER_SOURCES::add));
    RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
    modBus.post(keys);
    Minecraft.m_91087_().f_91066_.keyMappings.addAll(keys.getMappings());
    Minecraft.m_91087_().keyboardHandler.keyHooks.add(() -> MinecraftForge.EVENT_BUS.post(new InputEvent.Key()));
    modBus.post(new RegisterClientReloadListenersEvent());
    modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions((layer, definition) -> Minecraft.m_91087_().m_167973_().register(layer, definition.get())));
    modBus.post(new RegisterParticleProvidersEvent());
    modBus.post(new FMLClientSetupEvent());
    modBus.post(new EntityRenderersEvent.AddLayers(new HashMap<>()));
    modBus.post(new RegisterColorHandlersEvent.Item());

    ServerConsole console = new ServerConsole();
    net.minecraftforge.network.simple.SimpleChannel.localPlayer = console.player;
    Minecraft client = Minecraft.m_91087_();
    client.f_91072_.setServerPlayer(console.player);
    // A menu the server opens reaches the client: its menu type builds the client's menu (from the
    // extra data the server wrote, for IContainerFactory types) and the screen shows; a menu the
    // server closes closes on the client too.
    console.player.setMenuListener((provider, menu) -> {
      if (menu.m_6772_() == null) return;
      Inventory inventory = client.f_91072_.joinedPlayer().m_150109_();
      MenuScreens.open(menu.m_6772_().m_39985_(menu.f_38840_, inventory), inventory, provider.m_5446_());
    });
    console.player.setMenuCloseListener(() -> {
      if (client.f_91074_ != null && client.f_91074_.f_36096_ != client.f_91074_.f_36095_) client.f_91074_.m_6915_();
    });
    MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(console.dispatcher()));
    ServerLifecycleHooks.handleServerStarting(console.server);
    MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(console.server));
    net.minecraft.world.level.Level.chunkLoadHooks.add((level, chunk) -> MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(level, chunk, true)));
    LivingEntity.deathHooks.add((entity, source) -> MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(entity, source)));
    // Cancelled attack, join, mount and impact events stop what the game was doing.
    LivingEntity.damageHooks.add((entity, source, amount) -> !MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(entity, source, amount)));
    LivingEntity.hurtHooks.add((entity, source, amount) -> {
      LivingHurtEvent event = new LivingHurtEvent(entity, source, amount);
      return MinecraftForge.EVENT_BUS.post(event) ? 0 : event.getAmount();
    });
    Level.joinHooks.add((level, entity) -> !MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, level)));
    Entity.removeHooks.add(entity -> MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, entity.m_9236_())));
    Entity.mountHooks.add((rider, vehicle) -> !MinecraftForge.EVENT_BUS.post(new EntityMountEvent(rider, vehicle, rider.m_9236_(), true)));
    Projectile.impactHooks.add((projectile, hit) -> !MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(projectile, hit)));
    Level.explosionHooks.add((level, explosion) -> MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, explosion, explosion.m_46081_())));
    BlockItem.placeHooks.add(context -> !MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(context.m_43725_(), context.m_8083_(), context.m_43723_())));
    Level.gameEventHooks.add((level, cause, event, pos) -> MinecraftForge.EVENT_BUS.post(new VanillaGameEvent(level, event, pos, cause)));
    console.server.tickHooks.add(start -> {
      TickEvent.Phase phase = start ? TickEvent.Phase.START : TickEvent.Phase.END;
      MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(phase, console.server));
      console.server.m_129785_().forEach(level -> MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(phase, level)));
      console.server.m_6846_().getPlayers().forEach(player -> MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(phase, player)));
      // Client ticks are posted here from the server's tick hook, on the server's thread, while
      // Forge posts them from the client's own tick loop.
      MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(phase));
      // A frame follows each tick: while the client shows a level, its render stages are posted.
      if (!start && client.f_91073_ != null) {
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
          MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), new Camera()));
        }
      }
    });
    return console;
  }

  /** Hands over to the console until "stop" or the end of input, then stops the server. */
  public static void run(ServerConsole console) throws Exception {
    console.run();
    MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(console.server));
    // As the server stops, its players are logged out and its levels unloaded.
    console.server.m_6846_().getPlayers().forEach(player -> MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player)));
    console.server.m_129785_().forEach(level -> MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level)));
    ServerLifecycleHooks.handleServerStopped(console.server);
  }
}
