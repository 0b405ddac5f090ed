/*
 * Two tests drive the Fabric layer's event handlers through ordinary game actions on the shared
 * game that FabricGame starts once. The first lays a floor, gives the player a standing of 10 with
 * empire, and uses a faction spawner on the floor. It finds the new soldier by comparing entity
 * lists from before and after the use, then checks that a hit from the player brings the standing
 * to 0. The second gathers what the loot-override repository source offers and checks the exported
 * default tables on disk against the table index.
 */
package net.lanriren.ancientwarfare.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.ServerConsole;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcRole;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.npc.FactionStandingData;
import net.lanriren.ancientwarfare.core.entity.FactionNpcEntity;
import net.lanriren.ancientwarfare.core.item.NpcSpawnerItem;
import net.lanriren.ancientwarfare.fabric.resource.FabricLootTableOverridePack;
import org.junit.jupiter.api.Test;

/** The Fabric layer's event handlers, reached through the host's own actions on the Fabric start. */
class FabricEventsJobTest {
  @Test
  void killingAFactionNpcCostsStandingThroughTheDeathCallback() {
    ServerConsole game = FabricGame.CONSOLE;
    FabricGame.floor(0, 100, 7);
    UUID id = game.player.m_20148_();
    // The standing starts at 10, so the assertion below sees it fall from 10 to 0 once the soldier
    // dies.
    FactionStandingData.get(game.overworld).setStanding(id, "empire", 10);
    List<Entity> before = game.overworld.allEntities();
    game.player.m_21008_(InteractionHand.MAIN_HAND, NpcSpawnerItem.createFaction("empire", FactionNpcRole.SOLDIER));
    BlockPos floor = new BlockPos(4, 63, 104);
    game.player.m_21205_().m_41720_().m_6225_(new UseOnContext(game.player, InteractionHand.MAIN_HAND,
        new BlockHitResult(Vec3.m_82512_(floor), Direction.UP, floor, false)));
    List<Entity> added = game.overworld.allEntities();
    // removeAll leaves only the entities that appeared during the use; get(0) needs the spawner to
    // have added at least one, and it takes the first.
    added.removeAll(before);
    FactionNpcEntity soldier = (FactionNpcEntity) added.get(0);
    // The call must return true, and the test's name holds that this 1000-point hit ends in the
    // death callback that lowers the standing.
    assertTrue(soldier.m_6469_(game.player.m_269291_().m_269333_(game.player), 1000.0F));
    assertEquals(0, FactionStandingData.get(game.overworld).getStanding(id, "empire"));
  }

  /** What the pack repository mixin adds: the editable override pack, next to exported defaults of every listed table. */
  @Test
  void lootOverrideSourceOffersItsPackAndExportsTheDefaults() throws Exception {
    FabricGame.ticks(1); // the Fabric start sets the config directory and prepares the pack
    List<Pack> packs = new ArrayList<>();
    // The consumer collects every pack the source hands out, and exactly one is expected.
    FabricLootTableOverridePack.repositorySource().m_7686_(packs::add);
    assertEquals(1, packs.size());
    Path root = AWCorePlatform.configDirectory().resolve("ancientwarfare-loot-tables");
    List<String> names = Files.readAllLines(root.resolve("table-index.txt"));
    assertTrue(names.contains("empire"));
    // Each index entry needs a regular file under defaults/data/ancientwarfare/loot_tables/chests,
    // so an entry with no exported JSON fails with its name as the message.
    for (String name : names) assertTrue(Files.isRegularFile(root.resolve("defaults/data/ancientwarfare/loot_tables/chests/" + name + ".json")), name);
  }
}
