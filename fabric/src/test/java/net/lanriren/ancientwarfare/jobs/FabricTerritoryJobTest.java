/*
 * Builds a bandit flag on a stone platform at a given x and gives it an 11 x 11 territory, then
 * checks two things on the shared Fabric game. In the first, clicking the flag reports a check at
 * once and the claim only after world ticks. In the second, the use-block callback refuses a block
 * placement inside the territory by a second player. The tests use x 300 and 340, so their
 * platforms do not overlap.
 */
package net.lanriren.ancientwarfare.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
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
import net.lanriren.ancientwarfare.core.tile.ProtectionFlagBlockEntity;
import net.lanriren.ancientwarfare.fabric.generated.init.AWCoreBlocks;
import org.junit.jupiter.api.Test;

/** On the Fabric start: a structure's flag is claimed by conquest, and its territory refuses strangers. */
class FabricTerritoryJobTest {
  /** The click on the top face of the block below pos: a block item held places at pos. */
  static BlockHitResult below(BlockPos pos) {
    return new BlockHitResult(Vec3.m_82512_(pos.m_7495_()), Direction.UP, pos.m_7495_(), false);
  }

  /** A bandit camp's flag at x, owning the 11 x 11 territory around it; the player stands in it. */
  static ProtectionFlagBlockEntity campFlag(int x) {
    // The stone covers x..x+10 and z 0..10 at y=63, 11 x 11 blocks, the same area the territory is
    // given below; flag 3 is passed to m_7731_ for each block.
    for (int i = x; i <= x + 10; i++) {
      for (int k = 0; k <= 10; k++) FabricGame.level().m_7731_(new BlockPos(i, 63, k), Blocks.f_50069_.m_49966_(), 3);
    }
    // The flag stands at (x+2, 64, 2), on the platform and inside the territory.
    BlockPos pos = new BlockPos(x + 2, 64, 2);
    ServerPlayer player = FabricGame.player();
    // The player is put at (x+5, 64, 5), the middle of the platform.
    player.m_6034_(x + 5, 64, 5);
    ItemStack stack = new ItemStack(AWCoreBlocks.PROTECTION_FLAG.get());
    player.m_21008_(InteractionHand.MAIN_HAND, stack);
    stack.m_41720_().m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND, below(pos)));
    ProtectionFlagBlockEntity flag = (ProtectionFlagBlockEntity) FabricGame.level().m_7702_(pos);
    // The tag holds only FlagName = "bandit", the name that later appears in "You claimed the
    // territory of bandit.".
    CompoundTag tag = new CompoundTag();
    tag.m_128359_("FlagName", "bandit");
    flag.m_142466_(tag);
    // The corners (x, 60, 0) and (x+10, 70, 10) span the platform from y=60 to 70; for x=340 this
    // includes (348, 64, 8), the stranger's target.
    flag.configureTerritory(new BlockPos(x, 60, 0), new BlockPos(x + 10, 70, 10), true);
    return flag;
  }

  /**
   * Returns the text of the newest message; an empty message list makes get(-1) throw.
   */
  static String lastMessage(ServerPlayer player) {
    var messages = player.receivedMessages();
    return messages.get(messages.size() - 1).getString();
  }

  @Test
  void flagClaimCompletesOnTheWorldTick() {
    ProtectionFlagBlockEntity flag = campFlag(300);
    BlockState state = flag.m_58900_();
    ServerPlayer player = FabricGame.player();
    state.m_60734_().m_6227_(state, FabricGame.level(), flag.m_58899_(), player, InteractionHand.MAIN_HAND,
        new BlockHitResult(Vec3.m_82512_(flag.m_58899_()), Direction.UP, flag.m_58899_(), false));
    assertEquals("Checking the territory...", lastMessage(player));
    // The claim completes on the world tick, not at the click, so the message only changes after
    // ticks pass; five are allowed here.
    FabricGame.ticks(5);
    assertEquals("You claimed the territory of bandit.", lastMessage(player));
  }

  /** The use-block callback runs before the held block would place; it refuses the stranger. */
  @Test
  void strangerCannotPlaceInTheTerritory() {
    campFlag(340);
    // The UUID comes from nameUUIDFromBytes("Thief"), so this player differs from the flag's
    // placer; it is added to the level before it acts.
    ServerPlayer thief = new ServerPlayer(FabricGame.level().m_7654_(), FabricGame.level(),
        new GameProfile(UUID.nameUUIDFromBytes("Thief".getBytes()), "Thief"));
    FabricGame.level().m_7967_(thief);
    thief.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_41905_));
    // invoker() runs every registered use-block handler; the click places at (348, 64, 8), inside
    // the territory of the flag at x=340, and FAIL is expected.
    assertEquals(InteractionResult.FAIL, UseBlockCallback.EVENT.invoker().interact(thief, FabricGame.level(),
        InteractionHand.MAIN_HAND, below(new BlockPos(348, 64, 8))));
  }
}
