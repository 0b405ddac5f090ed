/*
 * Shows a rotatable 3-D preview of a drafting station template inside a GUI viewport. setTemplate
 * picks the source: "aws:" templates load on one background thread and are cached, while others
 * come from the menu and are requested when absent. Each render call polls for data and turns a
 * time-bounded batch of cells into per-render-type vertex builders. Opaque builders become GPU
 * meshes at each batch boundary, translucent ones only after the last cell. Meshes are scaled by
 * fit so the rotated bounding box fills the viewport, and GL state is snapshotted first and
 * restored afterwards.
 */
package net.lanriren.ancientwarfare.core.client;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.RenderShape;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.common.structure.DraftingPreviewData;
import net.lanriren.ancientwarfare.core.menu.DraftingStationMenu;
import net.lanriren.ancientwarfare.core.structure.AwsTemplatePlacer;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

/** Client-only 3-D preview of a drafting template, built with Minecraft's block-model pipeline. */
public final class DraftingBuildingPreview implements AutoCloseable {
    /**
     * Cells per batch; batch boundaries fall on multiples of 256, and opaque meshes are flushed at
     * each boundary.
     */
    private static final int BLOCKS_PER_FRAME = 256;
    /**
     * Four milliseconds of building per render call; a batch cut short resumes on the next frame
     * toward the same boundary.
     */
    private static final long BUILD_NANOS_PER_FRAME = 4_000_000L;
    /**
     * Shared cap, checked against the source block count in loadBuiltIn and against vertices
     * counted across all layers since the last releaseMeshes.
     */
    private static final int MAX_VERTICES = 1_048_576;
    /**
     * Limit on distinct render types in each builder map; a new type beyond it throws and fails
     * the preview.
     */
    private static final int MAX_RENDER_LAYERS = 8;
    private static final float DEFAULT_YAW = -35F;
    private static final float DEFAULT_PITCH = 24F;
    private static final float MIN_ZOOM = 0.35F;
    private static final float MAX_ZOOM = 2.5F;

    /**
     * Bumped by invalidateResources; each instance compares it with loadedGeneration on render and
     * rebuilds its meshes when they differ.
     */
    private static volatile int resourceGeneration;
    /**
     * One worker with a one-slot queue, so at most one load runs and one waits; further
     * submissions throw RejectedExecutionException, which startBuiltInLoad catches so pollData can
     * retry. The daemon flag keeps the worker from holding the JVM open.
     */
    private static final ThreadPoolExecutor LOADER = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>(1), runnable -> {
        Thread thread = new Thread(runnable, "AW drafting preview");
        thread.setDaemon(true);
        return thread;
    }, new ThreadPoolExecutor.AbortPolicy());

    private final DraftingStationMenu menu;
    /**
     * Built-in template data keyed by id, at most four entries, evicted oldest-inserted first by
     * pollData.
     */
    private final Map<String, DraftingPreviewData> localData = new LinkedHashMap<>();
    private final List<Mesh> opaque = new ArrayList<>();
    private final List<Mesh> translucent = new ArrayList<>();
    /**
     * Builders still collecting vertices, keyed by render type; opaque ones are flushed per batch,
     * transparent ones are kept until every cell is built so each translucent type becomes one
     * sortable mesh.
     */
    private final Map<RenderType, LayerBuilder> opaqueBuilders = new LinkedHashMap<>();
    private final Map<RenderType, LayerBuilder> transparentBuilders = new LinkedHashMap<>();

    private DraftingPreviewData data;
    /**
     * Pending background load of the current built-in template, or null when none is running.
     */
    private CompletableFuture<DraftingPreviewData> loading;
    /**
     * -1 means nothing is selected; setTemplate ignores a repeat of the current index.
     */
    private int template = -1;
    private String templateId = "";
    /**
     * Index of the next cell to build; releaseMeshes resets it to 0 so a rebuild starts over from
     * the same data.
     */
    private int cursor;
    private int vertices;
    private int loadedGeneration = resourceGeneration;
    /**
     * nanoTime value after which pollData abandons the load.
     */
    private long loadingDeadline;
    /**
     * Viewport recorded by every render call so the mouse handlers hit-test against the last drawn
     * area.
     */
    private int left;
    private int top;
    private int width;
    private int height;
    private float yaw = DEFAULT_YAW;
    private float pitch = DEFAULT_PITCH;
    private float zoom = 1F;
    private boolean dragging;
    /**
     * Set by load failure, timeout, render errors or geometry-free data; it stops building and
     * load retries and is cleared only when another template is selected.
     */
    private boolean unavailable;
    private boolean closed;

    public DraftingBuildingPreview(DraftingStationMenu menu) { this.menu = menu; }

    public static void invalidateResources() { resourceGeneration++; }

    public void setTemplate(int group) {
        // Every real change first drops the pending load, meshes and drag, so nothing from the old
        // template leaks into the new one.
        if (closed || template == group) return;
        cancelLoading();
        releaseMeshes();
        template = group;
        templateId = menu.templateId(group);
        data = null;
        unavailable = false;
        dragging = false;
        // An out-of-range index leaves data null; isLoading then reports false and render shows
        // the empty placeholder.
        if (group < 0 || group >= menu.templateCount()) return;
        if (templateId.startsWith("aws:")) {
            // A cached built-in template is reused without reloading; only a miss starts a
            // background load.
            data = localData.get(templateId);
            if (data == null) startBuiltInLoad();
        } else {
            // Other templates come from the menu; a miss sends a request, and pollData keeps
            // checking on later frames.
            data = menu.preview(group);
            if (data == null) menu.requestPreview(group);
        }
    }

    private static DraftingPreviewData loadBuiltIn(String resource) {
        // Runs on the loader thread: places the template at the origin facing north and copies
        // each block's position and state into a cell. The size check rejects a source larger than
        // the vertex cap before any copying.
        AwsTemplatePlacer.PreviewData preview =
                AwsTemplatePlacer.preview(resource, BlockPos.f_121853_, Direction.NORTH);
        if (preview.blocks().size() > MAX_VERTICES) {
            throw new IllegalArgumentException("Drafting preview source too large");
        }
        List<DraftingPreviewData.Cell> cells = new ArrayList<>(preview.blocks().size());
        for (AwsTemplatePlacer.PreviewBlock block : preview.blocks()) {
            cells.add(new DraftingPreviewData.Cell(block.pos(), block.state()));
        }
        return DraftingPreviewData.fromCells(cells);
    }

    private void startBuiltInLoad() {
        try {
            // Strips the four-character "aws:" prefix to get the resource name.
            String localResource = templateId.substring(4);
            loading = CompletableFuture.supplyAsync(() -> loadBuiltIn(localResource), LOADER);
            // The load gets fifteen seconds before pollData gives up on it.
            loadingDeadline = System.nanoTime() + 15_000_000_000L;
        } catch (RejectedExecutionException exception) {
            loading = null;
        }
    }

    private void pollData() {
        // The timeout runs first and nulls loading, so a timed-out future is never joined below.
        if (loading != null && !loading.isDone() && System.nanoTime() - loadingDeadline >= 0L) {
            cancelLoading();
            unavailable = true;
        }
        if (loading != null && loading.isDone()) {
            try {
                // join rethrows a failed or cancelled load as a RuntimeException, which marks the
                // preview unavailable instead of crashing the screen.
                data = loading.join();
                // With four entries already cached, the first key in insertion order is removed
                // before adding, keeping the cache at four.
                if (localData.size() >= 4) localData.remove(localData.keySet().iterator().next());
                localData.put(templateId, data);
            } catch (RuntimeException exception) {
                unavailable = true;
                AncientWarfareCore.LOG.warn("Unable to load drafting preview {}", templateId, exception);
            }
            loading = null;
        } else if (data == null && loading == null && !unavailable && templateId.startsWith("aws:")) {
            startBuiltInLoad();
        } else if (data == null && !templateId.startsWith("aws:") && template >= 0) {
            data = menu.preview(template);
            if (data == null && !unavailable) menu.requestPreview(template);
        }
    }

    public boolean isLoading() {
        // True while the selected template's data is missing or some of its cells are not yet
        // built.
        return !closed && !unavailable && template >= 0
                && template < menu.templateCount()
                && (data == null || cursor < data.cells().size());
    }

    public boolean isUnavailable() { return unavailable; }
    public boolean simplifiedStatus() { return data != null && data.simplified(); }

    /**
     * Fills in the size text only when data has at least one cell; otherwise returns an empty
     * component.
     */
    public Component dimensions() {
        return data != null && !data.cells().isEmpty()
                ? Component.m_237110_("gui.ancientwarfare.drafting.preview_size",
                data.sizeX(), data.sizeY(), data.sizeZ())
                : Component.m_237119_();
    }

    public void resetView() { yaw = DEFAULT_YAW; pitch = DEFAULT_PITCH; zoom = 1F; dragging = false; }

    public boolean mouseClicked(double x, double y, int button) {
        if (!closed && button == 0 && insideViewport(x, y, left, top, width, height)) {
            dragging = true;
            return true;
        }
        return false;
    }

    public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
        if (!closed && dragging && button == 0) {
            // One pixel of drag turns 0.8 degrees of yaw, wrapped into [0, 360), and 0.65 degrees
            // of pitch, clamped to plus or minus 80.
            yaw = normalizeYaw(yaw + (float) dx * 0.8F);
            pitch = clampPitch(pitch + (float) dy * 0.65F);
            return true;
        }
        return false;
    }

    public boolean mouseReleased(double x, double y, int button) {
        // Release is not gated on closed, so a drag always ends.
        if (button == 0 && dragging) { dragging = false; return true; }
        return false;
    }

    public boolean mouseScrolled(double x, double y, double delta) {
        if (!closed && insideViewport(x, y, left, top, width, height)) {
            // Each scroll step scales zoom by 1.15, with delta capped at ±8; from zoom 1, delta 1
            // gives 1.15 and delta -2 gives about 0.756, and the result is then clamped to [0.35,
            // 2.5].
            zoom = clampZoom(zoom * (float) Math.pow(1.15D,
                    Math.max(-8D, Math.min(8D, delta))));
            return true;
        }
        return false;
    }

    public void render(GuiGraphics graphics, int originX, int originY, int viewportWidth,
                       int viewportHeight, int mouseX, int mouseY, float partialTick) {
        // Stored before the closed and size checks so hit tests always use the latest area.
        left = originX; top = originY; width = viewportWidth; height = viewportHeight;
        if (closed || viewportWidth <= 0 || viewportHeight <= 0) return;
        // After a resource reload the meshes are dropped and cursor resets, so the cells are
        // rebuilt from the kept data without loading again.
        if (loadedGeneration != resourceGeneration) {
            releaseMeshes();
            loadedGeneration = resourceGeneration;
        }
        pollData();
        // At most one batch is built per frame, keeping each frame within the time budget.
        if (data != null && !unavailable && cursor < data.cells().size()) buildNextBatch();
        // Until the first mesh is flushed, a status text replaces the model, chosen as
        // unavailable, then loading, then empty.
        if (opaque.isEmpty() && translucent.isEmpty()) {
            String key = unavailable ? "preview_unavailable" : isLoading() ? "preview_loading" : "preview_empty";
            graphics.m_280653_(Minecraft.m_91087_().f_91062_,
                    Component.m_237115_("gui.ancientwarfare.drafting." + key),
                    originX + viewportWidth / 2, originY + viewportHeight / 2 - 4, -2039584);
            return;
        }

        graphics.m_280262_();
        // The GL snapshot is taken before any state change here so the finally block can put
        // everything back.
        GlState previous = new GlState();
        PoseStack pose = graphics.m_280168_();
        graphics.m_280588_(originX, originY, originX + viewportWidth, originY + viewportHeight);
        pose.m_85836_();
        try {
            // The depth buffer is written and cleared to 1 so the preview depth-tests only against
            // itself, not against earlier GUI drawing.
            RenderSystem.depthMask(true);
            RenderSystem.clearDepth(1D);
            RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
            RenderSystem.enableDepthTest();
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
            RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
            Lighting.m_84931_();

            ViewFit fit = fit(data.sizeX(), data.sizeY(), data.sizeZ(), yaw, pitch,
                    viewportWidth, viewportHeight, zoom);
            // Moves to the viewport centre; the negative Y scale flips block space, where Y grows
            // upward, into screen space, where it grows downward.
            pose.m_85837_(originX + viewportWidth * 0.5D, originY + viewportHeight * 0.5D, 400D);
            pose.m_85841_((float) fit.scale(), (float) -fit.scale(), (float) fit.scale());
            pose.m_252781_(Axis.f_252529_.m_252977_(pitch));
            pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
            // Shifts the bounding box so its centre sits at the origin, making the pitch and yaw
            // rotations pivot around the middle of the structure.
            pose.m_85837_(-data.sizeX() * 0.5D, -data.sizeY() * 0.5D, -data.sizeZ() * 0.5D);
            // Opaque meshes are drawn first so translucent faces blend over geometry that is
            // already depth-tested.
            for (Mesh mesh : opaque) mesh.draw(pose.m_85850_().m_252922_());
            Vector3f direction = cameraDirection(yaw, pitch);
            for (Mesh mesh : translucent) {
                // Translucent meshes are re-sorted for the current view; Mesh.sort skips the work
                // when the angles are unchanged.
                mesh.sort(direction, yaw, pitch);
                mesh.draw(pose.m_85850_().m_252922_());
            }
        } catch (RuntimeException exception) {
            // Any render failure marks the preview unavailable and frees its GPU meshes.
            failPreview(exception);
        } finally {
            VertexBuffer.m_85931_();
            pose.m_85849_();
            RenderSystem.depthMask(true);
            // Depth is cleared again so later GUI elements are not hidden behind the preview's
            // depth values.
            RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
            graphics.m_280618_();
            Lighting.m_84931_();
            previous.restore();
        }
    }

    private void buildNextBatch() {
        // end is the next multiple of BLOCKS_PER_FRAME above cursor, capped at the cell count;
        // with 400 cells, cursor 0 gives 256, cursor 300 gives 400, and cursor 256 also gives 400.
        long deadline = System.nanoTime() + BUILD_NANOS_PER_FRAME;
        int end = Math.min(data.cells().size(), (cursor / BLOCKS_PER_FRAME + 1) * BLOCKS_PER_FRAME);
        PoseStack blockPose = new PoseStack();
        // Every translucent request is folded into one translucent type for the block atlas, so
        // those quads share one builder; opaque types keep their own.
        MultiBufferSource target = requestedType -> {
            boolean transparent = isTranslucent(requestedType);
            RenderType type = transparent
                    ? RenderType.m_110470_(TextureAtlas.f_118259_) : requestedType;
            Map<RenderType, LayerBuilder> collection =
                    transparent ? transparentBuilders : opaqueBuilders;
            if (collection.size() >= MAX_RENDER_LAYERS && !collection.containsKey(type)) {
                throw new IllegalStateException("Too many drafting preview render layers");
            }
            return collection.computeIfAbsent(type, LayerBuilder::new).consumer;
        };
        try {
            while (cursor < end) {
                DraftingPreviewData.Cell cell = data.cells().get(cursor++);
                // Only cells whose render shape is MODEL produce geometry; other cells are skipped
                // but still advance the cursor.
                if (cell.state().m_60799_() == RenderShape.MODEL) {
                    blockPose.m_85836_();
                    try {
                        blockPose.m_252880_(cell.pos().m_123341_(), cell.pos().m_123342_(),
                                cell.pos().m_123343_());
                        // 0x00F000F0 packs a block light and a sky light of 240 each, full
                        // brightness, so the preview is lit evenly without a level.
                        Minecraft.m_91087_().m_91289_().m_110912_(cell.state(), blockPose,
                                target, 0x00F000F0, OverlayTexture.f_118083_);
                    } finally {
                        blockPose.m_85849_();
                    }
                }
                // The time check comes after a cell is built, so each call makes progress even
                // when one cell exceeds the budget.
                if (System.nanoTime() >= deadline) break;
            }
            // Opaque builders are turned into meshes only at a batch boundary and then cleared;
            // the next batch starts new builders, so a large template yields several opaque meshes
            // per type.
            if (cursor == end) {
                for (LayerBuilder layer : opaqueBuilders.values()) {
                    Mesh mesh = layer.finish(false);
                    if (mesh != null) opaque.add(mesh);
                }
                opaqueBuilders.clear();
            }
            if (cursor == data.cells().size()) {
                for (LayerBuilder layer : transparentBuilders.values()) {
                    Mesh mesh = layer.finish(true);
                    if (mesh != null) translucent.add(mesh);
                }
                transparentBuilders.clear();
                // If cells existed but none produced geometry, the preview is marked unavailable
                // instead of showing the loading text forever.
                if (!data.cells().isEmpty() && opaque.isEmpty() && translucent.isEmpty()) {
                    unavailable = true;
                }
            }
        } catch (RuntimeException exception) {
            // A failure mid-batch, including the vertex or layer limits, discards every builder
            // and mesh built so far.
            failPreview(exception);
        } finally {
            VertexBuffer.m_85931_();
        }
    }

    private static boolean isTranslucent(RenderType type) {
        // Matches by reference against the instances these calls return, so only those exact
        // render types go to the translucent path.
        return type == RenderType.m_110466_() || type == RenderType.m_110469_()
                || type == RenderType.m_110472_() || type == Sheets.m_110792_()
                || type == Sheets.m_110791_()
                || type == RenderType.m_110473_(TextureAtlas.f_118259_)
                || type == RenderType.m_110470_(TextureAtlas.f_118259_)
                || type == RenderType.m_110467_(TextureAtlas.f_118259_);
    }

    private void failPreview(RuntimeException exception) {
        unavailable = true;
        releaseMeshes();
        AncientWarfareCore.LOG.warn("Unable to render drafting preview {}", templateId, exception);
    }

    private void cancelLoading() {
        // cancel(false) does not interrupt a load that is already running; its result is dropped
        // because loading is cleared.
        if (loading != null) loading.cancel(false);
        loading = null;
    }

    private void releaseMeshes() {
        // Closes the GPU buffers and discards unfinished builders, then resets cursor and vertices
        // so the kept data is rebuilt from the first cell.
        opaque.forEach(Mesh::close);
        translucent.forEach(Mesh::close);
        opaque.clear();
        translucent.clear();
        opaqueBuilders.values().forEach(LayerBuilder::discard);
        opaqueBuilders.clear();
        transparentBuilders.values().forEach(LayerBuilder::discard);
        transparentBuilders.clear();
        cursor = 0;
        vertices = 0;
    }

    @Override
    public void close() {
        // Idempotent; after closing, setTemplate and render return at once and the cached data is
        // gone.
        if (closed) return;
        closed = true;
        dragging = false;
        cancelLoading();
        releaseMeshes();
        localData.clear();
        data = null;
    }

    public static boolean insideViewport(double mouseX, double mouseY, int left, int top,
                                         int width, int height) {
        // Half-open rectangle: with left 10 and width 100, x = 10 is inside and x = 110 is not.
        // Widening to double keeps left + width from overflowing int, and a zero-size viewport
        // never matches.
        return width > 0 && height > 0 && mouseX >= left && mouseX < (double) left + width
                && mouseY >= top && mouseY < (double) top + height;
    }

    public static float clampPitch(float value) {
        // A non-finite value, such as one caused by a huge drag, falls back to the default pitch.
        return Float.isFinite(value) ? Math.max(-80F, Math.min(80F, value)) : DEFAULT_PITCH;
    }

    public static float clampZoom(float value) {
        return Float.isFinite(value) ? Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, value)) : 1F;
    }

    public static float normalizeYaw(float value) {
        // Floored modulo maps any finite angle into [0, 360): -35 becomes 325 and 725 becomes 5.
        return Float.isFinite(value) ? ((value % 360F) + 360F) % 360F : DEFAULT_YAW;
    }

    /**
     * scale is pixels per block; the projected values are the rotated box's width, height and
     * depth in pixels.
     */
    public record ViewFit(double scale, double projectedWidth, double projectedHeight,
                          double projectedDepth) {}

    /** Projects the eight corners of the bounding volume to find a scale that fits the viewport. */
    public static ViewFit fit(int sizeX, int sizeY, int sizeZ, float yaw, float pitch,
                              int viewportWidth, int viewportHeight, float zoom) {
        // Each size is raised to at least 1 so an empty template still yields a finite scale. For
        // a 10×10×10 box at yaw 0 and pitch 0, all maxima are 5; in a 200×100 viewport, 0.9 ×
        // min(200/10, 100/10) × 1 gives 9, below the depth cap of 51.2.
        yaw = normalizeYaw(yaw);
        pitch = clampPitch(pitch);
        double sy = Math.sin(Math.toRadians(yaw));
        double cy = Math.cos(Math.toRadians(yaw));
        double sp = Math.sin(Math.toRadians(pitch));
        double cp = Math.cos(Math.toRadians(pitch));
        double maxX = 0D;
        double maxY = 0D;
        double maxZ = 0D;
        for (int x = 0; x < 2; x++) {
            for (int y = 0; y < 2; y++) {
                for (int z = 0; z < 2; z++) {
                    double px = (x - 0.5D) * Math.max(1, sizeX);
                    double py = (y - 0.5D) * Math.max(1, sizeY);
                    double pz = (z - 0.5D) * Math.max(1, sizeZ);
                    // Yaw rotates each corner about the vertical axis, then pitch tilts the
                    // result; the largest absolute coordinate on each axis is half of the
                    // projected extent.
                    double rx = cy * px + sy * pz;
                    double rz = -sy * px + cy * pz;
                    maxX = Math.max(maxX, Math.abs(rx));
                    maxY = Math.max(maxY, Math.abs(cp * py - sp * rz));
                    maxZ = Math.max(maxZ, Math.abs(sp * py + cp * rz));
                }
            }
        }
        double scale = 0.9D
                * Math.min(Math.max(1, viewportWidth) / Math.max(1D, maxX * 2D),
                Math.max(1, viewportHeight) / Math.max(1D, maxY * 2D))
                * clampZoom(zoom);
        // Caps the scale so the projected depth stays within 512 units, shrinking long structures
        // seen end-on.
        scale = Math.min(scale, 512D / Math.max(1D, maxZ * 2D));
        return new ViewFit(scale, maxX * 2D * scale, maxY * 2D * scale,
                maxZ * 2D * scale);
    }

    private static Vector3f cameraDirection(float yaw, float pitch) {
        double y = Math.toRadians(yaw), p = Math.toRadians(pitch);
        // Unit view vector for the given angles; the translucent sort key is the negated
        // projection of each point onto it.
        return new Vector3f((float) (-Math.sin(y) * Math.cos(p)),
                (float) Math.sin(p), (float) (Math.cos(y) * Math.cos(p)));
    }

    /**
     * Collects the quads of one render type; the constructor throws for any non-quad mode, which
     * fails the preview through buildNextBatch.
     */
    private final class LayerBuilder {
        private final RenderType type;
        private final BufferBuilder builder = new BufferBuilder(4096);
        private final VertexConsumer consumer;

        private LayerBuilder(RenderType type) {
            this.type = type;
            if (type.m_173186_() != VertexFormat.Mode.QUADS) {
                throw new IllegalStateException("Non-quad block model");
            }
            builder.m_166779_(type.m_173186_(), type.m_110508_());
            // Writes go through BoundedConsumer so every vertex counts toward the shared cap.
            consumer = new BoundedConsumer(builder);
        }

        private Mesh finish(boolean transparent) {
            // An empty builder is only ended and yields no mesh, so unused layers create no GPU
            // buffer.
            if (builder.m_231164_()) {
                builder.m_231168_();
                return null;
            }
            BufferBuilder.SortState sortState = null;
            if (transparent) {
                // Translucent quads are sorted for the current view, and the sort state is kept so
                // Mesh can reorder them later without rebuilding.
                Vector3f direction = cameraDirection(yaw, pitch);
                builder.m_277127_(VertexSorting.m_277161_(point -> -point.dot(direction)));
                sortState = builder.m_166770_();
            }
            BufferBuilder.RenderedBuffer rendered = builder.m_231175_();
            VertexBuffer buffer = null;
            // Once the upload is attempted the rendered buffer belongs to it; only a failure
            // before that, while creating or binding, leaves it to be released in finally.
            boolean handedToUpload = false;
            try {
                buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
                buffer.m_85921_();
                handedToUpload = true;
                buffer.m_231221_(rendered);
                return new Mesh(type, buffer, sortState);
            } catch (RuntimeException exception) {
                // A half-built GPU buffer is closed before the error goes on to buildNextBatch's
                // handler.
                if (buffer != null) buffer.close();
                throw exception;
            } finally {
                if (!handedToUpload) rendered.m_231200_();
            }
        }

        private void discard() { builder.m_85730_(); }
    }

    /**
     * One uploaded buffer per render type; translucent meshes keep the sort state and their own
     * index builder so they can be reordered when the view turns.
     */
    private static final class Mesh implements AutoCloseable {
        private final RenderType type;
        private final VertexBuffer buffer;
        private final BufferBuilder.SortState sortState;
        private final BufferBuilder indices;
        /**
         * NaN never equals any float, so the first sort always runs.
         */
        private float sortedYaw = Float.NaN;
        private float sortedPitch = Float.NaN;

        private Mesh(RenderType type, VertexBuffer buffer, BufferBuilder.SortState sortState) {
            this.type = type;
            this.buffer = buffer;
            this.sortState = sortState;
            indices = sortState == null ? null : new BufferBuilder(4096);
        }

        private void sort(Vector3f direction, float yaw, float pitch) {
            // Only the index order is rebuilt, from the saved sort state for the new direction,
            // and uploaded into the same buffer; vertex data is untouched.
            if (sortState == null || (sortedYaw == yaw && sortedPitch == pitch)) return;
            indices.m_166779_(type.m_173186_(), type.m_110508_());
            indices.m_166775_(sortState);
            indices.m_277127_(VertexSorting.m_277161_(point -> -point.dot(direction)));
            BufferBuilder.RenderedBuffer rendered = indices.m_231175_();
            boolean handedToUpload = false;
            try {
                buffer.m_85921_();
                handedToUpload = true;
                buffer.m_231221_(rendered);
            } finally {
                if (!handedToUpload) rendered.m_231200_();
            }
            sortedYaw = yaw;
            sortedPitch = pitch;
        }

        private void draw(Matrix4f pose) {
            // The type's setup runs before drawing and its clear runs in finally even if drawing
            // fails; the preview pose is multiplied onto a copy of the global model-view.
            type.m_110185_();
            try {
                buffer.m_85921_();
                Matrix4f modelView =
                        new Matrix4f(RenderSystem.getModelViewMatrix()).mul(pose);
                buffer.m_253207_(modelView, RenderSystem.getProjectionMatrix(),
                        RenderSystem.getShader());
            } finally {
                type.m_110188_();
            }
        }

        @Override
        public void close() { buffer.close(); }
    }

    /**
     * Passes every call straight through; as an inner class it adds each m_5752_ call to the
     * enclosing preview's vertices field, a count shared by all layers. Returning this keeps
     * chained calls going through the wrapper.
     */
    private final class BoundedConsumer implements VertexConsumer {
        private final VertexConsumer delegate;

        private BoundedConsumer(VertexConsumer delegate) { this.delegate = delegate; }

        @Override public VertexConsumer m_5483_(double x, double y, double z) {
            delegate.m_5483_(x, y, z); return this; }
        @Override public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            delegate.m_6122_(red, green, blue, alpha); return this; }
        @Override public VertexConsumer m_7421_(float u, float v) {
            delegate.m_7421_(u, v); return this; }
        @Override public VertexConsumer m_7122_(int u, int v) {
            delegate.m_7122_(u, v); return this; }
        @Override public VertexConsumer m_7120_(int u, int v) {
            delegate.m_7120_(u, v); return this; }
        @Override public VertexConsumer m_5601_(float x, float y, float z) {
            delegate.m_5601_(x, y, z); return this; }
        @Override public void m_5752_() {
            if (++vertices > MAX_VERTICES) {
                throw new IllegalStateException("Drafting preview vertex limit exceeded");
            }
            delegate.m_5752_();
        }
        @Override public void m_7404_(int red, int green, int blue, int alpha) {
            delegate.m_7404_(red, green, blue, alpha); }
        @Override public void m_141991_() { delegate.m_141991_(); }
    }

    /**
     * The field initializers read the state when the object is created, so it must be built before
     * render changes anything; restore puts back each captured value.
     */
    private static final class GlState {
        private final boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        private final boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        private final boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
        private final boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        private final double clearDepth = GL11.glGetDouble(GL11.GL_DEPTH_CLEAR_VALUE);
        private final int depthFunc = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
        private final int srcRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
        private final int dstRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
        private final int srcAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
        private final int dstAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
        private final float[] color = RenderSystem.getShaderColor().clone();
        private final ShaderInstance shader = RenderSystem.getShader();
        private final int texture0 = RenderSystem.getShaderTexture(0);
        private final int texture1 = RenderSystem.getShaderTexture(1);
        private final int texture2 = RenderSystem.getShaderTexture(2);

        private void restore() {
            if (depth) RenderSystem.enableDepthTest(); else RenderSystem.disableDepthTest();
            if (cull) RenderSystem.enableCull(); else RenderSystem.disableCull();
            if (blend) RenderSystem.enableBlend(); else RenderSystem.disableBlend();
            RenderSystem.depthMask(depthMask);
            RenderSystem.clearDepth(clearDepth);
            RenderSystem.depthFunc(depthFunc);
            RenderSystem.blendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
            RenderSystem.setShaderColor(color[0], color[1], color[2], color[3]);
            // The shader is restored through a supplier that returns the captured instance.
            RenderSystem.setShader(() -> shader);
            RenderSystem.setShaderTexture(0, texture0);
            RenderSystem.setShaderTexture(1, texture1);
            RenderSystem.setShaderTexture(2, texture2);
        }
    }
}
