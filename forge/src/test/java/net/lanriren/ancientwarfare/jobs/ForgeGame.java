package net.lanriren.ancientwarfare.jobs;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerConsole;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.entity.WorkerNpcEntity;
import net.lanriren.ancientwarfare.core.item.NpcSpawnerItem;
import net.lanriren.ancientwarfare.example.ForgeStart;

/** The Forge start, once per test run: the mod built and its integrated server started. */
final class ForgeGame {
  static final ServerConsole CONSOLE = ForgeStart.start();

  private ForgeGame() {}

  static ServerLevel level() {
    return CONSOLE.overworld;
  }

  static ServerPlayer player() {
    return CONSOLE.player;
  }

  /** Runs a command as the operator player and returns the text of what came back: feedback and chat. */
  static String command(String line) {
    List<Component> feedback = new ArrayList<>();
    List<Component> chat = player().receivedMessages();
    int seen = chat.size();
    CONSOLE.server.getCommands().performPrefixedCommand(
        new CommandSourceStack(feedback::add, level(), 4, CONSOLE.server, player()), line);
    feedback.addAll(chat.subList(seen, chat.size()));
    return String.join("\n", feedback.stream().map(Component::getString).toList());
  }

  /** Lets game time pass: the server ticks its levels and posts the tick events. */
  static void ticks(int count) {
    for (int i = 0; i < count; i++) {
      CONSOLE.server.tick();
    }
  }

  /** A stone floor at y=63 from (x, z) over w blocks each way, with air above it up to y=69; returns its corner at y=63. */
  static BlockPos floor(int x, int z, int w) {
    var stone = Blocks.f_50069_.m_49966_();
    var air = Blocks.f_50016_.m_49966_();
    for (int i = x; i <= x + w; i++) {
      for (int k = z; k <= z + w; k++) {
        level().m_7731_(new BlockPos(i, 63, k), stone, 2 | 16);
        for (int y = 64; y < 70; y++) level().m_7731_(new BlockPos(i, y, k), air, 2 | 16);
      }
    }
    return new BlockPos(x, 63, z);
  }

  /**
   * A worker spawned as a player does it: the player uses the worker spawner on the top of the block under pos,
   * opens the worker and puts the tool into its hand slot.
   */
  static WorkerNpcEntity worker(BlockPos pos, ItemStack tool) {
    ServerPlayer player = player();
    BlockPos below = pos.m_7495_();
    ItemStack spawner = NpcSpawnerItem.createWorker();
    player.m_21008_(InteractionHand.MAIN_HAND, spawner);
    spawner.m_41720_().m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND,
        new BlockHitResult(Vec3.m_82512_(below), Direction.UP, below, false)));
    WorkerNpcEntity worker = level().m_6443_(WorkerNpcEntity.class, new AABB(pos), n -> n.m_20183_().equals(pos)).get(0);
    player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    worker.m_6096_(player, InteractionHand.MAIN_HAND);
    player.f_36096_.m_142503_(tool);
    player.f_36096_.m_150399_(0, 0, ClickType.PICKUP, player);
    player.m_6915_();
    return worker;
  }
}
