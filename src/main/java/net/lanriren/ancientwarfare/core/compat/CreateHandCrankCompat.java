/*
 * Lets NPC workers turn a Create hand crank at a block position, reaching Create only through
 * reflection so nothing fails when the mod is absent. getWorkSite checks the block's registry id
 * and block entity type, then wraps the position in a work site whose worker ticks call turn. The
 * reflected class and turn method are looked up once, on the first block-entity check, and kept in
 * static fields that turn relies on. One shared flag limits error logging to the first failure,
 * whether it happens during linking or during invocation.
 */
package net.lanriren.ancientwarfare.core.compat;

import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.common.npc.NpcWorkType;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.common.worksite.WorkSite;
import net.lanriren.ancientwarfare.core.common.worksite.WorkerAccess;

/**
 * Optional Create integration via reflection.
 */
public final class CreateHandCrankCompat {
    private static final String MOD_ID = "create";
    private static final ResourceLocation HAND_CRANK_ID = new ResourceLocation(MOD_ID, "hand_crank");
    private static final String HAND_CRANK_BLOCK_ENTITY_CLASS =
            "com.simibubi.create.content.kinetics.crank.HandCrankBlockEntity";

    private static Class<?> handCrankBlockEntityClass;
    private static Method turnMethod;
    /**
     * Set before the lookup, so a failed link is not retried on later calls.
     */
    private static boolean reflectionResolved;
    /**
     * Shared by linking and invoking failures, so once either kind is logged, later errors of both
     * kinds stay silent.
     */
    private static boolean linkageFailureLogged;

    private CreateHandCrankCompat() {
    }

    public static Optional<WorkSite> getWorkSite(Level level, BlockPos pos) {
        if (!isHandCrank(level, pos)) {
            return Optional.empty();
        }
        return Optional.of(new HandCrankWorkSite(level, pos.m_7949_()));
    }

    private static boolean isHandCrank(Level level, BlockPos pos) {
        if (level == null || pos == null || !AWCorePlatform.isModLoaded(MOD_ID)) {
            return false;
        }

        // Both the registry id and the block entity must match. The entity check also triggers
        // reflection resolution, so a crank whose class could not be linked counts as no crank.
        return HAND_CRANK_ID.equals(BuiltInRegistries.f_256975_.m_7981_(level.m_8055_(pos).m_60734_()))
                && isCompatibleBlockEntity(level.m_7702_(pos));
    }

    private static boolean isCompatibleBlockEntity(final BlockEntity blockEntity) {
        resolveReflection();
        return blockEntity != null
                && handCrankBlockEntityClass != null
                && handCrankBlockEntityClass.isInstance(blockEntity)
                && turnMethod != null;
    }

    private static void turn(Level level, BlockPos pos) {
        // Re-validating the position here guarantees turnMethod is non-null below and skips a
        // crank removed since the work site was created.
        if (level == null || level.f_46443_ || !isHandCrank(level, pos)) {
            return;
        }

        BlockEntity blockEntity = level.m_7702_(pos);
        try {
            // Passes false as the single boolean argument that Create's turn method was looked up
            // with.
            turnMethod.invoke(blockEntity, false);
        } catch (ReflectiveOperationException | LinkageError e) {
            if (!linkageFailureLogged) {
                linkageFailureLogged = true;
                AncientWarfareCore.LOG.error("Failed to operate Create hand crank at {}", pos, e);
            }
        }
    }

    private static void resolveReflection() {
        if (reflectionResolved || !AWCorePlatform.isModLoaded(MOD_ID)) {
            return;
        }

        reflectionResolved = true;
        try {
            handCrankBlockEntityClass = Class.forName(HAND_CRANK_BLOCK_ENTITY_CLASS);
            // getMethod finds only public methods, including inherited ones.
            turnMethod = handCrankBlockEntityClass.getMethod("turn", boolean.class);
        } catch (ReflectiveOperationException | LinkageError e) {
            handCrankBlockEntityClass = null;
            turnMethod = null;
            if (!linkageFailureLogged) {
                linkageFailureLogged = true;
                AncientWarfareCore.LOG.error(
                        "Create is installed, but its hand crank API could not be linked; craftsman operation is disabled", e);
            }
        }
    }

    private record HandCrankWorkSite(Level level, BlockPos pos) implements WorkSite {

        @Override
        public boolean hasWork() {
            // Work exists only while the block at pos is still a hand crank that could be linked.
            return CreateHandCrankCompat.isHandCrank(level, pos);
        }

        @Override
        public void onWorkerTick(WorkerAccess worker) {
            if (worker != null && worker.canWorkAt(NpcWorkType.CRAFTING)) {
                CreateHandCrankCompat.turn(level, pos);
            }
        }

        @Override
        public void addEnergyFromWorker(WorkerAccess worker) {
            // Worker energy is handled exactly like a tick, giving one crank turn if the worker
            // may do crafting work.
            onWorkerTick(worker);
        }

        @Override
        public NpcWorkType getWorkType() {
            return NpcWorkType.CRAFTING;
        }
    }
}
