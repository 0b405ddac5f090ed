// Stand-in for Minecraft Forge 1.20.1: only the parts that this mod calls.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraftforge.eventbus.api.Event;

public class RenderLevelStageEvent extends Event {
  /**
   * An enum here, unlike Forge, where Stage is a class of constants.
   */
  public enum Stage { AFTER_SOLID_BLOCKS, AFTER_TRANSLUCENT_BLOCKS, AFTER_LEVEL }

  private final Stage stage;
  private final PoseStack poseStack;
  private final Camera camera;

  public RenderLevelStageEvent(Stage stage, PoseStack poseStack, Camera camera) {
    this.stage = stage;
    this.poseStack = poseStack;
    this.camera = camera;
  }

  public Stage getStage() { return stage; }

  public PoseStack getPoseStack() { return poseStack; }

  public Camera getCamera() { return camera; }
}
