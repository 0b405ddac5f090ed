/*
 * Loads legacy AWS structure templates from bundled text resources, parses each one once into a
 * grid of rule ids indexed [y][z][x] plus a table of block states, and writes them into a level
 * turned to a chosen facing. Every placement path maps local cells through rotateInArea, writes
 * the rotated rule states, then refreshes wall, fence and bench connections, makes door halves
 * agree, pairs chests and configures block entities from the rule data. Whole placement runs in
 * one call. The chunk-phased, player-built incremental and IslandConstruction paths split the same
 * work into resumable slices, using cursors, budgets and chunk windows passed in by the caller.
 * Gate and vehicle entity rules are placed after the blocks. Container loot comes from the rule
 * data, an inferred-table resolver and compat hooks.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseCoralPlantTypeBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.CoralBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.block.AdvancedLootChestBlock;
import net.lanriren.ancientwarfare.core.block.BenchStructureDecorBlock;
import net.lanriren.ancientwarfare.core.block.GateProxyBlock;
import net.lanriren.ancientwarfare.core.block.StructureDecorBlock;
import net.lanriren.ancientwarfare.core.block.TallStructureDecorBlock;
import net.lanriren.ancientwarfare.core.block.UndeadCemeterySkullMarkerBlock;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.compat.IceAndFireStructureLootCompat;
import net.lanriren.ancientwarfare.core.compat.LegacyIceAndFireStructureCompat;
import net.lanriren.ancientwarfare.core.compat.SlashBladeStructureLootCompat;
import net.lanriren.ancientwarfare.core.entity.GateEntity;
import net.lanriren.ancientwarfare.core.tile.AdvancedSpawnerBlockEntity;
import net.lanriren.ancientwarfare.core.tile.GateProxyBlockEntity;
import net.lanriren.ancientwarfare.core.tile.ProtectionFlagBlockEntity;
import net.lanriren.ancientwarfare.core.tile.StructureContainerBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Holds only static members; all shared state lives in the caches below, so every caller on every
 * thread reads the same parsed copy of a template path.
 */
public final class AwsTemplatePlacer {
    /**
     * Joined directly in front of the template path in readLines. For example, a path "a/b.aws" is
     * looked up as "/assets/ancientwarfare/template/a/b.aws".
     */
    private static final String RESOURCE_ROOT = "/assets/ancientwarfare/template/";
    /**
     * Optional tab-separated index read by readSurvivalIndex. When it is absent or unreadable,
     * survivalTemplates builds the list by loading every template instead.
     */
    private static final String SURVIVAL_INDEX = "/assets/ancientwarfare/survival_template_index.txt";
    /**
     * Parsed templates keyed by path and filled by template(). Entries are never removed. A load
     * that throws leaves no entry, so the next request for that path parses the file again.
     */
    private static final Map<String, AwsTemplate> TEMPLATE_CACHE = new ConcurrentHashMap<>();
    /**
     * Volatile so that a reader sees either null or a fully built list. Two threads that both find
     * null may each build the list; the later write wins and the results are equal.
     */
    private static volatile List<TemplateInfo> cachedSurvivalTemplates;

    private AwsTemplatePlacer() {
    }

    /**
     * Checks the cache first, then the index file. Only when the index yields nothing does it load
     * every template listed by AwsTemplateIndex and keep those flagged survival=true. Both routes
     * sort by name, ignoring case. An empty result is cached as well, so a failed scan is not
     * repeated on later calls.
     */
    public static List<TemplateInfo> survivalTemplates() {
        List<TemplateInfo> cached = cachedSurvivalTemplates;
        if (cached != null) {
            return cached;
        }
        List<TemplateInfo> loaded = readSurvivalIndex();
        if (loaded.isEmpty()) {
            loaded = AwsTemplateIndex.allTemplates().stream()
                    .map(path -> {
                        try {
                            // Loads through AwsTemplate.load directly rather than template(), so
                            // templates scanned here are not stored in TEMPLATE_CACHE. A template
                            // that throws is logged, mapped to null and removed by the filter
                            // below, so one broken file does not empty the list.
                            AwsTemplate template = AwsTemplate.load(path);
                            return template.survival ? new TemplateInfo(template.name, path) : null;
                        } catch (RuntimeException exception) {
                            AncientWarfareCore.LOG.warn("Unable to index survival AWS template {}", path, exception);
                            return null;
                        }
                    })
                    .filter(Objects::nonNull)
                    .sorted(Comparator.comparing(TemplateInfo::name, String.CASE_INSENSITIVE_ORDER))
                    .toList();
        }
        cachedSurvivalTemplates = loaded;
        return loaded;
    }

    /**
     * Each non-blank line is "path<TAB>name", and the record takes the name first. For example,
     * "a.aws\tTower" becomes TemplateInfo("Tower", "a.aws"). A line without a tab makes parts[1]
     * throw; the catch turns that into an empty list, and survivalTemplates then falls back to the
     * full scan.
     */
    private static List<TemplateInfo> readSurvivalIndex() {
        try (InputStream stream = AwsTemplatePlacer.class.getResourceAsStream(SURVIVAL_INDEX)) {
            if (stream == null) {
                return List.of();
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                return reader.lines()
                        .map(String::trim)
                        .filter(line -> !line.isBlank())
                        .map(line -> {
                            String[] parts = line.split("\\t", 2);
                            return new TemplateInfo(parts[1].trim(), parts[0].trim());
                        })
                        .sorted(Comparator.comparing(TemplateInfo::name, String.CASE_INSENSITIVE_ORDER))
                        .toList();
            }
        } catch (IOException | RuntimeException exception) {
            AncientWarfareCore.LOG.warn("Unable to read lightweight survival template index", exception);
            return List.of();
        }
    }

    /**
     * A null or blank path returns an empty list without touching the cache. Any other path that
     * cannot be loaded throws from template() instead of returning empty.
     */
    public static List<ResourceInfo> templateResources(String templatePath) {
        return templatePath == null || templatePath.isBlank() ? List.of() : template(templatePath).resources();
    }

    /**
     * Display name plus the resource path relative to RESOURCE_ROOT.
     */
    public record TemplateInfo(String name, String path) {}
    /**
     * Item id and the number of visible template cells whose block yields that item.
     */
    public record ResourceInfo(ResourceLocation itemId, int count) {}
    public record PreviewBlock(BlockPos pos, BlockState state) {}
    /**
     * min and max are the inclusive corners of the rotated footprint.
     */
    public record PreviewData(BlockPos min, BlockPos max, List<PreviewBlock> blocks) {}
    /**
     * cursor is the next linear cell index to look at, in the order decoded by localFromIndex.
     * workUsed counts the world writes that succeeded during the step.
     */
    public record IncrementalStep(int cursor, int workUsed) {}

    /**
     * Natural terrain that structure placement may overwrite.
     */
    public static boolean isBasicNaturalTerrain(BlockState state) {
        // Rejects null and any state caught by the first test before the list is consulted, so
        // such a state is refused even if its block also appears below. The rest accepts a fixed
        // set of blocks, any CoralBlock or BaseCoralPlantTypeBlock, and members of a set of block
        // tags. Clearing, construction validation and incremental building all rely on this test,
        // so adding an entry widens what every one of them may overwrite.
        if (state == null || state.m_60795_() || state.m_60713_(Blocks.f_50752_) || state.m_155947_()) {
            return false;
        }
        Block block = state.m_60734_();
        return state.m_60713_(Blocks.f_49990_) ||
                state.m_60713_(Blocks.f_49991_) ||
                state.m_60713_(Blocks.f_50575_) ||
                state.m_60713_(Blocks.f_50576_) ||
                state.m_60713_(Blocks.f_50037_) ||
                state.m_60713_(Blocks.f_50038_) ||
                state.m_60713_(Blocks.f_50567_) ||
                block instanceof CoralBlock ||
                block instanceof BaseCoralPlantTypeBlock ||
                state.m_60713_(Blocks.f_50579_) ||
                state.m_60713_(Blocks.f_50580_) ||
                state.m_60713_(Blocks.f_50581_) ||
                state.m_60713_(Blocks.f_50582_) ||
                state.m_60713_(Blocks.f_50583_) ||
                state.m_204336_(BlockTags.f_144274_) ||
                state.m_204336_(BlockTags.f_13061_) ||
                state.m_204336_(BlockTags.f_13062_) ||
                state.m_204336_(BlockTags.f_13029_) ||
                state.m_204336_(BlockTags.f_144279_) ||
                state.m_204336_(BlockTags.f_13047_) ||
                state.m_204336_(BlockTags.f_278394_) ||
                state.m_204336_(BlockTags.f_13035_) ||
                state.m_204336_(BlockTags.f_13104_) ||
                state.m_204336_(BlockTags.f_13041_) ||
                state.m_204336_(BlockTags.f_13077_) ||
                state.m_204336_(BlockTags.f_144262_) ||
                state.m_204336_(BlockTags.f_144258_) ||
                state.m_204336_(BlockTags.f_144264_) ||
                state.m_204336_(BlockTags.f_13043_) ||
                state.m_204336_(BlockTags.f_144260_) ||
                state.m_204336_(BlockTags.f_144263_) ||
                state.m_204336_(BlockTags.f_144261_) ||
                state.m_204336_(BlockTags.f_144259_) ||
                block == Blocks.f_49994_ ||
                block == Blocks.f_50129_ ||
                block == Blocks.f_220864_ ||
                block == Blocks.f_220834_ ||
                block == Blocks.f_50135_ ||
                block == Blocks.f_50136_ ||
                block == Blocks.f_50331_ ||
                block == Blocks.f_50259_ ||
                block == Blocks.f_152497_ ||
                block == Blocks.f_152537_ ||
                block == Blocks.f_152588_ ||
                block == Blocks.f_50450_;
    }

    /**
     * Open water cells that a marine structure may overwrite.
     */
    public static boolean isOpenWaterTerrain(BlockState state) {
        // Narrower than isBasicNaturalTerrain, but it accepts air, which that method rejects up
        // front. The five other blocks named here also appear in that method's list. Any state for
        // which m_155947_ holds is refused, as it is there.
        return state != null && !state.m_155947_() &&
                (state.m_60795_() || state.m_60713_(Blocks.f_49990_) ||
                        state.m_60713_(Blocks.f_50575_) || state.m_60713_(Blocks.f_50576_) ||
                        state.m_60713_(Blocks.f_50037_) || state.m_60713_(Blocks.f_50038_));
    }

    /**
     * origin is the anchor position, not the min corner. The template turns it into min through
     * structureMin before rotating any cell.
     */
    public static PreviewData preview(String templatePath, BlockPos origin, Direction facing) {
        return template(templatePath).preview(origin, facing);
    }

    /**
     * Full placement that also lets empty, unconfigured containers receive inferred loot and gives
     * protection flags their territory.
     */
    public static boolean place(Level level, BlockPos origin, String templatePath, Direction facing) {
        return place(level, origin, templatePath, facing, true);
    }
    /** Player-built placement leaves unconfigured containers empty. */
    public static boolean placePlayerBuilt(Level level, BlockPos origin, String templatePath, Direction facing) {
        // Passing false here also skips configureTerritory for protection flags in placeAtMin, not
        // only the inferred container loot.
        return place(level, origin, templatePath, facing, false);
    }

    /**
     * Size of the unrotated grid. The incremental cursors run from 0 up to this value (exclusive),
     * y-major, then z, then x. For example, a 5 by 4 by 3 template gives 60.
     */
    public static int incrementalVolume(String templatePath) {
        AwsTemplate template = template(templatePath);
        return template.sizeX() * template.sizeY() * template.sizeZ();
    }

    /**
     * Runs one bounded clearing slice and returns the cursor to resume from. A returned cursor
     * equal to incrementalVolume means every cell has been looked at.
     */
    public static IncrementalStep clearPlayerBuiltStep(ServerLevel level, BlockPos origin, String templatePath, Direction facing, int cursor, int budget, BlockPos builderPos) {
        return template(templatePath).clearIncremental(level, origin, facing, cursor, budget, builderPos);
    }

    /**
     * Uses the same cursor scheme as clearPlayerBuiltStep but writes rule states. A cell skipped
     * here as non-natural is not revisited by a later call, because the cursor has already moved
     * past it.
     */
    public static IncrementalStep placePlayerBuiltStep(ServerLevel level, BlockPos origin, String templatePath, Direction facing, int cursor, int budget, BlockPos builderPos) {
        return template(templatePath).placeIncremental(level, origin, facing, cursor, budget, builderPos);
    }

    /**
     * Finishing pass. It writes the origin cell, then runs the connection, door, chest, block
     * entity and entity setup for the whole template in one call.
     */
    public static void finishPlayerBuiltIncremental(ServerLevel level, BlockPos origin, String templatePath, Direction facing) {
        template(templatePath).finishIncremental(level, origin, facing);
    }

    /**
     * A null or blank path returns false before any lookup. Any runtime failure during loading or
     * placement is logged and reported as false, so callers only ever see a boolean. Blocks
     * written before a failure part-way through placement stay in the world.
     */
    private static boolean place(Level level, BlockPos origin, String templatePath, Direction facing, boolean fillUnconfiguredContainers) {
        if (templatePath == null || templatePath.isBlank()) {
            return false;
        }
        try {
            AwsTemplate template = template(templatePath);
            return template.place(level, origin, facing, fillUnconfiguredContainers);
        } catch (RuntimeException exception) {
            AncientWarfareCore.LOG.warn("Unable to place AWS template {}", templatePath, exception);
            return false;
        }
    }

    /**
     * Places a selected AWS template using its actual stored min corner instead
     * of the player's clicked block.
     */
    public static boolean placeAtMin(Level level, BlockPos min, String templatePath, Direction facing) {
        // Defaults clearAir to true.
        return placeAtMin(level, min, templatePath, facing, true);
    }

    /**
     * Selective-carving templates go through placeCarved. With clearAir false they return false
     * without writing anything, because the carved path always clears. Other templates are written
     * with placeAtMin and report true unless an exception is caught.
     */
    public static boolean placeAtMin(Level level, BlockPos min, String templatePath, Direction facing, boolean clearAir) {
        if (templatePath == null || templatePath.isBlank()) {
            return false;
        }
        try {
            AwsTemplate template = template(templatePath);
            if (template.selectiveCarving()) {
                return clearAir && template.placeCarved(level, min, facing, null, true);
            }
            template.placeAtMin(level, min, facing, clearAir, true);
            return true;
        } catch (RuntimeException exception) {
            AncientWarfareCore.LOG.warn("Unable to place AWS template {} at explicit min", templatePath, exception);
            return false;
        }
    }

    /**
     * Places the template without clearing the given protected blocks.
     */
    public static boolean placeAtMinPreserving(Level level, BlockPos min, String templatePath, Direction facing,
            Set<Long> protectedBlocks) {
        // Clears only the cells the template leaves empty (templateAirOnly) and skips every packed
        // position in protectedBlocks. The blocks themselves are still written over protected
        // positions. Selective-carving templates are not special-cased here, so
        // clearTemplateVolume still limits their clearing to carving cells.
        if (templatePath == null || templatePath.isBlank()) {
            return false;
        }
        try {
            AwsTemplate template = template(templatePath);
            template.placeAtMinPreserving(level, min, facing, protectedBlocks, true);
            return true;
        } catch (RuntimeException exception) {
            AncientWarfareCore.LOG.warn("Unable to place protected AWS template {} at explicit min", templatePath, exception);
            return false;
        }
    }

    /**
     * Packed BlockPos longs of every solid rule cell after rotation. Empty, unknown and
     * invisible-proxy cells are left out.
     */
    public static Set<Long> occupiedBlocks(BlockPos min, String templatePath, Direction facing) {
        AwsTemplate template = template(templatePath);
        return template.occupiedBlocks(min, facing);
    }

    /**
     * Per-template record of which XZ columns hold any solid cell. It is keyed by path, so it
     * stays valid for any min or facing. The bit index is z * sizeX + x in unrotated coordinates.
     */
    private static final Map<String, BitSet> TOWN_COLUMNS = new ConcurrentHashMap<>();

    /**
     * For each column, the search stops at the first solid layer found. For example, with sizeX 4,
     * a solid cell at x 1, z 2 sets bit 9.
     */
    private static BitSet townColumns(AwsTemplate template) {
        return TOWN_COLUMNS.computeIfAbsent(template.path(), path -> {
            BitSet columns = new BitSet(template.sizeX() * template.sizeZ());
            for (int z = 0; z < template.sizeZ(); z++) {
                for (int x = 0; x < template.sizeX(); x++) {
                    for (int[][] layer : template.layers()) {
                        if (template.isSolidRule(layer[z][x])) {
                            columns.set(z * template.sizeX() + x);
                            break;
                        }
                    }
                }
            }
            return columns;
        });
    }

    /**
     * Visits one rotated world position per marked column, at the min corner's y. The column index
     * i is split back into x = i % sizeX and z = i / sizeX before rotation. For example, with
     * sizeX 4, i = 9 is x 1, z 2.
     */
    static void forEachTownColumn(AwtTownPlacer.PlannedTemplate placement, Consumer<BlockPos> visitor) {
        AwsTemplate template = template(placement.templatePath());
        BitSet columns = townColumns(template);
        // turns counts the quarter turns applied by rotateInArea; each turn maps (x, z) to (sizeZ
        // - 1 - z, x).
        int turns = (placement.facing().m_122416_() + 2) % 4;
        for (int i = columns.nextSetBit(0); i >= 0; i = columns.nextSetBit(i + 1)) {
            BlockPos pos = template.rotateInArea(
                    new BlockPos(i % template.sizeX(), 0, i / template.sizeX()), turns
            ).m_121955_(placement.min());
            visitor.accept(pos);
        }
    }

    /**
     * Clears only inside the marked town columns and never touches protectedBlocks. Only
     * template-empty cells are cleared. With solidGround set, cells below offsetY stay intact in
     * any column where no solid cell has been met lower down.
     */
    static void placeOnSurveyedColumns(Level level, AwtTownPlacer.PlannedTemplate placement,
            Set<Long> protectedBlocks, boolean solidGround) {
        AwsTemplate template = template(placement.templatePath());
        template.placeAtMin(level, placement.min(), placement.facing(), true, protectedBlocks, true, true,
                townColumns(template), solidGround);
    }

    /**
     * Inclusive max corner for the placement's min and facing. The x and z extents swap when the
     * facing lies on the X axis.
     */
    static BlockPos placementMax(AwtTownPlacer.PlannedTemplate placement) {
        return template(placement.templatePath()).structureMax(placement.min(), placement.facing());
    }

    /**
     * Chunk keys (ChunkPos.m_45589_) for every chunk the rotated footprint overlaps. floorDiv
     * rounds negative coordinates down. For example, min x -5 with a rotated width of 20 spans
     * blocks -5 to 14, which is chunk x -1 and 0.
     */
    public static Set<Long> requiredChunks(BlockPos min, String templatePath, Direction facing) {
        AwsTemplate template = template(templatePath);
        int sizeX = facing.m_122434_() == Direction.Axis.X ? template.sizeZ() : template.sizeX();
        int sizeZ = facing.m_122434_() == Direction.Axis.X ? template.sizeX() : template.sizeZ();
        int minChunkX = Math.floorDiv(min.m_123341_(), 16);
        int maxChunkX = Math.floorDiv(min.m_123341_() + sizeX - 1, 16);
        int minChunkZ = Math.floorDiv(min.m_123343_(), 16);
        int maxChunkZ = Math.floorDiv(min.m_123343_() + sizeZ - 1, 16);
        Set<Long> chunks = new HashSet<>();
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) chunks.add(ChunkPos.m_45589_(chunkX, chunkZ));
        }
        return chunks;
    }

    /** Chunk coordinates touched by an already-rotated placement. */
    public static ChunkLayout chunkLayout(BlockPos min, String templatePath, Direction facing) {
        // Uses the same bounds as requiredChunks, but returns them as a rectangle so chunks can be
        // addressed by index.
        AwsTemplate template = template(templatePath);
        int sizeX = facing.m_122434_() == Direction.Axis.X ? template.sizeZ() : template.sizeX();
        int sizeZ = facing.m_122434_() == Direction.Axis.X ? template.sizeX() : template.sizeZ();
        return new ChunkLayout(
                Math.floorDiv(min.m_123341_(), 16),
                Math.floorDiv(min.m_123343_(), 16),
                Math.floorDiv(min.m_123341_() + sizeX - 1, 16),
                Math.floorDiv(min.m_123343_() + sizeZ - 1, 16));
    }

    /**
     * Numbers chunks row by row along x: chunk(index) takes index % width as the x step and index
     * / width as the z step. For example, with width 3, index 4 is (minChunkX + 1, minChunkZ + 1).
     * count() is the exclusive upper bound for index.
     */
    public record ChunkLayout(int minChunkX, int minChunkZ, int maxChunkX, int maxChunkZ) {
        public int width() { return maxChunkX - minChunkX + 1; }
        public int depth() { return maxChunkZ - minChunkZ + 1; }
        public int count() { return width() * depth(); }
        public ChunkPos chunk(int index) {
            return new ChunkPos(minChunkX + index % width(), minChunkZ + index / width());
        }
    }

    /**
     * Writes only the columns whose rotated XZ falls inside the chunk, with no clearing, chest
     * pairing or block entity setup. A failure is logged and reported as false.
     */
    public static boolean placeChunk(ServerLevel level, BlockPos min, String templatePath, Direction facing, ChunkPos chunk) {
        try {
            template(templatePath).placeChunk(level, min, facing, chunk);
            return true;
        } catch (RuntimeException exception) {
            AncientWarfareCore.LOG.warn("Unable to place phased AWS chunk {} for {}", chunk, templatePath, exception);
            return false;
        }
    }

    /**
     * Places every entity rule, then refreshes connections over all occupied blocks and their
     * horizontal neighbours. This settles connecting blocks that straddle chunk borders once the
     * chunks have been written.
     */
    public static void finishPhasedPlacement(ServerLevel level, BlockPos min, String templatePath, Direction facing) {
        AwsTemplate template = template(templatePath);
        template.finishPhasedPlacement(level, min, facing);
        refreshHorizontalConnections(level, template.occupiedBlocks(min, facing));
    }

    /**
     * Pairs chests and refreshes connections for one chunk's columns. A chest whose partner lies
     * in a chunk that has not been written yet stays single.
     */
    public static void connectChunk(ServerLevel level, BlockPos min, String templatePath, Direction facing, ChunkPos chunk) {
        template(templatePath).connectChunk(level, min, facing, chunk);
    }

    /**
     * Always allows inferred loot for empty containers and always sets flag territory, unlike
     * placePlayerBuilt.
     */
    public static void configureChunk(ServerLevel level, BlockPos min, String templatePath, Direction facing, ChunkPos chunk) {
        template(templatePath).configureChunk(level, min, facing, chunk, true);
    }

    /**
     * A missing resource throws IllegalArgumentException from readLines, and malformed numbers
     * throw from the parsers. In either case nothing is cached.
     */
    private static AwsTemplate template(String templatePath) {
        return TEMPLATE_CACHE.computeIfAbsent(templatePath, AwsTemplate::load);
    }

    /** Cliff covers of a selective-carving template; empty for any other template. */
    static List<CliffSites.Cover> cliffCovers(String path) {
        AwsTemplate template = template(path);
        // Only selective-carving templates report covers; every other template gives an empty
        // list.
        return template.selectiveCarving() ? template.cliffCovers() : List.of();
    }

    /** Whether this local cell lies outside the template or has no rule. */
    static boolean cliffShellCellClear(String path, BlockPos local) {
        AwsTemplate template = template(path);
        int x = local.m_123341_(), y = local.m_123342_(), z = local.m_123343_();
        // local uses unrotated template coordinates. Rule id 0 marks an empty grid cell.
        return x < 0 || x >= template.sizeX() || y < 0 || y >= template.sizeY()
                || z < 0 || z >= template.sizeZ() || template.layers()[y][z][x] == 0;
    }

    /** Cliff shell built for the template when it was loaded. */
    static CliffSites.Shell cliffShell(String path) {
        return template(path).cliffShell();
    }

    /**
     * Places a carved cliff template, refusing sites with block entities,
     * unnatural terrain, or fluid next to carved cells.
     */
    static boolean placeNaturalCliff(ServerLevel level, BlockPos min, String path, Direction facing) {
        // Passes naturalCliff true and no marker. Each carving or solid cell must therefore be air
        // or natural mountain terrain without fluid and without a block entity, and carving cells
        // must not touch fluid. The first failure returns false before anything is written.
        return template(path).placeCarved(level, min, facing, null, true, true);
    }

    private static boolean naturalMountainTerrain(ServerLevel level, BlockPos pos, BlockState state) {
        // Extends isBasicNaturalTerrain with air, three more blocks, and any position
        // AwsTerrainPlan.naturalLog accepts. It is used by the mountain city plan and by natural
        // cliff placement.
        return state.m_60795_() || isBasicNaturalTerrain(state) ||
                state.m_60713_(Blocks.f_152475_) ||
                state.m_60713_(Blocks.f_50191_) ||
                state.m_60713_(Blocks.f_50226_) ||
                AwsTerrainPlan.naturalLog(level, pos);
    }

    /** Construction state for one placement of a template. */
    public static IslandConstruction constructionPlan(String path, BlockPos min, Direction facing) {
        // Builds a fresh plan on each call. The template comes from the shared cache, so plans for
        // the same path share the grid and rules but keep their own lava plug set and
        // rotated-state cache.
        return new IslandConstruction(template(path), min, facing);
    }

    /** XZ mask covering each entity rule's footprint plus one block of margin. */
    static BitSet entityFooting(String path, Direction facing, int width, int depth) {
        // Each entity rule marks a rectangle in a width by depth bitmask, with index z * width +
        // x. A vehicle marks only its anchor; a gate marks the box between its two corners. Both
        // are widened by one block and clamped to the mask. For example, a vehicle anchored at x
        // 3, z 5 marks x 2 to 4 on rows 4 to 6. Positions are relative to the template after
        // rotation, not world positions.
        BitSet result = new BitSet();
        AwsTemplate template = template(path);
        int turns = (facing.m_122416_() + 2) % 4;
        for (AwsTemplate.EntityRule rule : template.entities) {
            BlockPos anchor = AwsTemplate.EntityRule.rotateAnchor(
                    AwsTemplate.EntityRule.decodeLegacyBlockPos(AwsTemplate.EntityRule.parseLong(rule.data, "position", 0L)),
                    turns, template.sizeX, template.sizeZ);
            BlockPos first = anchor;
            BlockPos last = anchor;
            if ("awGate".equals(rule.plugin)) {
                first = anchor.m_121955_(AwsTemplate.EntityRule.rotateOffset(
                        AwsTemplate.EntityRule.parseRelativePos(rule.data, "pos1"), turns));
                last = anchor.m_121955_(AwsTemplate.EntityRule.rotateOffset(
                        AwsTemplate.EntityRule.parseRelativePos(rule.data, "pos2"), turns));
            }
            int x0 = Math.max(0, Math.min(first.m_123341_(), last.m_123341_()) - 1);
            int x1 = Math.min(width - 1, Math.max(first.m_123341_(), last.m_123341_()) + 1);
            int z0 = Math.max(0, Math.min(first.m_123343_(), last.m_123343_()) - 1);
            int z1 = Math.min(depth - 1, Math.max(first.m_123343_(), last.m_123343_()) + 1);
            // BitSet.set treats its upper bound as exclusive, hence x1 + 1. A rectangle clamped
            // entirely off the mask gives x0 > x1 or z0 > z1 and marks nothing.
            if (x0 <= x1) for (int z = z0; z <= z1; z++) result.set(z * width + x0, z * width + x1 + 1);
        }
        return result;
    }

    /** Evaluates one template world position without assembling the structure. */
    public static BlockState terrainStateAt(String path, BlockPos min, Direction facing, BlockPos pos) {
        AwsTemplate template = template(path);
        int turns = (facing.m_122416_() + 2) % 4;
        int dx = pos.m_123341_() - min.m_123341_();
        int dz = pos.m_123343_() - min.m_123343_();
        int x, z;
        // Inverts rotateInArea, mapping a world offset back to the unrotated cell. For example,
        // with turns 1 and sizeZ 3, world offset dx 0, dz 4 reads template x 4, z 2.
        switch (turns) {
            case 1 -> { x = dz; z = template.sizeZ - 1 - dx; }
            case 2 -> { x = template.sizeX - 1 - dx; z = template.sizeZ - 1 - dz; }
            case 3 -> { x = template.sizeX - 1 - dz; z = dx; }
            default -> { x = dx; z = dz; }
        }
        int y = pos.m_123342_() - min.m_123342_();
        // Positions outside the template box report the default state of Blocks.f_50016_ rather
        // than throwing.
        if (x < 0 || z < 0 || y < 0 || x >= template.sizeX || z >= template.sizeZ || y >= template.sizeY) {
            return Blocks.f_50016_.m_49966_();
        }
        var rule = template.rules.get(template.layers[y][z][x]);
        // Unknown rule ids and invisible proxies read as that same state. Real rules come back
        // rotated for the facing.
        return rule == null || rule.isInvisibleProxy() ? Blocks.f_50016_.m_49966_()
                : rule.state().m_60717_(rotationFor(facing));
    }

    public static boolean aquaticGateCellsSafe(ServerLevel level, BlockPos min, String path,
            Direction facing, boolean allowNaturalTerrain) {
        // Checks every gate box cell by cell, and returns true for a template without gates.
        // Vehicles are not checked. A cell with a block entity, or with a state for which
        // m_155947_ holds, fails. Otherwise the cell must be open water, or natural terrain when
        // allowNaturalTerrain is set.
        AwsTemplate template = template(path);
        int turns = (facing.m_122416_() + 2) % 4;
        for (AwsTemplate.EntityRule entityRule : template.entities) {
            if (!"awGate".equals(entityRule.plugin)) continue;
            BlockPos anchor = AwsTemplate.EntityRule.rotateAnchor(
                    AwsTemplate.EntityRule.decodeLegacyBlockPos(AwsTemplate.EntityRule.parseLong(entityRule.data, "position", 0L)),
                    turns, template.sizeX, template.sizeZ).m_121955_(min);
            BlockPos first = AwsTemplate.EntityRule.rotateOffset(
                    AwsTemplate.EntityRule.parseRelativePos(entityRule.data, "pos1"), turns).m_121955_(anchor);
            BlockPos second = AwsTemplate.EntityRule.rotateOffset(
                    AwsTemplate.EntityRule.parseRelativePos(entityRule.data, "pos2"), turns).m_121955_(anchor);
            int minX = Math.min(first.m_123341_(), second.m_123341_());
            int maxX = Math.max(first.m_123341_(), second.m_123341_());
            int minY = Math.min(first.m_123342_(), second.m_123342_());
            int maxY = Math.max(first.m_123342_(), second.m_123342_());
            int minZ = Math.min(first.m_123343_(), second.m_123343_());
            int maxZ = Math.max(first.m_123343_(), second.m_123343_());
            // A gate reaching past either of the level's two height limits fails before any block
            // is read.
            if (minY < level.m_141937_() || maxY >= level.m_151558_()) return false;
            // Marks the gate box widened by 16 blocks on x and z through NaturalGenerationContext.
            // This is done per gate, before that gate's cells are read.
            NaturalGenerationContext.markArea(new BlockPos(minX - 16, minY, minZ - 16), maxX + 16, maxZ + 16);
            for (int y = minY; y <= maxY; y++) for (int z = minZ; z <= maxZ; z++) for (int x = minX; x <= maxX; x++) {
                BlockPos pos = new BlockPos(x, y, z);
                BlockState existing = level.m_8055_(pos);
                if (level.m_7702_(pos) != null || existing.m_155947_() || (!isOpenWaterTerrain(existing)
                        && (!allowNaturalTerrain || !isBasicNaturalTerrain(existing)))) return false;
            }
        }
        return true;
    }

    /**
     * Plan for building one template placement in resumable slices. prepare fills the per-layer,
     * per-chunk cell lists in index. The validation steps test the world one cell at a time, step
     * performs one cell of one phase, and entityStep places gates and vehicles. Each step first
     * asks the chunk window and work budget, and returns a wait signal (-1 or false) before
     * changing anything, so the same arguments can be tried again.
     */
    public static final class IslandConstruction {
        private final AwsTemplate template; private final BlockPos min; private final Direction facing;
        /**
         * landmark means a selective-carving template with a NetherLandmarkSites layout;
         * mountainCity means the DwarfMountainSites city. Both add carving cells to the plan.
         */
        private final int turns; private final boolean landmark; private final boolean mountainCity;
        /**
         * Set per attempt by allowSolidLavaDisplacement. It gates every lava displacement, plug
         * and sealing path below.
         */
        private boolean repairedLandmark;
        /**
         * lavaPlugs holds packed positions of lava planned for plugging, capped at 256 by
         * addLavaPlug.
         */
        private final Set<Long> lavaPlugs = new HashSet<>(); private final IslandLayerPlan index;
        /**
         * Maps a rule id to its rotated state, filled lazily by intended and expectedAt. It is a
         * plain HashMap with no locking.
         */
        private final Map<Integer, BlockState> rotated = new HashMap<>();
        /**
         * The default matches nothing, so no cell is skipped until preserveNaturalColumns replaces
         * it.
         */
        private Predicate<BlockPos> naturalColumn = pos -> false;
        private IslandConstruction(AwsTemplate template, BlockPos min, Direction facing) {
            // turns uses the same formula as the other placement paths, so cells land where
            // placeAtMin would put them.
            this.template = template; this.min = min; this.facing = facing; this.turns = (facing.m_122416_() + 2) % 4;
            this.landmark = template.selectiveCarving && NetherLandmarkSites.layout(template.path) != null;
            this.mountainCity = DwarfMountainSites.isCity(template.path);
            this.index = new IslandLayerPlan(template.sizeX, template.sizeY, template.sizeZ, min.m_123341_(), min.m_123343_(), turns);
        }
        public IslandLayerPlan index() { return index; }
        /** Cells matched by the predicate are skipped during validation and construction. */
        void preserveNaturalColumns(Predicate<BlockPos> naturalColumn) { this.naturalColumn = naturalColumn; }
        /**
         * True only for landmark plans in the one dimension compared here. Those plans validate
         * and build through the lava-aware branches.
         */
        boolean clearsSite(ServerLevel level) { return landmark && level.m_46472_() == Level.f_46429_; }
        /** Enables lava displacement and lava plugs for a repaired landmark attempt. */
        void allowSolidLavaDisplacement(boolean repaired) { this.repairedLandmark = repaired; }

        public boolean prepare(IslandWorkBudget budget) {
            // Gives IslandLayerPlan a predicate over the linear index y * (sizeX * sizeZ) + z *
            // sizeX + x, and returns whatever index.prepare reports for this budget. For example,
            // with sizeX 4 and sizeZ 3, linear 17 is y 1, cell 5, which is z 1, x 1.
            int horizontal = template.sizeX * template.sizeZ;
            return index.prepare(budget, linear -> {
                int y = linear / horizontal, cell = linear % horizontal;
                int id = template.layers[y][cell / template.sizeX][cell % template.sizeX];
                // Landmark and city plans also visit carving cells, so the excavated volume is
                // validated and built, not only the solid blocks.
                return template.isSolidRule(id) || ((landmark || mountainCity) && template.isCarvingRule(id));
            });
        }
        /**
         * Uses the same row-major chunk numbering as ChunkLayout.chunk, with bounds taken from the
         * plan's index.
         */
        public ChunkPos chunk(int number) { return new ChunkPos(index.minChunkX() + number % index.chunkWidth(),
                index.minChunkZ() + number / index.chunkWidth()); }
        /**
         * Number of planned cells in one layer of one chunk; valid cell cursors run from 0 up to
         * this value (exclusive).
         */
        public int sliceSize(int layer, int chunk) { return index.cells(layer, chunk).length; }
        private BlockPos target(int layer, int chunk, int cell) {
            // index.cells entries are in-layer indexes z * sizeX + x in unrotated coordinates.
            // They are rotated and offset by min here.
            int local = index.cells(layer, chunk)[cell];
            return template.rotateInArea(new BlockPos(local % template.sizeX, layer, local / template.sizeX), turns).m_121955_(min);
        }
        private AwsTemplate.RuleState rule(int layer, int chunk, int cell) {
            int local = index.cells(layer, chunk)[cell];
            return template.rules.get(template.layers[layer][local / template.sizeX][local % template.sizeX]);
        }
        private BlockState intended(int layer, int chunk, int cell) {
            // Only ids kept by prepare reach this point, and prepare keeps only ids that have a
            // rule, so rules.get does not return null on this path.
            int local = index.cells(layer, chunk)[cell];
            int id = template.layers[layer][local / template.sizeX][local % template.sizeX];
            return rotated.computeIfAbsent(id, key -> template.rules.get(key).state
                    .m_60717_(AwsTemplatePlacer.rotationFor(facing)));
        }

        /** Whether the world still holds this construction's expected block at the position. */
        public boolean matchesRecordedCell(Level level, BlockPos pos) {
            BlockState expected = expectedAt(pos);
            // Cells with a block entity, or whose expected state satisfies m_155947_, never match.
            // A recorded plan can therefore only vouch for plain blocks.
            return expected != null && !expected.m_155947_() && level.m_7702_(pos) == null &&
                    matchesRecordedState(level.m_8055_(pos), expected);
        }

        public int recordedVolumeSize() {
            // multiplyExact throws ArithmeticException instead of wrapping when a template is too
            // large.
            return Math.multiplyExact(Math.multiplyExact(template.sizeX, template.sizeY), template.sizeZ);
        }

        public int recordedValidationStep(ServerLevel level, int cursor, IslandWorkBudget budget,
                IslandChunkWindow window, int windowSize) {
            // Tests one cell of the full unrotated bounding box, not only planned cells. It
            // returns 1 for a blocker, 0 when the cell is open water, basic natural terrain, or
            // still this plan's recorded block, and -1 when the chunk window or budget must wait.
            // A cursor outside 0 to recordedVolumeSize throws.
            if (cursor < 0 || cursor >= recordedVolumeSize()) {
                throw new IndexOutOfBoundsException("Recorded AWS cursor: " + cursor);
            }
            int horizontal = template.sizeX * template.sizeZ;
            int y = cursor / horizontal, cell = cursor % horizontal;
            BlockPos pos = template.rotateInArea(
                    new BlockPos(cell % template.sizeX, y, cell / template.sizeX), turns).m_121955_(min);
            if (!window.request(level, min, new ChunkPos(pos), windowSize) || !budget.tryWork()) return -1;
            BlockState existing = level.m_8055_(pos);
            return level.m_7702_(pos) != null || existing.m_155947_() ||
                    !isOpenWaterTerrain(existing) && !isBasicNaturalTerrain(existing) && !matchesRecordedCell(level, pos)
                    ? 1 : 0;
        }

        /** Returns 1 for blockers, 0 for clear, and -1 only when chunk or budget work is needed. */
        public int validationStep(ServerLevel level, int layer, int chunk, int cursor,
                IslandWorkBudget budget, IslandChunkWindow window, int windowSize,
                List<IslandConstruction> replaceablePlans, boolean allowNaturalTerrain) {
            BlockPos pos = target(layer, chunk, cursor);
            // Preserved natural columns cost only a scan unit and always pass.
            if (naturalColumn.test(pos)) return budget.tryScan() ? 0 : -1;
            // Chunk loading and the work charge come before any block read, so a -1 here leaves
            // nothing half-checked.
            if (!window.request(level, min, new ChunkPos(pos), windowSize) || !budget.tryWork()) return -1;
            BlockState existing = level.m_8055_(pos);
            // A block entity, or a state for which m_155947_ holds, blocks every kind of plan.
            if (level.m_7702_(pos) != null || existing.m_155947_()) return 1;
            if (mountainCity) {
                // City cells must hold no fluid and must be natural mountain terrain. The city has
                // no fallback to replaceable plans.
                if (!existing.m_60819_().m_76178_() || !naturalMountainTerrain(level, pos, existing)) return 1;
                // Solid cells need no fluid check; carved air must not open onto fluid.
                return !intended(layer, chunk, cursor).m_60795_() ? 0
                        : window.requestGroup(level, min, surroundingChunks(pos), windowSize)
                        ? (CliffSites.touchesFluid(level, pos) ? 1 : 0) : -1;
            }
            if (clearsSite(level)) {
                BlockState desired = intended(layer, chunk, cursor);
                // Lava the repaired attempt may displace passes at once. Other terrain must pass
                // safeLandmarkTerrain, except that lava under a planned air cell of a repaired
                // attempt passes if it fits in the plug set.
                if (canDisplaceLava(existing, desired)) return 0;
                if (!safeLandmarkTerrain(level, pos, existing) && (!repairedLandmark || !desired.m_60795_() ||
                        !existing.m_60713_(Blocks.f_49991_) || !addLavaPlug(pos))) return 1;
                // Solid targets are done at this point. Carved air targets also need the
                // surrounding chunks loaded to look for bordering fluid.
                if (!desired.m_60795_()) return 0;
                if (!window.requestGroup(level, min, surroundingChunks(pos), windowSize)) return -1;
                // Fluid next to a carved cell blocks, unless every fluid neighbour can be planned
                // as a lava plug.
                return borderingFluid(level, pos) && !planLavaPlugs(level, pos) ? 1 : 0;
            }
            // Ordinary plans accept open water, or natural terrain when allowed. Otherwise the
            // cell passes only if it still holds a recorded block of one of replaceablePlans.
            if (isOpenWaterTerrain(existing) || (allowNaturalTerrain && AwsTerrainPlan.safeTerrain(level, pos))) {
                return 0;
            }
            for (IslandConstruction recorded : replaceablePlans) {
                if (recorded.matchesRecordedCell(level, pos)) return 0;
            }
            return 1;
        }

        /** Validates one gate cell per call so a large gate is spread over several ticks. */
        public int validationEntityStep(ServerLevel level, LargeIslandWorldGenerationData.Task task,
                IslandWorkBudget budget, IslandChunkWindow window, int windowSize,
                List<IslandConstruction> replaceablePlans, boolean allowNaturalTerrain) {
            // task.entityCursor selects the entity rule and task.cellCursor the gate cell.
            // Non-gate rules are passed over for one scan unit, and a finished gate advances to
            // the next rule in the same way.
            AwsTemplate.EntityRule entityRule = template.entities.get(task.entityCursor);
            if (!"awGate".equals(entityRule.plugin)) {
                if (!budget.tryScan()) return -1;
                task.entityCursor++; task.cellCursor = 0; return 0;
            }
            BlockPos anchor = AwsTemplate.EntityRule.rotateAnchor(
                    AwsTemplate.EntityRule.decodeLegacyBlockPos(AwsTemplate.EntityRule.parseLong(entityRule.data, "position", 0L)),
                    turns, template.sizeX, template.sizeZ).m_121955_(min);
            BlockPos first = AwsTemplate.EntityRule.rotateOffset(AwsTemplate.EntityRule.parseRelativePos(entityRule.data, "pos1"), turns).m_121955_(anchor);
            BlockPos second = AwsTemplate.EntityRule.rotateOffset(AwsTemplate.EntityRule.parseRelativePos(entityRule.data, "pos2"), turns).m_121955_(anchor);
            BlockPos gateMin = new BlockPos(Math.min(first.m_123341_(), second.m_123341_()),
                    Math.min(first.m_123342_(), second.m_123342_()), Math.min(first.m_123343_(), second.m_123343_()));
            // Gate extents are inclusive at both ends, hence + 1. For example, pos1 x 0 and pos2 x
            // 2 give width 3.
            int width = Math.abs(first.m_123341_() - second.m_123341_()) + 1;
            int depth = Math.abs(first.m_123343_() - second.m_123343_()) + 1;
            int height = Math.abs(first.m_123342_() - second.m_123342_()) + 1;
            int volume = Math.multiplyExact(Math.multiplyExact(width, depth), height);
            if (task.cellCursor >= volume) {
                if (!budget.tryScan()) return -1;
                task.entityCursor++; task.cellCursor = 0; return 0;
            }
            // Cells run x fastest, then z, then y: cursor % width is x, cursor / width % depth is
            // z, and cursor / width / depth is y. For example, with width 3 and depth 2, cursor 7
            // is x 1, z 0, y 1.
            int cursor = task.cellCursor; BlockPos pos = gateMin.m_7918_(cursor % width, cursor / width / depth, cursor / width % depth);
            if (!window.request(level, min, new ChunkPos(pos), windowSize) || !budget.tryWork()) return -1;
            // The id is derived from the dimension, min, template path and entity index. Retries
            // and later phases therefore compute the same UUID and recognise this gate's proxies
            // and entity.
            UUID id = UUID.nameUUIDFromBytes((level.m_46472_().m_135782_() + ":" + min + ":" + template.path + ":"
                    + task.entityCursor).getBytes(StandardCharsets.UTF_8));
            // A proxy this gate already owns counts as clear, so a resumed construction is not
            // blocked by its own earlier work.
            if (isOwnGateProxy(level, pos, id)) { task.cellCursor++; return 0; }
            BlockState existing = level.m_8055_(pos);
            if (level.m_7702_(pos) != null || existing.m_155947_()) return 1;
            // Applies the same acceptance as the default branch of validationStep.
            boolean allowed = isOpenWaterTerrain(existing) || (allowNaturalTerrain && AwsTerrainPlan.safeTerrain(level, pos));
            if (!allowed) {
                for (IslandConstruction recorded : replaceablePlans) {
                    if (recorded.matchesRecordedCell(level, pos)) { allowed = true; break; }
                }
            }
            if (!allowed) return 1;
            task.cellCursor++; return 0;
        }

        /**
         * Inverse of the rotation used by target. It returns null outside the box and for cells
         * this plan does not own, which makes matchesRecordedCell false there. For example, with
         * turns 2, sizeX 5 and sizeZ 3, world offset dx 0, dz 0 reads template x 4, z 2.
         */
        private BlockState expectedAt(BlockPos pos) {
            int dx = pos.m_123341_() - min.m_123341_(), dz = pos.m_123343_() - min.m_123343_();
            int y = pos.m_123342_() - min.m_123342_(), x, z;
            switch (turns) {
                case 1 -> { x = dz; z = template.sizeZ - 1 - dx; }
                case 2 -> { x = template.sizeX - 1 - dx; z = template.sizeZ - 1 - dz; }
                case 3 -> { x = template.sizeX - 1 - dz; z = dx; }
                default -> { x = dx; z = dz; }
            }
            if (x < 0 || x >= template.sizeX || z < 0 || z >= template.sizeZ || y < 0 || y >= template.sizeY) return null;
            int id = template.layers[y][z][x];
            if (!template.isSolidRule(id) && !(mountainCity && template.isCarvingRule(id))) return null;
            return rotated.computeIfAbsent(id, key -> template.rules.get(key).state
                    .m_60717_(AwsTemplatePlacer.rotationFor(facing)));
        }

        /**
         * Compares the block itself and every property except those that can change after
         * placement: waterlogged, open, powered, lit, the five connection names on connecting
         * blocks, bench legs and stair shape. A property the expected state has but the existing
         * state lacks counts as a mismatch.
         */
        private static boolean matchesRecordedState(BlockState existing, BlockState expected) {
            if (existing.m_60734_() != expected.m_60734_()) return false;
            for (Property<?> property : expected.m_61147_()) {
                String name = property.m_61708_();
                boolean dynamic = "waterlogged".equals(name) || "open".equals(name) || "powered".equals(name) ||
                        "lit".equals(name) || (hasHorizontalConnections(expected) && ("north".equals(name) ||
                        "east".equals(name) || "south".equals(name) || "west".equals(name) || "up".equals(name))) ||
                        expected.m_60734_() instanceof BenchStructureDecorBlock && "legs".equals(name) ||
                        expected.m_60734_() instanceof StairBlock && "shape".equals(name);
                if (!dynamic && (!existing.m_61138_(property) || !existing.m_61143_(property).equals(expected.m_61143_(property)))) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Throws instead of returning false, so a world change between validation and writing
         * aborts the step. Air, basic natural terrain and, on a server level, AwsTerrainPlan
         * natural logs are allowed. A block entity is never allowed.
         */
        private static void requireSafeOverwrite(Level level, BlockPos pos, BlockState existing) {
            if (level.m_7702_(pos) != null || existing.m_155947_() || !(existing.m_60795_() ||
                    isBasicNaturalTerrain(existing) || (level instanceof ServerLevel server && AwsTerrainPlan.naturalLog(server, pos)))) {
                throw new IllegalStateException("Protected block appeared during island construction at " + pos);
            }
        }

        /**
         * Checks the cell above and the four horizontal neighbours, not the cell below. Any
         * neighbour with fluid counts.
         */
        private static boolean borderingFluid(Level level, BlockPos pos) {
            if (!level.m_6425_(pos.m_7494_()).m_76178_()) return true;
            for (Direction direction : HORIZONTAL) {
                if (!level.m_6425_(pos.m_121945_(direction)).m_76178_()) return true;
            }
            return false;
        }

        /**
         * Used by landmark plans at write time, with the same test validation applied, plus a
         * block entity check.
         */
        private void requireSafeNetherCell(Level level, BlockPos pos, BlockState state) {
            if (level.m_7702_(pos) != null || !safeLandmarkTerrain(level, pos, state)) {
                throw new IllegalStateException("Protected block or fluid appeared during Nether AWS construction at " + pos);
            }
        }

        /**
         * Clearable states pass. A repaired attempt also accepts four more blocks, but only when
         * their chunk is available from the chunk source and that chunk's m_6319_ value is 0. The
         * cast assumes a ServerLevel.
         */
        private boolean safeLandmarkTerrain(Level level, BlockPos pos, BlockState state) {
            if (NetherLandmarkSites.clearable(state)) return true;
            if (!repairedLandmark || (!state.m_60713_(Blocks.f_50141_) && !state.m_60713_(Blocks.f_50692_) &&
                    !state.m_60713_(Blocks.f_50451_) && !state.m_60713_(Blocks.f_50722_))) return false;
            LevelChunk chunk = ((ServerLevel) level).m_7726_().m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
            return chunk != null && chunk.m_6319_() == 0L;
        }

        /**
         * Lava can be replaced directly only on a repaired attempt, and only by a target state
         * that passes m_60815_, does not satisfy m_155947_, is not the f_50450_ block and is not a
         * FallingBlock.
         */
        private boolean canDisplaceLava(BlockState existing, BlockState desired) {
            return repairedLandmark && existing.m_60713_(Blocks.f_49991_) && desired.m_60815_() && !desired.m_155947_() &&
                    !desired.m_60713_(Blocks.f_50450_) && !(desired.m_60734_() instanceof FallingBlock);
        }

        /**
         * All five neighbours (above and the four sides) must accept a plug. It stops at the first
         * failure, but plugs already added for earlier neighbours stay in the set.
         */
        private boolean planLavaPlugs(Level level, BlockPos pos) {
            if (!repairedLandmark) return false;
            if (!planLavaPlug(level, pos.m_7494_())) return false;
            for (Direction direction : HORIZONTAL) {
                if (!planLavaPlug(level, pos.m_121945_(direction))) return false;
            }
            return true;
        }

        private boolean planLavaPlug(Level level, BlockPos pos) {
            // A neighbour without fluid needs no plug. When the plan places its own block there,
            // that block must be one allowed to displace lava. In either case the neighbour must
            // then be lava, have no block entity and fit in the plug set.
            if (level.m_6425_(pos).m_76178_()) return true;
            BlockState desired = expectedAt(pos);
            if (desired != null && !canDisplaceLava(level.m_8055_(pos), desired)) return false;
            return level.m_8055_(pos).m_60713_(Blocks.f_49991_) && level.m_7702_(pos) == null && addLavaPlug(pos);
        }

        private boolean addLavaPlug(BlockPos pos) {
            // Re-adding a known plug always succeeds. New plugs are refused once 256 are held,
            // which makes validation report a blocker.
            long key = pos.m_121878_();
            return lavaPlugs.contains(key) || lavaPlugs.size() < 256 && lavaPlugs.add(key);
        }

        /**
         * Returns the plugs as an ascending array of packed positions.
         */
        long[] lavaPlugs() { return lavaPlugs.stream().mapToLong(Long::longValue).sorted().toArray(); }

        private static boolean isOwnGateProxy(Level level, BlockPos pos, UUID id) {
            // Both the block and the gate UUID stored in its block entity must match.
            return level.m_8055_(pos).m_60713_(AWCoreRegistryAccess.block(AWCoreIds.GATE_PROXY)) &&
                    level.m_7702_(pos) instanceof GateProxyBlockEntity proxy && proxy.isGate(id);
        }

        private void requireSafeGateOverwrite(Level level, BlockPos pos, UUID id) {
            // An owned proxy passes silently. A cell that still holds this plan's recorded block
            // also passes. Anything else must pass requireSafeOverwrite, or the step throws.
            if (isOwnGateProxy(level, pos, id)) return;
            BlockState existing = level.m_8055_(pos);
            if (level.m_7702_(pos) != null || existing.m_155947_() || !matchesRecordedCell(level, pos)) {
                requireSafeOverwrite(level, pos, existing);
            }
        }
        public boolean step(ServerLevel level, LargeIslandWorldGenerationData.Phase phase, int layer, int chunk,
                int cursor, IslandWorkBudget budget, IslandChunkWindow window, int windowSize) {
            // Performs one cell of one phase. It returns false only while chunks or budget are
            // unavailable, and throws IllegalStateException when the world no longer matches what
            // validation accepted. Cells with nothing to do return the result of a single tryScan:
            // natural columns, air targets outside BUILD and CLEAR_SITE, CONFIGURE cells whose
            // state does not satisfy m_155947_, and CONNECT cells whose block passes m_60815_,
            // does not fall and does not satisfy m_155947_.
            boolean finalConnections = phase == LargeIslandWorldGenerationData.Phase.FINAL_CONNECT;
            // FINAL_CONNECT spends five cursor values per cell: cursor / 5 picks the cell, and
            // cursor % 5 picks the cell itself (0) or HORIZONTAL[n - 1]. For example, cursor 13 is
            // cell 2 and its SOUTH neighbour.
            int cell = finalConnections ? cursor / 5 : cursor;
            BlockPos pos = target(layer, chunk, cell);
            if (naturalColumn.test(pos)) return budget.tryScan();
            BlockState expected = intended(layer, chunk, cell);
            if (expected.m_60795_() && phase != LargeIslandWorldGenerationData.Phase.BUILD &&
                    phase != LargeIslandWorldGenerationData.Phase.CLEAR_SITE) return budget.tryScan();
            if (phase == LargeIslandWorldGenerationData.Phase.CONFIGURE && !expected.m_155947_()) return budget.tryScan();
            if (phase == LargeIslandWorldGenerationData.Phase.CONNECT && expected.m_60815_() &&
                    !(expected.m_60734_() instanceof FallingBlock) && !expected.m_155947_()) return budget.tryScan();
            if (finalConnections) {
                int neighbor = cursor % 5;
                if (neighbor > 0) pos = pos.m_121945_(HORIZONTAL[neighbor - 1]);
                if (knownNonConnector(pos)) return budget.tryScan();
            }
            // CONFIGURE asks for the chunks within 4 blocks, the phases listed here for those
            // within 2, and every other phase for the cell's own chunk only.
            boolean neighbors = phase == LargeIslandWorldGenerationData.Phase.CONNECT || finalConnections ||
                    phase == LargeIslandWorldGenerationData.Phase.CLEANUP ||
                    phase == LargeIslandWorldGenerationData.Phase.CLEAR_SITE ||
                    phase == LargeIslandWorldGenerationData.Phase.BUILD;
            List<ChunkPos> required = phase == LargeIslandWorldGenerationData.Phase.CONFIGURE
                    ? surroundingChunks(pos, 4) : neighbors ? surroundingChunks(pos) : List.of(new ChunkPos(pos));
            if (!window.requestGroup(level, min, required, windowSize) || !budget.tryWork()) return false;
            switch (phase) {
                case CLEAR_SITE -> {
                    // Lava that may be displaced is left for BUILD to overwrite. A planned air
                    // cell over new lava flow skips the terrain check, but any planned air cell
                    // next to fluid must seal that lava or the phase throws. A non-air cell is
                    // cleared when it is planned as air, or when it holds passable cover or fire.
                    BlockState existing = level.m_8055_(pos);
                    if (canDisplaceLava(existing, expected)) break;
                    if (!expected.m_60795_() || !isNewLavaFlow(level, pos)) requireSafeNetherCell(level, pos, existing);
                    if (expected.m_60795_() && borderingFluid(level, pos) && !sealNewLavaFlow(level, pos)) {
                        throw new IllegalStateException("Liquid reached the Nether AWS excavation at " + pos);
                    }
                    if (!existing.m_60795_() && (expected.m_60795_() || NetherLandmarkSites.passableCover(existing) ||
                            NetherLandmarkSites.isFire(existing))) {
                        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18);
                    }
                }
                case BUILD -> {
                    BlockState state = expected;
                    // Falling blocks are placed later, in the CONNECT phase.
                    if (!(state.m_60734_() instanceof FallingBlock)) {
                        BlockState existing = level.m_8055_(pos);
                        // Nothing to do when the cell already holds the intended block.
                        if ((state.m_60795_() && existing.m_60795_()) || existing.m_60734_() == state.m_60734_()) break;
                        // Landmark plans repeat the CLEAR_SITE checks immediately before writing,
                        // because the world may have changed between the two phases.
                        if (clearsSite(level)) {
                            if (!canDisplaceLava(existing, state) && (!state.m_60795_() ||
                                    !isNewLavaFlow(level, pos))) {
                                requireSafeNetherCell(level, pos, existing);
                            }
                            if (state.m_60795_() && borderingFluid(level, pos) && !sealNewLavaFlow(level, pos)) {
                                throw new IllegalStateException("Liquid reached the Nether AWS excavation at " + pos);
                            }
                        } else if (mountainCity) {
                            // The city footprint may only replace untouched natural mountain terrain.
                            if (level.m_7702_(pos) != null || !existing.m_60819_().m_76178_() ||
                                    !naturalMountainTerrain(level, pos, existing) ||
                                    state.m_60795_() && CliffSites.touchesFluid(level, pos)) {
                                throw new IllegalStateException(
                                        "Terrain changed in the Riftcrest city footprint at " + pos);
                            }
                        } else {
                            // Every other plan refuses anything but air or natural terrain at
                            // write time.
                            requireSafeOverwrite(level, pos, existing);
                        }
                        level.m_7731_(pos, state, 18);
                    }
                }
                case CLEANUP -> {
                    // Only remove blocks that still match this construction's record.
                    if (matchesRecordedCell(level, pos)) {
                        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18);
                    }
                }
                case CONNECT -> {
                    BlockState state = level.m_8055_(pos);
                    BlockState desired = intended(layer, chunk, cell);
                    // Fill air, fluid and pending falling-block cells with the intended block.
                    if ((state.m_60795_() || desired.m_60734_() instanceof FallingBlock ||
                            (!state.m_60819_().m_76178_() && state.m_60734_() != desired.m_60734_()))
                            && state.m_60734_() != desired.m_60734_()) {
                        if (clearsSite(level)) requireSafeNetherCell(level, pos, state);
                        else requireSafeOverwrite(level, pos, state);
                        state = desired;
                        level.m_7731_(pos, state, 18);
                    }
                    // Doors are normalised one cell at a time here, using the rule recorded for
                    // this cell.
                    if (state.m_60734_() instanceof DoorBlock) {
                        AwsTemplate.normalizeDoors(level, List.of(new AwsTemplate.PlacedRule(pos, rule(layer, chunk, cell))));
                    }
                    // Chest pairing and the connection refresh run for every CONNECT cell not
                    // skipped above, whether or not it was written.
                    connectChest(level, pos);
                    AwsTemplatePlacer.refreshConnection(level, pos);
                }
                // Refreshes the position chosen by cursor % 5, which may lie just outside the
                // template.
                case FINAL_CONNECT -> AwsTemplatePlacer.refreshConnection(level, pos);
                case CONFIGURE -> {
                    // Flags receive the plan's full box as territory, and spawners load their
                    // data. Any other block entity goes through loot configuration with inferred
                    // loot allowed.
                    BlockEntity blockEntity = level.m_7702_(pos);
                    if (blockEntity instanceof ProtectionFlagBlockEntity flag) {
                        flag.loadFromOldTemplateData(rule(layer, chunk, cell).data);
                        flag.configureTerritory(min, template.structureMax(min, facing), template.preventNaturalHostileSpawns);
                    } else if (blockEntity instanceof AdvancedSpawnerBlockEntity spawner) {
                        spawner.loadFromOldTemplateData(rule(layer, chunk, cell).data);
                    } else if (blockEntity != null) {
                        template.configureStructureLoot(level, pos, rule(layer, chunk, cell).data, true);
                    }
                }
                // Entity phases and any other non-cell phase must not reach step; they throw here.
                default -> throw new IllegalArgumentException("Not a cell phase: " + phase);
            }
            return true;
        }

        /** Converts only newly-created adjacent lava into obsidian. */
        private boolean sealNewLavaFlow(Level level, BlockPos pos) {
            // Runs only on repaired attempts. The first loop refuses if any fluid neighbour is not
            // lava, satisfies m_76170_, or has a block entity. Only after all five neighbours pass
            // does the second loop convert the lava, so a refusal changes nothing.
            if (!repairedLandmark) return false;
            List<BlockPos> neighbors = new ArrayList<>(5);
            neighbors.add(pos.m_7494_());
            for (Direction direction : HORIZONTAL) neighbors.add(pos.m_121945_(direction));
            for (BlockPos neighbor : neighbors) {
                if (!level.m_6425_(neighbor).m_76178_() && (!level.m_8055_(neighbor).m_60713_(Blocks.f_49991_) ||
                        level.m_6425_(neighbor).m_76170_() || level.m_7702_(neighbor) != null)) return false;
            }
            for (BlockPos neighbor : neighbors) {
                if (level.m_8055_(neighbor).m_60713_(Blocks.f_49991_)) {
                    level.m_7731_(neighbor, Blocks.f_50137_.m_49966_(), 18);
                }
            }
            return true;
        }

        private boolean isNewLavaFlow(Level level, BlockPos pos) {
            // New flow means the lava block whose fluid state does not satisfy m_76170_, and only
            // on a repaired attempt.
            return repairedLandmark && level.m_8055_(pos).m_60713_(Blocks.f_49991_) &&
                    !level.m_6425_(pos).m_76170_();
        }

        /** Whether the template places a block here that never has horizontal connections. */
        private boolean knownNonConnector(BlockPos pos) {
            int dx = pos.m_123341_() - min.m_123341_(), dz = pos.m_123343_() - min.m_123343_();
            int y = pos.m_123342_() - min.m_123342_(), x, z;
            switch (turns) {
                case 1 -> { x = dz; z = template.sizeZ - 1 - dx; }
                case 2 -> { x = template.sizeX - 1 - dx; z = template.sizeZ - 1 - dz; }
                case 3 -> { x = template.sizeX - 1 - dz; z = dx; }
                default -> { x = dx; z = dz; }
            }
            // Cells outside the template return false, so neighbours beyond the edge are always
            // refreshed.
            if (x < 0 || x >= template.sizeX || z < 0 || z >= template.sizeZ || y < 0 || y >= template.sizeY) return false;
            int id = template.layers[y][z][x];
            return template.isSolidRule(id) && !AwsTemplatePlacer.hasHorizontalConnections(template.rules.get(id).state);
        }

        private static void connectChest(ServerLevel level, BlockPos pos) {
            // A single chest pairs with the neighbour in its facing's m_122427_ direction only if
            // that neighbour is the same block, also single, and facing the same way. The chest
            // itself becomes LEFT and the partner RIGHT. Unlike connectStructureChests, the
            // partner need not be a template chest.
            BlockState state = level.m_8055_(pos);
            if (!(state.m_60734_() instanceof ChestBlock) || state.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE) return;
            BlockPos partnerPos = pos.m_121945_(state.m_61143_(ChestBlock.f_51478_).m_122427_());
            BlockState partner = level.m_8055_(partnerPos);
            if (partner.m_60713_(state.m_60734_()) && partner.m_61143_(ChestBlock.f_51479_) == ChestType.SINGLE &&
                    partner.m_61143_(ChestBlock.f_51478_) == state.m_61143_(ChestBlock.f_51478_)) {
                level.m_7731_(pos, state.m_61124_(ChestBlock.f_51479_, ChestType.LEFT), 18);
                level.m_7731_(partnerPos, partner.m_61124_(ChestBlock.f_51479_, ChestType.RIGHT), 18);
            }
        }

        /**
         * Number of gate and vehicle rules; valid values of task.entityCursor run from 0 up to
         * this value (exclusive).
         */
        public int entityCount() { return template.entities.size(); }

        /** Returns false only when the budget or chunk window must wait. */
        public boolean entityStep(ServerLevel level, LargeIslandWorldGenerationData.Task task, IslandWorkBudget budget,
                IslandChunkWindow window, int windowSize) {
            AwsTemplate.EntityRule entityRule = template.entities.get(task.entityCursor);
            BlockPos anchor = AwsTemplate.EntityRule.rotateAnchor(
                    AwsTemplate.EntityRule.decodeLegacyBlockPos(AwsTemplate.EntityRule.parseLong(entityRule.data, "position", 0L)),
                    turns, template.sizeX, template.sizeZ).m_121955_(min);
            // Same deterministic UUID as validationEntityStep, so this step and later calls find
            // entities added by an earlier call.
            UUID id = UUID.nameUUIDFromBytes((level.m_46472_().m_135782_() + ":" + min + ":" + template.path + ":"
                    + task.entityCursor).getBytes(StandardCharsets.UTF_8));
            // A vehicle needs both the anchor chunk and the chunk its rotated offset lands in. A
            // vehicle already present under this UUID is not added again, so a retried step does
            // not duplicate it.
            if (!"awGate".equals(entityRule.plugin)) {
                double offsetX = AwsTemplate.EntityRule.parseDouble(entityRule.data, "xOffset", 0.5D);
                double offsetZ = AwsTemplate.EntityRule.parseDouble(entityRule.data, "zOffset", 0.5D);
                // Each quarter turn maps the in-block offset (x, z) to (1 - z, x). For example,
                // offsets 0.2 and 0.5 become 0.5 and 0.2 after one turn.
                for (int i = 0; i < turns; i++) { double oldX = offsetX; offsetX = 1.0D - offsetZ; offsetZ = oldX; }
                ChunkPos actualChunk = new ChunkPos(BlockPos.m_274561_(
                        anchor.m_123341_() + offsetX, anchor.m_123342_(), anchor.m_123343_() + offsetZ));
                if (!window.requestGroup(level, min, List.of(new ChunkPos(anchor), actualChunk), windowSize) ||
                        !level.m_143319_(actualChunk.m_45588_()) || !budget.tryWork()) return false;
                if (level.m_8791_(id) == null) entityRule.placeVehicle(level, anchor, turns, id);
                task.entityCursor++; task.cellCursor = 0; return true;
            }
            BlockPos first = AwsTemplate.EntityRule.rotateOffset(AwsTemplate.EntityRule.parseRelativePos(entityRule.data, "pos1"), turns).m_121955_(anchor);
            BlockPos second = AwsTemplate.EntityRule.rotateOffset(AwsTemplate.EntityRule.parseRelativePos(entityRule.data, "pos2"), turns).m_121955_(anchor);
            BlockPos gateMin = new BlockPos(Math.min(first.m_123341_(), second.m_123341_()),
                    Math.min(first.m_123342_(), second.m_123342_()), Math.min(first.m_123343_(), second.m_123343_()));
            int width = Math.abs(first.m_123341_() - second.m_123341_()) + 1;
            int depth = Math.abs(first.m_123343_() - second.m_123343_()) + 1;
            int height = Math.abs(first.m_123342_() - second.m_123342_()) + 1;
            int volume = Math.multiplyExact(Math.multiplyExact(width, depth), height);
            int totalCells = Math.multiplyExact(volume, 2); // place proxies, then set their open state
            // center is the gate's XZ midpoint rounded up. For example, corners at x 0 and 3 give
            // floorDiv(4, 2) = 2. Its chunk is always required, and the final cursor value waits
            // on that chunk alone.
            BlockPos center = new BlockPos(Math.floorDiv(first.m_123341_() + second.m_123341_() + 1, 2),
                    gateMin.m_123342_(), Math.floorDiv(first.m_123343_() + second.m_123343_() + 1, 2));
            // A cursor past totalCells is clamped, so an overrun lands on the finishing branch
            // instead of reading beyond the gate.
            int cursor = Math.min(task.cellCursor, totalCells);
            int withinGate = cursor % volume;
            BlockPos pos = gateMin.m_7918_(withinGate % width, withinGate / width / depth,
                    withinGate / width % depth);
            // While cells remain, the chunks around the current cell are required. At the end,
            // only those around center are.
            List<ChunkPos> required = new ArrayList<>(surroundingChunks(cursor < totalCells ? pos : center));
            required.add(new ChunkPos(center));
            if (!window.requestGroup(level, min, required, windowSize) ||
                    !level.m_143319_(new ChunkPos(center).m_45588_()) || !budget.tryWork()) return false;
            // The first pass requires each cell to be writable. The second pass requires the proxy
            // written in the first pass to still be there.
            if (cursor < volume) requireSafeGateOverwrite(level, pos, id);
            else if (cursor < totalCells && !isOwnGateProxy(level, pos, id)) {
                throw new IllegalStateException("Gate proxy changed during island construction at " + pos);
            }
            Entity existing = level.m_8791_(id);
            GateEntity gate;
            // An entity already registered under the id is reused, and a non-gate entity under it
            // throws. Otherwise the gate is created, given its rotated orientation, material and
            // opening style, and added once.
            if (existing instanceof GateEntity found) gate = found;
            else if (existing != null) throw new IllegalStateException("AWS entity UUID occupied: " + id);
            else {
                gate = (GateEntity) AWCoreRegistryAccess.entityType(AWCoreIds.DYNAMIC_GATE).m_20615_(level);
                if (gate == null) throw new IllegalStateException("Unable to create AWS gate");
                gate.m_20084_(id);
                Direction gateFacing = Direction.m_122376_(AwsTemplate.EntityRule.parseInt(entityRule.data, "orientation", Direction.NORTH.ordinal()));
                for (int i = 0; i < turns; i++) gateFacing = gateFacing.m_122427_();
                gate.configure(first, second, gateFacing);
                String type = AwsTemplate.extract(entityRule.data, "gateType:\"", "\"");
                gate.setMaterial(type.toLowerCase(Locale.ROOT).contains("iron") ? GateEntity.Material.IRON : GateEntity.Material.WOOD);
                gate.setOpeningStyle(AwsTemplate.EntityRule.gateOpeningStyle(type));
                if (!level.m_7967_(gate)) throw new IllegalStateException("Unable to add AWS gate " + id);
            }
            if (cursor < volume) {
                level.m_7731_(pos, AWCoreRegistryAccess.block(AWCoreIds.GATE_PROXY).m_49966_(), 18);
                if (level.m_7702_(pos) instanceof GateProxyBlockEntity proxy) proxy.setGateUuid(id);
                // When m_276867_ holds at any proxy cell, the IslandGatePowered flag is stored on
                // the gate for the later passes.
                if (level.m_276867_(pos)) gate.getPersistentData().m_128379_("IslandGatePowered", true);
                task.cellCursor++;
            }
            else if (cursor < totalCells) {
                BlockState proxyState = level.m_8055_(pos);
                if (isOwnGateProxy(level, pos, id)) {
                    // The second pass sets OPEN on every proxy from the stored flag, so all
                    // proxies agree no matter which cell the power reached.
                    level.m_7731_(pos, proxyState.m_61124_(GateProxyBlock.OPEN,
                            gate.getPersistentData().m_128471_("IslandGatePowered")), 18);
                    if (level.m_7702_(pos) instanceof GateProxyBlockEntity proxy) proxy.setGateUuid(id);
                }
                task.cellCursor++;
            }
            else {
                // The final call hands the flag to the gate, removes it from the persistent data,
                // and moves on to the next entity rule.
                gate.finishWorldgenProxySetup(gate.getPersistentData().m_128471_("IslandGatePowered"));
                gate.getPersistentData().m_128473_("IslandGatePowered");
                task.entityCursor++; task.cellCursor = 0;
            }
            return true;
        }
    }

    /**
     * The order fixes which neighbour cursor % 5 values 1 to 4 refer to in FINAL_CONNECT.
     */
    private static final Direction[] HORIZONTAL = { Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST };

    private static List<ChunkPos> surroundingChunks(BlockPos pos) {
        // Default radius of 2 blocks, used for cell phases that touch neighbours.
        return surroundingChunks(pos, 2);
    }

    private static List<ChunkPos> surroundingChunks(BlockPos pos, int radius) {
        // Chunks touched by the XZ square of the given radius around pos, z outer and x inner.
        // With a radius below 16 this is one to four chunks. For example, x 15, z 0, radius 2
        // covers x 13 to 17 and z -2 to 2, which is chunk x 0 and 1 by chunk z -1 and 0.
        List<ChunkPos> result = new ArrayList<>(9);
        for (int z = Math.floorDiv(pos.m_123343_() - radius, 16); z <= Math.floorDiv(pos.m_123343_() + radius, 16); z++) {
            for (int x = Math.floorDiv(pos.m_123341_() - radius, 16); x <= Math.floorDiv(pos.m_123341_() + radius, 16); x++) {
                result.add(new ChunkPos(x, z));
            }
        }
        return result;
    }

    /** Updates the horizontal connections of a single block. */
    private static void refreshConnection(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Benches take their legs from same-axis neighbours instead of going through the shape
        // update below.
        if (state.m_60734_() instanceof BenchStructureDecorBlock) {
            refreshBenchConnections(level, Set.of(pos));
            return;
        }
        if (!hasHorizontalConnections(state)) return;
        BlockState connected = state;
        for (Direction direction : HORIZONTAL) {
            BlockPos neighbor = pos.m_121945_(direction);
            // Each neighbour's current state is fed through m_60728_ in turn, so later directions
            // build on the result of earlier ones.
            connected = connected.m_60728_(direction, level.m_8055_(neighbor), level, pos, neighbor);
        }
        // Writes only when the state changed, checked by identity.
        if (connected != state) level.m_7731_(pos, connected, 18);
    }

    public static void refreshHorizontalConnections(Level level, Set<Long> occupiedBlocks) {
        // Expands the packed positions by their four horizontal neighbours, so blocks just outside
        // the structure also reconnect to it. It then reshapes every connecting block except
        // benches, and finally recomputes bench legs over the same expanded set. Duplicate
        // positions collapse in the HashSet.
        Set<BlockPos> refreshPositions = new HashSet<>();
        for (long packed : occupiedBlocks) {
            BlockPos pos = BlockPos.m_122022_(packed);
            refreshPositions.add(pos);
            for (Direction direction : Direction.Plane.HORIZONTAL) refreshPositions.add(pos.m_121945_(direction));
        }

        for (BlockPos pos : refreshPositions) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60734_() instanceof BenchStructureDecorBlock || !hasHorizontalConnections(state)) continue;
            BlockState connected = state;
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos neighborPos = pos.m_121945_(direction);
                connected = connected.m_60728_(direction, level.m_8055_(neighborPos), level, pos, neighborPos);
            }
            if (connected != state) level.m_7731_(pos, connected, 18);
        }
        refreshBenchConnections(level, refreshPositions);
    }

    /**
     * Recomputes bench legs from same-axis neighbours after a complete template
     * or chunk has been written, so the result does not depend on which
     * segment is placed first.
     */
    private static void refreshBenchConnections(Level level, Set<BlockPos> refreshPositions) {
        // Looks only at positions in the given set that currently hold a bench; other blocks are
        // ignored.
        for (BlockPos pos : refreshPositions) {
            BlockState state = level.m_8055_(pos);
            if (!(state.m_60734_() instanceof BenchStructureDecorBlock bench)) continue;
            BenchStructureDecorBlock.Legs legs;
            Direction.Axis axis = state.m_61143_(BenchStructureDecorBlock.AXIS);
            if (axis == Direction.Axis.X) {
                boolean first = sameAxisBench(level, bench, state, pos.m_122024_());
                boolean second = sameAxisBench(level, bench, state, pos.m_122029_());
                // X-axis benches check the m_122024_ and m_122029_ neighbours. Only the first
                // gives LEFT, only the second gives RIGHT, neither gives BOTH and both give NONE.
                legs = first && !second ? BenchStructureDecorBlock.Legs.LEFT :
                        !first && second ? BenchStructureDecorBlock.Legs.RIGHT :
                                !first ? BenchStructureDecorBlock.Legs.BOTH : BenchStructureDecorBlock.Legs.NONE;
            } else {
                boolean south = sameAxisBench(level, bench, state, pos.m_122019_());
                boolean north = sameAxisBench(level, bench, state, pos.m_122012_());
                // Z-axis benches check south and north. Only north gives RIGHT, only south gives
                // LEFT, neither gives BOTH and both give NONE.
                legs = north && !south ? BenchStructureDecorBlock.Legs.RIGHT :
                        !north && south ? BenchStructureDecorBlock.Legs.LEFT :
                                !north ? BenchStructureDecorBlock.Legs.BOTH : BenchStructureDecorBlock.Legs.NONE;
            }
            BlockState corrected = state.m_61124_(BenchStructureDecorBlock.LEGS, legs);
            if (corrected != state) level.m_7731_(pos, corrected, 18);
        }
    }

    private static boolean sameAxisBench(BlockGetter level, BenchStructureDecorBlock bench, BlockState state, BlockPos neighborPos) {
        // The neighbour must be the same bench block on the same axis; a perpendicular bench
        // beside it does not count.
        BlockState neighbor = level.m_8055_(neighborPos);
        return neighbor.m_60734_() == bench &&
                neighbor.m_61143_(BenchStructureDecorBlock.AXIS) == state.m_61143_(BenchStructureDecorBlock.AXIS);
    }

    private static boolean hasHorizontalConnections(BlockState state) {
        // Walls, fences, iron bars and benches count by class. Any other block counts only if its
        // state has all four properties checked here.
        return state.m_60734_() instanceof WallBlock || state.m_60734_() instanceof FenceBlock ||
                state.m_60734_() instanceof IronBarsBlock || state.m_60734_() instanceof BenchStructureDecorBlock ||
                state.m_61138_(BlockStateProperties.f_61368_) && state.m_61138_(BlockStateProperties.f_61369_) &&
                state.m_61138_(BlockStateProperties.f_61370_) && state.m_61138_(BlockStateProperties.f_61371_);
    }

    private static Rotation rotationFor(Direction facing) {
        // NORTH, and any facing not listed, leaves states unrotated.
        return switch (facing) {
            case EAST -> Rotation.CLOCKWISE_90;
            case SOUTH -> Rotation.CLOCKWISE_180;
            case WEST -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    /**
     * Parsed form of one template file, shared through TEMPLATE_CACHE by every placement of that
     * path. layers is indexed [y][z][x], with 0 for an empty cell. rules maps ids to block states,
     * and the offsets place the anchor inside the box.
     */
    private record AwsTemplate(
            int sizeX,
            int sizeY,
            int sizeZ,
            int offsetX,
            int offsetY,
            int offsetZ,
            int[][][] layers,
            Map<Integer, AwsTemplate.RuleState> rules,
            List<AwsTemplate.EntityRule> entities,
            boolean survival,
            boolean unique,
            boolean preventNaturalHostileSpawns,
            boolean selectiveCarving,
            String name,
            String path,
            List<CliffSites.Cover> cliffCovers,
            CliffSites.Shell cliffShell) {
        static AwsTemplate load(String templatePath) {
            // Reads size= and offset= first; the last line of each wins, and the defaults are
            // 1,1,1 and 0,0,0. It then allocates the grid and either assembles the mountain city
            // from its modules or parses layers, rules, entities and flag lines. Flags match whole
            // trimmed lines, ignoring case. name falls back to the path. Cliff covers and the
            // shell come from cliffCover= lines.
            List<String> lines = readLines(templatePath);
            int[] size = new int[] { 1, 1, 1 };
            int[] offset = new int[] { 0, 0, 0 };

            for (String line : lines) {
                if (line.startsWith("size=")) {
                    size = parseTriplet(line.substring("size=".length()));
                } else if (line.startsWith("offset=")) {
                    offset = parseTriplet(line.substring("offset=".length()));
                }
            }

            int[][][] layers = new int[size[1]][size[2]][size[0]];
            if (DwarfMountainSites.isCity(templatePath)) {
                return assembleCity(templatePath, size, offset, layers);
            }
            parseLayers(lines, size, layers);
            Map<Integer, RuleState> rules = parseRules(lines);
            List<EntityRule> entities = parseEntities(lines);
            boolean survival = lines.stream().anyMatch(line -> line.trim().equalsIgnoreCase("survival=true"));
            boolean unique = lines.stream().anyMatch(line -> line.trim().equalsIgnoreCase("unique=true"));
            boolean preventNaturalHostileSpawns = lines.stream()
                    .anyMatch(line -> line.trim().equalsIgnoreCase("preventNaturalHostileSpawns=true"));
            boolean selectiveCarving = lines.stream()
                    .anyMatch(line -> line.trim().equalsIgnoreCase("selectiveCarving=true"));
            String name = lines.stream()
                    .filter(line -> line.startsWith("name="))
                    .map(line -> line.substring(5).trim())
                    .findFirst()
                    .orElse(templatePath);
            List<CliffSites.Cover> cliffCovers = CliffSites.Cover.parseAll(
                    lines.stream().filter(line -> line.startsWith("cliffCover="))
                            .map(line -> line.substring("cliffCover=".length())).toList(),
                    size, offset);
            CliffSites.Shell cliffShell = CliffSites.Shell.create(cliffCovers, layers);
            return new AwsTemplate(size[0], size[1], size[2], offset[0], offset[1], offset[2], layers, rules, entities, survival,
                    unique, preventNaturalHostileSpawns, selectiveCarving, name, templatePath, cliffCovers, cliffShell);
        }

        private static AwsTemplate assembleCity(String path, int[] size, int[] offset, int[][][] layers) {
            // Loads each module as its own template and copies its cells into the shared grid at
            // its offset, renumbering rule ids so modules cannot collide. Every module must be
            // selective-carving and free of entities, lie fully inside the city box and not
            // overlap another. Any violation throws, which aborts the whole city load.
            Map<Integer, RuleState> rules = new HashMap<>();
            for (DwarfMountainSites.Module module : DwarfMountainSites.cityModules()) {
                AwsTemplate part = AwsTemplate.load(module.path());
                if (!part.selectiveCarving || !part.entities.isEmpty()) {
                    throw new IllegalStateException("Invalid city module " + module.path());
                }
                // For example, a city offset x of 10, module x of 4 and part offsetX of 2 give x0
                // = 12.
                int x0 = offset[0] + module.x() - part.offsetX;
                // Module z runs toward negative template z.
                int y0 = offset[1] + module.y() - part.offsetY;
                int z0 = offset[2] - module.z() - part.offsetZ;
                if (x0 < 0 || y0 < 0 || z0 < 0 || x0 + part.sizeX > size[0] ||
                        y0 + part.sizeY > size[1] || z0 + part.sizeZ > size[2]) {
                    throw new IllegalStateException("City module outside its bounds: " + module.path());
                }
                Map<Integer, Integer> palette = new HashMap<>();
                part.rules.forEach((id, state) -> {
                    // Merged ids are numbered 1, 2, 3 and so on in insertion order, so each
                    // module's rules receive a fresh block of ids.
                    int merged = rules.size() + 1;
                    rules.put(merged, state);
                    palette.put(id, merged);
                });
                for (int y = 0; y < part.sizeY; y++) for (int z = 0; z < part.sizeZ; z++)
                    for (int x = 0; x < part.sizeX; x++) {
                    int rule = part.layers[y][z][x];
                    if (rule != 0) {
                        Integer mapped = palette.get(rule);
                        if (mapped == null || layers[y0 + y][z0 + z][x0 + x] != 0) {
                            throw new IllegalStateException("Unresolved or overlapping city cell in " + module.path());
                        }
                        layers[y0 + y][z0 + z][x0 + x] = mapped;
                    }
                }
            }
            // The city carries no entities, covers or flags. It is always selective-carving and
            // always has the fixed name given here.
            return new AwsTemplate(size[0], size[1], size[2], offset[0], offset[1], offset[2], layers, rules, List.of(),
                    false, false, false, true, "DwarfRiftcrestCity", path, List.of(),
                    new CliffSites.Shell(List.of()));
        }

        List<ResourceInfo> resources() {
            // Counts one item per visible, non-air cell, taken from the block's item. Blocks whose
            // item is the Items.f_41852_ constant are left out. The result is sorted by id string,
            // so the list order is stable.
            Map<ResourceLocation, Integer> counts = new HashMap<>();
            for (int[][] layer : layers) for (int[] row : layer) for (int rule : row) {
                RuleState ruleState = rules.get(rule);
                if (ruleState == null || ruleState.state().m_60795_() || ruleState.isInvisibleProxy()) continue;
                Item item = ruleState.state().m_60734_().m_5456_();
                if (item != Items.f_41852_) counts.merge(BuiltInRegistries.f_257033_.m_7981_(item), 1, Integer::sum);
            }
            return counts.entrySet().stream()
                    .sorted(Map.Entry.comparingByKey(Comparator.comparing(ResourceLocation::toString)))
                    .map(entry -> new ResourceInfo(entry.getKey(), entry.getValue()))
                    .toList();
        }

        PreviewData preview(BlockPos origin, Direction facing) {
            // Lists only visible, non-air cells, each with its rotated state at its rotated world
            // position. The list is copied with List.copyOf before it is returned.
            BlockPos min = structureMin(origin, facing);
            int turns = (facing.m_122416_() + 2) % 4;
            Rotation rotation = rotationFor(facing);
            List<PreviewBlock> blocks = new ArrayList<>();
            for (int y = 0; y < sizeY; y++) {
                for (int z = 0; z < sizeZ; z++) {
                    for (int x = 0; x < sizeX; x++) {
                        RuleState rule = rules.get(layers[y][z][x]);
                        if (rule == null || rule.state().m_60795_() || rule.isInvisibleProxy()) {
                            continue;
                        }
                        BlockPos target = rotateInArea(new BlockPos(x, y, z), turns).m_121955_(min);
                        blocks.add(new PreviewBlock(target, rule.state().m_60717_(rotation)));
                    }
                }
            }
            return new PreviewData(min, structureMax(min, facing), List.copyOf(blocks));
        }

        boolean place(Level level, BlockPos origin, Direction facing, boolean fillUnconfiguredContainers) {
            // origin goes through structureMin first. Selective-carving templates may refuse the
            // site and return false; all others return true.
            BlockPos min = structureMin(origin, facing);
            if (selectiveCarving) return placeCarved(level, min, facing, origin, fillUnconfiguredContainers);
            placeAtMin(level, min, facing, true, fillUnconfiguredContainers);
            return true;
        }

        private boolean placeCarved(Level level, BlockPos min, Direction facing, @Nullable BlockPos marker,
                boolean fillUnconfiguredContainers) {
            return placeCarved(level, min, facing, marker, fillUnconfiguredContainers, false);
        }

        private boolean placeCarved(Level level, BlockPos min, Direction facing, @Nullable BlockPos marker,
                boolean fillUnconfiguredContainers, boolean naturalCliff) {
            // Validation pass only. Every carving or solid cell must be accepted by both level
            // checks below, and must hold air or accepted terrain without fluid. Natural cliffs
            // also forbid block entities and keep carving cells away from fluid. The first failing
            // cell returns false before any write; after full success the ordinary clearing
            // placement runs.
            int turns = (facing.m_122416_() + 2) % 4;
            for (int y = 0; y < sizeY; y++) for (int z = 0; z < sizeZ; z++) for (int x = 0; x < sizeX; x++) {
                int rule = layers[y][z][x];
                if (!isCarvingRule(rule) && !isSolidRule(rule)) continue;
                BlockPos target = rotateInArea(new BlockPos(x, y, z), turns).m_121955_(min);
                // Either level check failing for one target refuses the whole site.
                if (level.m_151570_(target) || !level.m_6857_().m_61937_(target)) return false;
                BlockState existing = level.m_8055_(target);
                // The marker position is skipped only while it still holds the cemetery skull
                // marker block, so the clicked marker does not block its own placement.
                if (target.equals(marker) && existing.m_60734_() instanceof UndeadCemeterySkullMarkerBlock) continue;
                // The condition groups as (naturalCliff && ServerLevel) ? mountain test : basic
                // test, so non-cliff carving uses isBasicNaturalTerrain.
                if (!existing.m_60795_() && (!existing.m_60819_().m_76178_() || (naturalCliff &&
                        level instanceof ServerLevel server
                                ? !naturalMountainTerrain(server, target, existing)
                                : !isBasicNaturalTerrain(existing)))) return false;
                if (naturalCliff && (level.m_7702_(target) != null || isCarvingRule(rule) &&
                        CliffSites.touchesFluid(level, target))) return false;
            }
            placeAtMin(level, min, facing, true, fillUnconfiguredContainers);
            return true;
        }

        private IncrementalStep clearIncremental(ServerLevel level, BlockPos origin, Direction facing, int cursor, int budget, BlockPos builderPos) {
            // Clears natural terrain where the template will place a visible block, skipping the
            // builder position and any block entity. budget caps successful clears, and
            // inspectionLimit caps the cells looked at: at least 256, or 16 per budget unit. This
            // ends a call even across a long run of skipped cells. For example, budget 20 inspects
            // at most 320 cells.
            BlockPos min = structureMin(origin, facing);
            int turns = (facing.m_122416_() + 2) % 4;
            int volume = sizeX * sizeY * sizeZ;
            int next = Math.max(0, cursor);
            int used = 0;
            int inspected = 0;
            int inspectionLimit = Math.max(256, Math.max(0, budget) * 16);
            while (next < volume && used < Math.max(0, budget) && inspected++ < inspectionLimit) {
                BlockPos local = localFromIndex(next++);
                RuleState templateRule = rules.get(layers[local.m_123342_()][local.m_123343_()][local.m_123341_()]);
                if (templateRule == null || templateRule.state().m_60795_() || templateRule.isInvisibleProxy()) continue;
                BlockPos target = rotateInArea(local, turns).m_121955_(min);
                BlockState existing = level.m_8055_(target);
                if (!target.equals(builderPos) && level.m_7702_(target) == null &&
                        isBasicNaturalTerrain(existing) && level.m_7731_(target, Blocks.f_50016_.m_49966_(), 18)) used++;
            }
            return new IncrementalStep(next, used);
        }

        private IncrementalStep placeIncremental(ServerLevel level, BlockPos origin, Direction facing, int cursor, int budget, BlockPos builderPos) {
            // Writes one rotated rule state per cell until budget writes succeed or the volume
            // ends. There is no inspection cap here, so a long run of skipped cells is walked
            // within a single call.
            BlockPos min = structureMin(origin, facing);
            int turns = (facing.m_122416_() + 2) % 4;
            Rotation rotation = rotationFor(facing);
            int volume = sizeX * sizeY * sizeZ;
            int next = Math.max(0, cursor);
            int used = 0;
            while (next < volume && used < Math.max(0, budget)) {
                BlockPos local = localFromIndex(next++);
                RuleState ruleState = rules.get(layers[local.m_123342_()][local.m_123343_()][local.m_123341_()]);
                if (ruleState == null || ruleState.state().m_60795_() || ruleState.isInvisibleProxy()) continue;
                BlockPos target = rotateInArea(local, turns).m_121955_(min);
                if (target.equals(builderPos)) continue;
                BlockState intended = ruleState.state().m_60717_(rotation);
                BlockState existing = level.m_8055_(target);
                // Skip cells already done, block entities, and anything that is not natural terrain.
                if (existing.equals(intended)) continue;
                if (!existing.m_60795_() && (level.m_7702_(target) != null || !isBasicNaturalTerrain(existing))) continue;
                if (level.m_7731_(target, intended, 18)) used++;
            }
            return new IncrementalStep(next, used);
        }

        private void finishIncremental(ServerLevel level, BlockPos origin, Direction facing) {
            // After writing the origin cell, runs the same post-pass as placeAtMin over every
            // visible cell, including cells the incremental steps skipped. Containers never
            // receive inferred loot and flags get no territory. Entities are placed immediately,
            // not on the server executor.
            BlockPos min = structureMin(origin, facing);
            int turns = (facing.m_122416_() + 2) % 4;
            Rotation rotation = rotationFor(facing);
            List<PlacedRule> placedRules = new ArrayList<>();
            // The builder block at the origin is removed; the template's own block there replaces it.
            level.m_7471_(origin, false);
            for (int y = 0; y < sizeY; y++) for (int z = 0; z < sizeZ; z++) for (int x = 0; x < sizeX; x++) {
                RuleState ruleState = rules.get(layers[y][z][x]);
                if (ruleState == null || ruleState.state().m_60795_() || ruleState.isInvisibleProxy()) continue;
                BlockPos target = rotateInArea(new BlockPos(x, y, z), turns).m_121955_(min);
                if (target.equals(origin)) level.m_7731_(target, ruleState.state().m_60717_(rotation), 18);
                placedRules.add(new PlacedRule(target, ruleState));
            }
            refreshHorizontalConnections(level, placedRules);
            normalizeDoors(level, placedRules);
            connectStructureChests(level, min, turns);
            for (PlacedRule placed : placedRules) {
                BlockPos target = placed.pos(); RuleState ruleState = placed.rule();
                if (level.m_7702_(target) instanceof ProtectionFlagBlockEntity flag) flag.loadFromOldTemplateData(ruleState.data());
                else if (level.m_7702_(target) instanceof AdvancedSpawnerBlockEntity spawner) spawner.loadFromOldTemplateData(ruleState.data());
                else configureStructureLoot(level, target, ruleState.data(), false);
            }
            for (EntityRule entity : entities) entity.place(level, min, turns, sizeX, sizeZ);
        }

        private BlockPos localFromIndex(int index) {
            // Inverse of y * sizeX * sizeZ + z * sizeX + x. For example, with sizeX 4 and sizeZ 3,
            // index 17 is x 1, y 1, z 1.
            int layerSize = sizeX * sizeZ;
            int y = index / layerSize;
            int withinLayer = index % layerSize;
            int z = withinLayer / sizeX;
            int x = withinLayer % sizeX;
            return new BlockPos(x, y, z);
        }

        void placeAtMin(Level level, BlockPos min, Direction facing, boolean clearAir, boolean fillUnconfiguredContainers) {
            // Clears the whole volume with nothing protected and no column limit.
            placeAtMin(level, min, facing, clearAir, Set.of(), false, fillUnconfiguredContainers);
        }

        void placeAtMinPreserving(Level level, BlockPos min, Direction facing, Set<Long> protectedBlocks,
                boolean fillUnconfiguredContainers) {
            placeAtMin(level, min, facing, true, protectedBlocks, true, fillUnconfiguredContainers);
        }

        private void placeAtMin(Level level, BlockPos min, Direction facing, boolean clearAir,
                Set<Long> protectedBlocks, boolean templateAirOnly, boolean fillUnconfiguredContainers) {
            placeAtMin(level, min, facing, clearAir, protectedBlocks, templateAirOnly, fillUnconfiguredContainers,
                    null, false);
        }

        /** When columns is given, clearing is limited to those template columns. */
        private void placeAtMin(Level level, BlockPos min, Direction facing, boolean clearAir,
                Set<Long> protectedBlocks, boolean templateAirOnly, boolean fillUnconfiguredContainers,
                BitSet columns, boolean solidGround) {
            int turns = (facing.m_122416_() + 2) % 4;
            Rotation rotation = rotationFor(facing);
            List<PlacedRule> placedRules = new ArrayList<>();
            // Clearing finishes before any write, so it cannot erase blocks placed by this same
            // call.
            if (clearAir) clearTemplateVolume(level, min, turns, protectedBlocks, templateAirOnly, columns, solidGround);
            for (int y = 0; y < sizeY; y++) {
                for (int z = 0; z < sizeZ; z++) {
                    for (int x = 0; x < sizeX; x++) {
                        int rule = layers[y][z][x];
                        if (rule == 0) continue;
                        RuleState ruleState = rules.get(rule);
                        if (ruleState == null || ruleState.state().m_60795_() || ruleState.isInvisibleProxy()) continue;

                        BlockState state = ruleState.state();
                        BlockPos local = new BlockPos(x, y, z);
                        BlockPos target = rotateInArea(local, turns).m_121955_(min);
                        // Every visible rule is written even over existing blocks; protectedBlocks
                        // and columns only limit the clearing pass.
                        level.m_7731_(target, state.m_60717_(rotation), 18);
                        placedRules.add(new PlacedRule(target, ruleState));
                    }
                }
            }
            // The post-pass order is connections, then doors, then chest pairing, then block
            // entity data, all over the cells written in this call.
            refreshHorizontalConnections(level, placedRules);
            normalizeDoors(level, placedRules);
            connectStructureChests(level, min, turns);
            for (PlacedRule placed : placedRules) {
                BlockPos target = placed.pos();
                RuleState ruleState = placed.rule();
                if (level.m_7702_(target) instanceof ProtectionFlagBlockEntity flag) {
                    flag.loadFromOldTemplateData(ruleState.data());
                    if (fillUnconfiguredContainers) {
                        flag.configureTerritory(min, structureMax(min, facing), preventNaturalHostileSpawns);
                    }
                } else if (level.m_7702_(target) instanceof AdvancedSpawnerBlockEntity spawner) {
                    spawner.loadFromOldTemplateData(ruleState.data());
                } else {
                    configureStructureLoot(level, target, ruleState.data(), fillUnconfiguredContainers);
                }
            }

            if (!entities.isEmpty() && level instanceof ServerLevel serverLevel) {
                // The entity rules are copied before the task is scheduled. Entities spawn only on
                // a ServerLevel; any other level gets none.
                List<EntityRule> pendingEntities = List.copyOf(entities);
                // Entities are added in a task on the server executor after the blocks are placed.
                serverLevel.m_7654_().execute(() -> {
                    AncientWarfareCore.LOG.info("Placing {} AWS entity rules", pendingEntities.size());
                    for (EntityRule entity : pendingEntities) {
                        entity.place(serverLevel, min, turns, sizeX, sizeZ);
                    }
                });
            }
        }

        private void placeChunk(ServerLevel level, BlockPos min, Direction facing, ChunkPos chunk) {
            // Writes blocks only. Chest pairing, block entity setup and entities are left to
            // connectChunk, configureChunk and finishPhasedPlacement.
            int turns = (facing.m_122416_() + 2) % 4;
            Rotation rotation = rotationFor(facing);
            List<PlacedRule> placedRules = new ArrayList<>();
            // Select by the final rotated XZ column, so each whole column
            // belongs to exactly one chunk.
            int chunkMinX = chunk.m_45604_();
            int chunkMaxX = chunk.m_45608_();
            int chunkMinZ = chunk.m_45605_();
            int chunkMaxZ = chunk.m_45609_();
            for (int z = 0; z < sizeZ; z++) for (int x = 0; x < sizeX; x++) {
                BlockPos column = rotateInArea(new BlockPos(x, 0, z), turns).m_121955_(min);
                if (column.m_123341_() < chunkMinX || column.m_123341_() > chunkMaxX ||
                        column.m_123343_() < chunkMinZ || column.m_123343_() > chunkMaxZ) continue;
                for (int y = 0; y < sizeY; y++) {
                    int rule = layers[y][z][x];
                    if (rule == 0) continue;
                    RuleState ruleState = rules.get(rule);
                    if (ruleState == null || ruleState.state().m_60795_() || ruleState.isInvisibleProxy()) continue;
                    BlockPos target = rotateInArea(new BlockPos(x, y, z), turns).m_121955_(min);
                    level.m_7731_(target, ruleState.state().m_60717_(rotation), 18);
                    placedRules.add(new PlacedRule(target, ruleState));
                }
            }
            refreshHorizontalConnections(level, placedRules);
            normalizeDoors(level, placedRules);
        }

        private void finishPhasedPlacement(ServerLevel level, BlockPos min, Direction facing) {
            // Places every entity rule directly, with random ids, so calling it twice places them
            // twice.
            int turns = (facing.m_122416_() + 2) % 4;
            for (EntityRule entity : entities) entity.place(level, min, turns, sizeX, sizeZ);
        }

        private void connectChunk(ServerLevel level, BlockPos min, Direction facing, ChunkPos chunk) {
            // Collects every cell of the chunk's columns, not only template cells. After pairing
            // chests it refreshes those cells together with their horizontal neighbours.
            int turns = (facing.m_122416_() + 2) % 4;
            int chunkMinX = chunk.m_45604_();
            int chunkMaxX = chunk.m_45608_();
            int chunkMinZ = chunk.m_45605_();
            int chunkMaxZ = chunk.m_45609_();
            Set<Long> refresh = new HashSet<>();
            for (int z = 0; z < sizeZ; z++) for (int x = 0; x < sizeX; x++) {
                BlockPos column = rotateInArea(new BlockPos(x, 0, z), turns).m_121955_(min);
                if (column.m_123341_() < chunkMinX || column.m_123341_() > chunkMaxX ||
                        column.m_123343_() < chunkMinZ || column.m_123343_() > chunkMaxZ) continue;
                for (int y = 0; y < sizeY; y++) {
                    BlockPos target = rotateInArea(new BlockPos(x, y, z), turns).m_121955_(min);
                    refresh.add(target.m_121878_());
                    BlockState state = level.m_8055_(target);
                    if (!(state.m_60734_() instanceof ChestBlock) ||
                            state.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE) continue;
                    Direction partnerDirection = state.m_61143_(ChestBlock.f_51478_).m_122427_();
                    BlockPos partnerPos = target.m_121945_(partnerDirection);
                    BlockState partner = level.m_8055_(partnerPos);
                    if (partner.m_60713_(state.m_60734_()) &&
                            partner.m_61143_(ChestBlock.f_51479_) == ChestType.SINGLE &&
                            partner.m_61143_(ChestBlock.f_51478_) == state.m_61143_(ChestBlock.f_51478_)) {
                        // Pairs by the same rule as connectChest. The partner may lie outside this
                        // chunk, as long as it has already been written.
                        level.m_7731_(target, state.m_61124_(ChestBlock.f_51479_, ChestType.LEFT), 2);
                        level.m_7731_(partnerPos, partner.m_61124_(ChestBlock.f_51479_, ChestType.RIGHT), 2);
                    }
                }
            }
            AwsTemplatePlacer.refreshHorizontalConnections(level, refresh);
        }

        private void configureChunk(ServerLevel level, BlockPos min, Direction facing, ChunkPos chunk,
                boolean fillUnconfiguredContainers) {
            int turns = (facing.m_122416_() + 2) % 4;
            int chunkMinX = chunk.m_45604_();
            int chunkMaxX = chunk.m_45608_();
            int chunkMinZ = chunk.m_45605_();
            int chunkMaxZ = chunk.m_45609_();
            for (int z = 0; z < sizeZ; z++) for (int x = 0; x < sizeX; x++) {
                BlockPos column = rotateInArea(new BlockPos(x, 0, z), turns).m_121955_(min);
                if (column.m_123341_() < chunkMinX || column.m_123341_() > chunkMaxX ||
                        column.m_123343_() < chunkMinZ || column.m_123343_() > chunkMaxZ) continue;
                for (int y = 0; y < sizeY; y++) {
                    RuleState ruleState = rules.get(layers[y][z][x]);
                    if (ruleState == null || ruleState.state().m_60795_() || ruleState.isInvisibleProxy()) continue;
                    BlockPos target = rotateInArea(new BlockPos(x, y, z), turns).m_121955_(min);
                    if (level.m_7702_(target) instanceof ProtectionFlagBlockEntity flag) {
                        flag.loadFromOldTemplateData(ruleState.data());
                        flag.configureTerritory(min, structureMax(min, facing), preventNaturalHostileSpawns);
                    } else if (level.m_7702_(target) instanceof AdvancedSpawnerBlockEntity spawner) {
                        spawner.loadFromOldTemplateData(ruleState.data());
                    } else {
                        configureStructureLoot(level, target, ruleState.data(), fillUnconfiguredContainers);
                    }
                }
            }
        }

        private BlockPos structureMax(BlockPos min, Direction facing) {
            // For example, a 5 by 4 by 3 template facing along the X axis is 3 wide in x and 5
            // deep in z, so max = min + (2, 3, 4).
            return min.m_7918_(rotatedSizeX(facing) - 1, sizeY - 1, rotatedSizeZ(facing) - 1);
        }

        private int rotatedSizeX(Direction facing) {
            return facing.m_122434_() == Direction.Axis.X ? sizeZ : sizeX;
        }

        private int rotatedSizeZ(Direction facing) {
            return facing.m_122434_() == Direction.Axis.X ? sizeX : sizeZ;
        }

        private static void refreshHorizontalConnections(Level level, List<PlacedRule> placedRules) {
            // Packs the written positions and delegates; the outer method adds their horizontal
            // neighbours.
            Set<Long> refreshPositions = new HashSet<>();
            for (PlacedRule placed : placedRules) {
                BlockPos pos = placed.pos();
                refreshPositions.add(pos.m_121878_());
            }
            AwsTemplatePlacer.refreshHorizontalConnections(level, refreshPositions);
        }

        private static void normalizeDoors(Level level, List<PlacedRule> placedRules) {
            // Gathers the lower-half position of each door cell, without duplicates. For each
            // complete pair it then copies one property from the upper half to the lower half, and
            // three from the lower half to the upper half, so both halves agree however the
            // template stored them. Incomplete pairs are left untouched.
            Set<BlockPos> lowerDoors = new HashSet<>();
            for (PlacedRule placed : placedRules) {
                BlockState state = level.m_8055_(placed.pos());
                if (!(state.m_60734_() instanceof DoorBlock) || !state.m_61138_(DoorBlock.f_52730_)) continue;
                lowerDoors.add(state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER ? placed.pos() : placed.pos().m_7495_());
            }

            for (BlockPos lowerPos : lowerDoors) {
                BlockPos upperPos = lowerPos.m_7494_();
                BlockState lower = level.m_8055_(lowerPos);
                BlockState upper = level.m_8055_(upperPos);
                if (!(lower.m_60734_() instanceof DoorBlock) || !upper.m_60713_(lower.m_60734_()) ||
                        lower.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.LOWER ||
                        upper.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.UPPER) continue;

                BlockState normalizedLower = lower.m_61124_(DoorBlock.f_52728_, upper.m_61143_(DoorBlock.f_52728_));
                BlockState normalizedUpper = upper
                        .m_61124_(DoorBlock.f_52726_, lower.m_61143_(DoorBlock.f_52726_))
                        .m_61124_(DoorBlock.f_52727_, lower.m_61143_(DoorBlock.f_52727_))
                        .m_61124_(DoorBlock.f_52729_, lower.m_61143_(DoorBlock.f_52729_));
                level.m_7731_(lowerPos, normalizedLower, 18);
                level.m_7731_(upperPos, normalizedUpper, 18);
            }
        }

        private Set<Long> occupiedBlocks(BlockPos min, Direction facing) {
            // Counts only solid rule cells, so carving and empty cells are never reported as
            // occupied.
            int turns = (facing.m_122416_() + 2) % 4;
            Set<Long> occupied = new HashSet<>();
            for (int y = 0; y < sizeY; y++) {
                for (int z = 0; z < sizeZ; z++) {
                    for (int x = 0; x < sizeX; x++) {
                        if (!isSolidRule(layers[y][z][x])) continue;
                        occupied.add(rotateInArea(new BlockPos(x, y, z), turns).m_121955_(min).m_121878_());
                    }
                }
            }
            return occupied;
        }

        private void connectStructureChests(Level level, BlockPos min, int turns) {
            // First collects the template cells that now hold a ChestBlock, in a LinkedHashSet so
            // the order is stable. Each single chest then pairs with the neighbour in its facing's
            // m_122427_ direction if that neighbour is also a collected chest of the same block,
            // single, and facing the same way. A chest paired earlier in the loop is no longer
            // SINGLE, so it is not paired twice.
            Set<BlockPos> templateChestPositions = new LinkedHashSet<>();
            for (int y = 0; y < sizeY; y++) {
                for (int z = 0; z < sizeZ; z++) {
                    for (int x = 0; x < sizeX; x++) {
                        // Selective-carving templates only pair chests in their own solid cells.
                        if (selectiveCarving && !isSolidRule(layers[y][z][x])) continue;
                        BlockPos pos = rotateInArea(new BlockPos(x, y, z), turns).m_121955_(min);
                        if (level.m_8055_(pos).m_60734_() instanceof ChestBlock) templateChestPositions.add(pos);
                    }
                }
            }
            for (BlockPos pos : templateChestPositions) {
                BlockState state = level.m_8055_(pos);
                if (!(state.m_60734_() instanceof ChestBlock) || state.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE) continue;
                Direction partnerDirection = state.m_61143_(ChestBlock.f_51478_).m_122427_();
                BlockPos partnerPos = pos.m_121945_(partnerDirection);
                if (!templateChestPositions.contains(partnerPos)) continue;
                BlockState partner = level.m_8055_(partnerPos);
                if (partner.m_60713_(state.m_60734_()) && partner.m_61143_(ChestBlock.f_51479_) == ChestType.SINGLE &&
                        partner.m_61143_(ChestBlock.f_51478_) == state.m_61143_(ChestBlock.f_51478_)) {
                    level.m_7731_(pos, state.m_61124_(ChestBlock.f_51479_, ChestType.LEFT), 2);
                    level.m_7731_(partnerPos, partner.m_61124_(ChestBlock.f_51479_, ChestType.RIGHT), 2);
                }
            }
        }

        private void configureStructureLoot(Level level, BlockPos target, String data, boolean fillUnconfiguredContainers) {
            // Sets up the block entity at target from one rule's data. Chests and structure
            // containers follow the same sequence. They are marked as generated when the data
            // carries any loot hint, and legacy lootSettings are stored. Then an explicit table is
            // applied, or else fixed items are restored, or else an empty container may get an
            // inferred table. Finally the compat hooks run if any loot or fixed items were
            // applied.
            LootDefinition loot = LootDefinition.fromOldTemplate(data);
            // Containers with an item list in the template keep those authored contents.
            boolean fixedRewardContents = data.contains("Items:[{");
            CompoundTag legacyLootSettings = parseLegacyLootSettings(data);
            if (level.m_7702_(target) instanceof ChestBlockEntity chest) {
                if (loot != null || fixedRewardContents || !legacyLootSettings.m_128456_()
                        || data.contains("generatedInventory") || data.contains("inventoryData:")
                        || data.contains("lootSettings:") || data.contains("LootTable:")) {
                    AdvancedLootChestBlock.markGeneratedStructure(chest);
                }
                if (!legacyLootSettings.m_128456_()) {
                    AdvancedLootChestBlock.storeLegacyLootSettings(chest, legacyLootSettings);
                }
                if (loot != null) {
                    AdvancedLootChestBlock.configureLoot(chest, loot.table, loot.rolls, level.f_46441_.m_188505_());
                    AncientWarfareCore.LOG.debug(
                            "AWS loot configured: template={}, pos={}, targetBlock={}, blockEntity={}, table={}, rolls={}, fixedItems={}",
                            name,
                            target,
                            level.m_8055_(target).m_60734_(),
                            chest.getClass().getSimpleName(),
                            loot.table,
                            loot.rolls,
                            fixedRewardContents);
                } else if (fixedRewardContents) {
                    restoreFixedContents(chest, data);
                    AdvancedLootChestBlock.markGeneratedStructure(chest);
                    AncientWarfareCore.LOG.debug(
                            "AWS fixed container restored: template={}, pos={}, targetBlock={}, blockEntity={}",
                            name,
                            target,
                            level.m_8055_(target).m_60734_(),
                            chest.getClass().getSimpleName());
                }
                // Inferred loot needs no explicit table, the caller's flag, the gameplay config
                // switch, an empty chest and no previously configured loot. Setting loot
                // afterwards lets the compat hooks below run for it.
                if (loot == null && fillUnconfiguredContainers && AWCorePlatform.gameplayConfig().fillUnconfiguredStructureContainers()
                        && isEmpty(chest) && !AdvancedLootChestBlock.hasConfiguredLoot(chest)) {
                    StructureEmptyContainerLootResolver.Match inferred =
                            StructureEmptyContainerLootResolver.resolve(level, target, path, name);
                    AdvancedLootChestBlock.configureBasicLoot(chest, inferred.table(), level.f_46441_.m_188505_());
                    loot = new LootDefinition(inferred.table(), 1);
                    AncientWarfareCore.LOG.debug(
                            "AWS empty chest assigned inferred loot: template={}, pos={}, table={}, reason={}",
                            name,
                            target,
                            inferred.table(),
                            inferred.reason());
                }
                if (loot != null || fixedRewardContents) {
                    IceAndFireStructureLootCompat.configure(chest,
                            IceAndFireStructureLootCompat.settingsFor(path, name, unique, data),
                            level.f_46441_.m_188505_());
                    SlashBladeStructureLootCompat.configure(chest, level.f_46441_.m_188505_());
                }
            } else if (level.m_7702_(target) instanceof StructureContainerBlockEntity container) {
                if (loot != null || fixedRewardContents || !legacyLootSettings.m_128456_()
                        || data.contains("generatedInventory") || data.contains("inventoryData:")
                        || data.contains("lootSettings:") || data.contains("LootTable:")) {
                    container.markGeneratedStructure();
                }
                if (!legacyLootSettings.m_128456_()) container.storeLegacyLootSettings(legacyLootSettings);
                if (loot != null) {
                    container.configureStructureLoot(loot.table, loot.rolls, level.f_46441_.m_188505_());
                    AncientWarfareCore.LOG.debug(
                            "AWS structure container loot configured: template={}, pos={}, block={}, container={}, table={}, rolls={}, fixedItems={}",
                            name,
                            target,
                            level.m_8055_(target).m_60734_(),
                            container.getClass().getSimpleName(),
                            loot.table,
                            loot.rolls,
                            fixedRewardContents);
                } else if (fixedRewardContents) {
                    restoreFixedContents(container, data);
                    container.markGeneratedStructure();
                    AncientWarfareCore.LOG.debug(
                            "AWS fixed structure container restored: template={}, pos={}, block={}, container={}",
                            name,
                            target,
                            level.m_8055_(target).m_60734_(),
                            container.getClass().getSimpleName());
                }
                // Unlike the chest branch, there is no configured-loot check here, only the
                // emptiness test.
                if (loot == null && fillUnconfiguredContainers && AWCorePlatform.gameplayConfig().fillUnconfiguredStructureContainers()
                        && isEmpty(container)) {
                    StructureEmptyContainerLootResolver.Match inferred =
                            StructureEmptyContainerLootResolver.resolve(level, target, path, name);
                    container.configureStructureLoot(inferred.table(), 1, level.f_46441_.m_188505_());
                    loot = new LootDefinition(inferred.table(), 1);
                    AncientWarfareCore.LOG.debug(
                            "AWS empty structure container assigned inferred loot: template={}, pos={}, table={}, reason={}",
                            name,
                            target,
                            inferred.table(),
                            inferred.reason());
                }
                if (loot != null || fixedRewardContents) {
                    container.configureIceAndFireLoot(IceAndFireStructureLootCompat.settingsFor(path, name, unique, data),
                            level.f_46441_.m_188505_());
                    container.configureSlashBladeLoot(level.f_46441_.m_188505_());
                }
            } else if (data.contains("lootSettings:") || data.contains("LootTable:\"")) {
                AncientWarfareCore.LOG.warn(
                        "AWS loot metadata has no compatible container block entity: template={}, pos={}, block={}, dataPrefix={}",
                        name,
                        target,
                        level.m_8055_(target).m_60734_(),
                        data.substring(0, Math.min(180, data.length())));
            }
        }

        private static boolean isEmpty(Container container) {
            // Also returns true for a container with zero slots.
            for (int slot = 0; slot < container.m_6643_(); slot++) {
                if (!container.m_8020_(slot).m_41619_()) return false;
            }
            return true;
        }

        private static CompoundTag parseLegacyLootSettings(String data) {
            // Uses the brace-balanced extractor so nested compounds survive. The legacy namespaces
            // listed here are rewritten to ancientwarfare before parsing. A blank or unparsable
            // payload gives an empty tag, which callers read as no settings.
            String settings = extractBalanced(data, "lootSettings:", '{', '}');
            if (settings.isBlank()) return new CompoundTag();
            try {
                return TagParser.m_129359_(settings
                        .replace("ancientwarfarenpc:", "ancientwarfare:")
                        .replace("ancientwarfarestructure:", "ancientwarfare:")
                        .replace("ancientwarfarevehicle:", "ancientwarfare:")
                        .replace("ancientwarfareautomation:", "ancientwarfare:"));
            } catch (Exception exception) {
                AncientWarfareCore.LOG.warn("Unable to preserve legacy lootSettings payload", exception);
                return new CompoundTag();
            }
        }

        private static void restoreFixedContents(Container container, String data) {
            // Reads Items from the teData compound, clears the container, then inserts each stack
            // with a count of at least 1. A parse failure is logged and leaves the container as it
            // stood at the point of failure.
            String teData = extractBalanced(data, "teData:", '{', '}');
            if (teData.isBlank() || !teData.contains("Items:[")) return;
            try {
                String normalized = teData
                        .replace("ancientwarfarenpc:", "ancientwarfare:")
                        .replace("ancientwarfarestructure:", "ancientwarfare:")
                        .replace("ancientwarfarevehicle:", "ancientwarfare:")
                        .replace("ancientwarfareautomation:", "ancientwarfare:");
                CompoundTag tag = TagParser.m_129359_(normalized);
                ListTag items = tag.m_128437_("Items", 10);
                container.m_6211_();
                for (int index = 0; index < items.size(); index++) {
                    CompoundTag itemTag = items.m_128728_(index);
                    ItemStack stack = ItemStack.m_41712_(itemTag);
                    if (stack.m_41619_()) continue;
                    // Stored slot positions are not used; stacks are packed from the first free
                    // slot onward.
                    insertFixedStack(container, stack, Math.max(1, stack.m_41613_()));
                }
                if (container instanceof BlockEntity blockEntity) blockEntity.m_6596_();
            } catch (Exception exception) {
                AncientWarfareCore.LOG.warn("Unable to restore fixed AWS container contents", exception);
            }
        }

        private static void insertFixedStack(Container container, ItemStack source, int count) {
            // Tops up matching partial stacks first, then fills empty slots with copies capped at
            // the stack limit. Any count left over when the slots run out is dropped. For example,
            // 70 items with a limit of 64 in an empty container give slots of 64 and 6.
            int remaining = count;
            for (int slot = 0; slot < container.m_6643_() && remaining > 0; slot++) {
                ItemStack existing = container.m_8020_(slot);
                if (existing.m_41619_() || !ItemStack.m_150942_(existing, source) ||
                        existing.m_41613_() >= existing.m_41741_()) continue;
                int moved = Math.min(remaining, existing.m_41741_() - existing.m_41613_());
                existing.m_41769_(moved);
                remaining -= moved;
            }
            for (int slot = 0; slot < container.m_6643_() && remaining > 0; slot++) {
                if (!container.m_8020_(slot).m_41619_()) continue;
                ItemStack split = source.m_41777_();
                split.m_41764_(Math.min(remaining, split.m_41741_()));
                container.m_6836_(slot, split);
                remaining -= split.m_41613_();
            }
        }

        /**
         * Loot table and roll count read from legacy rule data.
         */
        private record LootDefinition(ResourceLocation table, int rolls) {
            private static final ResourceLocation SIMPLE_DUNGEON = new ResourceLocation("minecraft", "chests/simple_dungeon");

            static LootDefinition fromOldTemplate(String data) {
                // Prefers the lootSettings compound when present, otherwise the whole data. A
                // named table other than "minecraft:" wins when hasLoot is set or a LootTable key
                // exists, with at least one roll. Otherwise lootLevel 1 to 3 picks the simple
                // dungeon table with that many rolls, and anything else returns null. For example,
                // data with only lootLevel:2 gives simple_dungeon with 2 rolls.
                String settings = extractBalanced(data, "lootSettings:", '{', '}');
                String lootData = settings.isBlank() ? data : settings;
                int level = parseSimpleInt(lootData, "lootLevel", parseSimpleInt(data, "lootLevel", 0));
                String oldTable = extract(lootData, "lootTableName:\"", "\"");
                if (oldTable.isBlank()) oldTable = extract(lootData, "LootTable:\"", "\"");
                boolean hasLoot = lootData.contains("hasLoot:1b") || lootData.contains("hasLoot:true") ||
                        data.contains("hasLoot:1b") || data.contains("hasLoot:true");
                if (!oldTable.isBlank() && !oldTable.equals("minecraft:") &&
                        (hasLoot || lootData.contains("LootTable:\""))) {
                    int rolls = Math.max(1, parseSimpleInt(lootData, "lootRolls",
                            parseSimpleInt(data, "lootRolls", 1)));
                    return new LootDefinition(mapOldTable(oldTable), rolls);
                }
                // Otherwise loot levels 1 to 3 roll the simple dungeon table that many times.
                return switch (level) {
                    case 1, 2, 3 -> new LootDefinition(SIMPLE_DUNGEON, level);
                    default -> null;
                };
            }

            private static ResourceLocation mapOldTable(String oldTable) {
                // Delegates table translation to StructureLootTierResolver.
                return StructureLootTierResolver.resolveLegacyTable(oldTable);
            }

            private static int parseSimpleInt(String text, String key, int fallback) {
                // Reads only the digits right after the first "key:". When none follow, as in
                // "lootRolls:-3", parseInt fails and the fallback is returned.
                int start = text.indexOf(key + ":");
                if (start < 0) return fallback;
                start += key.length() + 1;
                int end = start;
                while (end < text.length() && Character.isDigit(text.charAt(end))) end++;
                try {
                    return Integer.parseInt(text.substring(start, end));
                } catch (NumberFormatException exception) {
                    return fallback;
                }
            }
        }

        private void clearTemplateVolume(Level level, BlockPos min, int turns, Set<Long> protectedBlocks,
                boolean templateAirOnly, BitSet columns, boolean solidGround) {
            BlockState air = Blocks.f_50016_.m_49966_();
            // started records, per unrotated column z * sizeX + x, whether a solid cell has been
            // met at a lower y. y is the outer loop, so lower layers are always seen first.
            BitSet started = solidGround ? new BitSet(sizeX * sizeZ) : null;
            for (int y = 0; y < sizeY; y++) {
                for (int z = 0; z < sizeZ; z++) {
                    for (int x = 0; x < sizeX; x++) {
                        if (columns != null && !columns.get(z * sizeX + x)) continue;
                        int rule = layers[y][z][x];
                        if (selectiveCarving && !isCarvingRule(rule)) continue;
                        if (templateAirOnly && isSolidRule(rule)) {
                            if (solidGround) started.set(z * sizeX + x);
                            continue;
                        }
                        // With solid ground, cells below offsetY are only cleared
                        // once a solid cell has been met lower in the same column.
                        if (solidGround && y < offsetY && !started.get(z * sizeX + x)) continue;
                        BlockPos target = rotateInArea(new BlockPos(x, y, z), turns).m_121955_(min);
                        if (protectedBlocks.contains(target.m_121878_()) || level.m_8055_(target).m_60795_()) continue;
                        level.m_7731_(target, air, 18);
                    }
                }
            }
        }

        private boolean isCarvingRule(int rule) {
            // A carving rule is one whose state is the Blocks.f_50627_ block. Selective templates
            // clear only these cells.
            RuleState state = rules.get(rule);
            return state != null && state.state().m_60713_(Blocks.f_50627_);
        }

        private boolean isSolidRule(int rule) {
            // Id 0, ids without a rule, air states and invisible proxies are not solid.
            if (rule == 0) return false;
            RuleState ruleState = rules.get(rule);
            return ruleState != null && !ruleState.state().m_60795_() && !ruleState.isInvisibleProxy();
        }

        private static List<EntityRule> parseEntities(List<String> lines) {
            // Blocks run from an exact "entity:" line to ":endentity". plugin= is read from inside
            // the block, and the lines between data: and :enddata are joined without separators.
            // Only awGate and AWVehicle rules are kept; other plugins are dropped silently.
            List<EntityRule> entities = new ArrayList<>();
            for (int i = 0; i < lines.size(); i++) {
                if (!lines.get(i).equals("entity:")) continue;
                String plugin = "";
                StringBuilder data = new StringBuilder();
                boolean inData = false;
                for (i++; i < lines.size() && !lines.get(i).equals(":endentity"); i++) {
                    String line = lines.get(i).trim();
                    if (line.startsWith("plugin=")) plugin = line.substring("plugin=".length());
                    else if (line.equals("data:")) inData = true;
                    else if (line.equals(":enddata")) inData = false;
                    else if (inData) data.append(line);
                }
                if ("awGate".equals(plugin) || "AWVehicle".equals(plugin)) {
                    entities.add(new EntityRule(plugin, data.toString()));
                }
            }
            return entities;
        }

        private BlockPos structureMin(BlockPos origin, Direction facing) {
            // c1 steps offsetX along the facing's m_122428_ direction, offsetZ along the facing
            // and offsetY down. c2 then spans the template's extent from c1. Taking the per-axis
            // minimum of the two corners gives the lowest corner, whichever way the steps pointed.
            BlockPos c1 = origin.m_5484_(facing.m_122428_(), offsetX).m_5484_(facing, offsetZ).m_6630_(-offsetY);
            BlockPos c2 = c1.m_5484_(facing.m_122427_(), sizeX - 1).m_5484_(facing, -(sizeZ - 1)).m_6630_(sizeY - 1);
            return new BlockPos(
                    Math.min(c1.m_123341_(), c2.m_123341_()),
                    Math.min(c1.m_123342_(), c2.m_123342_()),
                    Math.min(c1.m_123343_(), c2.m_123343_()));
        }

        private BlockPos rotateInArea(BlockPos pos, int turns) {
            // Turns local (x, z) by quarter turns inside the box and swaps the box's x and z sizes
            // after each turn: (x, z) becomes (currentZSize - 1 - z, x). For example, with sizeX 5
            // and sizeZ 3, one turn maps (4, 2) to (0, 4) inside a 3 by 5 box. Zero turns run the
            // loop four times and return the input. Negative turns count as 4 + turns.
            int currentXSize = sizeX;
            int currentZSize = sizeZ;
            int nextXSize = currentXSize;
            int nextZSize = currentZSize;
            int x = pos.m_123341_();
            int z = pos.m_123343_();
            int nextX = x;
            int nextZ = z;
            int positiveTurns = turns > 0 ? turns : 4 + turns;
            for (int i = 0; i < positiveTurns; i++) {
                x = currentZSize - 1 - nextZ;
                z = nextX;
                nextX = x;
                nextZ = z;
                currentXSize = nextZSize;
                currentZSize = nextXSize;
                nextXSize = currentXSize;
                nextZSize = currentZSize;
            }
            return new BlockPos(x, pos.m_123342_(), z);
        }

        private static List<String> readLines(String templatePath) {
            // Tries, in order, the class's own resource lookup, its class loader, the thread
            // context loader, Forge mod files through reflection, and finally every URL each
            // loader lists for the path. It stops at the first stream that opens. A missing
            // resource throws IllegalArgumentException, an IOException from the try-with-resources
            // is rethrown as one too, and the stream is closed in every case.
            String resource = RESOURCE_ROOT + templatePath;
            InputStream templateStream = AwsTemplatePlacer.class.getResourceAsStream(resource);
            if (templateStream == null) {
                // ClassLoader lookups take names without the leading slash that
                // Class.getResourceAsStream accepts.
                String classpathResource = resource.startsWith("/") ? resource.substring(1) : resource;
                ClassLoader coreLoader = AwsTemplatePlacer.class.getClassLoader();
                templateStream = coreLoader == null ? null : coreLoader.getResourceAsStream(classpathResource);
                if (templateStream == null) {
                    ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
                    if (contextLoader != coreLoader && contextLoader != null) {
                        templateStream = contextLoader.getResourceAsStream(classpathResource);
                    }
                }
                if (templateStream == null) {
                    templateStream = openForgeModResource(classpathResource);
                }
                if (templateStream == null) {
                    for (ClassLoader loader : new ClassLoader[] { coreLoader, Thread.currentThread().getContextClassLoader() }) {
                        if (loader == null) continue;
                        try {
                            Enumeration<URL> urls = loader.getResources(classpathResource);
                            while (urls.hasMoreElements() && templateStream == null) {
                                try { templateStream = urls.nextElement().openStream(); } catch (IOException ignored) { }
                            }
                        } catch (IOException ignored) { }
                        if (templateStream != null) break;
                    }
                }
            }
            try (InputStream stream = templateStream) {
                if (stream == null) throw new IllegalArgumentException("Missing AWS template resource: " + resource);
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                    return reader.lines().toList();
                }
            } catch (IOException exception) {
                throw new IllegalArgumentException("Unable to read AWS template: " + templatePath, exception);
            }
        }

        private static InputStream openForgeModResource(String resource) {
            // Reaches Forge's mod list through reflection, so this class loads without Forge
            // present; any missing class or method returns null. The path is split on "/" for
            // findResource, and the first mod file holding a regular file at that path supplies
            // the stream.
            try {
                Class<?> modListType = Class.forName("net.minecraftforge.fml.ModList");
                Object modList = modListType.getMethod("get").invoke(null);
                Class<?> modFileType = Class.forName("net.minecraftforge.forgespi.locating.IModFile");
                Method findResource = modFileType.getMethod("findResource", String[].class);
                InputStream[] result = new InputStream[1];
                Consumer<Object> visitor = modFile -> {
                    if (result[0] != null) return;
                    try {
                        Object path = findResource.invoke(modFile, (Object) resource.split("/"));
                        if (path instanceof Path filePath && Files.isRegularFile(filePath)) {
                            result[0] = Files.newInputStream(filePath);
                        }
                    } catch (ReflectiveOperationException | IOException ignored) { }
                };
                modListType.getMethod("forEachModFile", Consumer.class).invoke(modList, visitor);
                return result[0];
            } catch (ReflectiveOperationException | LinkageError ignored) {
                return null;
            }
        }

        private static int[] parseTriplet(String value) {
            // Expects three comma-separated integers, such as "5, 4, 3". Fewer parts or a
            // non-number throws and aborts the template load.
            String[] parts = value.split(",");
            return new int[] {
                    Integer.parseInt(parts[0].trim()),
                    Integer.parseInt(parts[1].trim()),
                    Integer.parseInt(parts[2].trim())
            };
        }

        private static void parseLayers(List<String> lines, int[] size, int[][][] layers) {
            // Each layer:N or layer:A-B block applies the same rows to every y listed. Rows beyond
            // size[2] and values beyond size[0] are dropped, a y outside the grid is ignored, and
            // uncovered cells stay 0.
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                if (!line.startsWith("layer:")) continue;

                List<Integer> ys = parseLayerRange(line.substring("layer:".length()).trim());
                List<String> layerLines = new ArrayList<>();
                for (i++; i < lines.size() && !lines.get(i).equals(":endlayer"); i++) {
                    String dataLine = lines.get(i).trim();
                    if (!dataLine.isBlank()) {
                        layerLines.add(dataLine);
                    }
                }
                for (int y : ys) {
                    if (y < 0 || y >= size[1]) continue;
                    // The rows are parsed again for each y, and give the same result for every y
                    // in the range.
                    List<List<Integer>> rows = parseLayerRows(layerLines);
                    for (int z = 0; z < Math.min(rows.size(), size[2]); z++) {
                        List<Integer> row = rows.get(z);
                        for (int x = 0; x < Math.min(row.size(), size[0]); x++) {
                            layers[y][z][x] = row.get(x);
                        }
                    }
                }
            }
        }

        private static List<Integer> parseLayerRange(String value) {
            // "3-5" yields 3, 4 and 5; a single number yields itself.
            List<Integer> result = new ArrayList<>();
            if (value.contains("-")) {
                String[] parts = value.split("-");
                int start = Integer.parseInt(parts[0].trim());
                int end = Integer.parseInt(parts[1].trim());
                for (int y = start; y <= end; y++) {
                    result.add(y);
                }
            } else {
                result.add(Integer.parseInt(value.trim()));
            }
            return result;
        }

        private static List<List<Integer>> parseLayerRows(List<String> layerLines) {
            // An optional "Nx" prefix repeats the row N times. For example, "2x1|3,0" adds two
            // rows of 1, 1, 1, 0. The same list instance is added for each repeat.
            List<List<Integer>> rows = new ArrayList<>();
            for (String line : layerLines) {
                String row = line.trim();
                if (row.isBlank()) continue;
                int repeat = 1;
                int repeatIndex = row.indexOf('x');
                if (repeatIndex > 0) {
                    repeat = Integer.parseInt(row.substring(0, repeatIndex));
                    row = row.substring(repeatIndex + 1);
                }
                List<Integer> blocks = parseBlocks(row);
                for (int i = 0; i < repeat; i++) {
                    rows.add(blocks);
                }
            }
            return rows;
        }

        private static List<Integer> parseBlocks(String row) {
            // Tokens are comma-separated "id" or "id|count"; for example, "7|3" expands to three
            // 7s. Blank tokens are skipped.
            List<Integer> blocks = new ArrayList<>();
            for (String token : row.split(",")) {
                String blockPart = token.trim();
                if (blockPart.isBlank()) continue;
                String[] blockDef = blockPart.split("\\|");
                int value = Integer.parseInt(blockDef[0]);
                int repeats = blockDef.length > 1 ? Integer.parseInt(blockDef[1]) : 1;
                for (int i = 0; i < repeats; i++) {
                    blocks.add(value);
                }
            }
            return blocks;
        }

        private static Map<Integer, RuleState> parseRules(List<String> lines) {
            // Each rule: block up to :endrule gives number= and data lines. Only numbers above 0
            // with a resolvable state are kept, so any other id in the grid reads as empty. A
            // later rule with the same number replaces the earlier one.
            Map<Integer, RuleState> rules = new HashMap<>();
            for (int i = 0; i < lines.size(); i++) {
                if (!lines.get(i).equals("rule:")) continue;
                String plugin = "";
                int number = 0;
                StringBuilder data = new StringBuilder();
                boolean inData = false;
                for (i++; i < lines.size() && !lines.get(i).equals(":endrule"); i++) {
                    String line = lines.get(i).trim();
                    if (line.startsWith("plugin=")) {
                        plugin = line.substring("plugin=".length());
                    } else if (line.startsWith("number=")) {
                        number = Integer.parseInt(line.substring("number=".length()));
                    } else if (line.equals("data:")) {
                        inData = true;
                    } else if (line.equals(":enddata")) {
                        inData = false;
                    } else if (inData) {
                        data.append(line);
                    }
                }
                String ruleData = data.toString();
                BlockState state = parseRuleState(plugin, ruleData);
                if (number > 0 && state != null) {
                    rules.put(number, new RuleState(state, ruleData, plugin));
                }
            }
            return rules;
        }

        private static BlockState parseRuleState(String plugin, String data) {
            // Returns null for non-block plugins or a missing blockName. An air state returns
            // before any property handling. Properties are applied generically first, then the
            // legacy furniture facing, slab half and multipart fixes run on top; skulls also take
            // skullRotation.
            if (!isBlockStatePlugin(plugin)) return null;

            String blockName = extract(data, "blockName:\"", "\"");
            if (blockName.isBlank()) return null;

            String properties = extract(data, "properties:{", "}");
            BlockState state = blockState(blockName, properties, data);
            if (state.m_60795_()) return state;
            if (!properties.isBlank()) {
                state = applyProperties(state, properties);
                state = applyLegacyFurnitureFacing(state, data);
                state = applyLegacySlabProperties(state, properties);
                state = applyLegacyMultipartProperties(state, properties);
            }
            if ("vanillaSkull".equals(plugin)) {
                String rotation = extract(data, "skullRotation:", ",");
                if (!rotation.isBlank() && state.m_61138_(SkullBlock.f_56314_)) {
                    // skullRotation is read up to the next comma and parsed as an integer. A
                    // non-numeric value throws and aborts the template load.
                    state = state.m_61124_(SkullBlock.f_56314_, Integer.parseInt(rotation));
                }
            }
            return state;
        }

        private static BlockState applyLegacyFurnitureFacing(BlockState state, String data) {
            // Applies only to the two structure decor classes that have a facing property. It
            // reads the facing stored after the properties block ("},facing:") and applies it when
            // the name gives a direction whose axis passes m_122479_; otherwise the state is kept.
            if ((!(state.m_60734_() instanceof StructureDecorBlock) &&
                    !(state.m_60734_() instanceof TallStructureDecorBlock)) ||
                    !state.m_61138_(HorizontalDirectionalBlock.f_54117_)) return state;
            String facing = extract(data, "},facing:\"", "\"");
            try {
                Direction direction = Direction.m_122402_(facing);
                return direction != null && direction.m_122434_().m_122479_()
                        ? state.m_61124_(HorizontalDirectionalBlock.f_54117_, direction) : state;
            } catch (IllegalArgumentException exception) {
                return state;
            }
        }

        private static BlockState applyLegacySlabProperties(BlockState state, String properties) {
            // A legacy half of top or bottom becomes the slab type. Any other value leaves the
            // state as it is.
            if (!(state.m_60734_() instanceof SlabBlock) || !state.m_61138_(SlabBlock.f_56353_)) return state;
            return switch (propertyValue(properties, "half")) {
                case "top" -> state.m_61124_(SlabBlock.f_56353_, SlabType.TOP);
                case "bottom" -> state.m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM);
                default -> state;
            };
        }

        private static BlockState applyLegacyMultipartProperties(BlockState state, String properties) {
            // Gives the upper half when part is top or visible is false, otherwise the lower half.
            // This also applies when neither key is present, which gives the lower half.
            if (!(state.m_60734_() instanceof TallStructureDecorBlock) ||
                    !state.m_61138_(TallStructureDecorBlock.HALF)) return state;
            String part = propertyValue(properties, "part");
            String visible = propertyValue(properties, "visible");
            boolean upper = "top".equals(part) || "false".equals(visible);
            return state.m_61124_(TallStructureDecorBlock.HALF, upper ? DoubleBlockHalf.UPPER : DoubleBlockHalf.LOWER);
        }

        private static boolean isBlockStatePlugin(String plugin) {
            // Plugins whose rules describe a block state; rules from other plugins produce no
            // entry.
            return switch (plugin) {
                case "vanillaBlocks", "vanillaSkull", "blockTile", "inventory", "doors", "bed", "vine",
                    "vanillaSign", "vanillaFlowerPot", "banner", "fluid", "coffin", "flag" -> true;
                default -> false;
            };
        }

        private static BlockState blockState(String oldName, String properties, String data) {
            // Resolves the remapped name through the block registry. A name that fails to parse or
            // is not registered is logged at debug level and falls back to the state returned
            // below.
            String name = remapBlockName(oldName, properties, data);
            ResourceLocation id = ResourceLocation.m_135820_(name);
            if (id != null && BuiltInRegistries.f_256975_.m_7804_(id)) {
                return BuiltInRegistries.f_256975_.m_7745_(id).m_49966_();
            }
            AncientWarfareCore.LOG.debug("Skipping unmapped AWS block {}", oldName);
            return Blocks.f_50016_.m_49966_();
        }

        private static String remapBlockName(String name, String properties, String data) {
            // The ancientwarfarestructure and iceandfire namespaces go to their own mappers.
            // Listed vanilla names map to modern ids, some by reading the legacy properties or
            // data. Every other name passes through unchanged.
            if (name.startsWith("ancientwarfarestructure:")) return remapAncientWarfareBlock(name);
            if (name.startsWith("iceandfire:")) return LegacyIceAndFireStructureCompat.remapBlock(name);
            return switch (name) {
                case "minecraft:sapling" -> legacySapling(properties);
                case "minecraft:wall_banner" -> legacyWallBanner(data);
                case "minecraft:grass" -> "minecraft:grass_block";
                case "minecraft:grass_path" -> "minecraft:dirt_path";
                case "minecraft:trapped_chest" -> "minecraft:chest";
                case "minecraft:brick_block" -> "minecraft:bricks";
                case "minecraft:nether_brick" -> "minecraft:nether_bricks";
                case "minecraft:noteblock" -> "minecraft:note_block";
                case "minecraft:lit_furnace" -> "minecraft:furnace";
                case "minecraft:reeds" -> "minecraft:sugar_cane";
                case "minecraft:snow_layer" -> "minecraft:snow";
                case "minecraft:skull" -> "minecraft:skeleton_skull";
                case "minecraft:fence" -> "minecraft:oak_fence";
                case "minecraft:fence_gate" -> "minecraft:oak_fence_gate";
                case "minecraft:planks" -> "minecraft:oak_planks";
                case "minecraft:wooden_door" -> "minecraft:oak_door";
                case "minecraft:trapdoor" -> "minecraft:oak_trapdoor";
                case "minecraft:wooden_button" -> "minecraft:oak_button";
                case "minecraft:wooden_pressure_plate" -> "minecraft:oak_pressure_plate";
                case "minecraft:wall_sign" -> "minecraft:oak_wall_sign";
                case "minecraft:standing_sign" -> "minecraft:oak_sign";
                case "minecraft:bed" -> "minecraft:red_bed";
                case "minecraft:lit_pumpkin" -> "minecraft:jack_o_lantern";
                case "minecraft:lit_redstone_lamp" -> "minecraft:redstone_lamp";
                case "minecraft:web" -> "minecraft:cobweb";
                case "minecraft:waterlily" -> "minecraft:lily_pad";
                case "minecraft:deadbush" -> "minecraft:dead_bush";
                case "minecraft:torch" -> wallMounted(properties) ? "minecraft:wall_torch" : "minecraft:torch";
                case "minecraft:redstone_torch" ->
                        wallMounted(properties) ? "minecraft:redstone_wall_torch" : "minecraft:redstone_torch";
                case "minecraft:stonebrick" -> stoneBrick(properties);
                case "minecraft:monster_egg" -> infestedStoneBrick(properties);
                case "minecraft:log" -> woodBlock(properties, false);
                case "minecraft:log2" -> woodBlock(properties, true);
                case "minecraft:leaves" -> leavesBlock(properties, false);
                case "minecraft:leaves2" -> leavesBlock(properties, true);
                case "minecraft:wooden_slab" -> woodenSlab(properties);
                case "minecraft:double_wooden_slab" -> woodenPlanks(properties);
                case "minecraft:stone_slab" -> stoneSlab(properties);
                case "minecraft:stone_slab2" -> redSandstoneSlab(properties);
                case "minecraft:double_stone_slab" -> doubleStoneSlab(properties);
                case "minecraft:double_stone_slab2" -> "minecraft:red_sandstone";
                case "minecraft:hardened_clay" -> "minecraft:terracotta";
                case "minecraft:stained_hardened_clay" -> coloredBlock(properties, "terracotta");
                case "minecraft:concrete" -> coloredBlock(properties, "concrete");
                case "minecraft:concrete_powder" -> coloredBlock(properties, "concrete_powder");
                case "minecraft:wool" -> coloredBlock(properties, "wool");
                case "minecraft:carpet" -> coloredBlock(properties, "carpet");
                case "minecraft:stained_glass" -> coloredBlock(properties, "stained_glass");
                case "minecraft:stained_glass_pane" -> coloredBlock(properties, "stained_glass_pane");
                case "minecraft:tallgrass" -> tallGrass(properties);
                case "minecraft:red_flower" -> redFlower(properties);
                case "minecraft:yellow_flower" -> "minecraft:dandelion";
                case "minecraft:double_plant" -> doublePlant(properties);
                default -> name;
            };
        }

        private static String legacySapling(String properties) {
            // A missing or unknown type gives the oak sapling.
            return switch (propertyValue(properties, "type")) {
                case "spruce" -> "minecraft:spruce_sapling";
                case "birch" -> "minecraft:birch_sapling";
                case "jungle" -> "minecraft:jungle_sapling";
                case "acacia" -> "minecraft:acacia_sapling";
                case "dark_oak" -> "minecraft:dark_oak_sapling";
                default -> "minecraft:oak_sapling";
            };
        }

        private static String legacyWallBanner(String data) {
            // The Base index from the data selects the colour. A missing Base defaults to 15,
            // which falls to white. For example, Base:4 gives blue_wall_banner.
            int base = parseLegacyInt(data, "Base", 15);
            String color = switch (base) {
                case 0 -> "black";
                case 1 -> "red";
                case 2 -> "green";
                case 3 -> "brown";
                case 4 -> "blue";
                case 5 -> "purple";
                case 6 -> "cyan";
                case 7 -> "light_gray";
                case 8 -> "gray";
                case 9 -> "pink";
                case 10 -> "lime";
                case 11 -> "yellow";
                case 12 -> "light_blue";
                case 13 -> "magenta";
                case 14 -> "orange";
                default -> "white";
            };
            return "minecraft:" + color + "_wall_banner";
        }

        private static int parseLegacyInt(String data, String key, int fallback) {
            // Reads minus signs and digits after "key:". An empty match, or a malformed number
            // such as "1-2", returns the fallback.
            String marker = key + ":";
            int start = data.indexOf(marker);
            if (start < 0) return fallback;
            start += marker.length();
            int end = start;
            while (end < data.length() && (data.charAt(end) == '-' || Character.isDigit(data.charAt(end)))) end++;
            try {
                return end > start ? Integer.parseInt(data.substring(start, end)) : fallback;
            } catch (NumberFormatException exception) {
                return fallback;
            }
        }

        private static boolean wallMounted(String properties) {
            // Any facing other than up picks the wall variant; a missing facing picks the standing
            // one.
            String facing = propertyValue(properties, "facing");
            return !facing.isBlank() && !"up".equals(facing);
        }

        private static String remapAncientWarfareBlock(String name) {
            // gate_proxy maps to minecraft:air, so proxy cells place nothing themselves. Unlisted
            // names keep their path under the ancientwarfare namespace.
            String path = name.substring("ancientwarfarestructure:".length());
            return switch (path) {
                case "gravestone" -> "ancientwarfare:gravestone_1";
                case "urn" -> "ancientwarfare:urn";
                case "advanced_spawner" -> "ancientwarfare:advanced_spawner";
                case "protection_flag" -> "ancientwarfare:protection_flag";
                case "gate_proxy" -> "minecraft:air";
                case "advanced_loot_chest" -> "ancientwarfare:advanced_loot_chest";
                case "loot_basket" -> "ancientwarfare:loot_basket";
                case "wooden_coffin" -> "ancientwarfare:wooden_coffin";
                case "stone_coffin" -> "ancientwarfare:stone_coffin";
                default -> "ancientwarfare:" + path;
            };
        }

        private static String stoneBrick(String properties) {
            // An unknown variant gives plain stone bricks.
            return switch (propertyValue(properties, "variant")) {
                case "mossy_stonebrick" -> "minecraft:mossy_stone_bricks";
                case "cracked_stonebrick" -> "minecraft:cracked_stone_bricks";
                case "chiseled_stonebrick" -> "minecraft:chiseled_stone_bricks";
                default -> "minecraft:stone_bricks";
            };
        }

        private static String infestedStoneBrick(String properties) {
            // An unknown variant gives infested stone bricks.
            return switch (propertyValue(properties, "variant")) {
                case "mossy_brick" -> "minecraft:infested_mossy_stone_bricks";
                case "cracked_brick" -> "minecraft:infested_cracked_stone_bricks";
                case "chiseled_brick" -> "minecraft:infested_chiseled_stone_bricks";
                case "stone" -> "minecraft:infested_stone";
                case "cobblestone" -> "minecraft:infested_cobblestone";
                default -> "minecraft:infested_stone_bricks";
            };
        }

        private static String woodBlock(String properties, boolean secondSet) {
            // log2 defaults to acacia when the variant is missing or unknown; the first set
            // defaults to oak.
            return switch (propertyValue(properties, "variant")) {
                case "spruce" -> "minecraft:spruce_log";
                case "birch" -> "minecraft:birch_log";
                case "jungle" -> "minecraft:jungle_log";
                case "acacia" -> "minecraft:acacia_log";
                case "dark_oak" -> "minecraft:dark_oak_log";
                default -> secondSet ? "minecraft:acacia_log" : "minecraft:oak_log";
            };
        }

        private static String leavesBlock(String properties, boolean secondSet) {
            // Same defaults as woodBlock: acacia for the second set, oak for the first.
            return switch (propertyValue(properties, "variant")) {
                case "spruce" -> "minecraft:spruce_leaves";
                case "birch" -> "minecraft:birch_leaves";
                case "jungle" -> "minecraft:jungle_leaves";
                case "acacia" -> "minecraft:acacia_leaves";
                case "dark_oak" -> "minecraft:dark_oak_leaves";
                default -> secondSet ? "minecraft:acacia_leaves" : "minecraft:oak_leaves";
            };
        }

        /**
         * For example, variant spruce gives minecraft:spruce_slab; the plank variant is built the
         * same way.
         */
        private static String woodenSlab(String properties) { return "minecraft:" + woodPrefix(properties) + "_slab"; }
        private static String woodenPlanks(String properties) { return "minecraft:" + woodPrefix(properties) + "_planks"; }

        private static String woodPrefix(String properties) {
            // Any unknown or missing variant gives oak.
            return switch (propertyValue(properties, "variant")) {
                case "spruce" -> "spruce";
                case "birch" -> "birch";
                case "jungle" -> "jungle";
                case "acacia" -> "acacia";
                case "dark_oak" -> "dark_oak";
                default -> "oak";
            };
        }

        private static String stoneSlab(String properties) {
            // wood_old and wood_new pick oak and acacia. An unknown variant gives smooth stone
            // slabs.
            return switch (propertyValue(properties, "variant")) {
                case "cobblestone" -> "minecraft:cobblestone_slab";
                case "stone_brick" -> "minecraft:stone_brick_slab";
                case "brick" -> "minecraft:brick_slab";
                case "nether_brick" -> "minecraft:nether_brick_slab";
                case "quartz" -> "minecraft:quartz_slab";
                case "sandstone" -> "minecraft:sandstone_slab";
                case "wood_old" -> "minecraft:oak_slab";
                case "wood_new" -> "minecraft:acacia_slab";
                default -> "minecraft:smooth_stone_slab";
            };
        }

        /**
         * The properties are not read; every stone_slab2 becomes a red sandstone slab.
         */
        private static String redSandstoneSlab(String properties) { return "minecraft:red_sandstone_slab"; }

        private static String doubleStoneSlab(String properties) {
            // Uses the same variants as stoneSlab, mapped to full blocks.
            return switch (propertyValue(properties, "variant")) {
                case "cobblestone" -> "minecraft:cobblestone";
                case "stone_brick" -> "minecraft:stone_bricks";
                case "brick" -> "minecraft:bricks";
                case "nether_brick" -> "minecraft:nether_bricks";
                case "quartz" -> "minecraft:quartz_block";
                case "sandstone" -> "minecraft:sandstone";
                case "wood_old" -> "minecraft:oak_planks";
                case "wood_new" -> "minecraft:acacia_planks";
                default -> "minecraft:smooth_stone";
            };
        }

        private static String coloredBlock(String properties, String suffix) {
            // silver becomes light_gray and a missing colour becomes white. For example, colour
            // silver with suffix wool gives minecraft:light_gray_wool.
            String color = propertyValue(properties, "color");
            if ("silver".equals(color)) color = "light_gray";
            if (color.isBlank()) color = "white";
            return "minecraft:" + color + "_" + suffix;
        }

        private static String tallGrass(String properties) {
            // An unknown type gives minecraft:grass.
            return switch (propertyValue(properties, "type")) {
                case "dead_bush" -> "minecraft:dead_bush";
                case "fern" -> "minecraft:fern";
                default -> "minecraft:grass";
            };
        }

        private static String redFlower(String properties) {
            // houstonia maps to azure_bluet, and an unknown type gives poppy.
            return switch (propertyValue(properties, "type")) {
                case "blue_orchid" -> "minecraft:blue_orchid";
                case "allium" -> "minecraft:allium";
                case "houstonia" -> "minecraft:azure_bluet";
                case "red_tulip" -> "minecraft:red_tulip";
                case "orange_tulip" -> "minecraft:orange_tulip";
                case "white_tulip" -> "minecraft:white_tulip";
                case "pink_tulip" -> "minecraft:pink_tulip";
                case "oxeye_daisy" -> "minecraft:oxeye_daisy";
                default -> "minecraft:poppy";
            };
        }

        private static String doublePlant(String properties) {
            // An unknown variant gives sunflower.
            return switch (propertyValue(properties, "variant")) {
                case "syringa" -> "minecraft:lilac";
                case "double_grass" -> "minecraft:tall_grass";
                case "double_fern" -> "minecraft:large_fern";
                case "rose" -> "minecraft:rose_bush";
                case "paeonia" -> "minecraft:peony";
                default -> "minecraft:sunflower";
            };
        }

        private static BlockState applyProperties(BlockState state, String properties) {
            // Splits on commas and then on the first colon, strips quotes, lowercases both sides
            // and skips the legacy keys listed here. An unknown name or value leaves the state
            // unchanged.
            for (String entry : properties.split(",")) {
                String[] parts = entry.split(":", 2);
                if (parts.length != 2) continue;
                String name = parts[0].replace("\"", "").trim().toLowerCase(Locale.ROOT);
                String value = parts[1].replace("\"", "").trim().toLowerCase(Locale.ROOT);
                if ("legs".equals(name) || "variant".equals(name) || "type".equals(name) || "color".equals(name)
                        || "decayable".equals(name) || "check_decay".equals(name) || "occupied".equals(name)) continue;
                state = applyProperty(state, name, value);
            }
            return state;
        }

        private static String propertyValue(String properties, String name) {
            // The name match is case-sensitive, while the returned value is lowercased. A missing
            // name gives the empty string, which every caller's switch sends to its default.
            for (String entry : properties.split(",")) {
                String[] parts = entry.split(":", 2);
                if (parts.length == 2 && parts[0].replace("\"", "").trim().equals(name)) {
                    return parts[1].replace("\"", "").trim().toLowerCase(Locale.ROOT);
                }
            }
            return "";
        }

        private static <T extends Comparable<T>> BlockState applyProperty(BlockState state, String name, String value) {
            // m_6215_ parses the value into an Optional; an empty result keeps the state.
            Property<T> property = property(state, name);
            if (property == null) return state;
            return property.m_6215_(value).map(typed -> state.m_61124_(property, typed)).orElse(state);
        }

        @SuppressWarnings("unchecked")
        private static <T extends Comparable<T>> Property<T> property(BlockState state, String name) {
            // Finds the property by exact name among the state's properties; null means the block
            // has no such property.
            for (Property<?> property : state.m_61147_()) {
                if (property.m_61708_().equals(name)) return (Property<T>) property;
            }
            return null;
        }

        private static String extract(String text, String start, String end) {
            // Returns the text between start and the next end after it, the rest of the text when
            // end is absent, or "" when start is absent. For example, for name:"oak",x with start
            // name:" and end " the result is oak.
            int startIndex = text.indexOf(start);
            if (startIndex < 0) return "";
            startIndex += start.length();
            int endIndex = text.indexOf(end, startIndex);
            return endIndex < 0 ? text.substring(startIndex) : text.substring(startIndex, endIndex);
        }

        private static String extractBalanced(String text, String marker, char open, char close) {
            // Starts at the first open character after the marker and counts open and close
            // characters outside double-quoted strings, honouring backslash escapes. It returns
            // the span including both braces, or "" when the marker, the open character or the
            // balancing close is missing. For example, lootSettings:{a:"}",b:{c:1}} yields
            // {a:"}",b:{c:1}}, because the quoted brace is ignored.
            int markerIndex = text.indexOf(marker);
            if (markerIndex < 0) return "";
            int start = text.indexOf(open, markerIndex + marker.length());
            if (start < 0) return "";
            int depth = 0;
            boolean quoted = false;
            boolean escaped = false;
            for (int index = start; index < text.length(); index++) {
                char current = text.charAt(index);
                if (quoted) {
                    if (escaped) escaped = false;
                    else if (current == '\\') escaped = true;
                    else if (current == '"') quoted = false;
                    continue;
                }
                if (current == '"') quoted = true;
                else if (current == open) depth++;
                else if (current == close && --depth == 0) return text.substring(start, index + 1);
            }
            return "";
        }

        /**
         * Plugin name and joined data text of one entity block. The static helpers parse its
         * legacy keys.
         */
        private record EntityRule(String plugin, String data) {
            void place(Level level, BlockPos min, int turns, int sizeX, int sizeZ) {
                // anchor is the rotated legacy position offset by min. A missing position reads as
                // 0, which decodes to local (0, 0, 0) before rotation.
                BlockPos anchor = rotateAnchor(decodeLegacyBlockPos(parseLong(data, "position", 0)), turns, sizeX, sizeZ).m_121955_(min);
                if ("awGate".equals(plugin)) placeGate(level, anchor, turns);
                else if ("AWVehicle".equals(plugin)) placeVehicle(level, anchor, turns);
            }

            private void placeGate(Level level, BlockPos anchor, int turns) {
                // Builds both corners from rotated relative offsets and turns the stored
                // orientation with m_122427_ once per turn. Material and opening style come from
                // gateType. The gate box is emptied, then the entity and its proxy blocks are
                // added. A null entity from the factory skips the gate silently. The entity keeps
                // a random id, and the result of adding it is not checked.
                BlockPos first = rotateOffset(parseRelativePos(data, "pos1"), turns).m_121955_(anchor);
                BlockPos second = rotateOffset(parseRelativePos(data, "pos2"), turns).m_121955_(anchor);
                Direction facing = Direction.m_122376_(parseInt(data, "orientation", Direction.NORTH.ordinal()));
                for (int i = 0; i < turns; i++) facing = facing.m_122427_();

                GateEntity gate = (GateEntity) AWCoreRegistryAccess.entityType(AWCoreIds.DYNAMIC_GATE).m_20615_(level);
                if (gate == null) return;

                String gateType = extract(data, "gateType:\"", "\"");
                gate.configure(first, second, facing);
                gate.setMaterial(gateType.toLowerCase(Locale.ROOT).contains("iron") ? GateEntity.Material.IRON : GateEntity.Material.WOOD);
                gate.setOpeningStyle(gateOpeningStyle(gateType));
                // Every block in the box is passed to m_7471_ first, with no check of what stood
                // there.
                clearGateArea(level, first, second);
                level.m_7967_(gate);
                gate.ensureProxyBlocks();
                AncientWarfareCore.LOG.info("Placed AWS gate {} from {} to {}", gateType, first, second);
            }

            private void placeVehicle(Level level, BlockPos anchor, int turns) {
                // Without a stable id, a failed add only logs a warning.
                placeVehicle(level, anchor, turns, null);
            }

            private void placeVehicle(Level level, BlockPos anchor, int turns, UUID stableId) {
                // Maps the legacy vehType to an entity type and skips unknown types. The vehicle
                // is positioned at the anchor plus the rotated offsets, with yaw raised by 90 per
                // turn. With a stableId, a failed add throws; without one it only logs a warning.
                int vehicleType = parseInt(data, "vehType", -1);
                EntityType<?> type = vehicleEntityType(vehicleType);
                if (type == null) {
                    AncientWarfareCore.LOG.debug("Skipping unsupported AWS vehicle type {}", vehicleType);
                    return;
                }

                Entity vehicle = type.m_20615_(level);
                if (vehicle == null) return;
                if (stableId != null) vehicle.m_20084_(stableId);
                // The offsets default to the block centre on x and z and to the block floor on y.
                double xOffset = parseDouble(data, "xOffset", 0.5D);
                double yOffset = parseDouble(data, "yOffset", 0.0D);
                double zOffset = parseDouble(data, "zOffset", 0.5D);
                double rotatedX = xOffset;
                double rotatedZ = zOffset;
                for (int i = 0; i < turns; i++) {
                    double previousX = rotatedX;
                    rotatedX = 1.0D - rotatedZ;
                    rotatedZ = previousX;
                }
                // The stored yaw gains 90 degrees per quarter turn, matching the clockwise turns
                // applied to the position.
                float yaw = (float) (parseDouble(data, "rotation", 0.0D) + 90.0D * turns);
                vehicle.m_7678_(anchor.m_123341_() + rotatedX, anchor.m_123342_() + yOffset, anchor.m_123343_() + rotatedZ, yaw, 0.0F);
                if (level.m_7967_(vehicle)) {
                    AncientWarfareCore.LOG.info("Placed AWS vehicle type {} as {} at {}", vehicleType,
                            BuiltInRegistries.f_256780_.m_7981_(type), vehicle.m_20182_());
                } else {
                    if (stableId != null) throw new IllegalStateException("Failed to add AWS vehicle " + stableId);
                    AncientWarfareCore.LOG.warn("Failed to add AWS vehicle type {} at {}", vehicleType, vehicle.m_20182_());
                }
            }

            private static GateEntity.OpeningStyle gateOpeningStyle(String gateType) {
                // Unrecognised names, including an empty gateType, open vertically.
                return switch (gateType) {
                    case "gate.singleWood", "gate.singleIron" -> GateEntity.OpeningStyle.SINGLE_SLIDING;
                    case "gate.doubleWood", "gate.doubleIron" -> GateEntity.OpeningStyle.DOUBLE_SLIDING;
                    case "gate.drawbridge" -> GateEntity.OpeningStyle.DRAWBRIDGE;
                    default -> GateEntity.OpeningStyle.VERTICAL;
                };
            }

            private static EntityType<?> vehicleEntityType(int oldType) {
                // Legacy numeric vehicle types 0 to 20 map as listed. Anything else gives null,
                // and the vehicle is skipped.
                return switch (oldType) {
                    case 0, 1 -> AWCoreRegistryAccess.entityType(AWCoreIds.CATAPULT_TURRET_STAND);
                    case 2, 3 -> AWCoreRegistryAccess.entityType(AWCoreIds.CATAPULT_MOBILE);
                    case 4 -> AWCoreRegistryAccess.entityType(AWCoreIds.BALLISTA_STAND_FIXED);
                    case 5 -> AWCoreRegistryAccess.entityType(AWCoreIds.BALLISTA_TURRET_STAND);
                    case 6, 7 -> AWCoreRegistryAccess.entityType(AWCoreIds.BALLISTA_MOBILE);
                    case 8 -> AWCoreRegistryAccess.entityType(AWCoreIds.BATTERING_RAM);
                    case 9, 10 -> AWCoreRegistryAccess.entityType(AWCoreIds.CANNON_TURRET_STAND);
                    case 11 -> AWCoreRegistryAccess.entityType(AWCoreIds.CANNON_MOBILE);
                    case 12 -> AWCoreRegistryAccess.entityType(AWCoreIds.HWACHA);
                    case 13 -> AWCoreRegistryAccess.entityType(AWCoreIds.TREBUCHET_FIXED);
                    case 14 -> AWCoreRegistryAccess.entityType(AWCoreIds.TREBUCHET_TURRET);
                    case 15 -> AWCoreRegistryAccess.entityType(AWCoreIds.TREBUCHET_MOBILE);
                    case 16 -> AWCoreRegistryAccess.entityType(AWCoreIds.GIANT_TREBUCHET);
                    case 17 -> AWCoreRegistryAccess.entityType(AWCoreIds.CHEST_PUSHCART);
                    case 18 -> AWCoreRegistryAccess.entityType(AWCoreIds.BALLISTA_BOAT);
                    case 19 -> AWCoreRegistryAccess.entityType(AWCoreIds.CATAPULT_BOAT);
                    case 20 -> AWCoreRegistryAccess.entityType(AWCoreIds.TRANSPORT_BOAT);
                    default -> null;
                };
            }

            private static void clearGateArea(Level level, BlockPos first, BlockPos second) {
                // Covers the inclusive box between the two corners in either order.
                BlockPos min = new BlockPos(Math.min(first.m_123341_(), second.m_123341_()),
                        Math.min(first.m_123342_(), second.m_123342_()), Math.min(first.m_123343_(), second.m_123343_()));
                BlockPos max = new BlockPos(Math.max(first.m_123341_(), second.m_123341_()),
                        Math.max(first.m_123342_(), second.m_123342_()), Math.max(first.m_123343_(), second.m_123343_()));
                for (BlockPos pos : BlockPos.m_121940_(min, max)) {
                    level.m_7471_(pos, false);
                }
            }

            private static BlockPos parseRelativePos(String text, String key) {
                // Reads x, y and z from the key's brace group, each defaulting to 0. extract stops
                // at the first closing brace after the key.
                String value = extract(text, key + ":{", "}");
                return new BlockPos(parseInt(value, "x", 0), parseInt(value, "y", 0), parseInt(value, "z", 0));
            }

            private static BlockPos rotateOffset(BlockPos pos, int turns) {
                // Rotates about the anchor, not inside the box: (x, z) becomes (-z, x) per turn.
                // For example, (2, 1) after one turn is (-1, 2).
                for (int i = 0; i < turns; i++) {
                    pos = new BlockPos(-pos.m_123343_(), pos.m_123342_(), pos.m_123341_());
                }
                return pos;
            }

            private static BlockPos rotateAnchor(BlockPos pos, int turns, int sizeX, int sizeZ) {
                // Same per-turn mapping as rotateInArea, but zero turns leave the position
                // untouched and negative turns run no iterations.
                int currentXSize = sizeX;
                int currentZSize = sizeZ;
                int x = pos.m_123341_();
                int z = pos.m_123343_();
                for (int i = 0; i < turns; i++) {
                    int nextX = currentZSize - 1 - z;
                    z = x;
                    x = nextX;
                    int oldXSize = currentXSize;
                    currentXSize = currentZSize;
                    currentZSize = oldXSize;
                }
                return new BlockPos(x, pos.m_123342_(), z);
            }

            private static BlockPos decodeLegacyBlockPos(long packed) {
                // Unpacks a legacy long with x in the top 26 bits (the arithmetic shift keeps its
                // sign), y in the next 12 bits and z in the low 26 bits. y and z are sign-extended
                // by hand. For example, a y field of 4095 decodes to -1.
                int x = (int) (packed >> 38);
                int y = (int) ((packed >> 26) & 0xfffL);
                int z = (int) (packed & 0x3ffffffL);
                if (y >= 2048) y -= 4096;
                if (z >= 33554432) z -= 67108864;
                return new BlockPos(x, y, z);
            }

            private static int parseInt(String text, String key, int fallback) {
                // Narrows the long to int, so out-of-range values wrap.
                return (int) parseLong(text, key, fallback);
            }

            private static long parseLong(String text, String key, long fallback) {
                // Strips L and b suffix letters before parsing, so 5L reads 5 and 1b reads 1. A
                // malformed or missing number gives the fallback.
                String value = numberValue(text, key);
                if (value.isBlank()) return fallback;
                try { return Long.parseLong(value.replace("L", "").replace("b", "")); }
                catch (NumberFormatException exception) { return fallback; }
            }

            private static double parseDouble(String text, String key, double fallback) {
                // Strips f and d suffixes, so 0.5f reads 0.5. A malformed value gives the
                // fallback.
                String value = numberValue(text, key);
                if (value.isBlank()) return fallback;
                try { return Double.parseDouble(value.replace("f", "").replace("d", "")); }
                catch (NumberFormatException exception) { return fallback; }
            }

            private static String numberValue(String text, String key) {
                // Takes the run of number-like characters after the first "key:". The run may
                // include suffix letters, which the parsers strip.
                int start = text.indexOf(key + ":");
                if (start < 0) return "";
                start += key.length() + 1;
                int end = start;
                while (end < text.length() && "-+.0123456789EeLfbds".indexOf(text.charAt(end)) >= 0) end++;
                return text.substring(start, end);
            }
        }

        /**
         * Template rule: the resolved state, its raw data, and the plugin that produced it.
         */
        private record RuleState(BlockState state, String data, String plugin) {
            boolean isInvisibleProxy() {
                // A part that points at a main block, without mainBlock:1b, is invisible unless it
                // is a TallStructureDecorBlock. Coffins marked invisible are invisible too. Every
                // placement, preview and resource count skips invisible proxies.
                if (data.contains("mainBlockPos:") && !data.contains("mainBlock:1b")) {
                    return !(state.m_60734_() instanceof TallStructureDecorBlock);
                }
                return "coffin".equals(plugin) && data.contains("invisible:\"true\"");
            }
        }

        /**
         * World position and rule of a cell written in this pass, used by the post-pass steps.
         */
        private record PlacedRule(BlockPos pos, RuleState rule) {}
    }
}
