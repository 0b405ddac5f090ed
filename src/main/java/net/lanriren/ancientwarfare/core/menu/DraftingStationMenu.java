/*
 * Runs a drafting station's menu on both sides. It lists structure templates (the player's own
 * plus built-in "aws:" ones) and tracks material counts. It lays out the station's 28 container
 * slots above the player inventory and fetches block previews of the selected template. On the
 * client, requestPreview sends a numbered request and acceptPreview joins the returned chunks into
 * previewCache, which preview reads; a request with no full answer after ten seconds is cached as
 * an empty preview. On the server, servePreview hands the request to requestServerPreview, which
 * validates it through validServerRequest. It builds the cells on one shared background thread and
 * delivers the result back on the server thread, where it is split into chunks for sending.
 */
package net.lanriren.ancientwarfare.core.menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.structure.DraftingPreviewData;
import net.lanriren.ancientwarfare.core.structure.AwsTemplatePlacer;
import net.lanriren.ancientwarfare.core.structure.PlayerStructureTemplateData;
import net.lanriren.ancientwarfare.core.tile.DraftingStationBlockEntity;

public class DraftingStationMenu extends AbstractContainerMenu {
    /**
     * Built-in summaries shared by every menu; volatile so the double-checked build in
     * builtInTemplateSummaries publishes the finished list to other threads.
     */
    private static volatile List<TemplateSummary> CACHED_BUILT_IN_TEMPLATES;

    private final BlockPos pos;
    private final DraftingStationBlockEntity station;
    private final List<TemplateSummary> templateSummaries;
    /**
     * Parallel to templateSummaries: one list of supplied amounts per template, one entry per
     * material, used when the live station cannot answer.
     */
    private final List<List<Integer>> suppliedCounts;
    private String selectedTemplateId;
    private final Player menuPlayer;
    /**
     * Shared across all menus; updateAndGet wraps from Integer.MAX_VALUE back to 1, so ids stay at
     * 1 or above, which validServerRequest requires.
     */
    private static final AtomicInteger PREVIEW_REQUEST_IDS = new AtomicInteger();
    /**
     * Ten seconds in nanoseconds, counted from when a request is first sent.
     */
    private static final long PREVIEW_TIMEOUT_NANOS = 10_000_000_000L;
    /**
     * Insertion-ordered, so the first key is always the oldest one when cachePreview evicts.
     */
    private final Map<Integer, DraftingPreviewData> previewCache = new LinkedHashMap<>();
    /**
     * -1 means no preview request is pending.
     */
    private int pendingPreviewIndex = -1;
    private int pendingPreviewRequest;
    private long pendingPreviewDeadline;
    private long pendingPreviewSentNanos;
    private long lastPreviewRequestNanos;
    /**
     * Stays null until the first chunk arrives, then holds one slot per announced chunk, null
     * until filled.
     */
    private List<DraftingPreviewData> pendingPreviewChunks;
    /**
     * Long.MIN_VALUE marks that no server request has been throttled yet, so the first one always
     * passes.
     */
    private long lastServerPreviewTick = Long.MIN_VALUE;
    private int activeServerPreviewRequest;
    private int activeServerPreviewIndex = -1;
    private boolean serverPreviewInFlight;
    /**
     * The last built server preview, reused only while the store returns this exact template
     * object.
     */
    private PlayerStructureTemplateData.PlayerTemplate cachedServerTemplate;
    private DraftingPreviewData cachedServerPreview;
    /**
     * One worker and a one-place queue, shared by every menu. With one build running and one
     * waiting, a further task is rejected by AbortPolicy and handled in requestServerPreview. The
     * daemon thread does not keep the JVM running.
     */
    private static final ThreadPoolExecutor PREVIEW_EXECUTOR = new ThreadPoolExecutor(
            1, 1, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<>(1),
            runnable -> {
                Thread thread = new Thread(runnable, "AW drafting server preview");
                thread.setDaemon(true);
                return thread;
            }, new ThreadPoolExecutor.AbortPolicy());

    /**
     * Server-side entry: summaries are built only when the level is a ServerLevel. Supplied counts
     * start empty because remainingMaterialCount reads the station directly there.
     */
    public DraftingStationMenu(int id, Inventory inventory, BlockPos pos) {
        this(id, inventory, pos,
                inventory.f_35978_.m_9236_() instanceof ServerLevel level ? serverTemplateSummaries(level) : List.of(),
                inventory.f_35978_.m_9236_().m_7702_(pos) instanceof DraftingStationBlockEntity found
                        ? found.selectedTemplate() : "", List.of());
    }

    /**
     * Client-side entry: everything comes from the buffer in the order readClientData expects.
     */
    public DraftingStationMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
        this(id, inventory, readClientData(buffer));
    }

    private DraftingStationMenu(int id, Inventory inventory, ClientData data) {
        this(id, inventory, data.pos(), data.templates(), data.selectedTemplate(), data.suppliedCounts());
    }

    private DraftingStationMenu(int id, Inventory inventory, BlockPos pos,
                                List<TemplateSummary> templateSummaries, String selectedTemplateId,
                                List<List<Integer>> suppliedCounts) {
        super(AWCoreRegistryAccess.menu(AWCoreIds.DRAFTING_STATION), id);
        this.pos = pos;
        this.menuPlayer = inventory.f_35978_;
        this.templateSummaries = templateSummaries;
        this.suppliedCounts = suppliedCounts;
        this.station = inventory.f_35978_.m_9236_().m_7702_(pos) instanceof DraftingStationBlockEntity found
                ? found : null;
        // When f_46443_ is false and a station exists, the station's own selection overrides the
        // passed id.
        this.selectedTemplateId = !inventory.f_35978_.m_9236_().f_46443_ && station != null
                ? station.selectedTemplate() : selectedTemplateId;
        // Without a block entity a 28-slot SimpleContainer stands in, so station indices 0 to 27
        // still resolve.
        Container container = station == null ? new SimpleContainer(28) : station;
        // Station grid slots are menu slots 0 to 26. For example, row 1, column 2 uses container
        // index 11 at x 44, y 112.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(container, col + row * 9, 8 + col * 18, 94 + row * 18));
            }
        }
        // Output slot: items can only be taken out
        m_38897_(new Slot(container, 27, 80, 60) {
            @Override public boolean m_5857_(ItemStack stack) { return false; }
        });
        // Player main inventory indices 9 to 35 become menu slots 28 to 54; m_7648_ depends on
        // this ordering.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 156 + row * 18));
            }
        }
        // Hotbar indices 0 to 8 become the last menu slots, 55 to 63.
        for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col, 8 + col * 18, 214));
    }

    public BlockPos pos() { return pos; }
    public String selectedTemplate() { return selectedTemplateId; }
    /**
     * Falls back to 0 when no id matches, including an empty selection; validServerRequest relies
     * on this fallback.
     */
    public int selectedTemplateIndex() {
        String selected = selectedTemplate();
        for (int index = 0; index < templateSummaries.size(); index++) {
            if (templateSummaries.get(index).id().equals(selected)) return index;
        }
        return 0;
    }
    public List<String> templateNames() { return templateSummaries.stream().map(TemplateSummary::label).toList(); }
    /**
     * Built-ins are recognised only by the "aws:" prefix that builtInTemplateSummaries puts on
     * their ids.
     */
    public boolean isBuiltInTemplate(int index) {
        return index >= 0 && index < templateSummaries.size()
                && templateSummaries.get(index).id().startsWith("aws:");
    }
    public int templateCount() { return templateSummaries.size(); }
    public String templateId(int index) {
        return index >= 0 && index < templateSummaries.size() ? templateSummaries.get(index).id() : "";
    }
    /**
     * Acts only when f_46443_ is true, this menu is open and the index names a non-built-in
     * template. Expiring first lets a timed-out request become a cached empty entry, which then
     * counts as a cache hit.
     */
    public void requestPreview(int index) {
        if (!menuPlayer.m_9236_().f_46443_ || menuPlayer.f_36096_ != this
                || index < 0 || index >= templateCount() || isBuiltInTemplate(index)) return;
        expirePreviewRequest();
        long now = System.nanoTime();
        if (previewCache.containsKey(index)) return;
        if (pendingPreviewIndex == index) {
            // Resend the same request at most once per second while no chunk has arrived
            if (pendingPreviewChunks == null && now - pendingPreviewSentNanos >= 1_000_000_000L) {
                pendingPreviewSentNanos = now;
                AWCorePlatform.requestDraftingPreview(f_38840_, index, pendingPreviewRequest);
            }
            return;
        }
        // Throttle requests for different templates
        if (lastPreviewRequestNanos != 0L && now - lastPreviewRequestNanos < 250_000_000L) return;
        lastPreviewRequestNanos = now;
        pendingPreviewIndex = index;
        // A fresh id lets acceptPreview drop chunks that answer an older request.
        pendingPreviewRequest = PREVIEW_REQUEST_IDS.updateAndGet(value -> value == Integer.MAX_VALUE ? 1 : value + 1);
        pendingPreviewDeadline = now + PREVIEW_TIMEOUT_NANOS;
        pendingPreviewSentNanos = now;
        pendingPreviewChunks = null;
        AWCorePlatform.requestDraftingPreview(f_38840_, index, pendingPreviewRequest);
    }
    /**
     * Returns null while nothing is cached for the index, and an empty preview once its request
     * has timed out.
     */
    public DraftingPreviewData preview(int index) {
        expirePreviewRequest();
        return previewCache.get(index);
    }
    private void expirePreviewRequest() {
        // Comparing the difference with zero keeps the check correct even if nanoTime values wrap.
        if (pendingPreviewIndex >= 0 && System.nanoTime() - pendingPreviewDeadline >= 0L) {
            cachePreview(pendingPreviewIndex, DraftingPreviewData.empty());
            clearPendingPreview();
        }
    }

    private void clearPendingPreview() {
        pendingPreviewIndex = -1;
        pendingPreviewChunks = null;
    }

    /**
     * With indices 0 to 7 cached in that order, caching 8 removes 0. Re-caching an index already
     * present evicts nothing.
     */
    private void cachePreview(int index, DraftingPreviewData preview) {
        // Evict the oldest entry once the cache holds 8 previews
        if (!previewCache.containsKey(index) && previewCache.size() >= 8) {
            previewCache.remove(previewCache.keySet().iterator().next());
        }
        previewCache.put(index, preview);
    }
    /**
     * Chunks may arrive in any order. A chunk is ignored unless it matches the open menu and the
     * pending index and request id, and only when 1 to 32 chunks are announced and each chunk has
     * at most 1024 cells.
     */
    public void acceptPreview(int packetContainerId, int index, int requestId, int chunkIndex, int chunkCount,
                              DraftingPreviewData chunk) {
        expirePreviewRequest();
        if (!menuPlayer.m_9236_().f_46443_ || menuPlayer.f_36096_ != this
                || packetContainerId != f_38840_
                || index != pendingPreviewIndex || requestId != pendingPreviewRequest
                || chunkCount < 1
                || chunkCount > 32
                || chunkIndex < 0 || chunkIndex >= chunkCount
                || chunk.cells().size() > 1024) return;
        if (pendingPreviewChunks == null) {
            pendingPreviewChunks = new ArrayList<>(Collections.nCopies(chunkCount, null));
        }
        // A chunk that announces a different count from the first one, or repeats an index already
        // filled, is dropped.
        if (pendingPreviewChunks.size() != chunkCount || pendingPreviewChunks.get(chunkIndex) != null) return;
        // All chunks must agree on dimensions and the simplified flag; a disagreeing chunk is
        // dropped, but the pending request stays open.
        for (DraftingPreviewData existing : pendingPreviewChunks) {
            if (existing != null && (existing.sizeX() != chunk.sizeX()
                    || existing.sizeY() != chunk.sizeY() || existing.sizeZ() != chunk.sizeZ()
                    || existing.simplified() != chunk.simplified())) {
                return;
            }
        }
        pendingPreviewChunks.set(chunkIndex, chunk);
        // Assembly waits until every slot is filled.
        if (pendingPreviewChunks.stream().anyMatch(Objects::isNull)) return;
        List<DraftingPreviewData.Cell> cells = new ArrayList<>();
        for (DraftingPreviewData part : pendingPreviewChunks) {
            // The joined preview is capped at 32768 cells. Exceeding the cap drops the request
            // without caching, so a later requestPreview sends a new one.
            if (cells.size() + part.cells().size() > 32768) {
                clearPendingPreview();
                return;
            }
            cells.addAll(part.cells());
        }
        // Dimensions come from the last chunk; the checks above make them equal to every other
        // chunk's.
        cachePreview(index, new DraftingPreviewData(chunk.sizeX(), chunk.sizeY(), chunk.sizeZ(),
                cells, chunk.simplified()));
        clearPendingPreview();
    }

    /** Sends one chunk of a served preview back to the client that asked for it. */
    public interface PreviewChunkSender {
        void send(int chunkIndex, int chunkCount, DraftingPreviewData chunk);
    }

    /**
     * A client's preview request, served by the drafting menu its player has open; the finished
     * preview goes back in chunks, each with its own index and the chunk count.
     */
    public static void servePreview(Player player, int packetContainerId, int index, int requestId,
                                    PreviewChunkSender sender) {
        // Only a player whose open menu is a DraftingStationMenu is served; anything else gets no
        // reply.
        if (!(player != null && player.f_36096_ instanceof DraftingStationMenu menu)) return;
        // The callback may run at once (empty or cached result) or later on the server thread
        // after the background build.
        menu.requestServerPreview(player, packetContainerId, index, requestId, preview -> {
            int total = preview.chunkCount();
            for (int chunk = 0; chunk < total; chunk++) sender.send(chunk, total, preview.chunk(chunk));
        });
    }

    /**
     * Returns false, without calling completed, when the request is invalid, throttled or another
     * build is in flight. Otherwise completed gets the cached, empty or built preview, unless the
     * request goes stale before the build finishes.
     */
    public boolean requestServerPreview(Player player, int packetContainerId, int index, int requestId,
                                        Consumer<DraftingPreviewData> completed) {
        if (!(player.m_9236_() instanceof ServerLevel level)
                || !validServerRequest(player, packetContainerId, index, requestId, true)) return false;
        // At most one background build per menu at a time.
        if (serverPreviewInFlight) return false;
        PlayerStructureTemplateData.PlayerTemplate template = PlayerStructureTemplateData.get(level)
                .template(templateId(index)).orElse(null);
        // A missing template, or one with more than 1048576 blocks, answers at once with an empty
        // preview.
        if (template == null || template.blocks().size() > 1048576) {
            completed.accept(DraftingPreviewData.empty());
            return true;
        }
        if (template == cachedServerTemplate && cachedServerPreview != null) {
            completed.accept(cachedServerPreview);
            return true;
        }
        // The block list is copied before the handoff so the worker reads a fixed list.
        List<PlayerStructureTemplateData.TemplateBlock> snapshot = List.copyOf(template.blocks());
        // These are recorded before the task starts because the completion check in
        // validServerRequest compares against them.
        activeServerPreviewRequest = requestId;
        activeServerPreviewIndex = index;
        serverPreviewInFlight = true;
        MinecraftServer server = level.m_7654_();
        try {
            // Build the preview off-thread, then hand the result back on the server thread
            PREVIEW_EXECUTOR.execute(() -> {
                DraftingPreviewData result;
                try {
                    // Blocks whose state reports true for m_60795_ are dropped, and every other
                    // block becomes a cell at its relative position.
                    result = DraftingPreviewData.fromCells(snapshot.stream()
                            .filter(block -> !block.state().m_60795_())
                            .map(block -> new DraftingPreviewData.Cell(block.relativePos(), block.state()))
                            .toList());
                } catch (RuntimeException exception) {
                    result = DraftingPreviewData.empty();
                    // Only the first failure per menu is logged; later failures still produce an
                    // empty preview.
                    if (!previewFailureLogged) {
                        previewFailureLogged = true;
                        AncientWarfareCore.LOG.warn(
                                "Unable to prepare drafting preview {} at {}", template.name(), pos, exception);
                    }
                }
                final DraftingPreviewData ready = result;
                server.execute(() -> {
                    // Cleared before any check, so even a stale result frees the menu for its next
                    // request.
                    serverPreviewInFlight = false;
                    if (!validServerRequest(player, packetContainerId, index, requestId, false)) return;
                    // The template is looked up again because it may have been replaced or removed
                    // during the build; then an empty preview is sent and nothing is cached.
                    if (PlayerStructureTemplateData.get((ServerLevel) player.m_9236_())
                            .template(templateId(index)).orElse(null) != template) {
                        completed.accept(DraftingPreviewData.empty());
                        return;
                    }
                    cachedServerTemplate = template;
                    cachedServerPreview = ready;
                    completed.accept(ready);
                });
            });
        } catch (RejectedExecutionException rejected) {
            // Reached when the shared executor already has one build running and one queued; the
            // client gets an empty preview instead of waiting.
            serverPreviewInFlight = false;
            completed.accept(DraftingPreviewData.empty());
        }
        return true;
    }
    private boolean previewFailureLogged;

    /**
     * Accepts only the menu's own player with this menu open and the matching container id, while
     * m_5833_ is false and m_6875_ is true. The request id must be at least 1 and the index must
     * name a non-built-in template that is the selected one; with an empty selection, the index
     * must equal selectedTemplateIndex.
     */
    public boolean validServerRequest(Player player, int packetContainerId, int index, int requestId,
                                      boolean applyThrottle) {
        if (player != menuPlayer || player.f_36096_ != this || packetContainerId != f_38840_
                || player.m_5833_() || !m_6875_(player)
                || requestId < 1 || index < 0 || index >= templateCount() || isBuiltInTemplate(index)
                || (!templateId(index).equals(selectedTemplateId)
                && !(selectedTemplateId.isEmpty() && index == selectedTemplateIndex()))
                || !(player.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        if (applyThrottle) {
            long now = level.m_46467_();
            // Spaced by game time: with the last accepted request at tick 100, a request at tick
            // 103 is rejected and one at tick 105 passes. Rejected requests do not move the mark.
            if (lastServerPreviewTick != Long.MIN_VALUE && now - lastServerPreviewTick < 5L) return false;
            lastServerPreviewTick = now;
        }
        // Completion callbacks must still match the request that was started
        return applyThrottle
                || (activeServerPreviewRequest == requestId && activeServerPreviewIndex == index);
    }
    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        clearPendingPreview();
        previewCache.clear();
        activeServerPreviewRequest = 0;
        activeServerPreviewIndex = -1;
        cachedServerPreview = null;
        cachedServerTemplate = null;
    }
    /**
     * An out-of-range index gives an empty list rather than failing.
     */
    public List<MaterialSummary> materials(int index) {
        return index >= 0 && index < templateSummaries.size() ? templateSummaries.get(index).materials() : List.of();
    }
    /**
     * Uses the live station count when the station exists and this template is its selection, and
     * the counts sent at opening otherwise. For example, 64 needed with 20 supplied leaves 44; 70
     * supplied clamps to 0.
     */
    public int remainingMaterialCount(int templateIndex, int materialIndex) {
        if (templateIndex < 0 || templateIndex >= templateSummaries.size()) return 0;
        List<MaterialSummary> materials = templateSummaries.get(templateIndex).materials();
        if (materialIndex < 0 || materialIndex >= materials.size()) return 0;
        int supplied = 0;
        if (station != null && templateSummaries.get(templateIndex).id().equals(station.selectedTemplate())) {
            supplied = station.suppliedCount(materials.get(materialIndex).itemId());
        } else if (templateIndex < suppliedCounts.size() && materialIndex < suppliedCounts.get(templateIndex).size()) {
            supplied = suppliedCounts.get(templateIndex).get(materialIndex);
        }
        return Math.max(0, materials.get(materialIndex).count() - supplied);
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Button 1000 starts drafting; other ids select a template
        if (id == 1000) {
            if (station != null) station.start();
            return station != null;
        }
        if (id >= 0 && id < templateSummaries.size()) {
            selectedTemplateId = templateSummaries.get(id).id();
            if (station != null) station.selectTemplate(selectedTemplateId);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Valid only while the drafting station block is still at pos and the player passes the
        // m_38889_ check for it.
        return m_38889_(ContainerLevelAccess.m_39289_(player.m_9236_(), pos), player,
                AWCoreRegistryAccess.block(AWCoreIds.DRAFTING_STATION));
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = index >= 0 && index < f_38839_.size() ? f_38839_.get(index) : null;
        if (slot == null || !slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        if (index < 28) {
            if (!m_38903_(stack, 28, f_38839_.size(), true)) return ItemStack.f_41583_;
        } else if (!m_38903_(stack, 0, 27, false)) {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        slot.m_142406_(player, stack);
        return copy;
    }

    /**
     * Player templates use their name as both id and label. Built-ins are appended, and the whole
     * list is sorted case-insensitively by label. Template indices everywhere in the menu are
     * positions in this sorted, immutable list.
     */
    public static List<TemplateSummary> serverTemplateSummaries(ServerLevel level) {
        ArrayList<TemplateSummary> result = new ArrayList<>();
        for (PlayerStructureTemplateData.PlayerTemplate template : PlayerStructureTemplateData.get(level).templates()) {
            result.add(new TemplateSummary(template.name(), template.name(),
                    template.resources().stream().map(r -> new MaterialSummary(r.itemId(), r.count())).toList()));
        }
        result.addAll(builtInTemplateSummaries());
        result.sort(Comparator.comparing(TemplateSummary::label, String.CASE_INSENSITIVE_ORDER));
        return List.copyOf(result);
    }

    /**
     * Built at most once per process under the class lock; the second volatile read stops two
     * threads from both building it.
     */
    private static List<TemplateSummary> builtInTemplateSummaries() {
        List<TemplateSummary> cached = CACHED_BUILT_IN_TEMPLATES;
        if (cached != null) return cached;
        synchronized (DraftingStationMenu.class) {
            cached = CACHED_BUILT_IN_TEMPLATES;
            if (cached != null) return cached;
            ArrayList<TemplateSummary> builtIns = new ArrayList<>();
            for (AwsTemplatePlacer.TemplateInfo template : AwsTemplatePlacer.survivalTemplates()) {
                builtIns.add(new TemplateSummary("aws:" + template.path(), template.name(),
                        AwsTemplatePlacer.templateResources(template.path()).stream()
                                .map(r -> new MaterialSummary(r.itemId(), r.count())).toList()));
            }
            cached = List.copyOf(builtIns);
            CACHED_BUILT_IN_TEMPLATES = cached;
            return cached;
        }
    }

    private static List<TemplateSummary> readNames(FriendlyByteBuf buffer) {
        // The template count is capped at 1024. Each id is read with a limit of 256 characters and
        // each label with a limit of 128.
        int count = Math.min(1024, buffer.m_130242_());
        ArrayList<TemplateSummary> templates = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            String id = buffer.m_130136_(256);
            String label = buffer.m_130136_(128);
            // Up to 4096 materials per template, each sent as a numeric item registry id followed
            // by a count.
            int materialCount = Math.min(4096, buffer.m_130242_());
            ArrayList<MaterialSummary> materials = new ArrayList<>(materialCount);
            for (int i = 0; i < materialCount; i++) {
                Item item = BuiltInRegistries.f_257033_.m_7942_(buffer.m_130242_());
                materials.add(new MaterialSummary(BuiltInRegistries.f_257033_.m_7981_(item), buffer.m_130242_()));
            }
            templates.add(new TemplateSummary(id, label, materials));
        }
        return templates;
    }

    /**
     * Reads the position, the summaries, the selected id, then per-template supplied counts. The
     * counts are capped to the number of templates and their materials, then padded with empty
     * lists so every template has an entry.
     */
    private static ClientData readClientData(FriendlyByteBuf buffer) {
        BlockPos pos = buffer.m_130135_();
        List<TemplateSummary> templates = readNames(buffer);
        String selected = buffer.m_130136_(256);
        int templateCount = Math.min(buffer.m_130242_(), templates.size());
        ArrayList<List<Integer>> supplied = new ArrayList<>(templates.size());
        for (int templateIndex = 0; templateIndex < templateCount; templateIndex++) {
            int count = Math.min(buffer.m_130242_(), templates.get(templateIndex).materials().size());
            ArrayList<Integer> values = new ArrayList<>(count);
            for (int materialIndex = 0; materialIndex < count; materialIndex++) values.add(buffer.m_130242_());
            supplied.add(values);
        }
        while (supplied.size() < templates.size()) supplied.add(List.of());
        return new ClientData(pos, templates, selected, supplied);
    }

    private record ClientData(BlockPos pos, List<TemplateSummary> templates, String selectedTemplate,
                              List<List<Integer>> suppliedCounts) {}

    /**
     * The id carries the "aws:" prefix for built-ins and is the template name for player
     * templates; the label is what the screen lists.
     */
    public record TemplateSummary(String id, String label, List<MaterialSummary> materials) {}

    /**
     * One required material: the registry id of the item and the amount needed.
     */
    public record MaterialSummary(ResourceLocation itemId, int count) {
        public ItemStack stack() {
            Item item = BuiltInRegistries.f_257033_.m_7745_(itemId);
            // When the lookup yields Items.f_41852_, ItemStack.f_41583_ is returned instead of a
            // stack of it.
            return item == Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(item);
        }
    }
}
