// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.HashMap;
import java.util.Map;

@FunctionalInterface
public interface MultiBufferSource {
  VertexConsumer m_6299_(RenderType type);

  // One builder per render type, begun on first use and ended by m_109912_.
  class BufferSource implements MultiBufferSource {
    private final Map<RenderType, BufferBuilder> builders = new HashMap<>();

    @Override
    public VertexConsumer m_6299_(RenderType type) {
      return builders.computeIfAbsent(type, key -> {
        BufferBuilder builder = new BufferBuilder(key.m_110507_());
        builder.m_166779_(key.m_173186_(), key.m_110508_());
        return builder;
      });
    }

    public void m_109912_(RenderType type) {
      BufferBuilder builder = builders.remove(type);
      if (builder != null) builder.m_231168_();
    }
  }
}
