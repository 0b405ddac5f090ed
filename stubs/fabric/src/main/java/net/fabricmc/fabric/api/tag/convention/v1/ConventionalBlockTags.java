// Stand-in for Fabric Loader / Fabric API: only the parts that this mod calls.
package net.fabricmc.fabric.api.tag.convention.v1;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class ConventionalBlockTags {
  public static final TagKey<Block> ORES = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("c", "ores"));
}
