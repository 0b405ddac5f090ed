/*
 * Answers the mod's platform tag questions with Forge's common tags: one check for the ore block
 * tag and a one-to-one mapping from each BiomeTag value to a Forge biome tag.
 */
package net.lanriren.ancientwarfare.core.forge;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.Tags;
import net.lanriren.ancientwarfare.core.common.platform.PlatformTagAccess;

public final class ForgeTagAccess implements PlatformTagAccess {
    @Override
    public boolean isOre(BlockState state) {
        // Membership comes from tag data, so any block that data packs add to Forge's ores tag
        // counts as ore.
        return state.m_204336_(Tags.Blocks.ORES);
    }

    @Override
    public boolean isBiome(Holder<Biome> biome, BiomeTag tag) {
        // The switch has no default, so it must name every BiomeTag constant; a new constant needs
        // a case here before this compiles.
        return switch (tag) {
            case MOUNTAIN -> biome.m_203656_(Tags.Biomes.IS_MOUNTAIN);
            case PEAK -> biome.m_203656_(Tags.Biomes.IS_PEAK);
            case SLOPE -> biome.m_203656_(Tags.Biomes.IS_SLOPE);
            case CONIFEROUS -> biome.m_203656_(Tags.Biomes.IS_CONIFEROUS);
            case PLAINS -> biome.m_203656_(Tags.Biomes.IS_PLAINS);
            case DESERT -> biome.m_203656_(Tags.Biomes.IS_DESERT);
            case SWAMP -> biome.m_203656_(Tags.Biomes.IS_SWAMP);
            case SNOWY -> biome.m_203656_(Tags.Biomes.IS_SNOWY);
            case MUSHROOM -> biome.m_203656_(Tags.Biomes.IS_MUSHROOM);
            case WASTELAND -> biome.m_203656_(Tags.Biomes.IS_WASTELAND);
            case DEAD -> biome.m_203656_(Tags.Biomes.IS_DEAD);
            case SPOOKY -> biome.m_203656_(Tags.Biomes.IS_SPOOKY);
            case MAGICAL -> biome.m_203656_(Tags.Biomes.IS_MAGICAL);
        };
    }
}
