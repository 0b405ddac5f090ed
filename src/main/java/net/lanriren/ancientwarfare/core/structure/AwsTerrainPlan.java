/*
 * Plans and then carries out the earthwork around a placed template: it samples each terrain
 * column in and around the footprint, works out how far each column must be filled or cleared, and
 * stores the result as numbered column records in an NBT tag. prepare runs as a resumable state
 * machine, and validate and apply then read those records back. The flow is a column scan,
 * optional soil classification and a two-sweep distance transform, then building the column
 * records. Each loop checks the IslandWorkBudget and returns false to yield, keeping its position
 * in cursor, pass and the scenery fields so the next call resumes there. Calls must come in order:
 * prepare until it returns true, then validate until true, then apply until true, with the same
 * task carrying terrainColumn, terrainY and terrainStage between calls.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.lanriren.ancientwarfare.core.structure.border.SmoothingMatrixBuilder;
import net.lanriren.ancientwarfare.core.structure.border.TerrainHeights;

final class AwsTerrainPlan
{
    /**
     * Upper bound on blendRadius, however large the template border is.
     */
    private static final int MAX_BLEND_RADIUS=12;
    /**
     * Total blocks that addRepair allows all landmark fill and clear ranges together to touch
     * before it aborts placement.
     */
    private static final int LANDMARK_EARTHWORK_LIMIT=65536;
    /**
     * Deeper search depth used only for the sparse pier grid (every fourth x and z) when the
     * normal support search finds nothing.
     */
    private static final int LANDMARK_PIER_DEPTH=32;

    private final AwsWorldGenTemplateRegistry.Template template;
    private final BlockPos min;
    private final Direction facing;
    private final boolean nether;
    /**
     * Pairs of longs: a packed road position followed by the height value used as the lower fill
     * bound for that road column. A non-empty array switches the plan into landmark mode.
     */
    private final long[] netherRoad;
    private final NetherLandmarkSites.Layout landmark;
    /**
     * Blend distance in columns, kept within 3 to 12: border 0 gives 3, border 5 gives 6, border
     * 20 gives 12.
     */
    private final int blendRadius;
    /**
     * FIFO of scan-grid indices used to flood non-core soil columns inward from the footprint
     * edge; each cell enters at most once, so width*depth slots are enough.
     */
    private final int[] boundaryQueue;
    /**
     * Scan-grid cells reached by that flood; inside cells not in this set are treated as structure
     * when distances are measured.
     */
    private final BitSet exteriorSoil=new BitSet();
    /**
     * Footprint cells (index z*width+x) that are always core, so the layer scan is skipped for
     * them.
     */
    private final BitSet entityFooting;
    /**
     * queueHead and queueTail are read and write positions into boundaryQueue; the flood is
     * finished when they meet.
     */
    private int queueHead;
    private int queueTail;
    private boolean hasCore;
    /**
     * Set when some inside non-core column held no soil layer at all; together with hasCore it
     * decides whether soil blending stays on.
     */
    private boolean hasEmpty;
    /**
     * Per-column layer scan state for pass 1, kept in fields so a yield in the middle of a column
     * resumes at the same layer.
     */
    private int sceneryY;
    private boolean scenerySoil;
    private boolean sceneryVoid;
    /**
     * Not final because pass 1 can switch it off once the footprint has been classified.
     */
    private boolean blendSoil;
    private final int width;
    private final int depth;
    /**
     * Extra ring scanned around the footprint, border+2 when shaping ground with a border and 0
     * otherwise; the +2 keeps the boundary and reference samples of targetHeight inside the grid.
     */
    private final int margin;
    private final int scanWidth;
    private final int scanDepth;
    /**
     * Per-cell arrays over the scan grid, indexed by at(x, z), filled in pass 0. land is the first
     * non-skippable block height, surface is the clear ceiling and liquidSurface is the highest
     * liquid seen or Integer.MIN_VALUE.
     */
    private final int[] land;
    private final int[] surface;
    /**
     * Smoothed heights for margin cells when not blending; Integer.MIN_VALUE means no change.
     */
    private final int[] targets;
    private final int[] liquidSurface;
    /**
     * Distance in columns from the nearest structure cell, capped at blendRadius; used only while
     * blending soil.
     */
    private final int[] distanceToStructure;
    /**
     * Footprint cells handed to natural blending, persisted so usesNaturalColumn works after a
     * reload.
     */
    private final BitSet naturalColumns;
    private final BlockState[] tops;
    private final BlockState[] fillers;
    /**
     * Scan-grid index for the current pass; pass 3 walks it downward.
     */
    private int cursor;
    /**
     * Height currently being probed in pass 0; Integer.MIN_VALUE means the next column has not
     * started yet.
     */
    private int sampleY=Integer.MIN_VALUE;
    /**
     * Stage of prepare: 0 sampling, 1 classification and flood, 2 forward distance sweep or target
     * heights, 3 backward sweep, 4 building columns.
     */
    private int pass;
    private int repairBlocks;
    private int unsupportedPiers;
    /**
     * Persistent output: Ready, Count, C0..Cn column tags, HasFill, Low, High, NaturalColumns and
     * Logs.
     */
    private final CompoundTag saved;
    /**
     * Cache of decoded columns by index, filled by addColumn and lazily by get.
     */
    private final Map<Integer, Column> columns=new HashMap<>();

    /**
     * Overworld form of the plan: no nether handling and no road, so landmark stays null.
     */
    AwsTerrainPlan(AwsWorldGenTemplateRegistry.Template template, BlockPos min, Direction facing, CompoundTag saved)
    {
        this(template, min, facing, saved, false, new long[0]);
    }

    AwsTerrainPlan(AwsWorldGenTemplateRegistry.Template template, BlockPos min, Direction facing, CompoundTag saved, boolean nether, long[] netherRoad)
    {
        this.template=template;
        this.min=min;
        this.facing=facing;
        width=template.rotatedSizeX(facing);
        depth=template.rotatedSizeZ(facing);
        this.nether=nether;
        this.netherRoad=netherRoad;
        // Only a plan given road data looks up a landmark layout; that layout then replaces the
        // whole column-scan pipeline.
        landmark=netherRoad.length==0 ? null : NetherLandmarkSites.layout(template.path());
        boolean shapeGround=!nether
                && template.ground()
                && !template.preserveBlocks();
        // Blending applies only when the template has layers below its ground level (0 < offsetY
        // <= sizeY) and the ground is being shaped.
        blendSoil=shapeGround
                && template.offsetY() > 0
                && template.offsetY() <= template.sizeY();
        blendRadius=Math.min(MAX_BLEND_RADIUS, Math.max(3, template.border() + 1));
        // Example: border 3 gives margin 5, so a 10x8 footprint is scanned as 20x18.
        margin=shapeGround ? (template.border() > 0 ? template.border() + 2 : 0) : 0;
        scanWidth=width + margin * 2;
        scanDepth=depth + margin * 2;
        // A tag that is not marked Ready is replaced by an empty one, so a half-built plan is
        // never reused and planning starts over.
        this.saved=saved.m_128471_("Ready") ? saved : new CompoundTag();
        // Finished plans and landmark plans need no scan arrays, so they get length 0;
        // multiplyExact throws instead of wrapping on a huge grid.
        int size=saved.m_128471_("Ready") || landmark != null ? 0
                : Math.multiplyExact(scanWidth, scanDepth);
        this.land=new int[size];
        this.surface=new int[size];
        this.targets=new int[size];
        this.liquidSurface=new int[size];
        this.tops=new BlockState[size];
        this.fillers=new BlockState[size];
        this.distanceToStructure=new int[blendSoil ? size : 0];
        // Without soil blending these stay empty, so later code reads them only behind a blendSoil
        // check.
        this.boundaryQueue=blendSoil && size > 0 ? new int[width * depth] : new int[0];
        this.entityFooting=blendSoil && size != 0
                ? AwsTemplatePlacer.entityFooting(template.path(), facing, width, depth)
                : new BitSet();
        // Empty on a fresh plan; restored from the saved long array on a ready one.
        this.naturalColumns=BitSet.valueOf(this.saved.m_128467_("NaturalColumns"));
    }

    CompoundTag saved(){return saved;}

    boolean ready(){return saved.m_128471_("Ready");}

    /**
     * Converts a world position to footprint coordinates; positions outside the footprint always
     * answer false.
     */
    boolean usesNaturalColumn(BlockPos pos)
    {
        int x=pos.m_123341_() - min.m_123341_();
        int z=pos.m_123343_() - min.m_123343_();
        return inside(x, z) && naturalColumns.get(z * width + x);
    }

    /**
     * Returns true once the Ready flag is set and false whenever the budget or chunk window asks
     * to yield, so callers repeat it until true. Landmark plans and templates needing no earthwork
     * finish without scanning.
     */
    boolean prepare(ServerLevel serverLevel, IslandWorkBudget work, IslandChunkWindow chunks, int radius)
    {
        if(ready())
            return true;
        if(landmark != null)
            return prepareLandmark(serverLevel, work, chunks, radius);
        // Templates that are neither ground nor island, and ground templates that preserve blocks,
        // get an empty ready plan with Count 0.
        if((!template.ground() && !template.island())
                || (template.ground() && template.preserveBlocks()))
        {
            saved.m_128379_("Ready", true);
            return true;
        }
        // Pass 0 samples one scan cell per iteration in row-major order (cursor%scanWidth is x).
        // It requests the cell's chunk first, then walks down from the start height.
        while(cursor < land.length && pass==0)
        {
            int x=min.m_123341_() - margin + cursor % scanWidth;
            int z=min.m_123343_() - margin + cursor / scanWidth;
            if(!chunks.request(serverLevel, min, new ChunkPos(x >> 4, z >> 4), radius))
                return false;
            // Starting a column: the overworld starts just below the world-surface heightmap,
            // while the nether starts at the template's ground plus leveling, because the nether
            // has a ceiling.
            if(sampleY==Integer.MIN_VALUE)
            {
                if(!work.tryScan())
                    return false;
                sampleY=nether ? min.m_123342_() + template.offsetY() - 1 + Math.max(0, template.leveling())
                        : serverLevel.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
                surface[cursor]=nether ? min.m_123342_() + template.sizeY() - 1 : sampleY;
                liquidSurface[cursor]=Integer.MIN_VALUE;
            }
            // Walks down through skippable blocks and liquid, noting the first liquid height, and
            // stops at the first other block or below the world's minimum height.
            while(sampleY >= serverLevel.m_141937_())
            {
                if(!work.tryWork())
                    return false;
                BlockState state=serverLevel.m_8055_(new BlockPos(x, sampleY, z));
                if(TerrainHeights.isWater(state) || state.m_60713_(Blocks.f_49991_))
                {
                    if(liquidSurface[cursor]==Integer.MIN_VALUE)
                        liquidSurface[cursor]=sampleY;
                }
                else if(!TerrainHeights.isSkippable(state))
                {
                    break;
                }
                --sampleY;
            }
            // If the walk ran off the bottom, land is below the minimum height, and later passes
            // treat that column as unusable or reject it.
            land[cursor]=sampleY;
            if(nether)
            {
                tops[cursor]=fillers[cursor]=Blocks.f_50134_.m_49966_();
            }
            else
            {
                BlockState[] materials=TerrainHeights.sampleTopAndFiller(serverLevel, x, z, sampleY);
                tops[cursor]=materials[0];
                // Only the filler is made stable here; the top is kept as sampled.
                fillers[cursor]=stableFill(materials[1], false);
            }
            ++cursor;
            sampleY=Integer.MIN_VALUE;
        }
        // Each pass resets cursor when it starts so the loops below begin at index 0; the pass
        // checks keep a resumed call from redoing finished stages.
        if(pass==0)
        {
            pass=1;
            cursor=0;
        }
        // Pass 1 (blending only) decides for each scan cell whether it is core structure; cells
        // outside the footprint are never core.
        while(blendSoil && pass==1 && cursor < land.length)
        {
            if(!work.tryScan())
                return false;
            int x=cursor % scanWidth - margin;
            int z=cursor / scanWidth - margin;
            boolean inside=inside(x, z);
            boolean core=inside && entityFooting.get(z * width + x);
            // Scans template layers from y=0 upward; the first layer sceneryLayer rejects makes
            // the column core, so a column counts as scenery only if every layer passes.
            while(inside && !core && sceneryY < template.sizeY())
            {
                if(!work.tryScan())
                    return false;
                int y=sceneryY++;
                BlockPos templatePos=new BlockPos(min.m_123341_() + x, min.m_123342_() + y, min.m_123343_() + z);
                core=!sceneryLayer(y, AwsTemplatePlacer.terrainStateAt(template.path(), min, facing, templatePos));
            }
            // Seed values for the distance transform: 0 for core and blendRadius, the cap, for
            // everything else.
            distanceToStructure[cursor]=core ? 0 : blendRadius;
            hasCore |= core;
            hasEmpty |= inside && !core && !scenerySoil;
            // Non-core columns on the footprint perimeter seed the flood, so only soil connected
            // to the outside becomes exterior soil.
            if(inside && !core && (x==0 || z==0 || x==width - 1 || z==depth - 1))
                enqueueSoil(cursor);
            // Clears the per-column scan state before the next cell.
            sceneryY=0;
            sceneryVoid=false;
            scenerySoil=false;
            ++cursor;
        }
        if(pass==1)
        {
            // If the footprint has no core column and no empty column, blending is switched off
            // and the flood and sweeps are skipped.
            blendSoil &= hasCore || hasEmpty;
            // Breadth-first flood over the four neighbours, limited to the footprint; enqueueSoil
            // skips core and already-marked cells.
            while(blendSoil && queueHead < queueTail)
            {
                if(!work.tryScan())
                    return false;
                int compact=boundaryQueue[queueHead++];
                int x=compact % scanWidth - margin;
                int z=compact / scanWidth - margin;
                if(x > 0)
                    enqueueSoil(compact - 1);
                if(x + 1 < width)
                    enqueueSoil(compact + 1);
                if(z > 0)
                    enqueueSoil(compact - scanWidth);
                if(z + 1 < depth)
                    enqueueSoil(compact + scanWidth);
            }
            pass=2;
            cursor=0;
        }
        // Ground level of the structure: the block just below the template's offsetY layer.
        int groundY=min.m_123342_() + template.offsetY() - 1;
        while(cursor < land.length && pass==2)
        {
            if(!work.tryScan())
                return false;
            if(blendSoil)
            {
                int x=cursor % scanWidth - margin;
                int z=cursor / scanWidth - margin;
                // Inside soil that the flood never reached is enclosed by structure, so it is
                // measured as distance 0 like core.
                if(inside(x, z) && !exteriorSoil.get(cursor))
                    distanceToStructure[cursor]=0;
                // Forward sweep: cells before this one in row order are already final for this
                // direction.
                measureDistance(cursor, -1);
            }
            else
            {
                int x=cursor % scanWidth - margin;
                int z=cursor / scanWidth - margin;
                // Without blending, margin cells get a smoothed target here instead of a distance.
                targets[cursor]=targetHeight(x, z, groundY);
            }
            ++cursor;
        }
        if(pass==2)
        {
            pass=3;
            // Backward sweep from the last cell; without blending cursor becomes -1 and pass 3
            // does nothing.
            cursor=blendSoil ? land.length - 1 : -1;
        }
        while(cursor >= 0 && pass==3)
        {
            if(!work.tryScan())
                return false;
            // Example: a core cell at x=5 in a row gives distances 1 and 2 at x=6 and x=7 on the
            // forward sweep, and the backward sweep gives 1 and 2 at x=4 and x=3.
            measureDistance(cursor--, 1);
        }
        if(pass==3)
        {
            pass=4;
            cursor=0;
        }
        // Pass 4 turns every scan cell into at most one column record; it runs only after passes 0
        // to 3, so every cell's inputs are final.
        while(cursor < land.length)
        {
            if(!work.tryScan())
                return false;
            int x=cursor % scanWidth - margin;
            int z=cursor / scanWidth - margin;
            Column column=column(serverLevel, x, z, groundY);
            if(column != null)
                addColumn(column);
            ++cursor;
        }
        // Blended footprint cells are saved before Ready so a later plan rebuilt from the tag
        // knows them.
        if(blendSoil)
            saved.m_128388_("NaturalColumns", naturalColumns.toLongArray());
        saved.m_128379_("Ready", true);
        return true;
    }

    /**
     * Appends a column as tag "C<index>" and bumps Count, so indices are dense from 0. It also
     * widens the shared Low..High fill band that apply walks layer by layer.
     */
    private void addColumn(Column column)
    {
        int index=saved.m_128451_("Count");
        saved.m_128365_("C" + index, column.save());
        saved.m_128405_("Count", index + 1);
        // A column whose fillLow is above fillHigh has no fill and does not affect the band.
        if(column.fillLow <= column.fillHigh)
        {
            if(!saved.m_128471_("HasFill") || column.fillLow < saved.m_128451_("Low"))
                saved.m_128405_("Low", column.fillLow);
            if(!saved.m_128471_("HasFill") || column.fillHigh > saved.m_128451_("High"))
                saved.m_128405_("High", column.fillHigh);
            saved.m_128379_("HasFill", true);
        }
        // Caches the live object so get does not decode it again in this session.
        columns.put(index, column);
    }

    /**
     * Landmark planning walks a single cursor over two ranges: first one index per road pair, then
     * every local x,z of the unrotated template footprint. It adds rock support columns under
     * template blocks that have nothing below them.
     */
    private boolean prepareLandmark(ServerLevel serverLevel, IslandWorkBudget work,
                                    IslandChunkWindow chunks, int radius)
    {
        var rock=Blocks.f_50134_.m_49966_();
        int width=template.sizeX();
        int depth=template.sizeZ();
        while(cursor < netherRoad.length / 2 + width * depth)
        {
            if(!work.tryWork())
                return false;
            if(cursor < netherRoad.length / 2)
            {
                // Road columns fill rock up to the road height, cap it with Blocks.f_50735_ and
                // clear two blocks above for headroom.
                BlockPos approach=BlockPos.m_122022_(netherRoad[cursor * 2]);
                int approachY=approach.m_123342_();
                addRepair(new Column(approach.m_123341_(), approach.m_123343_(),
                        Math.min(approachY, (int)netherRoad[cursor * 2 + 1] + 1),
                        approachY, rock,
                        Blocks.f_50735_.m_49966_(), approachY + 1, approachY + 2,
                        Integer.MIN_VALUE, 1));
                ++cursor;
                continue;
            }
            int local=cursor - netherRoad.length / 2;
            int x=local % width;
            int z=local / width;
            // Each layout checks support at a single template layer chosen by position; -1 means
            // that part of the layout is skipped. Example: a CAPITAL cell at z=60 checks layer 16.
            int y=switch(landmark)
            {
                case CAPITAL -> z >= 96 ? 8 : z >= 57 ? 16 : 25;
                case PORT -> z >= 36 ? 14 : -1;
                case VALLEY -> x > 47 && x < 81 ? x >= 51 && x <= 76 ? 2 : -1 : 18;
            };
            if(y >= 0)
            {
                BlockPos pos=NetherLandmarkSites.local(template, min, facing, x, y, z);
                BlockState templateState=AwsTemplatePlacer.terrainStateAt(template.path(), min, facing, pos);
                // Only template blocks passing both state checks are supported; the chunk under
                // them is loaded before the world is read.
                if(templateState.m_60815_() && !templateState.m_155947_())
                {
                    if(!chunks.request(serverLevel, min, new ChunkPos(pos), radius))
                        return false;
                    // Blocks resting on another qualifying template block need no support.
                    BlockPos support=pos.m_7495_();
                    if(AwsTemplatePlacer.terrainStateAt(template.path(), min, facing, support)
                            .m_60815_())
                    {
                        ++cursor;
                        continue;
                    }
                    // A result of Integer.MIN_VALUE from supportY means no dry support was found.
                    int solid=NetherLandmarkSites.supportY(serverLevel, support);
                    // Only the sparse 4x4 pier grid retries deeper; failures are counted and
                    // placement aborts past width*depth/64, for example 256 for a 128x128
                    // footprint.
                    if(solid==Integer.MIN_VALUE && x % 4==0 && z % 4==0)
                    {
                        solid=NetherLandmarkSites.supportY(serverLevel, support, LANDMARK_PIER_DEPTH);
                        if(solid==Integer.MIN_VALUE
                                && ++unsupportedPiers > width * depth / 64)
                            throw new IllegalStateException(
                                    "Too much of the Nether landmark lacks dry support near "
                                            + support);
                    }
                    // The rock column reaches from just above the found support to the layer
                    // directly below the template block. Its clear range (1..0) is empty, and cap
                    // 0 makes every layer the fill state.
                    if(solid!=Integer.MIN_VALUE && solid < support.m_123342_())
                        addRepair(new Column(pos.m_123341_(), pos.m_123343_(), solid + 1,
                                support.m_123342_(), rock, rock, 1, 0,
                                Integer.MIN_VALUE, 0));
                }
            }
            ++cursor;
        }
        saved.m_128379_("Ready", true);
        return true;
    }

    /**
     * Counts both ranges of each repair column against LANDMARK_EARTHWORK_LIMIT before storing it,
     * so an oversized repair throws before anything is written to the world.
     */
    private void addRepair(Column column)
    {
        repairBlocks+=Math.max(0, column.fillHigh - column.fillLow + 1)
                + Math.max(0, column.clearHigh - column.clearLow + 1);
        if(repairBlocks > LANDMARK_EARTHWORK_LIMIT)
            throw new IllegalStateException("Nether landmark repair exceeds earthwork limit");
        addColumn(column);
    }

    private boolean inside(int x, int z)
    {
        return x >= 0 && z >= 0 && x < width && z < depth;
    }

    /**
     * Marks a cell as exterior soil and queues it, skipping core cells (distance 0) and cells
     * already marked, so each cell is queued at most once.
     */
    private void enqueueSoil(int compact)
    {
        if(distanceToStructure[compact]==0 || exteriorSoil.get(compact))
            return;
        exteriorSoil.set(compact);
        boundaryQueue[queueTail++]=compact;
    }

    /**
     * Returns true when a template layer can be treated as scenery over natural ground rather than
     * as structure. It updates scenerySoil and sceneryVoid as the layers of one column are scanned
     * bottom-up.
     */
    private boolean sceneryLayer(int y, BlockState state)
    {
        // Below the ground layer only empty cells, raw base blocks, or decorations buried at least
        // two layers deep are allowed; any other block marks the column as structure.
        if(y < template.offsetY())
        {
            if(state.m_60795_())
            {
                sceneryVoid=true;
            }
            else
            {
                boolean rawBase=state.m_60713_(Blocks.f_50493_)
                        || state.m_60713_(Blocks.f_50440_)
                        || state.m_60713_(Blocks.f_50599_)
                        || state.m_60713_(Blocks.f_152544_)
                        || state.m_60713_(Blocks.f_49992_)
                        || state.m_60713_(Blocks.f_49993_);
                boolean buriedDecoration=y < template.offsetY() - 1
                        && (state.m_204336_(BlockTags.f_13061_)
                        || state.m_60713_(Blocks.f_50062_)
                        || state.m_60713_(Blocks.f_50394_));
                if(!rawBase && !buriedDecoration)
                    return false;
                scenerySoil=true;
            }
            // A soil layer with an empty layer also below ground in the same column marks it as
            // structure, whichever came first.
            return !scenerySoil || !sceneryVoid;
        }
        // At and above ground the layer must pass the m_60795_ check, or sit exactly at offsetY
        // and be one of the listed blocks or in the listed tag.
        return state.m_60795_() || (y==template.offsetY()
                && (state.m_60713_(Blocks.f_50035_)
                || state.m_60713_(Blocks.f_50034_)
                || state.m_60713_(Blocks.f_50125_)
                || state.m_204336_(BlockTags.f_13041_)
                || state.m_60713_(Blocks.f_152541_)
                || state.m_60713_(Blocks.f_152542_)));
    }

    // One sweep of a two-pass distance transform: direction -1 looks at the previous cells, 1 at the following ones.
    private void measureDistance(int cell, int direction)
    {
        int x=cell % scanWidth;
        int z=cell / scanWidth;
        int nextX=x + direction;
        int nextZ=z + direction;
        // Takes the smaller of the cell's value and one more than its neighbour in x and in z,
        // each only when that neighbour lies within the scan grid.
        int distance=distanceToStructure[cell];
        if(nextX >= 0 && nextX < scanWidth)
            distance=Math.min(distance, distanceToStructure[cell + direction] + 1);
        if(nextZ >= 0 && nextZ < scanDepth)
            distance=Math.min(distance, distanceToStructure[cell + direction * scanWidth] + 1);
        distanceToStructure[cell]=distance;
    }

    /**
     * Reshapes one natural column near the structure, easing it toward groundY with a falloff that
     * gets stronger closer in. Returns null where nothing changes.
     */
    private Column blendedColumn(ServerLevel serverLevel, int cell, int x, int z, int groundY)
    {
        int distance=distanceToStructure[cell];
        int naturalTop=land[cell];
        // Columns with liquid, or no land above the world's minimum height, are left alone.
        if(liquidSurface[cell]!=Integer.MIN_VALUE
                || naturalTop < serverLevel.m_141937_())
            return null;
        int delta=groundY - naturalTop;
        // The blend reaches further for bigger height gaps, up to blendRadius: a gap of 6 gives 9
        // when blendRadius is 12.
        int halfWidth=Math.min(blendRadius, 3 + Math.abs(delta));
        if(distance >= halfWidth)
            return null;
        // Quadratic falloff on the clamped gap; distance 1 is forced to within one block of the
        // structure. Example: groundY 70, land 64, fill at least 6 and halfWidth 9 give 67 at
        // distance 3 and 69 at distance 1.
        double carrier=1.0 - distance / (double)halfWidth;
        delta=Math.max(-Math.max(0, template.leveling()),
                Math.min(Math.max(0, template.fill()), delta));
        int transition=(int)Math.round(Math.abs(delta) * carrier * carrier);
        if(distance==1)
            transition=Math.max(transition, Math.abs(delta) - 1);
        int target=naturalTop + Integer.signum(delta) * transition;
        BlockState top=tops[cell];
        // Within three columns of a structure whose edge block at ground level is foundation
        // material, noise replaces the top with that block more often closer in (threshold 0.75 at
        // distance 1).
        if(target != naturalTop && distance < 4)
        {
            int structureX=Math.max(min.m_123341_(), Math.min(min.m_123341_() + width - 1, x));
            int structureZ=Math.max(min.m_123343_(), Math.min(min.m_123343_() + depth - 1, z));
            BlockState structure=AwsTemplatePlacer.terrainStateAt(template.path(), min, facing,
                    new BlockPos(structureX, groundY, structureZ));
            double edge=(4.0 - distance) / 4.0;
            if(isFoundationMaterial(structure)
                    && FoundationGeometry.materialNoise(serverLevel.m_7328_(), x, z) < edge)
                top=structure;
        }
        // No height change and the same top means no record is needed.
        if(target==naturalTop && top.equals(tops[cell]))
            return null;
        // Fill runs from just above the old land up to target, or is only the target block when
        // lowering. The clear range from target+1 to the sampled surface removes whatever stood
        // above, and cap 1 gives a single top layer.
        return new Column(x, z, Math.min(naturalTop + 1, target), target,
                fillers[cell], top, target + 1, surface[cell], Integer.MIN_VALUE, 1);
    }

    /**
     * Height for a margin cell without blending, or Integer.MIN_VALUE when it should not change.
     * It casts a ray from the nearest footprint cell through this cell and samples the terrain one
     * and two steps past the border.
     */
    private int targetHeight(int x, int z, int groundY)
    {
        int sourceX=Math.max(0, Math.min(width - 1, x));
        int sourceZ=Math.max(0, Math.min(depth - 1, z));
        int dx=x - sourceX;
        int dz=z - sourceZ;
        double distance=Math.hypot(dx, dz);
        int border=Math.max(0, template.border());
        // Footprint cells, cells beyond the border and liquid cells are skipped; every cell on the
        // outer ring of the scan grid is farther than border, which keeps the neighbour reads in
        // column() within the array.
        if(distance==0.0 || distance > border || margin==0
                || liquidSurface[at(x, z)] != Integer.MIN_VALUE)
            return Integer.MIN_VALUE;
        // With reach border+1 the two samples lie at most border+2 = margin columns from the
        // footprint, so at() stays within the scan grid.
        double reach=border + 1.0;
        int boundaryX=sourceX + (int)Math.round(dx / distance * reach);
        int boundaryZ=sourceZ + (int)Math.round(dz / distance * reach);
        int referenceX=sourceX + (int)Math.round(dx / distance * (reach + 1.0));
        int referenceZ=sourceZ + (int)Math.round(dz / distance * (reach + 1.0));
        int boundary=at(boundaryX, boundaryZ);
        int outside=at(referenceX, referenceZ);
        // Liquid counts as surface, so the blend meets a lake at its surface.
        int boundarySurface=Math.max(land[boundary], liquidSurface[boundary]);
        int outsideSurface=Math.max(land[outside], liquidSurface[outside]);
        return FoundationGeometry.blendHeight(groundY, boundarySurface, outsideSurface,
                distance, border + 1.0);
    }

    /**
     * Builds the column record for one scan cell. Blended soil goes to blendedColumn, footprint
     * cells get a foundation column, and margin cells get a smoothed transition; null means
     * nothing to do.
     */
    private Column column(ServerLevel serverLevel, int x, int z, int groundY)
    {
        int cell=at(x, z);
        int worldX=min.m_123341_() + x;
        int worldZ=min.m_123343_() + z;
        boolean inside=inside(x, z);
        // While blending, margin cells and footprint soil open to the outside are treated as
        // natural ground, and the footprint ones are remembered in naturalColumns.
        if(blendSoil && (!inside || exteriorSoil.get(cell)))
        {
            if(inside)
                naturalColumns.set(z * width + x);
            return blendedColumn(serverLevel, cell, worldX, worldZ, groundY);
        }
        if(inside)
        {
            // The template's block at its lowest layer decides whether this footprint column needs
            // support from the ground up to just below the template.
            int firstSupportY=min.m_123342_() - 1;
            BlockState buildingBase=AwsTemplatePlacer.terrainStateAt(template.path(), min,
                    facing, new BlockPos(worldX, min.m_123342_(), worldZ));
            boolean structural=buildingBase.m_60815_()
                    && !buildingBase.m_155947_()
                    && buildingBase.m_60819_().m_76178_()
                    && (!template.island()
                    || isFoundationMaterial(buildingBase));
            // Ground templates throw rather than build on void, liquid, or land beyond the fill or
            // leveling limits; in the nether only structural columns are checked. The long casts
            // keep the subtraction from overflowing.
            if(template.ground() && (!nether || structural)
                    && (land[cell] < serverLevel.m_141937_()
                    || liquidSurface[cell]!=Integer.MIN_VALUE
                    || (long)groundY - land[cell] > Math.max(0, template.fill())
                    || (long)land[cell] - groundY > Math.max(0, template.leveling())))
                throw new IllegalStateException("Ground footprint exceeds terrain limits at "
                        + worldX + "," + worldZ);
            // Non-structural columns get the empty range 1..0, so they get no fill.
            int low=structural ? land[cell] + 1 : 1;
            int high=structural ? firstSupportY : 0;
            if(low <= high && !FoundationGeometry.supportDepthAllowed(land[cell], firstSupportY,
                    serverLevel.m_141937_()))
                throw new IllegalStateException("Foundation exceeds safe depth at "
                        + worldX + "," + worldZ);
            BlockState solid=template.island() ? buildingBase : fillers[cell];
            BlockState fill=nether ? solid : stableFill(solid, true);
            BlockState top=nether ? solid : stableFill(solid, false);
            // Ground templates clear from the template base up to the sampled surface, capped 50
            // blocks plus leveling above the template's top; other templates get the empty range
            // 1..0.
            int lowClear=template.ground() ? min.m_123342_() : 1;
            int maxClear=min.m_123342_() + template.sizeY() - 1 + 50
                    + Math.max(0, template.leveling());
            int highClear=template.ground() ? Math.min(surface[cell], maxClear) : 0;
            // Both ranges empty means no record; cap 3 gives the top three fill layers the top
            // state.
            return low > high && lowClear > highClear ? null
                    : new Column(worldX, worldZ, low, high, fill, top, lowClear, highClear,
                    Integer.MIN_VALUE, 3);
        }
        // The smoothed target is averaged with those of its four neighbours that have one, which
        // evens out steps between neighbouring rays.
        if(targets[cell]==Integer.MIN_VALUE)
            return null;
        long total=targets[cell];
        int samples=1;
        for(int neighbor : new int[]{cell - 1, cell + 1, cell - scanWidth, cell + scanWidth})
            if(targets[neighbor] != Integer.MIN_VALUE)
            {
                total+=targets[neighbor];
                ++samples;
            }
        int target=(int)Math.round(total / (double)samples);
        int sourceX=Math.max(0, Math.min(width - 1, x));
        int sourceZ=Math.max(0, Math.min(depth - 1, z));
        double distance=Math.hypot(x - sourceX, z - sourceZ);
        // Example: a target of 66 from the cell and 68 and 67 from two neighbours averages to
        // round(201/3)=67 before being matched to the local surface.
        target=FoundationGeometry.meetLocalSurface(target, land[cell], groundY,
                distance, template.border());
        if(target==land[cell])
            return null;
        if(!FoundationGeometry.supportDepthAllowed(land[cell], target, serverLevel.m_141937_()))
            throw new IllegalStateException("Terrain transition exceeds safe depth at "
                    + worldX + "," + worldZ);
        BlockState edge=AwsTemplatePlacer.terrainStateAt(template.path(), min, facing,
                new BlockPos(min.m_123341_() + sourceX, groundY, min.m_123343_() + sourceZ));
        // Uses the footprint edge block as top when it is whitelisted, with noise letting it
        // appear less often farther from the structure.
        BlockState top=SmoothingMatrixBuilder.isStructureBorderWhitelisted(edge)
                && FoundationGeometry.materialNoise(serverLevel.m_7328_(), worldX, worldZ)
                > distance / (template.border() + 1.0)
                ? edge : tops[cell];
        return new Column(worldX, worldZ, Math.min(land[cell] + 1, target), target,
                fillers[cell], top, target + 1, surface[cell], Integer.MIN_VALUE, 1);
    }

    /**
     * Maps footprint-relative x,z (which may be negative down to -margin) to a row-major scan-grid
     * index.
     */
    private int at(int x, int z)
    {
        return (z+margin)*scanWidth+x+margin;
    }

    /**
     * Blocks that may be reused as foundation or border material: ones passing the m_155947_ check
     * negatively, with an empty fluid state, and in one of the listed tags or blocks.
     */
    static boolean isFoundationMaterial(BlockState state)
    {
        return !state.m_155947_()
                && state.m_60819_().m_76178_()
                && (state.m_204336_(BlockTags.f_144274_)
                || state.m_204336_(BlockTags.f_13061_)
                || state.m_204336_(BlockTags.f_13029_)
                || state.m_204336_(BlockTags.f_198156_)
                || state.m_60713_(Blocks.f_50062_)
                || state.m_60713_(Blocks.f_50394_)
                || state.m_60713_(Blocks.f_49994_)
                || state.m_60713_(Blocks.f_50129_)
                || state.m_60713_(Blocks.f_220864_)
                || state.m_60713_(Blocks.f_152497_)
                || state.m_60713_(Blocks.f_152537_));
    }

    /**
     * Picks a fill that stays in place: three specific blocks map to fixed replacements, and tag
     * f_144274_ becomes f_50069_ for fill or f_50493_ for top. Other foundation materials stay as
     * they are and everything else becomes f_50069_.
     */
    private static BlockState stableFill(BlockState state, boolean stone)
    {
        if(state.m_60713_(Blocks.f_49992_))
            return Blocks.f_50062_.m_49966_();
        if(state.m_60713_(Blocks.f_49993_))
            return Blocks.f_50394_.m_49966_();
        if(state.m_60713_(Blocks.f_49994_))
            return Blocks.f_50069_.m_49966_();
        if(state.m_204336_(BlockTags.f_144274_))
            return stone ? Blocks.f_50069_.m_49966_() : Blocks.f_50493_.m_49966_();
        return isFoundationMaterial(state)
                ? state : Blocks.f_50069_.m_49966_();
    }

    /**
     * Accepts a block in tag f_13106_ only if, climbing at most 16 blocks through the same tag, it
     * reaches a block in tag f_13035_ whose f_61447_ property is absent or false. An unloaded
     * position, another block, or 16 steps without an answer rejects.
     */
    static boolean naturalLog(ServerLevel serverLevel, BlockPos pos)
    {
        if(!serverLevel.m_8055_(pos).m_204336_(BlockTags.f_13106_))
            return false;
        for(int y=1; y<=16; y++)
        {
            BlockPos logPos=pos.m_6630_(y);
            if(!serverLevel.m_46805_(logPos))
                return false;
            BlockState log=serverLevel.m_8055_(logPos);
            if(log.m_204336_(BlockTags.f_13035_))
                return !log.m_61138_(BlockStateProperties.f_61447_)
                        || !log.m_61143_(BlockStateProperties.f_61447_);
            if(!log.m_204336_(BlockTags.f_13106_))
                return false;
        }
        return false;
    }

    /**
     * The editable terrain test used outside landmark mode: no block entity, and either an empty
     * cell, one of two listed blocks, basic natural terrain, or a log accepted by naturalLog.
     */
    static boolean safeTerrain(ServerLevel serverLevel, BlockPos pos)
    {
        BlockState state=serverLevel.m_8055_(pos);
        return serverLevel.m_7702_(pos)==null && !state.m_155947_()
                && (state.m_60795_()
                || state.m_60713_(Blocks.f_50072_)
                || state.m_60713_(Blocks.f_50073_)
                || AwsTemplatePlacer.isBasicNaturalTerrain(state)
                || naturalLog(serverLevel, pos));
    }

    /**
     * Returns a column by index, decoding it from tag "C<index>" on first use; block states are
     * read through the level's block registry lookup.
     */
    private Column get(ServerLevel serverLevel, int index)
    {
        return columns.computeIfAbsent(index, ignored -> {
            CompoundTag tag=saved.m_128469_("C"+index);
            return new Column(tag.m_128451_("X"), tag.m_128451_("Z"), tag.m_128451_("Lo"),
                    tag.m_128451_("Hi"),
                    NbtUtils.m_247651_(serverLevel.m_246945_(Registries.f_256747_),
                            tag.m_128469_("Fill")),
                    NbtUtils.m_247651_(serverLevel.m_246945_(Registries.f_256747_),
                            tag.m_128469_("Top")),
                    tag.m_128451_("ClearLo"), tag.m_128451_("ClearHi"),
                    tag.m_128451_("Water"), tag.m_128451_("Cap"));
        });
    }

    /**
     * Read-only pass over every planned cell that throws if any cell the columns would touch is
     * not editable. It records blocks in tag f_13106_ under "Logs" so put accepts them later, and
     * resumes from task.terrainColumn and task.terrainY.
     */
    boolean validate(ServerLevel serverLevel, LargeIslandWorldGenerationData.Task task,
                     IslandWorkBudget work, IslandChunkWindow chunks, int radius)
    {
        while(task.terrainColumn < saved.m_128451_("Count"))
        {
            Column column=get(serverLevel, task.terrainColumn);
            if(!requestColumn(serverLevel, column, chunks, radius))
                return false;
            // Lowest and highest height touched by either range; an empty range contributes
            // nothing. Example: fill 60..63 with clear 64..70 scans 60..70.
            int fromFill=column.fillLow <= column.fillHigh ? column.fillLow : Integer.MAX_VALUE;
            int fromClear=column.clearLow <= column.clearHigh ? column.clearLow : Integer.MAX_VALUE;
            int low=Math.min(fromFill, fromClear);
            int fromFillHigh=column.fillLow <= column.fillHigh ? column.fillHigh : Integer.MIN_VALUE;
            int fromClearHigh=column.clearLow <= column.clearHigh ? column.clearHigh : Integer.MIN_VALUE;
            int high=Math.max(fromFillHigh, fromClearHigh);
            for(int y=task.terrainY==Integer.MIN_VALUE ? low : task.terrainY; y<=high; y++)
            {
                if(!work.tryWork())
                {
                    task.terrainY=y;
                    return false;
                }
                BlockPos pos=new BlockPos(column.x, y, column.z);
                // Heights between the two ranges are skipped; cells in the clear range are checked
                // with roadClearance true.
                if(column.affects(y) && !safeEdit(serverLevel, pos, y >= column.clearLow && y <= column.clearHigh))
                    throw new IllegalStateException("Protected foundation/terrain cell at "+pos);
                // The Logs tag is re-stored after each addition so the record persists in saved.
                if(column.affects(y) && serverLevel.m_8055_(pos).m_204336_(BlockTags.f_13106_))
                {
                    CompoundTag logs=saved.m_128469_("Logs");
                    logs.m_128365_(Long.toString(pos.m_121878_()), NbtUtils.m_129202_(serverLevel.m_8055_(pos)));
                    saved.m_128365_("Logs", logs);
                }
            }
            ++task.terrainColumn;
            task.terrainY=Integer.MIN_VALUE;
        }
        return true;
    }

    /**
     * Writes the plan in two stages. Stage 0 clears each column from its top down. Stage 1 fills
     * one height at a time across all columns, from the saved Low to High, so each layer is
     * complete before the next one is placed. The yield position is kept in the task fields.
     */
    boolean apply(ServerLevel serverLevel, LargeIslandWorldGenerationData.Task task,
                  IslandWorkBudget work, IslandChunkWindow chunks, int radius)
    {
        int columns=saved.m_128451_("Count");
        while(task.terrainStage==0 && task.terrainColumn<columns)
        {
            if(!work.tryScan())
                return false;
            Column column=get(serverLevel, task.terrainColumn);
            // Columns with no clear range are skipped before their chunk is requested.
            if(column.clearLow>column.clearHigh)
            {
                ++task.terrainColumn;
                continue;
            }
            if(!requestColumn(serverLevel, column, chunks, radius))
                return false;
            // Heights at or below waterY are written as Blocks.f_49990_ and the rest as
            // Blocks.f_50016_.
            for(int y=task.terrainY==Integer.MIN_VALUE ? column.clearHigh : task.terrainY;
                    y>=column.clearLow; y--)
            {
                if(!work.tryWork())
                {
                    task.terrainY=y;
                    return false;
                }
                put(serverLevel, new BlockPos(column.x, y, column.z),
                        y <= column.waterY
                                ? Blocks.f_49990_.m_49966_()
                                : Blocks.f_50016_.m_49966_());
            }
            ++task.terrainColumn;
            task.terrainY=Integer.MIN_VALUE;
        }
        // The switch to stage 1 happens once; terrainY then counts fill layers instead of heights
        // within one column.
        if(task.terrainStage==0)
        {
            task.terrainStage=1;
            task.terrainColumn=0;
            task.terrainY=saved.m_128451_("Low");
        }
        // No column had fill, so the work ends after clearing.
        if(!saved.m_128471_("HasFill"))
            return true;
        // Inner loop visits every column at this height; a column places a block only where the
        // height is in its fill range, using top for the cap highest layers.
        while(columns>0 && task.terrainY<=saved.m_128451_("High"))
        {
            while(task.terrainColumn<columns)
            {
                if(!work.tryScan())
                    return false;
                Column column=get(serverLevel, task.terrainColumn);
                int y=task.terrainY;
                if(y>=column.fillLow && y<=column.fillHigh)
                {
                    if(!chunks.request(serverLevel, min, new ChunkPos(column.x >> 4,
                            column.z >> 4), radius)
                            || !work.tryWork())
                        return false;
                    put(serverLevel, new BlockPos(column.x, y, column.z),
                            column.fillHigh-y<column.cap ? column.top : column.fill);
                }
                ++task.terrainColumn;
            }
            task.terrainColumn=0;
            ++task.terrainY;
        }
        return true;
    }

    /**
     * Writes one block if it differs from what is there. It throws if the cell is neither a log
     * recorded by validate (still unchanged and with no block entity) nor passes safeEdit, which
     * catches changes made after validation.
     */
    private void put(ServerLevel serverLevel, BlockPos pos, BlockState state)
    {
        if(serverLevel.m_8055_(pos).equals(state))
            return;
        CompoundTag logs=saved.m_128469_("Logs");
        String key=Long.toString(pos.m_121878_());
        boolean approvedLog=logs.m_128441_(key)
                && serverLevel.m_7702_(pos)==null
                && serverLevel.m_8055_(pos).equals(
                        NbtUtils.m_247651_(
                                serverLevel.m_246945_(Registries.f_256747_),
                                logs.m_128469_(key)));
        // The clear/road flag passed to safeEdit comes from the target state's m_60795_ check.
        if(!approvedLog
                && !safeEdit(serverLevel, pos, state.m_60795_()))
            throw new IllegalStateException(
                    "Protected block appeared during foundation build at "
                            +pos);
        serverLevel.m_7731_(pos, state, 18);
    }

    /**
     * In landmark mode it needs no block entity and uses the road-clearance or clearable rules of
     * NetherLandmarkSites. Otherwise it uses safeTerrain, and in the nether the cell's fluid state
     * must also be empty.
     */
    private boolean safeEdit(ServerLevel serverLevel, BlockPos pos, boolean roadClearance)
    {
        if(landmark != null)
            return serverLevel.m_7702_(pos)==null
                    && (roadClearance
                    ? NetherLandmarkSites.roadClear(serverLevel, pos)
                    : NetherLandmarkSites.clearable(serverLevel.m_8055_(pos)));
        return safeTerrain(serverLevel, pos)
                && (!nether || serverLevel.m_6425_(pos).m_76178_());
    }

    private boolean requestColumn(ServerLevel serverLevel, Column column,
                                  IslandChunkWindow chunks, int radius)
    {
        // Landmark columns with clearing also load the chunks of the four neighbouring cells,
        // which differ from the column's own chunk only on chunk edges.
        if(landmark != null && column.clearLow <= column.clearHigh)
            return chunks.requestGroup(serverLevel, min, List.of(
                    new ChunkPos(column.x >> 4, column.z >> 4),
                    new ChunkPos(column.x - 1 >> 4, column.z >> 4),
                    new ChunkPos(column.x + 1 >> 4, column.z >> 4),
                    new ChunkPos(column.x >> 4, column.z - 1 >> 4),
                    new ChunkPos(column.x >> 4, column.z + 1 >> 4)), radius);
        return chunks.request(serverLevel, min, new ChunkPos(column.x >> 4, column.z >> 4), radius);
    }

    /**
     * One planned column: fill range with fill and top states, clear range, waterY and cap (how
     * many of the highest fill layers use top). A range whose low value is above its high value is
     * empty.
     */
    private record Column(int x, int z, int fillLow, int fillHigh, BlockState fill,
                          BlockState top, int clearLow, int clearHigh, int waterY, int cap)
    {
        boolean affects(int y)
        {
            return (y >= fillLow && y <= fillHigh)
                    || (y >= clearLow && y <= clearHigh);
        }

        /**
         * The keys written here must match the ones get reads back.
         */
        CompoundTag save()
        {
            CompoundTag tag=new CompoundTag();
            tag.m_128405_("X", x);
            tag.m_128405_("Z", z);
            tag.m_128405_("Lo", fillLow);
            tag.m_128405_("Hi", fillHigh);
            tag.m_128405_("ClearLo", clearLow);
            tag.m_128405_("ClearHi", clearHigh);
            tag.m_128405_("Water", waterY);
            tag.m_128405_("Cap", cap);
            tag.m_128365_("Fill", NbtUtils.m_129202_(fill));
            tag.m_128365_("Top", NbtUtils.m_129202_(top));
            return tag;
        }
    }
}
