package net.lanriren.ancientwarfare.core.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.lanriren.ancientwarfare.core.compat.IceAndFireDragonCompat;
import net.lanriren.ancientwarfare.core.structure.TerritoryProtectionData;

/** Drives a dragon to break a blocking block: approach it, wind up, then destroy it and its neighbours. */
final class DragonBreach {
    /** Recently breached positions per level, mapped to the game time their cooldown ends. */
    private static final Map<ServerLevel, Map<BlockPos, Long>> RECENT = new WeakHashMap<>();

    private BlockPos focus;
    private Direction face;
    private int windup;
    private int elapsed;

    /** Foliage blocks. */
    static boolean foliage(BlockState state) {
        // The first check uses a block tag; the second also admits one single block.
        return state.m_204336_(BlockTags.f_13035_) || state.m_60713_(Blocks.f_50191_);
    }

    /** Timber blocks. */
    static boolean timber(BlockState state) {
        return state.m_204336_(BlockTags.f_13090_) || state.m_204336_(BlockTags.f_13098_) || state.m_204336_(BlockTags.f_13102_);
    }

    /** Masonry blocks. */
    static boolean masonry(BlockState state) {
        return state.m_60713_(Blocks.f_50069_) || state.m_60713_(Blocks.f_50652_) || state.m_60713_(Blocks.f_50222_)
                || state.m_60713_(Blocks.f_50079_) || state.m_60713_(Blocks.f_50223_)
                || state.m_60713_(Blocks.f_50224_);
    }

    /**
     * Whether the dragon may break this block. {@code ordered} also admits masonry for dragons
     * of stage 5 or more.
     */
    static boolean eligible(ServerLevel level, Entity dragon, BlockPos pos, boolean ordered) {
        // Refuses unloaded positions, positions outside the border, a disabled game rule and
        // protected territory.
        if (!level.m_46805_(pos) || !level.m_6857_().m_61937_(pos)
                || !level.m_46469_().m_46207_(GameRules.f_46132_)
                || TerritoryProtectionData.get(level).isProtected(pos)) {
            return false;
        }
        BlockState state = level.m_8055_(pos);
        // && binds tighter than ||, so masonry counts only when ordered and at stage 5 or more.
        // Foliage and timber need no order.
        return !state.m_155947_() && state.m_60819_().m_76178_()
                && (foliage(state) || timber(state)
                || ordered && IceAndFireDragonCompat.stage(dragon) >= 5
                && masonry(state))
                && state.canEntityDestroy(level, pos, dragon)
                && IceAndFireDragonCompat.canAlterBlock(dragon, pos, false);
    }

    private static boolean open(ServerLevel level, BlockPos pos) {
        return level.m_46805_(pos) && level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    /** A block is thin when the spaces on both sides along the face are open. */
    static boolean thin(ServerLevel level, BlockPos pos, Direction face) {
        return open(level, pos.m_121945_(face)) && open(level, pos.m_121945_(face.m_122424_()));
    }

    /** Whether a block within five blocks of this one was breached recently. */
    private static boolean cooling(ServerLevel level, BlockPos pos) {
        Map<BlockPos, Long> recent = RECENT.get(level);
        if (recent == null) {
            return false;
        }
        // Expired entries are removed on each lookup. A breach blocks anything within 5 blocks.
        recent.values().removeIf(until -> until <= level.m_46467_());
        return recent.keySet().stream().anyMatch(other -> other.m_123314_(pos, 5.0D));
    }

    void reset() {
        focus = null;
        windup = 0;
        elapsed = 0;
    }

    /**
     * Returns {@code false} once the block is broken or cannot be breached, {@code true} while
     * the dragon is still working on it.
     */
    boolean advance(ServerLevel level, CombatNpcEntity rider, Entity dragon, BlockPos pos, boolean ordered) {
        // A new block restarts the attempt and picks the horizontal face toward the dragon.
        if (!pos.equals(this.focus)) {
            this.reset();
            this.focus = pos.m_7949_();
            Vec3 outward = dragon.m_20182_().m_82546_(Vec3.m_82512_(pos));
            this.face = Direction.m_122366_(outward.f_82479_, 0.0D, outward.f_82481_);
            // A non-horizontal result falls back to NORTH.
            if (!this.face.m_122434_().m_122479_()) {
                this.face = Direction.NORTH;
            }
        }
        // The 140-call limit counts from the first call on this block.
        if (++this.elapsed > 140 || cooling(level, pos) || !eligible(level, dragon, pos, ordered)) {
            return false;
        }
        boolean leaves = foliage(level.m_8055_(pos));
        // Non-foliage must be a single block thick along the face.
        if (!leaves && !thin(level, pos, this.face)) {
            return false;
        }
        Vec3 center = Vec3.m_82512_(pos);
        Vec3 normal = Vec3.m_82528_(this.face.m_122436_());
        // For example, size 10 gives reach 10.5. The station is 12.5 blocks out along the face and
        // 1 block up.
        double reach = 4.0D + IceAndFireDragonCompat.size(dragon) * 0.65D;
        Vec3 station = center.m_82549_(normal.m_82490_(reach + 2.0D)).m_82520_(0.0D, 1.0D, 0.0D);
        // Fly in from afar before hovering at the station.
        if (dragon.m_20182_().m_82557_(station) > 64.0D && this.windup == 0) {
            DragonFlight.fly(level, dragon, station, 0.75D, true);
            return true;
        }
        DragonFlight.hover(dragon, station, 0.32D);
        DragonFlight.turn(dragon, center.m_82546_(dragon.m_20182_()), DragonFlight.turnRate(dragon));
        Vec3 head = IceAndFireDragonCompat.headPosition(dragon);
        // Aim at a point just inside the block's facing side.
        BlockHitResult sight = DragonFlight.ray(level, dragon, head, center.m_82549_(normal.m_82490_(0.499D)));
        // For foliage, a ray that misses still counts as exposed.
        boolean exposed = sight.m_6662_() == HitResult.Type.BLOCK && sight.m_82425_().equals(pos)
                || sight.m_6662_() == HitResult.Type.MISS && leaves;
        // Any lapse resets the wind-up, so it must be continuous. 0.9 is a cone of about 25.8
        // degrees, and the head must be within reach plus 5 blocks.
        if (!exposed || DragonFlight.heading(dragon).m_82526_(
                center.m_82546_(dragon.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D).m_82541_()) < 0.9D
                || head.m_82557_(center) > (reach + 5.0D) * (reach + 5.0D)
                || !DragonEngagement.clearOfAllies(level, rider, dragon, head, center, 0.9D, 1.5D)) {
            this.windup = 0;
            return true;
        }
        if (++this.windup == 1) {
            dragon.m_5496_(SoundEvents.f_11894_, 1.2F, 1.25F);
            IceAndFireDragonCompat.startBiteAnimation(dragon);
        }
        // Wind-up time depends on the block kind and whether the breach was ordered.
        int delay = leaves ? 20 : ordered ? 40 : 30;
        if (this.windup >= delay) {
            Direction lateral = this.face.m_122427_();
            // Clears a 2×2 patch: the block, the block above it, the lateral neighbour, and the
            // block above that. Each must match the focus kind, and non-foliage must also be thin.
            for (BlockPos candidate : new BlockPos[]{pos, pos.m_7494_(), pos.m_121945_(lateral),
                    pos.m_121945_(lateral).m_7494_()}) {
                if (eligible(level, dragon, candidate, ordered)) {
                    BlockState state = level.m_8055_(candidate);
                    if (leaves == foliage(state) && (leaves || thin(level, candidate, this.face))
                            && IceAndFireDragonCompat.canAlterBlock(dragon, candidate, true)
                            && ForgeEventFactory.onEntityDestroyBlock((LivingEntity) dragon, candidate, state)) {
                        level.m_46953_(candidate, false, dragon);
                    }
                }
            }
            // Nearby breaches cool down for 200 game ticks, whether or not anything broke.
            RECENT.computeIfAbsent(level, unused -> new HashMap<>())
                    .put(pos.m_7949_(), level.m_46467_() + 200L);
            return false;
        }
        return true;
    }
}
