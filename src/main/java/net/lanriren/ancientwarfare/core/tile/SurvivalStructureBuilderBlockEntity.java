/*
 * Builds a named structure template step by step at this block's position, paying for each step
 * with stored work energy that players and workers add. The server tick spends at most 16 energy
 * per tick. It sends "aws:" names to AwsTemplatePlacer and resolves any other name as a saved
 * player template from PlayerStructureTemplateData. Progress is held in phase and cursor: phase 0
 * clears terrain, phase 1 places blocks, and phase 3 marks the build complete and zeroes the
 * energy. The same fields go into the saved and synced tag. createProgressStack copies them onto
 * an item and configure reads them back, so a build can be picked up and resumed elsewhere.
 */
package net.lanriren.ancientwarfare.core.tile;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.block.SurvivalStructureBuilderBlock;
import net.lanriren.ancientwarfare.core.common.npc.NpcWorkType;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.worksite.WorkSite;
import net.lanriren.ancientwarfare.core.common.worksite.WorkerAccess;
import net.lanriren.ancientwarfare.core.item.SurvivalStructureBuilderItem;
import net.lanriren.ancientwarfare.core.structure.AwsTemplatePlacer;
import net.lanriren.ancientwarfare.core.structure.PlayerStructureTemplateData;

import org.jetbrains.annotations.Nullable;

/**
 * Implements WorkSite so that CRAFTING workers feed energy through addEnergyFromWorker and
 * onWorkerTick; players add energy through addPlayerWork instead.
 */
public class SurvivalStructureBuilderBlockEntity extends BlockEntity implements WorkSite {

    /**
     * Every path that adds energy caps it at this value, and clampProgress clamps it to this
     * value.
     */
    private static final int MAX_STORED_WORK_ENERGY = 256;
    private static final int WORKER_ENERGY_PER_VISIT = 16;
    private static final int WORKER_ENERGY_PER_TICK = 2;
    private static final int PLAYER_ENERGY_PER_USE = 8;
    /**
     * Per-tick spending ceiling: consumeWorkEnergy's budget is the smaller of this value and the
     * stored energy, and advancePlayerTemplate scales its inspection limit by it.
     */
    private static final int MAX_OPERATIONS_PER_TICK = 16;

    private String templateName = "";
    // 0 = clearing terrain, 1 = placing blocks, 2 = finishing, 3 = complete
    private int phase;
    /**
     * For AWS templates this is a position within incrementalVolume; for player templates it is an
     * index into template.blocks(). It is reset to 0 at each phase change.
     */
    private int cursor;
    private int storedWorkEnergy;
    /**
     * Set to this block's position on construction and in configure, but load can restore a
     * different saved position.
     */
    private BlockPos origin;
    private Direction facing = Direction.NORTH;

    /**
     * Facing starts as NORTH and is replaced by the state's FACING value when the state carries
     * that property.
     */
    public SurvivalStructureBuilderBlockEntity(BlockPos pos, BlockState state) {
        super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.STRUCTURE_BUILDER_TICKED), pos, state);
        this.origin = pos;
        if (state.m_61138_(SurvivalStructureBuilderBlock.FACING)) {
            this.facing = state.m_61143_(SurvivalStructureBuilderBlock.FACING);
        }
    }

    /**
     * Restores a build from an item stack. A placement facing is used only if its axis passes
     * m_122479_; null or any other value gives NORTH. Because clampProgress caps phase at 2, a
     * stack carrying phase 3 resumes at phase 2.
     */
    public void configure(ItemStack stack, Direction placedFacing) {
        this.templateName = SurvivalStructureBuilderItem.templateName(stack);
        this.origin = this.f_58858_;
        this.facing = placedFacing != null && placedFacing.m_122434_().m_122479_() ? placedFacing : Direction.NORTH;
        this.phase = SurvivalStructureBuilderItem.phase(stack);
        this.cursor = SurvivalStructureBuilderItem.cursor(stack);
        this.storedWorkEnergy = SurvivalStructureBuilderItem.storedWorkEnergy(stack);
        clampProgress();
        markChangedAndSync();
    }

    /**
     * Does nothing unless the level is a ServerLevel.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, SurvivalStructureBuilderBlockEntity builder) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        builder.consumeWorkEnergy(serverLevel);
    }

    /**
     * Returns early with no template, after completion (phase above 2), or with no energy. The
     * sync is skipped once this position holds something other than this instance, for example
     * after restorePlayerTemplateAnchor has written the template's own block there.
     */
    private void consumeWorkEnergy(ServerLevel level) {
        if (templateName.isBlank() || phase > 2 || storedWorkEnergy <= 0) {
            return;
        }

        // Example: with 40 stored the budget is 16, and if the step reports 16 used, 24 energy
        // remain for later ticks.
        int budget = Math.min(MAX_OPERATIONS_PER_TICK, storedWorkEnergy);
        int consumed;
        if (templateName.startsWith("aws:")) {
            consumed = advanceAws(level, budget);
        } else {
            consumed = advancePlayerTemplate(level, budget);
        }
        // Math.max keeps energy from going negative if a step reports more work than was stored.
        storedWorkEnergy = Math.max(0, storedWorkEnergy - consumed);
        if (level.m_7702_(f_58858_) == this) {
            markChangedAndSync();
        }
    }

    /**
     * Runs the AWS phases in order within the budget. A phase advances only when its cursor
     * reaches the template volume; otherwise the loop breaks and the next tick resumes from the
     * saved cursor. Phase 2 costs one unit, calls finishPlayerBuiltIncremental once and moves to
     * phase 3, which ends the loop.
     */
    private int advanceAws(ServerLevel level, int budget) {
        String path = templateName.substring("aws:".length());
        int consumed = 0;
        try {
            // Computed once per call and used as the end mark for both phase 0 and phase 1.
            int volume = AwsTemplatePlacer.incrementalVolume(path);
            while (consumed < budget && phase <= 2) {
                if (phase == 0) {
                    AwsTemplatePlacer.IncrementalStep step = AwsTemplatePlacer.clearPlayerBuiltStep(
                            level, origin, path, facing, cursor, budget - consumed, f_58858_);
                    cursor = step.cursor();
                    consumed += step.workUsed();
                    if (cursor < volume) {
                        break;
                    }
                    phase = 1;
                    cursor = 0;
                } else if (phase == 1) {
                    AwsTemplatePlacer.IncrementalStep step = AwsTemplatePlacer.placePlayerBuiltStep(
                            level, origin, path, facing, cursor, budget - consumed, f_58858_);
                    cursor = step.cursor();
                    consumed += step.workUsed();
                    if (cursor < volume) {
                        break;
                    }
                    phase = 2;
                    cursor = 0;
                } else {
                    consumed++;
                    AwsTemplatePlacer.finishPlayerBuiltIncremental(level, origin, path, facing);
                    completeAfterAnchorReplacement();
                }
            }
        } catch (RuntimeException exception) {
            // Any runtime failure zeroes the stored energy, so ticks stop retrying until more work
            // is added. Phase and cursor keep their last values.
            AncientWarfareCore.LOG.warn("Unable to advance survival AWS builder {} at {}", path, f_58858_, exception);
            storedWorkEnergy = 0;
        }
        return consumed;
    }

    /**
     * Walks template.blocks() twice, clearing in phase 0 and placing in phase 1. Player templates
     * have no phase 2: once phase 1 finishes, the anchor block is restored, connections are
     * refreshed and the build completes in the same call. A missing or empty template zeroes the
     * energy.
     */
    private int advancePlayerTemplate(ServerLevel level, int budget) {
        PlayerStructureTemplateData.PlayerTemplate template = PlayerStructureTemplateData.get(level).template(templateName).orElse(null);
        if (template == null || template.blocks().isEmpty()) {
            storedWorkEnergy = 0;
            return 0;
        }

        int consumed = 0;
        Rotation rotation = rotationFor(facing);
        while (consumed < budget && phase <= 1) {
            int inspected = 0;
            // Skipped entries cost no energy, so this limit bounds how many entries one pass may
            // inspect. The budget never exceeds 16 here, so budget times 16 is at most 256 and the
            // limit is 256 on every call.
            int inspectionLimit = Math.max(256, budget * MAX_OPERATIONS_PER_TICK);
            // The cursor advances past every inspected entry, including ones that are skipped or
            // whose m_7731_ fails, so those entries are not revisited in this phase.
            while (consumed < budget && cursor < template.blocks().size() && inspected++ < inspectionLimit) {
                PlayerStructureTemplateData.TemplateBlock entry = template.blocks().get(cursor++);
                BlockPos target = origin.m_121955_(rotateRelative(entry.relativePos(), facing));
                // Clearing leaves out this block's own position, positions with a block entity,
                // and existing states that fail isBasicNaturalTerrain. Entries whose state is
                // m_60795_ or whose block is Blocks.f_50454_ trigger no clearing at all.
                if (phase == 0) {
                    if (!entry.state().m_60795_()
                            && entry.state().m_60734_() != Blocks.f_50454_) {
                        BlockState existing = level.m_8055_(target);
                        if (!target.equals(f_58858_) && level.m_7702_(target) == null && AwsTemplatePlacer.isBasicNaturalTerrain(existing)
                                && level.m_7731_(target, Blocks.f_50016_.m_49966_(), 18)) {
                            consumed++;
                        }
                    }
                } else if (!target.equals(f_58858_) && !entry.state().m_60795_() && entry.state().m_60734_() != Blocks.f_50454_) {
                    // Skips a position that already holds the rotated state. Also skips one
                    // holding a non-m_60795_ state that has a block entity or fails
                    // isBasicNaturalTerrain, so only m_60795_ states or basic terrain get
                    // replaced.
                    BlockState intended = entry.state().m_60717_(rotation);
                    BlockState existing = level.m_8055_(target);
                    if (existing.equals(intended)
                            || (!existing.m_60795_()
                                    && (level.m_7702_(target) != null || !AwsTemplatePlacer.isBasicNaturalTerrain(existing)))) {
                        continue;
                    }
                    // Energy is counted only when m_7731_ returns true.
                    if (level.m_7731_(target, intended, 18)) {
                        consumed++;
                        BlockEntity placed = level.m_7702_(target);
                        if (entry.blockEntityTag() != null && placed != null) {
                            // The m_6426_ tag receives the target's x, y and z before being passed
                            // to m_142466_, so the data is applied at the new position and the
                            // template entry's own tag is not written to.
                            CompoundTag tag = entry.blockEntityTag().m_6426_();
                            tag.m_128405_("x", target.m_123341_());
                            tag.m_128405_("y", target.m_123342_());
                            tag.m_128405_("z", target.m_123343_());
                            placed.m_142466_(tag);
                            placed.m_6596_();
                        }
                    }
                }
            }
            // The pass stopped early on the budget or the inspection limit. The outer loop either
            // runs another pass of the same phase with a fresh inspection count or exits if the
            // budget is spent.
            if (cursor < template.blocks().size()) {
                continue;
            }
            cursor = 0;
            // Moving from phase 0 to 1 loops again to start placing; reaching 2 falls through to
            // completion.
            phase++;
            if (phase <= 1) {
                continue;
            }
            // Completion order: the anchor entry is written at this position, then every template
            // position, rotated and packed to a long, goes to refreshHorizontalConnections, and
            // the build is marked complete.
            restorePlayerTemplateAnchor(level, template, rotation);
            Set<Long> positions = new HashSet<>();
            template.blocks().forEach(block -> positions.add(origin.m_121955_(rotateRelative(block.relativePos(), facing)).m_121878_()));
            AwsTemplatePlacer.refreshHorizontalConnections(level, positions);
            completeAfterAnchorReplacement();
            break;
        }
        return consumed;
    }

    /**
     * Calls m_7471_ on this position, then places the first template entry whose rotated offset
     * lands here, applying its tag as in phase 1. If no entry lands here, or that entry is
     * m_60795_ or Blocks.f_50454_, nothing is placed after m_7471_.
     */
    private void restorePlayerTemplateAnchor(ServerLevel level, PlayerStructureTemplateData.PlayerTemplate template, Rotation rotation) {
        level.m_7471_(f_58858_, false);
        for (PlayerStructureTemplateData.TemplateBlock entry : template.blocks()) {
            BlockPos target = origin.m_121955_(rotateRelative(entry.relativePos(), facing));
            if (target.equals(f_58858_) && !entry.state().m_60795_() && entry.state().m_60734_() != Blocks.f_50454_) {
                level.m_7731_(target, entry.state().m_60717_(rotation), 18);
                BlockEntity placed = level.m_7702_(target);
                if (entry.blockEntityTag() != null && placed != null) {
                    CompoundTag tag = entry.blockEntityTag().m_6426_();
                    tag.m_128405_("x", target.m_123341_());
                    tag.m_128405_("y", target.m_123342_());
                    tag.m_128405_("z", target.m_123343_());
                    placed.m_142466_(tag);
                    placed.m_6596_();
                }
                return;
            }
        }
    }

    /**
     * Phase 3 and zero energy make both consumeWorkEnergy and hasWork treat the build as finished.
     */
    private void completeAfterAnchorReplacement() {
        phase = 3;
        storedWorkEnergy = 0;
    }

    /**
     * Adds 8 energy, capped at 256; for example, 252 stored becomes 256. Returns false without
     * changing anything when hasWork is false.
     */
    public boolean addPlayerWork() {
        if (!hasWork()) {
            return false;
        }
        storedWorkEnergy = Math.min(MAX_STORED_WORK_ENERGY, storedWorkEnergy + PLAYER_ENERGY_PER_USE);
        markChangedAndSync();
        return true;
    }

    /**
     * Percent is the cursor over the whole volume, so it restarts from 0 at each phase. For
     * example, cursor 30 of volume 120 gives 25. Phase 0 is labelled clearing and every later
     * phase building.
     */
    public Component progressMessage() {
        int volume = progressVolume();
        int percent = volume <= 0 ? 0 : Mth.m_14045_(Math.round(cursor * 100.0f / volume), 0, 100);
        String stageKey = phase == 0 ? "message.ancientwarfare.structure_builder.clearing" : "message.ancientwarfare.structure_builder.building";
        return Component.m_237110_("message.ancientwarfare.structure_builder.progress", Component.m_237115_(stageKey), percent, storedWorkEnergy);
    }

    /**
     * Returns 0 when the AWS lookup throws, or for a player template when the level is not a
     * ServerLevel or the name is unknown; hasWork treats 0 as no work.
     */
    private int progressVolume() {
        if (templateName.startsWith("aws:")) {
            try {
                return AwsTemplatePlacer.incrementalVolume(templateName.substring("aws:".length()));
            } catch (RuntimeException ignored) {
                return 0;
            }
        }
        if (f_58857_ instanceof ServerLevel serverLevel) {
            return PlayerStructureTemplateData.get(serverLevel).template(templateName).map(template -> template.blocks().size()).orElse(0);
        }
        return 0;
    }

    /**
     * For AWS templates the display name comes from the first survival template with a matching
     * path, falling back to the path itself. Player templates get the builder block item renamed
     * with the template name. The progress fields are written last so that configure can restore
     * them.
     */
    public ItemStack createProgressStack() {
        ItemStack stack;
        if (templateName.startsWith("aws:")) {
            String path = templateName.substring("aws:".length());
            String displayName = AwsTemplatePlacer.survivalTemplates().stream()
                    .filter(template -> template.path().equals(path))
                    .map(AwsTemplatePlacer.TemplateInfo::name)
                    .findFirst()
                    .orElse(path);
            stack = SurvivalStructureBuilderItem.forAwsTemplate(path, displayName);
        } else {
            stack = new ItemStack(AWCoreRegistryAccess.block(AWCoreIds.STRUCTURE_BUILDER_TICKED));
            if (!templateName.isBlank()) {
                stack.m_41714_(Component.m_237115_("block.ancientwarfare.structure_builder_ticked")
                        .m_130946_(": ")
                        .m_7220_(Component.m_237113_(templateName)));
            }
        }
        SurvivalStructureBuilderItem.writeProgress(stack, templateName, phase, cursor, storedWorkEnergy);
        return stack;
    }

    /**
     * Requires the server side, a named template, a phase of 2 or less, this instance still at its
     * position, and a positive volume. It is therefore false on the client, after completion, and
     * once the anchor block has been replaced.
     */
    @Override
    public boolean hasWork() {
        return f_58857_ != null
                && !f_58857_.f_46443_
                && !templateName.isBlank()
                && phase <= 2
                && f_58857_.m_7702_(f_58858_) == this
                && progressVolume() > 0;
    }

    @Override
    public void addEnergyFromWorker(WorkerAccess worker) {
        if (!hasWork() || !worker.canWorkAt(getWorkType())) {
            return;
        }
        int amount = Math.max(1, Math.round(WORKER_ENERGY_PER_VISIT * worker.getWorkEffectiveness(getWorkType())));
        storedWorkEnergy = Math.min(MAX_STORED_WORK_ENERGY, storedWorkEnergy + amount);
        markChangedAndSync();
    }

    @Override
    public void onWorkerTick(WorkerAccess worker) {
        if (!hasWork() || !worker.canWorkAt(getWorkType())) {
            return;
        }
        int amount = Math.max(1, Math.round(WORKER_ENERGY_PER_TICK * worker.getWorkEffectiveness(getWorkType())));
        storedWorkEnergy = Math.min(MAX_STORED_WORK_ENERGY, storedWorkEnergy + amount);
        m_6596_();
    }

    /**
     * Workers must pass canWorkAt for this type, and their effectiveness for it scales the energy
     * they add.
     */
    @Override
    public NpcWorkType getWorkType() {
        return NpcWorkType.CRAFTING;
    }

    private void clampProgress() {
        // Phase is kept to 0..2 here; load then accepts a saved 3, which is otherwise only set by
        // completeAfterAnchorReplacement.
        phase = Mth.m_14045_(phase, 0, 2);
        // A negative cursor becomes 0; values above the phase volume are left for the phase loops
        // to detect as finished.
        cursor = Math.max(0, cursor);
        storedWorkEnergy = Mth.m_14045_(storedWorkEnergy, 0, MAX_STORED_WORK_ENERGY);
    }

    /**
     * NORTH and any non-horizontal value give NONE.
     */
    private static Rotation rotationFor(Direction facing) {
        return switch (facing) {
            case EAST -> Rotation.CLOCKWISE_90;
            case SOUTH -> Rotation.CLOCKWISE_180;
            case WEST -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    /**
     * Turns a template offset about the Y axis. Example: (1, 0, 2) becomes (-2, 0, 1) for EAST,
     * (-1, 0, -2) for SOUTH and (2, 0, -1) for WEST.
     */
    private static BlockPos rotateRelative(BlockPos pos, Direction facing) {
        return switch (facing) {
            case EAST -> new BlockPos(-pos.m_123343_(), pos.m_123342_(), pos.m_123341_());
            case SOUTH -> new BlockPos(-pos.m_123341_(), pos.m_123342_(), -pos.m_123343_());
            case WEST -> new BlockPos(pos.m_123343_(), pos.m_123342_(), -pos.m_123341_());
            default -> pos;
        };
    }

    public String templateName() {
        return templateName;
    }

    public BlockPos buildOrigin() {
        return origin;
    }

    public Direction buildFacing() {
        return facing;
    }

    public int buildPhase() {
        return phase;
    }

    /**
     * On the server only, this also calls m_7260_ with the current state as both the old and the
     * new state, with flag 2.
     */
    private void markChangedAndSync() {
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    /**
     * The update tag carries the same fields as a save, through m_183515_.
     */
    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        m_183515_(tag);
        return tag;
    }

    /**
     * m_58483_ delegates here.
     */
    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * Applies the received tag through m_142466_, so the client gets the same defaults and
     * clamping as a load.
     */
    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.m_131708_();
        if (tag != null) {
            m_142466_(tag);
        }
    }

    /**
     * Origin is stored packed into one long and facing as a byte from m_122416_; load reverses
     * both.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128359_("TemplateName", templateName);
        tag.m_128405_("Phase", phase);
        tag.m_128405_("Cursor", cursor);
        tag.m_128405_("StoredWorkEnergy", storedWorkEnergy);
        tag.m_128356_("Origin", origin.m_121878_());
        tag.m_128344_("Facing", (byte) facing.m_122416_());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        templateName = tag.m_128461_("TemplateName");
        phase = tag.m_128451_("Phase");
        cursor = tag.m_128451_("Cursor");
        storedWorkEnergy = tag.m_128451_("StoredWorkEnergy");
        origin = tag.m_128441_("Origin") ? BlockPos.m_122022_(tag.m_128454_("Origin")) : f_58858_;
        facing = tag.m_128441_("Facing") ? Direction.m_122407_(tag.m_128445_("Facing")) : Direction.NORTH;
        clampProgress();
        // Re-reading here is what keeps a completed build at phase 3; without it, a finished build
        // would come back at phase 2 and report work again.
        phase = Mth.m_14045_(tag.m_128451_("Phase"), 0, 3);
    }

    @Nullable
    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
