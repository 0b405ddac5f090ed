// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootDataManager;

/**
 * The server is held by the thread that started it until another ticks it, and by a thread while it
 * runs a command on it (synchronized on the server). A task passed to execute from any other thread
 * waits for the next tick.
 */
public class MinecraftServer {
  private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
  private final PlayerList playerList = new PlayerList();
  private final Commands commands = new Commands();
  private final GameProfileCache profileCache = new GameProfileCache();
  private final PackRepository packRepository = new PackRepository();
  private final LootDataManager lootData = new LootDataManager();
  private final RecipeManager recipes = new RecipeManager();
  private volatile boolean stopped;
  private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
  private volatile Thread thread = Thread.currentThread();
  /** Called with true before and false after each tick: the loader's start posts its tick events here. */
  public final List<Consumer<Boolean>> tickHooks = new ArrayList<>();

  /** Starts with the data of the class path loaded (see ReloadableServerResources). */
  public MinecraftServer() {
    ReloadableServerResources.load(this);
  }

  /** One game tick: the waiting tasks run, then every level ticks its block entities and entities. */
  public synchronized void tick() {
    thread = Thread.currentThread();
    for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    tickHooks.forEach(hook -> hook.accept(true));
    levels.values().forEach(ServerLevel::tick);
    tickHooks.forEach(hook -> hook.accept(false));
  }

  public void addLevel(ServerLevel level) {
    levels.put(level.m_46472_(), level);
  }

  public ServerLevel m_129880_(ResourceKey<Level> dimension) {
    return levels.get(dimension);
  }

  public ServerLevel m_129783_() {
    return levels.get(Level.f_46428_);
  }

  public Iterable<ServerLevel> m_129785_() {
    return levels.values();
  }

  public PlayerList m_6846_() {
    return playerList;
  }

  public Commands getCommands() {
    return commands;
  }

  public GameProfileCache m_129927_() {
    return profileCache;
  }

  public PackRepository m_129891_() {
    return packRepository;
  }

  public LootDataManager m_278653_() {
    return lootData;
  }

  public RecipeManager m_129894_() {
    return recipes;
  }

  /** Reads the class path's data again (the packs are not selectable here); completes at once. */
  public CompletableFuture<Void> m_129861_(Collection<String> selectedPacks) {
    ReloadableServerResources.load(this);
    return CompletableFuture.completedFuture(null);
  }

  public void execute(Runnable task) {
    if (m_18695_()) task.run();
    else tasks.add(task);
  }

  public boolean m_18695_() {
    return Thread.currentThread() == thread || Thread.holdsLock(this);
  }

  public void halt(boolean wait) {
    stopped = true;
  }

  public boolean m_129918_() {
    return stopped;
  }
}
