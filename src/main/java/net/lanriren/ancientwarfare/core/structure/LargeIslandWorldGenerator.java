/*
 * Builds one large AWS structure per level in small, budgeted steps that survive restarts: a large
 * aquatic island picked at random, or a Nether landmark or mountain city chosen by a caller.
 * Queueing stores a Task in LargeIslandWorldGenerationData, and each tick moves it through survey,
 * prepare, validate, terrain checks, cleanup of small structures it will cover, terrain building,
 * optional site clearing, layered building, connecting, entities and configuration. The Task holds
 * every cursor that must persist, while a per-level Construction holds rebuildable plans, the
 * chunk window and scan state. A failed check before building discards the task and tries an
 * alternate site or a bounded nearby retry, and a runtime error pauses the task until resume is
 * called.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.platform.PlatformGameplayConfig;

/**
 * Static-only coordinator; the private constructor blocks instantiation.
 */
public final class LargeIslandWorldGenerator{
/**
 * tryQueue goes on only when nextInt(8) returns 0, a one-in-eight chance per call.
 */
private static final int LARGE_ISLAND_ROLL=8;
/**
 * Minimum horizontal distance from a candidate point to existing entries whose template needs
 * phased placement; squared before comparing.
 */
private static final int MIN_LARGE_ISLAND_DISTANCE=640;
/**
 * Counts the first attempt, so rejectAndRetry retries only while retryAttempt+1 is below 3:
 * attempts 0, 1 and 2.
 */
private static final int MAX_SITE_RETRIES=3;
/**
 * Upper bound on weighted template draws for one candidate point in queueCandidate.
 */
private static final int MAX_TEMPLATE_ATTEMPTS=16;
/**
 * Largest unrotated sizeX*sizeZ footprint of an aquatic AWS that an island may cover and remove.
 */
private static final int MAX_REPLACEABLE_AQUATIC_AWS_AREA=500;
/**
 * Transient construction state keyed by level identity; it is never saved and is rebuilt from the
 * persisted Task whenever the active task changes.
 */
private static final Map<ServerLevel,Construction> CONSTRUCTIONS=new IdentityHashMap<>();
private LargeIslandWorldGenerator(){}
/**
 * A task is active from queueing until CONFIGURE finishes or the task is rejected, including while
 * it is paused.
 */
public static boolean active(ServerLevel level){return LargeIslandWorldGenerationData.get(level).active()!=null;}
/**
 * Tests whether a block lies in the active task's footprint or on one of its Nether road columns,
 * using half-open X, Z and Y ranges. Without a template it falls back to the saved plan sizes,
 * swapping X and Z when facing lies on the X axis. When the terrain plan is Ready with HasFill,
 * the floor drops to the lower of minY and its Low value.
 */
public static boolean isConstructingAt(ServerLevel level,BlockPos pos){
LargeIslandWorldGenerationData.Task task=LargeIslandWorldGenerationData.get(level).active();
if(task==null)return false;
AwsWorldGenTemplateRegistry.Template template=AwsWorldGenTemplateRegistry.templateForActivePath(task.path);
Direction facing=Direction.m_122407_(task.facing);
// Swap example: a 30 by 10 plan facing along the X axis covers 10 blocks in X and 30 in Z.
int sizeX=template!=null?template.rotatedSizeX(facing):facing.m_122434_()==Direction.Axis.X?task.planSizeZ:task.planSizeX;
int sizeZ=template!=null?template.rotatedSizeZ(facing):facing.m_122434_()==Direction.Axis.X?task.planSizeX:task.planSizeZ;
int sizeY=template!=null?template.sizeY():task.planSizeY;
if(pos.m_123341_()>=task.minX&&pos.m_123341_()<task.minX+sizeX&&pos.m_123343_()>=task.minZ&&pos.m_123343_()<task.minZ+sizeZ&&
pos.m_123342_()>=(task.terrainPlan.m_128471_("Ready")&&task.terrainPlan.m_128471_("HasFill")?Math.min(task.minY,task.terrainPlan.m_128451_("Low")):task.minY)&&pos.m_123342_()<task.minY+sizeY)return true;
// netherRoad holds pairs: a packed surface position, then the support Y. Each column counts from
// the lower of surface Y and supportY+1 up to two blocks above the surface.
for(int i=0;i<task.netherRoad.length;i+=2){
BlockPos surface=BlockPos.m_122022_(task.netherRoad[i]);
if(pos.m_123341_()==surface.m_123341_()&&pos.m_123343_()==surface.m_123343_()&&
pos.m_123342_()>=Math.min(surface.m_123342_(),task.netherRoad[i+1]+1)&&pos.m_123342_()<=surface.m_123342_()+2)return true;
}
return false;
}
/**
 * Returns an empty string when idle; otherwise it describes the phase, current Y, layer, chunk and
 * cell, and adds extra detail for the phase in progress.
 */
public static String status(ServerLevel level){
LargeIslandWorldGenerationData.Task task=LargeIslandWorldGenerationData.get(level).active();
if(task==null)return "";
String status="island="+task.name+", phase="+task.phase+", Y="+(task.minY+task.layer)+", layer="+(task.layer+1) +"/"+task.planSizeY+", chunk="+task.progress+", cell="+task.cellCursor+", entity="+task.entityCursor;
// Water survey counters apply only to island-style tasks, because city tasks are surveyed by
// DwarfMountainSites instead.
if(task.phase==LargeIslandWorldGenerationData.Phase.SURVEY&&!DwarfMountainSites.isCity(task.path)){
status+=", water="+task.surveyWaterSamples+"/"+task.surveySamples+", depth="+task.surveyDepthSamples+"/"+task.surveyWaterSamples+", attempt="+(task.retryAttempt+1)+"/"+MAX_SITE_RETRIES;
}
if(task.phase==LargeIslandWorldGenerationData.Phase.TERRAIN_VALIDATE||task.phase==LargeIslandWorldGenerationData.Phase.TERRAIN_BUILD){
status+=", terrain="+task.terrainColumn+"/"+task.terrainPlan.m_128451_("Count")+", terrainY="+task.terrainY+", terrainStage="+task.terrainStage;
}
// A non-empty lastError means tickInternal is skipping the task, so it is shown as paused.
return task.lastError.isEmpty()?status:status+", paused: "+task.lastError;
}
/**
 * Clears a pause by emptying lastError and marking the data dirty; the next tick continues from
 * the saved cursors. Returns false when nothing is active or the task is not paused. If the
 * template is still missing, tickInternal pauses it again.
 */
public static boolean resume(ServerLevel level){
LargeIslandWorldGenerationData data=LargeIslandWorldGenerationData.get(level);
if(data.active()==null||data.active().lastError.isEmpty())return false;
data.active().lastError="";
data.m_77762_();
return true;
}
/**
 * Releases the chunk windows of every level and forgets all construction state; persisted tasks
 * are untouched.
 */
public static void shutdown(){
for(Construction construction:CONSTRUCTIONS.values())construction.window.releaseAll();
CONSTRUCTIONS.clear();
}
/**
 * Random entry point: it queues only when no task is active, the one-in-eight roll succeeds and
 * queueCandidate finds a site; the draw order means no random value is consumed while a task runs.
 */
public static boolean tryQueue(ServerLevel level,int x,int waterY,int z,RandomSource random){
LargeIslandWorldGenerationData data=LargeIslandWorldGenerationData.get(level);
return data.active()==null&&random.m_188503_(LARGE_ISLAND_ROLL)==0&&queueCandidate(level,x,waterY,z,random,null);
}
public static boolean queueSelected(ServerLevel level,AwsWorldGenTemplateRegistry.Template template,BlockPos min,Direction facing){return queueSelected(level,template,min,facing,List.of());}
/**
 * Requires a non-empty site list. The first site is queued now; the others are stored as
 * alternates that rejectAndRetry tries in order, each with its own road.
 */
static boolean queueLandmark(ServerLevel level,AwsWorldGenTemplateRegistry.Template template,List<NetherLandmarkSites.Site> sites){
NetherLandmarkSites.Site first=sites.get(0);
if(!queueSelected(level,template,first.min(),first.facing(),first.roads()))return false;
LargeIslandWorldGenerationData.Task task=LargeIslandWorldGenerationData.get(level).active();
for(int i=1;i<sites.size();i++){
NetherLandmarkSites.Site site=sites.get(i);
addAlternate(task,site.min(),site.facing(),encodeRoad(site.roads()));
}
return true;
}
/**
 * Same as queueLandmark, but alternates get an empty road array, so city tasks never have Nether
 * road columns.
 */
static boolean queueCity(ServerLevel level,AwsWorldGenTemplateRegistry.Template template,List<DwarfMountainSites.CitySite> sites){
DwarfMountainSites.CitySite first=sites.get(0);
if(!queueSelected(level,template,first.min(),first.facing()))return false;
LargeIslandWorldGenerationData.Task task=LargeIslandWorldGenerationData.get(level).active();
for(int i=1;i<sites.size();i++){
DwarfMountainSites.CitySite site=sites.get(i);
addAlternate(task,site.min(),site.facing(),new long[0]);
}
return true;
}
/**
 * Stores the packed min position, the facing index read back by Direction.m_122407_, and the
 * encoded road in the shape rejectAndRetry reads.
 */
private static void addAlternate(LargeIslandWorldGenerationData.Task task,BlockPos min,Direction facing,long[] road){
CompoundTag alternate=new CompoundTag();
alternate.m_128356_("Min",min.m_121878_());
alternate.m_128405_("Facing",facing.m_122416_());
alternate.m_128388_("Road",road);
task.alternateSites.add(alternate);
}
private static boolean queueSelected(ServerLevel level,AwsWorldGenTemplateRegistry.Template template,BlockPos min,Direction facing,List<NetherLandmarkSites.RoadColumn> roads){return queueSelected(level,template,min,facing,encodeRoad(roads));}
/**
 * Interleaves each column as packed surface position then support Y, so n columns give 2n longs
 * and an empty list gives an empty array.
 */
private static long[] encodeRoad(List<NetherLandmarkSites.RoadColumn> roads){
long[] encoded=new long[roads.size()*2];
for(int i=0;i<roads.size();i++){
encoded[i*2]=roads.get(i).surface().m_121878_();
encoded[i*2+1]=roads.get(i).supportY();
}
return encoded;
}
/**
 * Rejects the request while another task is active. Cities start in SURVEY and others skip
 * straight to PREPARE. A Nether landmark gets terrain work only when it has road columns, and
 * cities never do. retrySeed stays 0, so a failed task retries only through its alternates. Plan
 * sizes are stored up front so isConstructingAt and the later dimension check have values.
 */
private static boolean queueSelected(ServerLevel level,AwsWorldGenTemplateRegistry.Template template,BlockPos min,Direction facing,long[] road){
LargeIslandWorldGenerationData data=LargeIslandWorldGenerationData.get(level);
if(data.active()!=null)return false;
LargeIslandWorldGenerationData.Task task=new LargeIslandWorldGenerationData.Task(template.path(),template.name(),min.m_123341_(),min.m_123342_(),min.m_123343_(),facing.m_122416_());
boolean city=DwarfMountainSites.isCity(template.path());
task.phase=city?LargeIslandWorldGenerationData.Phase.SURVEY:LargeIslandWorldGenerationData.Phase.PREPARE;
boolean landmark=level.m_46472_()==Level.f_46429_&&NetherLandmarkSites.layout(template.path())!=null;
task.terrainEnabled=!city&&(!landmark||road.length!=0);
task.netherRoad=road;
task.planSizeX=template.sizeX();
task.planSizeY=template.sizeY();
task.planSizeZ=template.sizeZ();
data.setActive(task);
AncientWarfareCore.LOG.info("Queued phased AWS {} at {} facing {} ({})",template.name(),min,facing,city?"mountain city":landmark?"Nether landmark":"terrain foundation");
return true;
}
/**
 * Marks the chunk and keeps templates that accept the biome at water level, minus any the previous
 * attempt rejected. It then makes up to 16 weighted draws, each with a random horizontal facing
 * and an origin one block above the water, until spatialRejection finds no conflict. Rejection
 * reasons are counted into one log line. A retry inherits the anchor, seed, attempt count and
 * rejected list.
 */
private static boolean queueCandidate(ServerLevel level,int x,int waterY,int z,RandomSource random,LargeIslandWorldGenerationData.Task previous){
NaturalGenerationContext.markChunk(new ChunkPos(x>>4,z>>4));
Holder<Biome> biome=level.m_204166_(new BlockPos(x,waterY,z));
List<AwsWorldGenTemplateRegistry.Template> candidates=new ArrayList<>();
for(AwsWorldGenTemplateRegistry.Template template:AwsWorldGenTemplateRegistry.largeAquaticTemplates())if(template.acceptsBiome(biome)&&(previous==null||!previous.rejectedTemplates.contains(template.path())))candidates.add(template);
if(candidates.isEmpty())return false;
BlockPos origin=new BlockPos(x,waterY+1,z);
AwsWorldGenerationData aws=AwsWorldGenerationData.get(level);
Map<String,Integer> rejections=new LinkedHashMap<>();
for(int attempt=0;attempt<MAX_TEMPLATE_ATTEMPTS&&!candidates.isEmpty();attempt++){
AwsWorldGenTemplateRegistry.Template selected=AwsWorldGenerator.removeWeighted(candidates,random,aws);
Direction facing=Direction.Plane.HORIZONTAL.m_235690_(random);
BlockPos min=selected.minFor(origin,facing);
String rejection=spatialRejection(level,selected,min,facing,x,z);
if(rejection!=null){rejections.merge(rejection,1,Integer::sum);continue;}
LargeIslandWorldGenerationData.Task task=new LargeIslandWorldGenerationData.Task(selected.path(),selected.name(),min.m_123341_(),min.m_123342_(),min.m_123343_(),facing.m_122416_());
task.anchorX=previous==null?x:previous.anchorX;
task.anchorY=previous==null?waterY:previous.anchorY;
task.anchorZ=previous==null?z:previous.anchorZ;
task.retrySeed=previous==null?random.m_188505_():previous.retrySeed;
// Zero is kept as the marker for tasks that must not do random retries, so a random draw of
// exactly 0 is moved to 1.
if(task.retrySeed==0L)task.retrySeed=1L;
if(previous!=null){task.retryAttempt=previous.retryAttempt+1;task.rejectedTemplates.addAll(previous.rejectedTemplates);}
LargeIslandWorldGenerationData.get(level).setActive(task);
AncientWarfareCore.LOG.info("Queued phased large aquatic AWS {} at {} facing {}; attempt={}/{}",selected.name(),origin,facing,task.retryAttempt+1,MAX_SITE_RETRIES);
return true;
}
if(!rejections.isEmpty())AncientWarfareCore.LOG.info("Large aquatic AWS site {} exhausted {} template checks: {}",origin,MAX_TEMPLATE_ATTEMPTS,rejections);
return false;
}
/**
 * Returns the first reason the footprint cannot be used, or null when it fits. The order is build
 * height, nearby towns, then each existing AWS entry.
 */
private static String spatialRejection(ServerLevel level,AwsWorldGenTemplateRegistry.Template selected,BlockPos min,Direction facing,int x,int z){
if(!selected.fitsBuildHeight(min,level.m_141937_(),level.m_151558_()))return "build_height";
int maxX=min.m_123341_()+selected.rotatedSizeX(facing)-1;
int maxZ=min.m_123343_()+selected.rotatedSizeZ(facing)-1;
for(AwtWorldGenerationData.TownTask town:AwtWorldGenerationData.get(level).towns()){
if(town.phase==AwtWorldGenerationData.Phase.FAILED)continue;
AwtWorldGenTemplateRegistry.Template townTemplate=AwtWorldGenTemplateRegistry.templateForActivePath(town.path);
// A town's half-width is chunks*8 blocks, or 192 when its template is unknown, plus a 48-block
// margin: 10 chunks gives a box of town ±128 blocks.
int halfSize=townTemplate==null?192:townTemplate.chunks()*8;
if(min.m_123341_()<=town.x+halfSize+48&&maxX>=town.x-halfSize-48&&
min.m_123343_()<=town.z+halfSize+48&&maxZ>=town.z-halfSize-48)return "town_overlap";
}
for(AwsWorldGenerationData.Entry entry:AwsWorldGenerationData.get(level).entries()){
if(selected.unique()&&entry.template().equals(selected.path()))return "unique_template";
// Island templates may cover small aquatic entries only when the whole entry lies inside the
// footprint, because those entries are removed later; a partial overlap is rejected and a full one
// skips the other checks.
if(selected.island()&&isReplaceableSmallAquaticAws(entry)){
if(entry.intersects(min.m_123341_(),min.m_123343_(),maxX,maxZ,0)&&!fullyContained(entry,min,maxX,maxZ))return "partial_small_structure_overlap";
continue;
}
if(entry.intersects(min.m_123341_(),min.m_123343_(),maxX,maxZ,Math.max(32,selected.border())))return "aws_overlap";
AwsWorldGenTemplateRegistry.Template existing=AwsWorldGenTemplateRegistry.templateForActivePath(entry.template());
// Distances run from the candidate point x,z, not the footprint. Existing phased structures need
// 640 blocks, others the configured aquatic minimum; the long cast stops the square from
// overflowing int.
int distanceLimit=existing!=null&&existing.requiresPhasedPlacement()?MIN_LARGE_ISLAND_DISTANCE:AWCorePlatform.gameplayConfig().awsAquaticMinimumDistance();
if(entry.horizontalDistanceSquared(x,z)<(long)distanceLimit*distanceLimit)return "minimum_distance";
if(entry.template().equals(selected.path())){long distance=selected.minDuplicateDistance();if(entry.horizontalDistanceSquared(x,z)<distance*distance)return "duplicate_distance";}
}
return null;
}
/**
 * Runs a tick inside NaturalGenerationContext. Any RuntimeException is caught rather than
 * rethrown: it is stored as lastError, which pauses the task, and the construction is dropped so
 * resume rebuilds it from saved cursors.
 */
public static void tick(ServerLevel level){
try{NaturalGenerationContext.run(()->tickInternal(level));}
catch(RuntimeException exception){
LargeIslandWorldGenerationData data=LargeIslandWorldGenerationData.get(level);
LargeIslandWorldGenerationData.Task task=data.active();
if(task!=null){
task.lastError=exception.getClass().getSimpleName()+": "+exception.getMessage();
data.m_77762_();
AncientWarfareCore.LOG.error("Paused island {} in {} at layer {}, chunk {}, cell {}; fix the cause and use /awworldgen resume",task.name,task.phase,task.layer,task.progress,task.cellCursor,exception);
}
release(level);
}
}
/**
 * Advances the active task by at most one tick's budget. Each phase either returns while
 * unfinished or transitions and falls into the next check. The data is marked dirty whenever
 * cursors move so a restart resumes from them.
 */
private static void tickInternal(ServerLevel level){
LargeIslandWorldGenerationData data=LargeIslandWorldGenerationData.get(level);
LargeIslandWorldGenerationData.Task task=data.active();
if(task==null){release(level);return;}
AwsWorldGenTemplateRegistry.Template template=AwsWorldGenTemplateRegistry.templateForActivePath(task.path);
// lastError is set only once, so a missing template logs a single error rather than one every
// tick.
if(template==null){
if(task.lastError.isEmpty()){
task.lastError="Missing island template: "+task.path;
data.m_77762_();
AncientWarfareCore.LOG.error("Paused island with missing template {}",task.path);
}
release(level);return;
}
if(!task.lastError.isEmpty())return;
Direction facing=Direction.m_122407_(task.facing);
BlockPos min=new BlockPos(task.minX,task.minY,task.minZ);
int maxX=min.m_123341_()+template.rotatedSizeX(facing)-1;
int maxZ=min.m_123343_()+template.rotatedSizeZ(facing)-1;
NaturalGenerationContext.markArea(min.m_7918_(-32,0,-32),maxX+32,maxZ+32);
// floorDiv maps negative coordinates to the right chunk: x=-1 gives chunk -1, where plain division
// would give 0.
AwsTemplatePlacer.ChunkLayout layout=new AwsTemplatePlacer.ChunkLayout(Math.floorDiv(min.m_123341_(),16),Math.floorDiv(min.m_123343_(),16),Math.floorDiv(maxX,16),Math.floorDiv(maxZ,16));
Construction construction=CONSTRUCTIONS.get(level);
// A reloaded or newly queued task gets a fresh Construction, and any earlier one is released
// first.
if(construction==null||construction.task!=task){
release(level);
construction=new Construction(task);
CONSTRUCTIONS.put(level,construction);
// A fresh Construction has lost the cleanup cursor and plan, so CLEANUP restarts with cursors
// reset. A layered task that has not run the modern survey goes back to PREPARE instead and is
// marked surveyed, so it never re-enters SURVEY.
if(task.phase==LargeIslandWorldGenerationData.Phase.CLEANUP){transition(task,task.layeredBuild&&!task.modernSurvey?LargeIslandWorldGenerationData.Phase.PREPARE:LargeIslandWorldGenerationData.Phase.CLEANUP);if(task.layeredBuild)task.modernSurvey=true;data.m_77762_();}
// replacementsValidated starts false in a fresh Construction, so validation restarts from the
// first replacement with every cursor at zero.
if(task.phase==LargeIslandWorldGenerationData.Phase.VALIDATE){transition(task,LargeIslandWorldGenerationData.Phase.VALIDATE);task.entityCursor=0;data.m_77762_();}
}
PlatformGameplayConfig config=AWCorePlatform.gameplayConfig();
// Created each tick, so every tick gets a fresh block and time allowance from the config.
IslandWorkBudget budget=new IslandWorkBudget(config.largeIslandBlocksPerTick(),config.largeIslandTickBudgetMillis());
int windowSize=config.largeIslandChunkWindowSize();
// A task saved without layeredBuild is converted once. A CONFIGURE task keeps its chunk progress
// in legacyConfiguredChunks and then moves to CONNECT like every other non-BUILD, non-SURVEY
// phase. BUILD restarts at its first layer.
if(!task.layeredBuild){
task.layeredBuild=true;
if(task.phase==LargeIslandWorldGenerationData.Phase.CONFIGURE)task.legacyConfiguredChunks=task.progress;
if(task.phase==LargeIslandWorldGenerationData.Phase.BUILD)transition(task,LargeIslandWorldGenerationData.Phase.BUILD);
else if(task.phase!=LargeIslandWorldGenerationData.Phase.SURVEY)transition(task,LargeIslandWorldGenerationData.Phase.CONNECT);
data.m_77762_();
AncientWarfareCore.LOG.info("Migrated legacy chunk-slice island {} to layered construction",task.name);
}
if(task.phase==LargeIslandWorldGenerationData.Phase.SURVEY){
if(DwarfMountainSites.isCity(task.path)){
// The city survey manages its own cursors through the task; anything other than UNSUITABLE or
// ACCEPTED means it ran out of budget or chunks and continues next tick.
DwarfMountainSites.Survey result=DwarfMountainSites.surveyCity(level,min,facing,template,task,layout,construction.window,windowSize,budget);
if(result==DwarfMountainSites.Survey.UNSUITABLE){rejectAndRetry(level,task,"missing mountain cover, street support or dry freight approach");return;}
if(result==DwarfMountainSites.Survey.ACCEPTED){transition(task,LargeIslandWorldGenerationData.Phase.PREPARE);}
data.m_77762_();return;
}
// A task entering the newer survey for the first time restarts the phase with zeroed sample
// counters.
if(!task.modernSurvey){transition(task,LargeIslandWorldGenerationData.Phase.SURVEY);task.surveyDepthSamples=0;task.surveyWaterSamples=0;task.surveySamples=0;task.modernSurvey=true;data.m_77762_();}
// Replacements are collected first so surveyColumn can step past cells of small structures that
// the island will replace.
if(!prepareReplacements(level,construction,template,min,maxX,maxZ,budget))return;
if(task.progress>=layout.count()){
// After every chunk is sampled, water coverage must be acceptable. Islands use the policy's depth
// ratio, while other templates need every water sample to have suitable depth.
if(!OceanGenerationPolicy.coverageAcceptable(task.surveyWaterSamples,task.surveySamples)||
(template.island()?!OceanGenerationPolicy.islandDepthAcceptable(task.surveyDepthSamples,task.surveyWaterSamples):task.surveyDepthSamples!=task.surveyWaterSamples)){
rejectAndRetry(level,task,"water_coverage_or_depth: water="+task.surveyWaterSamples+"/"+task.surveySamples+", suitable_depth="+task.surveyDepthSamples+"/"+task.surveyWaterSamples);return;
}
transition(task,LargeIslandWorldGenerationData.Phase.PREPARE);data.m_77762_();
AncientWarfareCore.LOG.info("Accepted island survey for {}: water={}/{}, suitable_depth={}/{}; preparing {} layers",task.name,task.surveyWaterSamples,task.surveySamples,task.surveyDepthSamples,task.surveyWaterSamples,template.sizeY());
return;
}
ChunkPos chunk=layout.chunk(task.progress);
// If the chunk cannot be held in the window yet, the tick ends with all cursors unchanged.
if(!construction.window.request(level,min,chunk,windowSize))return;
int startX=Math.max(min.m_123341_(),chunk.m_45604_()),startZ=Math.max(min.m_123343_(),chunk.m_45605_());
int endX=Math.min(maxX,chunk.m_45608_()),endZ=Math.min(maxZ,chunk.m_45609_());
// Samples start two blocks into the chunk's slice of the footprint, or less if the slice is
// narrower, and repeat every 4 blocks. A full 0 to 15 slice gives x=2, 6, 10 and 14, four columns.
int firstX=startX+Math.min(2,endX-startX),firstZ=startZ+Math.min(2,endZ-startZ);
int columns=(endX-firstX)/4+1,rows=(endZ-firstZ)/4+1;
while(task.cellCursor<columns*rows){
int x=firstX+(task.cellCursor%columns)*4,z=firstZ+(task.cellCursor/columns)*4;
int result=surveyColumn(level,construction,template,x,z,budget);
// Out of budget: the partly scanned column stays in Construction, so the next tick continues it.
if(result<0){data.m_77762_();return;}
if(result==3){rejectAndRetry(level,task,"protected_surface_or_seabed at "+x+","+z);return;}
task.surveySamples++;if(result>0)task.surveyWaterSamples++;if(result==2)task.surveyDepthSamples++;
// Scan state is cleared per column so the next sample starts again from its heightmap.
task.cellCursor++;construction.sampleFloorY=Integer.MIN_VALUE;construction.sampleWaterY=Integer.MIN_VALUE;construction.sampleY=Integer.MIN_VALUE;
}
task.progress++;task.cellCursor=0;data.m_77762_();return;
}
// The placement plan is built lazily once per Construction. Solid lava displacement is allowed
// only for tasks with Nether road columns.
if(construction.plan==null){
construction.plan=AwsTemplatePlacer.constructionPlan(task.path,min,facing);
construction.plan.allowSolidLavaDisplacement(task.netherRoad.length!=0);
IslandLayerPlan index=construction.plan.index();
// planSizeX of 0 means queueCandidate never recorded sizes; otherwise a template whose dimensions
// differ from the saved ones would misplace the saved cursors, so the tick fails and pauses.
if(task.planSizeX!=0&&(task.planSizeX!=index.sizeX()||task.planSizeY!=index.sizeY()||task.planSizeZ!=index.sizeZ()))throw new IllegalStateException("Island template dimensions changed during construction");
task.planSizeX=index.sizeX();task.planSizeY=index.sizeY();task.planSizeZ=index.sizeZ();data.m_77762_();
}
if(!construction.plan.prepare(budget))return;
if(task.terrainEnabled){
// Built from the task's saved terrain tag so a reloaded task continues its terrain work; the
// Nether gets the variant that also receives the road columns.
if(construction.terrain==null)construction.terrain=level.m_46472_()==Level.f_46429_?new AwsTerrainPlan(template,min,facing,task.terrainPlan,true,task.netherRoad):new AwsTerrainPlan(template,min,facing,task.terrainPlan);
task.terrainPlan=construction.terrain.saved();
// Terrain preparation is attempted every tick from here on, and the plan's saved() tag is stored
// in the task before and after the attempt.
try{if(!construction.terrain.prepare(level,budget,construction.window,windowSize)){data.m_77762_();return;}}
catch(IllegalStateException unsuitableFoundation){
// An unsuitable foundation found during PREPARE or VALIDATE rejects the site before any block
// changes; in later phases it is rethrown and tick pauses the task.
if(task.phase==LargeIslandWorldGenerationData.Phase.PREPARE||task.phase==LargeIslandWorldGenerationData.Phase.VALIDATE){rejectAndRetry(level,task,unsuitableFoundation.getMessage());return;}
throw unsuitableFoundation;
}
task.terrainPlan=construction.terrain.saved();
construction.plan.preserveNaturalColumns(construction.terrain::usesNaturalColumn);
}
if(task.phase==LargeIslandWorldGenerationData.Phase.PREPARE){transition(task,LargeIslandWorldGenerationData.Phase.VALIDATE);data.m_77762_();}
if(task.phase==LargeIslandWorldGenerationData.Phase.VALIDATE){
if(!prepareReplacements(level,construction,template,min,maxX,maxZ,budget))return;
// Each replacement's recorded volume is checked cell by cell, with entityCursor indexing the
// replacement here; any positive result rejects the site.
if(!construction.replacementsValidated){
while(task.entityCursor<construction.replacements.size()){
AwsTemplatePlacer.IslandConstruction recorded=construction.replacements.get(task.entityCursor);
while(task.cellCursor<recorded.recordedVolumeSize()){
int result=recorded.recordedValidationStep(level,task.cellCursor,budget,construction.window,windowSize);
if(result<0){data.m_77762_();return;}
if(result>0){rejectAndRetry(level,task,"protected_small_structure: entry="+task.entityCursor+", cell="+task.cellCursor);return;}
task.cellCursor++;
}
task.entityCursor++;task.cellCursor=0;
}
task.entityCursor=0;construction.replacementsValidated=true;
}
while(task.layer<construction.plan.index().sizeY()){
// Moving to the next layer or chunk also costs a scan from the budget, so long runs of empty
// slices still spread over ticks.
if(task.progress>=construction.plan.index().chunkCount()){if(!budget.tryScan()){data.m_77762_();return;}task.layer++;task.cellCursor=0;task.progress=0;continue;}
if(task.cellCursor>=construction.plan.sliceSize(task.layer,task.progress)){if(!budget.tryScan()){data.m_77762_();return;}task.progress++;task.cellCursor=0;continue;}
int result=construction.plan.validationStep(level,task.layer,task.progress,task.cellCursor,budget,construction.window,windowSize,construction.replacements,template.island()||template.ground());
if(result<0){data.m_77762_();return;}if(result>0){rejectAndRetry(level,task,"protected_block_or_vessel_collision: layer="+task.layer+", chunk="+task.progress+", cell="+task.cellCursor);return;}
task.cellCursor++;
}
// The loop itself never advances entityCursor; validationEntityStep receives the task and must
// move it forward.
while(task.entityCursor<construction.plan.entityCount()){
int result=construction.plan.validationEntityStep(level,task,budget,construction.window,windowSize,construction.replacements,template.island()||template.ground());
if(result<0){data.m_77762_();return;}
if(result>0){rejectAndRetry(level,task,"protected_gate_volume: entity="+task.entityCursor+", cell="+task.cellCursor);return;}
}
task.entityCursor=0;
// The lava plug positions found by the plan are saved now and used at the start of CLEAR_SITE.
task.lavaPlugs=construction.plan.lavaPlugs();transition(task,LargeIslandWorldGenerationData.Phase.TERRAIN_VALIDATE);data.m_77762_();
}
if(task.phase==LargeIslandWorldGenerationData.Phase.TERRAIN_VALIDATE){
// With terrain disabled the terrain plan was never created, and the short-circuit skips it.
try{if(task.terrainEnabled&&!construction.terrain.validate(level,task,budget,construction.window,windowSize)){data.m_77762_();return;}}
catch(IllegalStateException protectedTerrain){rejectAndRetry(level,task,protectedTerrain.getMessage());return;}
// terrainY is reset to Integer.MIN_VALUE so TERRAIN_BUILD starts without a current Y.
task.terrainColumn=0;task.terrainY=Integer.MIN_VALUE;transition(task,LargeIslandWorldGenerationData.Phase.CLEANUP);data.m_77762_();
}
if(task.phase==LargeIslandWorldGenerationData.Phase.CLEANUP){
// cleanup either finishes one step or transitions to TERRAIN_BUILD, and the tick always ends here.
cleanup(level,construction,template,min,facing,budget,windowSize);data.m_77762_();return;
}
if(task.phase==LargeIslandWorldGenerationData.Phase.TERRAIN_BUILD){
if(task.terrainEnabled&&!construction.terrain.apply(level,task,budget,construction.window,windowSize)){data.m_77762_();return;}
// Sites whose plan reports clearsSite are emptied top-down before BUILD; others build directly.
transition(task,construction.plan.clearsSite(level)?LargeIslandWorldGenerationData.Phase.CLEAR_SITE:LargeIslandWorldGenerationData.Phase.BUILD);data.m_77762_();
}
// In CLEAR_SITE no cells are touched until every lava plug is placed. Phases chain inside one tick
// while budget lasts, because each advanceCells call either stops on budget or completes a whole
// phase.
while(budget.available()&&(task.phase!=LargeIslandWorldGenerationData.Phase.CLEAR_SITE||applyLavaPlugs(level,construction,min,budget,windowSize))){
if(task.phase==LargeIslandWorldGenerationData.Phase.ENTITIES){
if(task.entityCursor>=construction.plan.entityCount()){transition(task,LargeIslandWorldGenerationData.Phase.FINAL_CONNECT);continue;}
// entityStep returning false means the budget or window stopped it, so the loop ends for this
// tick.
if(construction.plan.entityStep(level,task,budget,construction.window,windowSize)){data.m_77762_();continue;}
break;
}
if(!advanceCells(level,task,construction.plan,construction.window,budget,windowSize))break;
switch(task.phase){
// Clearing ends the tick after switching to BUILD, so building starts on a later tick.
case CLEAR_SITE->{AncientWarfareCore.LOG.info("Cleared the construction area for Nether AWS {} at {}",task.name,min);transition(task,LargeIslandWorldGenerationData.Phase.BUILD);data.m_77762_();return;}
case BUILD->transition(task,LargeIslandWorldGenerationData.Phase.CONNECT);
case CONNECT->transition(task,LargeIslandWorldGenerationData.Phase.ENTITIES);
case FINAL_CONNECT->transition(task,LargeIslandWorldGenerationData.Phase.CONFIGURE);
case CONFIGURE->{
// The finished structure is registered with rotated X and Z bounds and the unrotated Y size; only
// then is the task cleared and its window released.
AwsWorldGenerationData.get(level).add(new AwsWorldGenerationData.Entry(task.path,min.m_123341_(),min.m_123342_(),min.m_123343_(),maxX,min.m_123342_()+template.sizeY()-1,maxZ,facing.m_122416_()));
AncientWarfareCore.LOG.info("Completed bottom-to-top AWS {} at {}",task.name,min);
data.setActive(null);release(level);return;
}
// Any other phase reaching this point throws, which tick records as a pause.
default->throw new IllegalStateException("Unexpected island phase "+task.phase);
}
data.m_77762_();
}
data.m_77762_();
}
/**
 * Places the plug block at each saved lava position, with lavaPlugCursor saved so work resumes. A
 * cell that already holds the plug is skipped. Otherwise it must still hold Blocks.f_49991_ with
 * no block entity, as preflight saw it, or an exception pauses the task. Flag 18 (2|16) sends the
 * change to clients without neighbour shape updates.
 */
private static boolean applyLavaPlugs(ServerLevel level,Construction construction,BlockPos min,IslandWorkBudget budget,int windowSize){
LargeIslandWorldGenerationData.Task task=construction.task;
while(task.lavaPlugCursor<task.lavaPlugs.length){
BlockPos pos=BlockPos.m_122022_(task.lavaPlugs[task.lavaPlugCursor]);
if(!construction.window.request(level,min,new ChunkPos(pos),windowSize)||!budget.tryWork())return false;
BlockState state=level.m_8055_(pos);
if(!state.m_60713_(Blocks.f_50137_)){
if(!state.m_60713_(Blocks.f_49991_)||level.m_7702_(pos)!=null)throw new IllegalStateException("Lava seal changed after preflight at "+pos);
level.m_7731_(pos,Blocks.f_50137_.m_49966_(),18);
}
task.lavaPlugCursor++;
}
return true;
}
/**
 * Resets only the layer, chunk and cell cursors; entityCursor, terrain and lava plug cursors are
 * left to their own phases.
 */
private static void transition(LargeIslandWorldGenerationData.Task task,LargeIslandWorldGenerationData.Phase phase){task.phase=phase;task.layer=0;task.progress=0;task.cellCursor=0;}
/**
 * Walks layers, then chunks, then cells, charging a scan for each chunk or layer step and
 * returning true only once every layer is done. FINAL_CONNECT visits each cell five times, giving
 * plan.step cursors up to five times the slice size. CONFIGURE skips the first
 * legacyConfiguredChunks chunks of every layer. CLEAR_SITE runs top-down: with sizeY 40, task
 * layer 0 maps to layer 39.
 */
private static boolean advanceCells(ServerLevel level,LargeIslandWorldGenerationData.Task task,AwsTemplatePlacer.IslandConstruction plan,IslandChunkWindow window,IslandWorkBudget budget,int windowSize){
while(task.layer<plan.index().sizeY()){
if(task.progress>=plan.index().chunkCount()){if(!budget.tryScan())return false;task.progress=0;task.cellCursor=0;task.layer++;continue;}
int multiplier=task.phase==LargeIslandWorldGenerationData.Phase.FINAL_CONNECT?5:1;
if(task.phase==LargeIslandWorldGenerationData.Phase.CONFIGURE&&task.progress<task.legacyConfiguredChunks){if(!budget.tryScan())return false;task.progress++;task.cellCursor=0;continue;}
int layer=task.phase==LargeIslandWorldGenerationData.Phase.CLEAR_SITE?plan.index().sizeY()-1-task.layer:task.layer;
int count=plan.sliceSize(layer,task.progress)*multiplier;
if(task.cellCursor>=count){if(!budget.tryScan())return false;task.progress++;task.cellCursor=0;continue;}
if(!plan.step(level,task.phase,layer,task.progress,task.cellCursor,budget,window,windowSize))return false;
task.cellCursor++;
}
return true;
}
// Returns -1 when out of budget, 0 for no water at the expected level, 1 for water of unsuitable depth,
// 2 for water of suitable depth and 3 for a protected block.
private static int surveyColumn(ServerLevel level,Construction construction,AwsWorldGenTemplateRegistry.Template template,int x,int z,IslandWorkBudget budget){
if(construction.sampleY==Integer.MIN_VALUE){
if(!budget.tryScan())return -1;
construction.sampleY=level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,x,z)-1;
}
while(construction.sampleWaterY==Integer.MIN_VALUE){
if(!budget.tryWork())return -1;
int y=construction.sampleY;
if(y<level.m_141937_())return 0;
BlockPos pos=new BlockPos(x,y,z);
BlockState state=level.m_8055_(pos);
if(level.m_7702_(pos)!=null||state.m_155947_())return 3;
if(matchesReplacement(level,construction,pos)||state.m_60795_()){construction.sampleY--;continue;}
if(!AwsTemplatePlacer.isBasicNaturalTerrain(state)&&!AwsTemplatePlacer.isOpenWaterTerrain(state))return 3;
if(!level.m_6425_(pos).m_205070_(FluidTags.f_13131_))return 0;
// Expected water surface: minY 60 with offsetY 3 gives 62, so only water at Y 61 to 63 counts.
int waterY=construction.task.minY+template.offsetY()-1;
if(Math.abs((long)y-waterY)>1)return 0;
construction.sampleWaterY=y;
construction.sampleFloorY=level.m_6924_(Heightmap.Types.OCEAN_FLOOR,x,z)-1;
}
while(construction.sampleFloorY>=level.m_141937_()){
if(!budget.tryWork())return -1;
BlockPos pos=new BlockPos(x,construction.sampleFloorY,z);
BlockState state=level.m_8055_(pos);
if(level.m_7702_(pos)!=null||state.m_155947_())return 3;
if(matchesReplacement(level,construction,pos)||AwsTemplatePlacer.isOpenWaterTerrain(state)){
construction.sampleFloorY--;
continue;
}
if(!AwsTemplatePlacer.isBasicNaturalTerrain(state))return 3;
// Depth is surface minus floor: water at 62 over ground at 40 gives 22, which the policy checks
// against the template's limits.
int depth=construction.sampleWaterY-construction.sampleFloorY;
return OceanGenerationPolicy.depthAcceptable(template.island(),
template.minWaterDepth(),template.maxWaterDepth(),depth)?2:1;
}
// Reaching the bottom of the world without finding a floor counts as water of unsuitable depth.
return 1;
}
private static boolean matchesReplacement(ServerLevel level,Construction construction,BlockPos pos){
for(AwsTemplatePlacer.IslandConstruction replacement:construction.replacements)if(replacement.matchesRecordedCell(level,pos))return true;
return false;
}
private static boolean fullyContained(AwsWorldGenerationData.Entry entry,BlockPos min,int maxX,int maxZ){
return entry.minX()>=min.m_123341_()&&entry.maxX()<=maxX&&
entry.minZ()>=min.m_123343_()&&entry.maxZ()<=maxZ;
}
/**
 * Runs once per Construction, scanning one saved entry per budgeted scan with a transient cursor.
 * For island templates it builds a placement plan for each small aquatic entry lying fully inside
 * the footprint, matching what spatialRejection lets through.
 */
private static boolean prepareReplacements(ServerLevel level,Construction construction,AwsWorldGenTemplateRegistry.Template template,BlockPos min,int maxX,int maxZ,IslandWorkBudget budget){
if(construction.replacementsReady)return true;
List<AwsWorldGenerationData.Entry> entries=AwsWorldGenerationData.get(level).entries();
while(construction.replacementSearch<entries.size()){
if(!budget.tryScan())return false;
AwsWorldGenerationData.Entry entry=entries.get(construction.replacementSearch++);
if(template.island()&&isReplaceableSmallAquaticAws(entry)&&entry.intersects(min.m_123341_(),min.m_123343_(),maxX,maxZ,0)&&fullyContained(entry,min,maxX,maxZ))
construction.replacements.add(AwsTemplatePlacer.constructionPlan(entry.template(),new BlockPos(entry.minX(),entry.minY(),entry.minZ()),Direction.m_122407_(entry.facing())));
}
construction.replacementsReady=true;
return true;
}
/**
 * Marks the template as rejected, discards the task and its construction, then queues the next
 * alternate site with the same template. The replacement inherits the attempt number and the
 * remaining alternates, but not the rejected list. When alternates exist the method returns even
 * if queueing fails. Without them, a task with a nonzero seed retries until three attempts are
 * used.
 */
private static void rejectAndRetry(ServerLevel level,LargeIslandWorldGenerationData.Task task,String reason){
AncientWarfareCore.LOG.info("Rejected phased AWS {} before mutation: {}; attempt={}/{}",task.name,reason,task.retryAttempt+1,MAX_SITE_RETRIES);
if(!task.rejectedTemplates.contains(task.path))task.rejectedTemplates.add(task.path);
LargeIslandWorldGenerationData.get(level).setActive(null);release(level);
if(!task.alternateSites.isEmpty()){
CompoundTag next=task.alternateSites.m_128728_(0);
AwsWorldGenTemplateRegistry.Template template=AwsWorldGenTemplateRegistry.templateForActivePath(task.path);
if(template!=null&&queueSelected(level,template,BlockPos.m_122022_(next.m_128454_("Min")),Direction.m_122407_(next.m_128451_("Facing")),next.m_128467_("Road"))){
LargeIslandWorldGenerationData.Task replacement=LargeIslandWorldGenerationData.get(level).active();replacement.retryAttempt=task.retryAttempt+1;
task.alternateSites.remove(0);replacement.alternateSites=task.alternateSites;
}
return;
}
if(task.retrySeed!=0L&&task.retryAttempt+1<MAX_SITE_RETRIES){
// Mixing the seed with the attempt number gives each retry its own repeatable sequence. The offset
// of nextInt(129)-64 puts the retry up to 64 blocks from the anchor on each axis.
RandomSource random=RandomSource.m_216335_(task.retrySeed^(long)(task.retryAttempt+1)*72188768385693L);
int x=task.anchorX+random.m_188503_(129)-64,z=task.anchorZ+random.m_188503_(129)-64;
BlockPos spawn=level.m_220360_();
long dx=(long)x-spawn.m_123341_(),dz=(long)z-spawn.m_123343_();int protection=AWCorePlatform.gameplayConfig().awsSpawnProtectionDistance();
// A retry point inside the configured spawn protection distance of the world spawn falls back to
// the anchor itself.
if(dx*dx+dz*dz<(long)protection*protection){x=task.anchorX;z=task.anchorZ;}
if(!queueCandidate(level,x,task.anchorY,z,random,task))AncientWarfareCore.LOG.info("Large aquatic AWS bounded retry ended near {},{}: no eligible template/site",x,z);
}
}
/**
 * An unknown template never qualifies. The area uses unrotated sizes in long: 20 by 25 is 500 and
 * qualifies, while 21 by 24 is 504 and does not.
 */
private static boolean isReplaceableSmallAquaticAws(AwsWorldGenerationData.Entry entry){
AwsWorldGenTemplateRegistry.Template template=AwsWorldGenTemplateRegistry.templateForActivePath(entry.template());
return template!=null&&template.aquatic()&&(long)template.sizeX()*template.sizeZ()<=MAX_REPLACEABLE_AQUATIC_AWS_AREA;
}
/**
 * Removes covered small aquatic entries one at a time. It finds the next fully contained entry,
 * runs its plan through advanceCells in the CLEANUP phase, and deletes the entry from the saved
 * list. cleanupSearch is not advanced on a match, because removing the entry shifts the next one
 * into that index. When no entry remains, the task moves to TERRAIN_BUILD.
 */
private static void cleanup(ServerLevel level,Construction construction,AwsWorldGenTemplateRegistry.Template island,BlockPos islandMin,Direction islandFacing,IslandWorkBudget budget,int windowSize){
LargeIslandWorldGenerationData.Task task=construction.task;
AwsWorldGenerationData data=AwsWorldGenerationData.get(level);
int islandMaxX=islandMin.m_123341_()+island.rotatedSizeX(islandFacing)-1;
int islandMaxZ=islandMin.m_123343_()+island.rotatedSizeZ(islandFacing)-1;
while(budget.available()){
if(construction.cleanupEntry==null){
while(construction.cleanupSearch<data.entries().size()){
if(!budget.tryScan())return;
AwsWorldGenerationData.Entry entry=data.entries().get(construction.cleanupSearch);
if(entry.intersects(islandMin.m_123341_(),islandMin.m_123343_(),islandMaxX,islandMaxZ,0)&&island.island()&&isReplaceableSmallAquaticAws(entry)&&fullyContained(entry,islandMin,islandMaxX,islandMaxZ)){
construction.cleanupEntry=entry;
construction.cleanupPlan=AwsTemplatePlacer.constructionPlan(entry.template(),new BlockPos(entry.minX(),entry.minY(),entry.minZ()),Direction.m_122407_(entry.facing()));
break;
}
construction.cleanupSearch++;
}
if(construction.cleanupEntry==null){transition(task,LargeIslandWorldGenerationData.Phase.TERRAIN_BUILD);return;}
}
AwsWorldGenerationData.Entry entry=construction.cleanupEntry;
NaturalGenerationContext.markArea(new BlockPos(entry.minX()-16,0,entry.minZ()-16),entry.maxX()+16,entry.maxZ()+16);
if(!construction.cleanupPlan.prepare(budget))return;
if(!advanceCells(level,task,construction.cleanupPlan,construction.window,budget,windowSize))return;
data.entries().remove(entry);data.m_77762_();
AncientWarfareCore.LOG.info("Removed small aquatic AWS {} for large island {}",entry.template(),task.name);
// Resetting the cursors lets the next removal start its layered walk from layer 0.
construction.cleanupEntry=null;construction.cleanupPlan=null;transition(task,LargeIslandWorldGenerationData.Phase.CLEANUP);
}
}
/**
 * Drops the level's construction and releases the chunks its window holds.
 */
private static void release(ServerLevel level){Construction removed=CONSTRUCTIONS.remove(level);if(removed!=null)removed.window.releaseAll();}
/**
 * Rebuildable state for one task. Plans, the chunk window, the cleanup and replacement cursors,
 * and column scan state are all lost on restart and recreated from the Task.
 */
private static final class Construction{
final LargeIslandWorldGenerationData.Task task;AwsTemplatePlacer.IslandConstruction plan;AwsTerrainPlan terrain;final IslandChunkWindow window=new IslandChunkWindow();
AwsWorldGenerationData.Entry cleanupEntry;AwsTemplatePlacer.IslandConstruction cleanupPlan;int cleanupSearch;
final List<AwsTemplatePlacer.IslandConstruction> replacements=new ArrayList<>();boolean replacementsReady,replacementsValidated;int replacementSearch;
Construction(LargeIslandWorldGenerationData.Task task){this.task=task;}
/**
 * Integer.MIN_VALUE marks a value not yet sampled for the current survey column.
 */
int sampleY=Integer.MIN_VALUE,sampleWaterY=Integer.MIN_VALUE,sampleFloorY=Integer.MIN_VALUE;
}
}
