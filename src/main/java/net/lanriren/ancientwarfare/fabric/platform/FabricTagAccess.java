/*
 * Answers ore and biome-category questions by testing block states and biomes against Fabric's
 * conventional tags. Each BiomeTag value maps to exactly one tag. SPOOKY and MAGICAL use tag keys
 * built in this class under the c namespace; the other values use ConventionalBiomeTags constants.
 * The two built keys are created once, when the class loads, and shared by every call.
 */
package net.lanriren.ancientwarfare.fabric.platform;

import net.fabricmc.fabric.api.tag.convention.v1.ConventionalBiomeTags;
import net.fabricmc.fabric.api.tag.convention.v1.ConventionalBlockTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.lanriren.ancientwarfare.core.common.platform.PlatformTagAccess;

public final class FabricTagAccess implements PlatformTagAccess {
    private static final TagKey<Biome> SPOOKY = commonBiomeTag("spooky");
    private static final TagKey<Biome> MAGICAL = commonBiomeTag("magical");

    @Override public boolean isOre(BlockState state) { return state.m_204336_(ConventionalBlockTags.ORES); }

    @Override
    public boolean isBiome(Holder<Biome> biome, PlatformTagAccess.BiomeTag tag) {
        // This switch expression has no default branch, so a new BiomeTag constant needs its own
        // case or the switch will not compile.
        return switch (tag) {
            case MOUNTAIN -> biome.m_203656_(ConventionalBiomeTags.MOUNTAIN);
            case PEAK -> biome.m_203656_(ConventionalBiomeTags.MOUNTAIN_PEAK);
            case SLOPE -> biome.m_203656_(ConventionalBiomeTags.MOUNTAIN_SLOPE);
            case CONIFEROUS -> biome.m_203656_(ConventionalBiomeTags.TREE_CONIFEROUS);
            case PLAINS -> biome.m_203656_(ConventionalBiomeTags.PLAINS);
            case DESERT -> biome.m_203656_(ConventionalBiomeTags.DESERT);
            case SWAMP -> biome.m_203656_(ConventionalBiomeTags.SWAMP);
            case SNOWY -> biome.m_203656_(ConventionalBiomeTags.SNOWY);
            case MUSHROOM -> biome.m_203656_(ConventionalBiomeTags.MUSHROOM);
            case WASTELAND -> biome.m_203656_(ConventionalBiomeTags.WASTELAND);
            case DEAD -> biome.m_203656_(ConventionalBiomeTags.DEAD);
            case SPOOKY -> biome.m_203656_(SPOOKY);
            case MAGICAL -> biome.m_203656_(MAGICAL);
        };
    }

    private static TagKey<Biome> commonBiomeTag(String path) {
        // Builds a tag key in the biome registry with namespace c and the given path, so "spooky"
        // becomes c:spooky.
        return TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("c", path));
    }
}
