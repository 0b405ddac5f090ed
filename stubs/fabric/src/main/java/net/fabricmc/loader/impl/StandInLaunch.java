// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.loader.impl;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.ServerConsole;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;

/**
 * What Fabric Loader and Fabric API do at launch on a client: run the mod's entrypoints, start an
 * integrated server (its data load runs the SERVER_DATA reload listeners), fire the command
 * registration, connect the client to the operator player and fire the server events (chunk load,
 * entity unload, damage, death) and the tick and stopping events where the host reaches them.
 */
public final class StandInLaunch {

  public static ServerConsole start(ModInitializer main, ClientModInitializer client) {
    main.onInitialize();
    client.onInitializeClient();
    ServerConsole console = new ServerConsole();
    CommandRegistrationCallback.EVENT.invoker().register(console.dispatcher(), null, null);
    ClientPlayNetworking.localPlayer = console.player;
    Minecraft.m_91087_().f_91072_.setServerPlayer(console.player);
    console.player.setMenuListener((provider, menu) -> openScreen(console.player, provider, menu));
    console.player.setMenuCloseListener(() -> {
      Minecraft minecraft = Minecraft.m_91087_();
      if (minecraft.f_91074_ != null && minecraft.f_91074_.f_36096_ != minecraft.f_91074_.f_36095_) minecraft.f_91074_.m_6915_();
    });
    // The host's points where Fabric API fires its server events.
    Level.chunkLoadHooks.add((level, chunk) -> {
      if (level instanceof ServerLevel server) ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(server, chunk);
    });
    Entity.removeHooks.add(entity -> {
      if (entity.m_9236_() instanceof ServerLevel server) ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, server);
    });
    LivingEntity.damageHooks.add((entity, source, amount) -> ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(entity, source, amount));
    LivingEntity.deathHooks.add((entity, source) -> ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(entity, source));
    console.server.tickHooks.add(start -> {
      if (start) return;
      console.server.m_129785_().forEach(level -> ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(level));
      ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(console.server);
      ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(Minecraft.m_91087_());
    });
    return console;
  }

  /** Hands over to the console until "stop" or the end of input, then stops the server. */
  public static void run(ServerConsole console) throws Exception {
    console.run();
    ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(console.server);
    ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(console.server);
  }

  // The client builds its own menu, for its own player: an extended type from the data the opener
  // wrote, then shows the screen.
  private static void openScreen(ServerPlayer player, MenuProvider provider, AbstractContainerMenu serverMenu) {
    MenuType<?> type = serverMenu.m_6772_();
    if (type == null) return;
    Inventory inventory = Minecraft.m_91087_().f_91072_.joinedPlayer().m_150109_();
    AbstractContainerMenu menu;
    if (type instanceof ExtendedScreenHandlerType<?> extended && provider instanceof ExtendedScreenHandlerFactory factory) {
      FriendlyByteBuf buf = new FriendlyByteBuf();
      factory.writeScreenOpeningData(player, buf);
      menu = extended.create(serverMenu.f_38840_, inventory, buf);
    } else {
      menu = type.m_39985_(serverMenu.f_38840_, inventory);
    }
    MenuScreens.open(menu, inventory, provider.m_5446_());
  }
}
