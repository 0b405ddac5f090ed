// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

// Keeps the render state that callers read back; nothing reaches a graphics device.
public class RenderSystem {
  private static final Matrix4f MODEL_VIEW = new Matrix4f();
  private static final Matrix4f PROJECTION = new Matrix4f();
  private static final float[] SHADER_COLOR = {1.0F, 1.0F, 1.0F, 1.0F};
  private static final int[] SHADER_TEXTURES = new int[12];
  private static ShaderInstance shader;

  public static Matrix4f getModelViewMatrix() { return MODEL_VIEW; }

  public static Matrix4f getProjectionMatrix() { return PROJECTION; }

  public static ShaderInstance getShader() { return shader; }

  public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }

  public static float[] getShaderColor() { return SHADER_COLOR; }

  public static void setShaderColor(float red, float green, float blue, float alpha) {
    SHADER_COLOR[0] = red;
    SHADER_COLOR[1] = green;
    SHADER_COLOR[2] = blue;
    SHADER_COLOR[3] = alpha;
  }

  public static int getShaderTexture(int unit) { return SHADER_TEXTURES[unit]; }

  public static void setShaderTexture(int unit, int texture) { SHADER_TEXTURES[unit] = texture; }

  /**
   * The depth, blend, cull, depth mask, depth function, clear and blend function methods have
   * empty bodies here, while in Minecraft they change OpenGL state.
   */
  public static void enableDepthTest() {
  }

  public static void disableDepthTest() {
  }

  public static void enableBlend() {
  }

  public static void disableBlend() {
  }

  public static void enableCull() {
  }

  public static void disableCull() {
  }

  public static void depthMask(boolean mask) {
  }

  public static void depthFunc(int func) {
  }

  public static void clearDepth(double depth) {
  }

  public static void clear(int mask, boolean onMac) {
  }

  public static void blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
  }
}
