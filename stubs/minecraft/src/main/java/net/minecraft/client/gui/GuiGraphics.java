// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

// Drawing does nothing; text calls return where the text would end.
public class GuiGraphics {
  private final PoseStack pose = new PoseStack();

  public PoseStack m_280168_() { return pose; }

  public void m_280262_() {
  }

  public void m_280588_(int minX, int minY, int maxX, int maxY) {
  }

  /**
   * Calling this without a matching m_280588_ passes silently here, while the game's scissor stack
   * throws on that underflow.
   */
  public void m_280618_() {
  }

  public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {
  }

  public void m_280656_(int minX, int maxX, int y, int color) {
  }

  public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { return x + font.m_92895_(text); }

  public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { return x + font.m_92852_(text); }

  public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return x + font.m_92724_(text); }

  public void m_280653_(Font font, Component text, int x, int y, int color) {
  }

  public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
  }

  public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
  }

  public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
  }

  public void m_280480_(ItemStack stack, int x, int y) {
  }

  public void m_280203_(ItemStack stack, int x, int y) {
  }

  public void m_280370_(Font font, ItemStack stack, int x, int y) {
  }

  public void m_280302_(Font font, ItemStack stack, int x, int y, String text) {
  }

  public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {
  }

  public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
  }

  public void m_280677_(Font font, List<Component> lines, Optional<?> image, int mouseX, int mouseY) {
  }
}
