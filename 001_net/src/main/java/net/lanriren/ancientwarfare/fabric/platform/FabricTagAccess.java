package net.lanriren.ancientwarfare.fabric.platform;

import net.fabricmc.fabric.api.tag.convention.v1.ConventionalBiomeTags;
import net.fabricmc.fabric.api.tag.convention.v1.ConventionalBlockTags;
import net.minecraft.class_1959;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.lanriren.ancientwarfare.core.common.platform.PlatformTagAccess;

public final class FabricTagAccess implements PlatformTagAccess {
    /**
     * These two tags are built by hand in the "c" namespace, since no ConventionalBiomeTags
     * constant is used for them here.
     */
    private static final class_6862<class_1959> SPOOKY = commonBiomeTag("spooky");
    private static final class_6862<class_1959> MAGICAL = commonBiomeTag("magical");

    /**
     * Only blocks in the conventional ores tag count as ore.
     */
    @Override public boolean isOre(class_2680 state) { return state.method_26164(ConventionalBlockTags.ORES); }

    @Override
    public boolean isBiome(class_6880<class_1959> biome, PlatformTagAccess.BiomeTag tag) {
        // The switch has no default, so every BiomeTag constant needs a case here or this stops
        // compiling.
        return switch (tag) {
            case MOUNTAIN -> biome.method_40220(ConventionalBiomeTags.MOUNTAIN);
            case PEAK -> biome.method_40220(ConventionalBiomeTags.MOUNTAIN_PEAK);
            case SLOPE -> biome.method_40220(ConventionalBiomeTags.MOUNTAIN_SLOPE);
            case CONIFEROUS -> biome.method_40220(ConventionalBiomeTags.TREE_CONIFEROUS);
            case PLAINS -> biome.method_40220(ConventionalBiomeTags.PLAINS);
            case DESERT -> biome.method_40220(ConventionalBiomeTags.DESERT);
            case SWAMP -> biome.method_40220(ConventionalBiomeTags.SWAMP);
            case SNOWY -> biome.method_40220(ConventionalBiomeTags.SNOWY);
            case MUSHROOM -> biome.method_40220(ConventionalBiomeTags.MUSHROOM);
            case WASTELAND -> biome.method_40220(ConventionalBiomeTags.WASTELAND);
            case DEAD -> biome.method_40220(ConventionalBiomeTags.DEAD);
            case SPOOKY -> biome.method_40220(SPOOKY);
            case MAGICAL -> biome.method_40220(MAGICAL);
        };
    }

    /**
     * Biome tag key in the "c" namespace, e.g. "spooky" gives c:spooky.
     */
    private static class_6862<class_1959> commonBiomeTag(String path) {
        return class_6862.method_40092(class_7924.field_41236, new class_2960("c", path));
    }
}
