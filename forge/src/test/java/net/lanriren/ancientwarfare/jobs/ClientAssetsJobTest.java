/*
 * Three checks on the shared Forge game's client side. The first renders every registered entity
 * whose renderer is a GeckoLib entity renderer. It also renders every registered block whose block
 * entity is GeoAnimatable, through the matching renderer in a local map, so the test fails if
 * building a model throws. The second gathers item, block and entity names whose text still
 * contains "ancientwarfare." and requires there to be none. The third checks a faction spawner's
 * display name.
 */
package net.lanriren.ancientwarfare.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.lanriren.ancientwarfare.core.client.FlywheelControllerGeoRenderer;
import net.lanriren.ancientwarfare.core.client.FlywheelStorageRenderer;
import net.lanriren.ancientwarfare.core.client.HandCrankedGeneratorGeoRenderer;
import net.lanriren.ancientwarfare.core.client.TorqueGeneratorGeoRenderer;
import net.lanriren.ancientwarfare.core.client.TorqueTransportGeoRenderer;
import net.lanriren.ancientwarfare.core.client.WindmillBladeGeoRenderer;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcRole;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreBlockEntities;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreBlocks;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreEntityTypes;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreItems;
import net.lanriren.ancientwarfare.core.item.NpcSpawnerItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** The client's GeckoLib models and art, and the names the game shows, on the Forge start. */
class ClientAssetsJobTest {
  /**
   * Runs once before any test; it only calls ForgeGame.level() and ignores the result.
   */
  @BeforeAll
  static void startGame() {
    ForgeGame.level();
  }

  @Test
  @SuppressWarnings("unchecked")
  void everyGeckoLibRendererBuildsItsModelFromShippedFiles() {
    Minecraft mc = Minecraft.m_91087_();
    // One buffer source is shared by every render in this test.
    MultiBufferSource buffers = mc.m_91269_().m_110104_();
    AWCoreEntityTypes.REGISTER.getEntries().forEach(type -> {
      Entity entity = type.get().m_20615_(ForgeGame.level());
      EntityRenderer<? super Entity> renderer = mc.m_91290_().m_114382_(entity);
      // Entities with any other kind of renderer are skipped; the GeckoLib ones render with zero
      // for each float and the light value.
      if (renderer instanceof GeoEntityRenderer) renderer.m_7392_(entity, 0F, 0F, new PoseStack(), buffers, 0);
    });
    // the GeckoLib block renderers as the client set-up registers them
    Map<BlockEntityType<?>, BlockEntityRenderer<?>> geo = Map.of(
        AWCoreBlockEntities.FLYWHEEL_CONTROLLER.get(), new FlywheelControllerGeoRenderer(),
        AWCoreBlockEntities.TORQUE_GENERATOR.get(), new TorqueGeneratorGeoRenderer(),
        AWCoreBlockEntities.HAND_CRANKED_GENERATOR.get(), new HandCrankedGeneratorGeoRenderer(),
        AWCoreBlockEntities.WINDMILL_BLADE.get(), new WindmillBladeGeoRenderer(),
        AWCoreBlockEntities.TORQUE_TRANSPORT.get(), new TorqueTransportGeoRenderer(),
        AWCoreBlockEntities.FLYWHEEL_STORAGE.get(), new FlywheelStorageRenderer(null));
    // Every block is placed in turn at this one spot, each replacing the one before, so only one
    // block entity exists there at a time.
    BlockPos pos = new BlockPos(7990, 64, 7990);
    AWCoreBlocks.REGISTER.getEntries().forEach(block -> {
      ForgeGame.level().m_7731_(pos, block.get().m_49966_(), 3);
      BlockEntity blockEntity = ForgeGame.level().m_7702_(pos);
      // A GeoAnimatable block entity needs an entry in the map above; for a type that is missing,
      // get returns null and the render call throws.
      if (blockEntity instanceof GeoAnimatable) {
        ((BlockEntityRenderer<BlockEntity>) geo.get(blockEntity.m_58903_())).m_6922_(blockEntity, 0F, new PoseStack(), buffers, 0, 0);
      }
    });
  }

  @Test
  void everyBlockItemAndEntityOfTheModShowsAName() {
    List<String> raw = new ArrayList<>();
    AWCoreItems.REGISTER.getEntries().forEach(item -> check(raw, new ItemStack(item.get()).m_41786_()));
    AWCoreBlocks.REGISTER.getEntries().forEach(block -> check(raw, block.get().m_49954_()));
    AWCoreEntityTypes.REGISTER.getEntries().forEach(type -> {
      // Both the entity type's name and a freshly made entity's name are checked.
      check(raw, type.get().m_20676_());
      check(raw, type.get().m_20615_(ForgeGame.level()).m_7755_());
    });
    assertTrue(raw.isEmpty(), raw.toString());
  }

  @Test
  void aFactionSpawnerIsNamedForItsFactionAndRole() {
    ItemStack spawner = NpcSpawnerItem.createFaction("bandit", FactionNpcRole.ARCHER_ELITE);
    // The faction id appears as given ("bandit"), followed by the role's words and "Spawner".
    assertEquals("bandit Elite Archer Spawner", spawner.m_41786_().getString());
  }

  private static void check(List<String> raw, Component name) {
    // Any name whose text still holds "ancientwarfare." is collected as untranslated.
    if (name.getString().contains("ancientwarfare.")) raw.add(name.getString());
  }
}
