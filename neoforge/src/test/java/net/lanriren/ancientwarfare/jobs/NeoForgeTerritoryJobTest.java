/*
 * Builds a stone floor with a protection flag on the shared NeoForge level, names the flag bandit
 * and gives it a territory. It then checks that using the flag starts a claim which later level
 * ticks complete, and that a second player cannot place a block inside the territory. Each test
 * builds at its own x (300 and 340), so the two 11 x 11 camps never overlap on the level the tests
 * share.
 */
package net.lanriren.ancientwarfare.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.neoforge.init.NeoForgeBlocks;
import net.lanriren.ancientwarfare.core.tile.ProtectionFlagBlockEntity;
import org.junit.jupiter.api.Test;

/** On the NeoForge start: a structure's flag is claimed by conquest, and its territory refuses strangers. */
class NeoForgeTerritoryJobTest {
  /** The player places the item on the top face of the block below pos. */
  static InteractionResult place(ServerPlayer player, ItemStack stack, BlockPos pos) {
    player.m_21008_(InteractionHand.MAIN_HAND, stack);
    BlockPos below = pos.m_7495_();
    return stack.m_41720_().m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND,
        new BlockHitResult(Vec3.m_82512_(below), Direction.UP, below, false)));
  }

  /** A bandit camp's flag at x, owning the 11 x 11 territory around it; the player stands in it. */
  static ProtectionFlagBlockEntity campFlag(int x) {
    // The floor covers x to x + 10 and z 0 to 10 at y 63. For x = 300 it spans 300..310, so the
    // flag at (302, 64, 2) is placed onto floor block (302, 63, 2).
    for (int i = x; i <= x + 10; i++) {
      for (int k = 0; k <= 10; k++) NeoForgeGame.level().m_7731_(new BlockPos(i, 63, k), Blocks.f_50069_.m_49966_(), 3);
    }
    BlockPos pos = new BlockPos(x + 2, 64, 2);
    NeoForgeGame.player().m_6034_(x + 5, 64, 5);
    place(NeoForgeGame.player(), new ItemStack(NeoForgeBlocks.PROTECTION_FLAG.get()), pos);
    ProtectionFlagBlockEntity flag = (ProtectionFlagBlockEntity) NeoForgeGame.level().m_7702_(pos);
    CompoundTag tag = new CompoundTag();
    // The tag handed to the flag sets only FlagName, which gives the bandit name that the claim
    // message checked in flagClaimCompletesOnTheLevelTick repeats.
    tag.m_128359_("FlagName", "bandit");
    flag.m_142466_(tag);
    // The corners (x, 60, 0) and (x + 10, 70, 10) cover the whole floor and 11 blocks of height.
    // For x = 340, the stranger's target (348, 64, 8) lies inside them.
    flag.configureTerritory(new BlockPos(x, 60, 0), new BlockPos(x + 10, 70, 10), true);
    return flag;
  }

  static String lastMessage(ServerPlayer player) {
    var messages = player.receivedMessages();
    return messages.get(messages.size() - 1).getString();
  }

  @Test
  void flagClaimCompletesOnTheLevelTick() {
    ProtectionFlagBlockEntity flag = campFlag(300);
    BlockState state = flag.m_58900_();
    ServerPlayer player = NeoForgeGame.player();
    state.m_60734_().m_6227_(state, NeoForgeGame.level(), flag.m_58899_(), player, InteractionHand.MAIN_HAND,
        new BlockHitResult(Vec3.m_82512_(flag.m_58899_()), Direction.UP, flag.m_58899_(), false));
    // The click does not settle the claim. The first reply is only the check notice, and the claim
    // message is the last one only after five server ticks.
    assertEquals("Checking the territory...", lastMessage(player));
    NeoForgeGame.ticks(5);
    assertEquals("You claimed the territory of bandit.", lastMessage(player));
  }

  @Test
  void strangerCannotPlaceInTheTerritory() {
    campFlag(340);
    ServerPlayer thief = new ServerPlayer(NeoForgeGame.level().m_7654_(), NeoForgeGame.level(),
        new GameProfile(UUID.nameUUIDFromBytes("Thief".getBytes()), "Thief"));
    NeoForgeGame.level().m_7967_(thief);
    BlockPos pos = new BlockPos(348, 64, 8);
    // The thief is a second player with no claim to the territory. The attempt must answer FAIL,
    // and the block at the target must stay f_50016_.
    assertEquals(InteractionResult.FAIL, place(thief, new ItemStack(Items.f_41905_), pos));
    assertEquals(Blocks.f_50016_, NeoForgeGame.level().m_8055_(pos).m_60734_());
  }
}
