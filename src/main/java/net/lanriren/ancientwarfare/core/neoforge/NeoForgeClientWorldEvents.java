/*
 * Client-side Forge hooks that run every tick and every frame. At the end of each client tick, the
 * tick handler advances bard music and loot-container info, then reads WASD, the VEHICLE_* key
 * mappings and space to steer, aim and fire the current ChestPushcartEntity vehicle, sending input
 * through AWCorePlatform. Each frame after translucent blocks, the render handler draws
 * loot-container info, then white outlines around BoundedArea block entities in nearby chunks and
 * around PlayerOwnedNpcEntity instances that CommandBatonItem.selectsNpc matches. The static
 * vehicleFireWasDown flag carries space-key state between ticks, so most weapons fire once per
 * press.
 */
package net.lanriren.ancientwarfare.core.neoforge;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.lanriren.ancientwarfare.core.client.BardMusicPlaybackManager;
import net.lanriren.ancientwarfare.core.client.LootContainerInfo;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.worksite.BoundedArea;
import net.lanriren.ancientwarfare.core.entity.BallistaMobileEntity;
import net.lanriren.ancientwarfare.core.entity.BallistaTurretStandEntity;
import net.lanriren.ancientwarfare.core.entity.BatteringRamEntity;
import net.lanriren.ancientwarfare.core.entity.CannonMobileEntity;
import net.lanriren.ancientwarfare.core.entity.CannonTurretStandEntity;
import net.lanriren.ancientwarfare.core.entity.CatapultMobileEntity;
import net.lanriren.ancientwarfare.core.entity.CatapultTurretStandEntity;
import net.lanriren.ancientwarfare.core.entity.ChestPushcartEntity;
import net.lanriren.ancientwarfare.core.entity.HwachaEntity;
import net.lanriren.ancientwarfare.core.entity.PlayerOwnedNpcEntity;
import net.lanriren.ancientwarfare.core.entity.TrebuchetFixedEntity;
import net.lanriren.ancientwarfare.core.entity.TrebuchetTurretEntity;
import net.lanriren.ancientwarfare.core.item.CommandBatonItem;
import net.lanriren.ancientwarfare.core.tile.AnimalFarmBlockEntity;

/**
 * Subscribes on the FORGE bus with value Dist.CLIENT, so these handlers are registered only on the
 * client distribution.
 */
@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class NeoForgeClientWorldEvents {

  /**
   * Half-width in chunks of the square scanned for BoundedArea block entities; 4 gives a 9 by 9
   * square of 81 chunks around the centre chunk.
   */
  private static final int CHUNK_RENDER_RADIUS = 4;
  /**
   * Space-key state from the previous tick, used to fire on the press edge rather than on every
   * held tick; reset to false whenever the vehicle cannot fire.
   */
  private static boolean vehicleFireWasDown;

  private NeoForgeClientWorldEvents() {}

  @SubscribeEvent
  public static void clientTick(TickEvent.ClientTickEvent event) {
    // ClientTickEvent fires in both START and END phases, so this check runs the three updates
    // once per tick, in this order.
    if (event.phase == TickEvent.Phase.END) {
      BardMusicPlaybackManager.clientTick();
      LootContainerInfo.tick();
      handleVehicleInput();
    }
  }

  private static void handleVehicleInput() {
    Minecraft minecraft = Minecraft.m_91087_();
    // f_91074_ is dereferenced just below, so a null one must stop here; a non-null f_91080_ also
    // skips all vehicle input. Because handleFire is not reached on such ticks, vehicleFireWasDown
    // keeps its last value.
    if (minecraft.f_91074_ == null || minecraft.f_91080_ != null) {
      return;
    }
    Entity vehicle = minecraft.f_91074_.m_20202_();
    // Only ChestPushcartEntity instances pass, so each instanceof branch below can only match
    // types that are also ChestPushcartEntity; the first matching branch wins.
    if (!(vehicle instanceof ChestPushcartEntity cart)) {
      return;
    }
    long window = minecraft.m_91268_().m_85439_();
    // Opposite keys cancel out: W and S together leave forward at 0, and A and D together leave
    // turn at 0.
    float forward = 0f;
    float turn = 0f;
    // GLFW key codes: W, S, A, D
    if (InputConstants.m_84830_(window, 87)) {
      forward += 1f;
    }
    if (InputConstants.m_84830_(window, 83)) {
      forward -= 1f;
    }
    if (InputConstants.m_84830_(window, 65)) {
      turn += 1f;
    }
    if (InputConstants.m_84830_(window, 68)) {
      turn -= 1f;
    }
    // Ballista stands route movement keys to weapon adjustment instead of movement, with turn
    // negated and doubled: holding only A sends (0, -2).
    if (vehicle instanceof BallistaTurretStandEntity) {
      if (forward != 0f || turn != 0f) {
        AWCorePlatform.adjustVehicleWeapon(forward, -turn * 2f);
      }
    } else if (vehicle instanceof CatapultTurretStandEntity turret) {
      if (forward != 0f || turn != 0f) {
        AWCorePlatform.setVehicleInput(forward, -turn);
        showVelocityBonus(minecraft, turret.getVelocityBonus(), forward);
      }
    } else if (vehicle instanceof CannonMobileEntity mobile) {
      // Mobile cannons and the fallback cart branch send input every tick even when it is zero, so
      // releasing the keys reaches the entity and platform as a stop; the turret branches send
      // only nonzero input.
      mobile.setVehicleInput(forward, turn);
      AWCorePlatform.setVehicleInput(forward, turn);
    } else if (vehicle instanceof CannonTurretStandEntity) {
      if (forward != 0f || turn != 0f) {
        AWCorePlatform.setVehicleInput(forward, -turn);
      }
    } else if (vehicle instanceof TrebuchetTurretEntity turret) {
      if (forward != 0f || turn != 0f) {
        AWCorePlatform.setVehicleInput(forward, turn);
        showVelocityBonus(minecraft, turret.getVelocityBonus(), forward);
      }
    } else if (vehicle instanceof TrebuchetFixedEntity trebuchet) {
      // Fixed trebuchets ignore A and D; only forward is sent, with turn forced to 0.
      if (forward != 0f) {
        AWCorePlatform.setVehicleInput(forward, 0f);
        showVelocityBonus(minecraft, trebuchet.getVelocityBonus(), forward);
      }
    } else {
      cart.setVehicleInput(forward, turn);
      AWCorePlatform.setVehicleInput(forward, turn);
    }
    // Both run for every vehicle that got past the checks above; each filters by vehicle type
    // itself.
    handleWeaponAdjustment(minecraft, vehicle);
    handleFire(window, vehicle);
  }

  private static void handleWeaponAdjustment(Minecraft minecraft, Entity vehicle) {
    // Catapult turret stands and fixed trebuchets are left out here because handleVehicleInput
    // already routes their keys through its forward/turn path.
    if (vehicle instanceof CatapultMobileEntity catapult
        && !(vehicle instanceof CatapultTurretStandEntity)
        && !(vehicle instanceof TrebuchetFixedEntity)) {
      float yawDelta = 0f;
      float pitchDelta = 0f;
      // When hasFixedTurret is true, left and right are ignored and only pitch changes; yaw moves
      // 1.5 per tick and pitch 1.
      if (!catapult.hasFixedTurret() && NeoForgeClientInputEvents.VEHICLE_LEFT.m_90857_()) {
        yawDelta -= 1.5f;
      }
      if (!catapult.hasFixedTurret() && NeoForgeClientInputEvents.VEHICLE_RIGHT.m_90857_()) {
        yawDelta += 1.5f;
      }
      if (NeoForgeClientInputEvents.VEHICLE_UP.m_90857_()) {
        pitchDelta += 1f;
      }
      if (NeoForgeClientInputEvents.VEHICLE_DOWN.m_90857_()) {
        pitchDelta -= 1f;
      }
      if (yawDelta != 0f || pitchDelta != 0f) {
        AWCorePlatform.adjustVehicleWeapon(pitchDelta, yawDelta);
        // The preview is passed pitchDelta, so a yaw-only tick shows nothing because
        // showVelocityBonus returns on a zero delta.
        showVelocityBonus(minecraft, catapult.getVelocityBonus(), pitchDelta);
      }
    }
    // This chain is tested independently of the catapult block above, not as an else branch.
    if (vehicle instanceof CannonMobileEntity) {
      float pitchDelta = verticalAdjustment();
      if (pitchDelta != 0f) {
        AWCorePlatform.adjustVehicleWeapon(pitchDelta, 0f);
      }
    } else if (vehicle instanceof BallistaMobileEntity
        && !(vehicle instanceof BallistaTurretStandEntity)) {
      float pitchDelta = verticalAdjustment();
      float yawDelta = 0f;
      if (NeoForgeClientInputEvents.VEHICLE_LEFT.m_90857_()) {
        yawDelta -= 1.5f;
      }
      if (NeoForgeClientInputEvents.VEHICLE_RIGHT.m_90857_()) {
        yawDelta += 1.5f;
      }
      if (pitchDelta != 0f || yawDelta != 0f) {
        AWCorePlatform.adjustVehicleWeapon(pitchDelta, yawDelta);
      }
    }
  }

  private static void handleFire(long window, Entity vehicle) {
    boolean supportsFire = vehicle instanceof BallistaMobileEntity
        || vehicle instanceof CatapultMobileEntity
        || vehicle instanceof CannonTurretStandEntity
        || vehicle instanceof HwachaEntity
        || vehicle instanceof BatteringRamEntity;
    // Resetting here means the first space press after moving to a vehicle that can fire counts as
    // a new press.
    if (!supportsFire) {
      vehicleFireWasDown = false;
      return;
    }
    // GLFW key code: space
    boolean fireDown = InputConstants.m_84830_(window, 32);
    // A hwacha fires on every tick space is held; other types fire only on the tick the key goes
    // from up to down, so holding space for ten ticks fires once.
    if (vehicle instanceof HwachaEntity) {
      if (fireDown) {
        AWCorePlatform.fireVehicleWeapon();
      }
    } else if (fireDown && !vehicleFireWasDown) {
      AWCorePlatform.fireVehicleWeapon();
    }
    vehicleFireWasDown = fireDown;
  }

  /**
   * Returns +1 for VEHICLE_UP alone, -1 for VEHICLE_DOWN alone, and 0 for neither or both.
   */
  private static float verticalAdjustment() {
    float adjustment = 0f;
    if (NeoForgeClientInputEvents.VEHICLE_UP.m_90857_()) {
      adjustment += 1f;
    }
    if (NeoForgeClientInputEvents.VEHICLE_DOWN.m_90857_()) {
      adjustment -= 1f;
    }
    return adjustment;
  }

  private static void showVelocityBonus(Minecraft minecraft, float currentBonus, float delta) {
    if (delta == 0f || minecraft.f_91074_ == null) {
      return;
    }
    // Shows the bonus expected after this step as a whole percent clamped to 0..30: bonus 0.12
    // with delta 1 gives 13, 0.30 with delta 1 gives 31 clamped to 30, and 0 with delta -1 gives
    // 0.
    int nextPercent = Math.max(0, Math.min(30, Math.round(currentBonus * 100f + delta)));
    minecraft.f_91074_.m_5661_(
        Component.m_237110_("guistrings.vehicle.catapult_velocity_bonus", nextPercent), true);
  }

  @SubscribeEvent
  public static void renderWorkBounds(RenderLevelStageEvent event) {
    // RenderLevelStageEvent fires once per stage each frame, so drawing at this one stage keeps
    // the outlines from being emitted several times per frame.
    if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
      return;
    }
    Minecraft minecraft = Minecraft.m_91087_();
    if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
      return;
    }
    PoseStack poseStack = event.getPoseStack();
    Vec3 camera = event.getCamera().m_90583_();
    MultiBufferSource.BufferSource bufferSource = minecraft.m_91269_().m_110104_();
    // Loot info is drawn before the push below, so it gets the pose stack without the camera
    // offset applied.
    LootContainerInfo.render(poseStack, bufferSource, camera);
    VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110504_());
    poseStack.m_85836_();
    // Translating by the negated camera position lets the boxes below be built in world
    // coordinates.
    poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);

    // Shifting right by 4 maps a block coordinate to a chunk coordinate and floors negatives: x =
    // -1 gives chunk -1, x = 17 gives chunk 1.
    int centerChunkX = minecraft.f_91074_.m_20183_().m_123341_() >> 4;
    int centerChunkZ = minecraft.f_91074_.m_20183_().m_123343_() >> 4;
    for (int chunkX = centerChunkX - CHUNK_RENDER_RADIUS;
        chunkX <= centerChunkX + CHUNK_RENDER_RADIUS;
        chunkX++) {
      for (int chunkZ = centerChunkZ - CHUNK_RENDER_RADIUS;
          chunkZ <= centerChunkZ + CHUNK_RENDER_RADIUS;
          chunkZ++) {
        if (!minecraft.f_91073_.m_7232_(chunkX, chunkZ)) {
          continue;
        }
        LevelChunk chunk = minecraft.f_91073_.m_6325_(chunkX, chunkZ);
        // Only block entities implementing BoundedArea get an outline; all others in the chunk are
        // skipped.
        for (BlockEntity blockEntity : chunk.m_62954_().values()) {
          if (blockEntity instanceof BoundedArea area) {
            renderBounds(poseStack, consumer, area);
          }
        }
      }
    }
    renderSelectedNpcBoxes(poseStack, consumer, minecraft);
    // The pop must match the push above so later renderers see an unshifted stack; the batch is
    // then drawn for the same RenderType the consumer came from.
    poseStack.m_85849_();
    bufferSource.m_109912_(RenderType.m_110504_());
  }

  private static void renderSelectedNpcBoxes(
      PoseStack poseStack, VertexConsumer consumer, Minecraft minecraft) {
    // Returns unless one of the two stacks holds a CommandBatonItem.
    if (!(minecraft.f_91074_.m_21205_().m_41720_() instanceof CommandBatonItem)
        && !(minecraft.f_91074_.m_21206_().m_41720_() instanceof CommandBatonItem)) {
      return;
    }
    // When both stacks hold a baton, the m_21205_ stack is used.
    ItemStack baton = minecraft.f_91074_.m_21205_().m_41720_() instanceof CommandBatonItem
        ? minecraft.f_91074_.m_21205_()
        : minecraft.f_91074_.m_21206_();
    // Only NPCs within 128 blocks of this box on each side are considered.
    AABB search = minecraft.f_91074_.m_20191_().m_82400_(128.0D);
    // An NPC with no owner passes the owner test through orElse(true); one with an owner passes
    // only if that owner equals the m_20148_ of f_91074_.
    for (PlayerOwnedNpcEntity npc : minecraft.f_91073_.m_6443_(
        PlayerOwnedNpcEntity.class,
        search,
        entity -> entity.m_6084_()
            && entity.getOwner().map(owner -> owner.equals(minecraft.f_91074_.m_20148_())).orElse(true)
            && CommandBatonItem.selectsNpc(baton, entity.m_20148_()))) {
      // Growing the box by 0.06 puts the white outline just outside the NPC's own box.
      LevelRenderer.m_109646_(
          poseStack, consumer, npc.m_20191_().m_82400_(0.06D), 1f, 1f, 1f, 1f);
    }
  }

  private static void renderBounds(PoseStack poseStack, VertexConsumer consumer, BoundedArea area) {
    BlockPos min = area.getBoundsMin();
    BlockPos max = area.getBoundsMax();
    // The max corner is inclusive, so x and z get +1 to cover the last block; the top is one block
    // above max Y, or three for AnimalFarmBlockEntity. For min (0,64,0) and max (4,64,4) the box
    // spans 0..5, 64..65 and 0..5, or up to 67 for an animal farm.
    double maxY = max.m_123342_() + (area instanceof AnimalFarmBlockEntity ? 3D : 1D);
    AABB bounds = new AABB(
        min.m_123341_(),
        min.m_123342_(),
        min.m_123343_(),
        max.m_123341_() + 1D,
        maxY,
        max.m_123343_() + 1D);
    LevelRenderer.m_109646_(
        poseStack, consumer, bounds, 1f, 1f, 1f, 0.9f);
  }
}
