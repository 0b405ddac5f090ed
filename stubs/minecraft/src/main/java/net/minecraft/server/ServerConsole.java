// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/**
 * An integrated server with an overworld on flat ground (stone up to y 62, grass at 63), a Nether on a
 * netherrack floor (up to y 31) and one operator player, driven from a terminal: each line
 * read from standard input runs as a command of that player, and the feedback and chat it gets are
 * printed. Ends on "stop" or at the end of input.
 */
public class ServerConsole {
  public final MinecraftServer server = new MinecraftServer();
  public final ServerLevel overworld = new ServerLevel(server, Level.f_46428_, 0L);
  public final ServerLevel nether = new ServerLevel(server, Level.f_46429_, 0L);
  public final ServerPlayer player = new ServerPlayer(server, overworld,
      new GameProfile(UUID.nameUUIDFromBytes("Operator".getBytes(StandardCharsets.UTF_8)), "Operator"));

  public ServerConsole() {
    overworld.m_7726_().m_8481_().lay(overworld.m_141937_(), 62, Blocks.f_50069_.m_49966_());
    overworld.m_7726_().m_8481_().lay(63, 63, Blocks.f_50440_.m_49966_());
    nether.m_7726_().m_8481_().lay(nether.m_141937_(), 31, Blocks.f_50134_.m_49966_());
    server.addLevel(overworld);
    server.addLevel(nether);
    server.m_6846_().getPlayers().add(player);
    overworld.m_7967_(player);
    player.setPermissionLevel(4);
    player.setChatListener(message -> System.out.println(message.getString()));
  }

  public CommandDispatcher<CommandSourceStack> dispatcher() {
    return server.getCommands().getDispatcher();
  }

  public void run() throws IOException {
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    System.out.println("Server started. Type commands without '/', 'stop' to end.");
    // Game time passes at 20 ticks a second while the console waits for input.
    Thread ticker = new Thread(() -> {
      while (!server.m_129918_()) {
        server.tick();
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {
          return;
        }
      }
    }, "Server thread");
    ticker.setDaemon(true);
    ticker.start();
    for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
      if (line.isBlank()) continue;
      System.out.println("> " + line.trim());
      synchronized (server) {
        server.getCommands().performPrefixedCommand(new CommandSourceStack(player, overworld, 4, server, player), line.trim());
      }
    }
    server.halt(false);
  }
}
