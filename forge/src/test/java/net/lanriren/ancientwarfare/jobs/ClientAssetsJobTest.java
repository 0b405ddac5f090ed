package net.lanriren.ancientwarfare.jobs;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import java.util.Map;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.lanriren.ancientwarfare.core.client.FlywheelControllerGeoRenderer;
import net.lanriren.ancientwarfare.core.client.FlywheelStorageRenderer;
import net.lanriren.ancientwarfare.core.client.HandCrankedGeneratorGeoRenderer;
import net.lanriren.ancientwarfare.core.client.TorqueGeneratorGeoRenderer;
import net.lanriren.ancientwarfare.core.client.TorqueTransportGeoRenderer;
import net.lanriren.ancientwarfare.core.client.WindmillBladeGeoRenderer;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreBlockEntities;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreBlocks;
import net.lanriren.ancientwarfare.core.forge.init.AWCoreEntityTypes;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** K1 the client's GeckoLib models and art, and the names the game shows, on the Forge start. */
class ClientAssetsJobTest {
  @BeforeAll
  static void startGame() {
    ForgeGame.level();
  }

  @Test
  @SuppressWarnings("unchecked")
  void everyGeckoLibRendererBuildsItsModelFromShippedFiles() {
    Minecraft mc = Minecraft.m_91087_();
    MultiBufferSource buffers = mc.m_91269_().m_110104_();
    AWCoreEntityTypes.REGISTER.getEntries().forEach(type -> {
      Entity entity = type.get().m_20615_(ForgeGame.level());
      mc.m_91290_().m_114382_(entity).m_7392_(entity, 0F, 0F, new PoseStack(), buffers, 0);
    });
    // the GeckoLib block renderers as the client set-up registers them
    Map<BlockEntityType<?>, BlockEntityRenderer<?>> geo = Map.of(
        AWCoreBlockEntities.FLYWHEEL_CONTROLLER.get(), new FlywheelControllerGeoRenderer(),
        AWCoreBlockEntities.TORQUE_GENERATOR.get(), new TorqueGeneratorGeoRenderer(),
        AWCoreBlockEntities.HAND_CRANKED_GENERATOR.get(), new HandCrankedGeneratorGeoRenderer(),
        AWCoreBlockEntities.WINDMILL_BLADE.get(), new WindmillBladeGeoRenderer(),
        AWCoreBlockEntities.TORQUE_TRANSPORT.get(), new TorqueTransportGeoRenderer(),
        AWCoreBlockEntities.FLYWHEEL_STORAGE.get(), new FlywheelStorageRenderer(null));
    BlockPos pos = new BlockPos(7990, 64, 7990);
    AWCoreBlocks.REGISTER.getEntries().forEach(block -> {
      ForgeGame.level().m_7731_(pos, block.get().m_49966_(), 3);
      BlockEntity blockEntity = ForgeGame.level().m_7702_(pos);
      if (blockEntity instanceof GeoAnimatable) {
        ((BlockEntityRenderer<BlockEntity>) geo.get(blockEntity.m_58903_())).m_6922_(blockEntity, 0F, new PoseStack(), buffers, 0, 0);
      }
    });
  }
}
