/*
 * Moves an NPC out of water once it has stayed there for a while. The check method counts
 * continuous ticks in water, searches nearby for a dry spot to stand on, and starts a timed swim
 * toward it. The update method steers toward that spot each tick. When the swim time runs out and
 * the NPC is still in water, putOnLand teleports it. Every end of a swim, whether it finished or
 * was stopped, starts a pause before the next search.
 */
package net.lanriren.ancientwarfare.npc.ai;

import javax.annotation.Nullable;

import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;
import net.lanriren.ancientwarfare.npc.AncientWarfareNPC;
import net.lanriren.ancientwarfare.npc.config.AWDiplomacyStatics;
import net.lanriren.ancientwarfare.npc.entity.NpcBase;

/**
 * An NPC that stays in water for too long swims to nearby land; if it is still
 * in the water when the swim times out, it is put on land directly.
 */
public class NpcAISwimOut extends NpcAI<NpcBase> {

    /**
     * findLand scans 2*8+1 = 17 blocks along x and z, from one block below to two above the NPC,
     * which is 17*4*17 = 1156 positions.
     */
    private static final int SWIM_OUT_RANGE = 8;
    private static final int TELEPORT_RANGE = 16;
    /**
     * Timings are in world ticks: if the NPC enters water at tick 100, the search runs at tick
     * 130, a swim started then times out after tick 170, and the pause after it lasts until tick
     * 230.
     */
    private static final int IN_WATER_TICKS = 30;
    private static final int SWIM_OUT_TICKS = 40;
    private static final int PAUSE_TICKS = 60;

    /**
     * -1 means the NPC is not being counted as in water; any failed precondition resets it, so the
     * 30 ticks must be continuous.
     */
    private long inWaterSince = -1L;
    private long pausedUntil;
    private long swimOutUntil;
    @Nullable
    private BlockPos swimOutTo;

    public NpcAISwimOut(NpcBase npc) {
        super(npc);
        func_75248_a(1);
    }

    @Override
    public boolean func_75250_a() {
        if (!super.func_75250_a() || !AWDiplomacyStatics.npcLeaveWater) {
            return false;
        }
        long now = npc.field_70170_p.func_82737_E();
        if (swimOutTo != null) {
            if (now > swimOutUntil) {
                //timed out swimming: put on land if still in water, then pause
                if (npc.func_70090_H()) {
                    putOnLand();
                }
                // Clearing the target and counter and setting a pause keeps the next check from
                // starting a new swim right away.
                swimOutTo = null;
                inWaterSince = -1;
                pausedUntil = now + PAUSE_TICKS;
                return false;
            }
            //keep going while still in water, and finish climbing onto firm ground once out
            return npc.func_70090_H() || !npc.field_70122_E;
        }

        // NPCs tagged as siege attackers may swim out even while they have an attack target;
        // others do not try while they have one.
        boolean siegeAttacker = npc.getEntityData().func_74764_b("awSiege");
        if (!npc.func_70090_H() || npc.func_184218_aH() || npc.func_70608_bn() || npc.isSleeping() || (!siegeAttacker && npc.func_70638_az() != null)) {
            inWaterSince = -1;
            return false;
        }
        if (inWaterSince < 0) {
            inWaterSince = now;
        }
        if (now - inWaterSince < IN_WATER_TICKS || now < pausedUntil) {
            return false;
        }
        swimOutTo = findLand(SWIM_OUT_RANGE);
        if (swimOutTo == null) {
            //no land in range, wait before searching again
            pausedUntil = now + PAUSE_TICKS;
            return false;
        }
        swimOutUntil = now + SWIM_OUT_TICKS;
        return true;
    }

    private void putOnLand() {
        // The swim target is reused if it is still air; otherwise a wider search with range 16
        // covers 33*4*33 = 4356 positions.
        BlockPos land = swimOutTo != null && npc.field_70170_p.func_175623_d(swimOutTo) ? swimOutTo : findLand(TELEPORT_RANGE);
        if (land == null) {
            return;
        }
        AncientWarfareNPC.LOG.info("{} was put on land at {} after {} ticks in the water", npc.func_70005_c_(), land, SWIM_OUT_TICKS);
        // Lands at the block centre; clearing the path, velocity and fall distance stops earlier
        // movement or falling from carrying over after the teleport.
        npc.func_70634_a(land.func_177958_n() + 0.5D, land.func_177956_o(), land.func_177952_p() + 0.5D);
        npc.func_70661_as().func_75499_g();
        npc.field_70159_w = 0.0D;
        npc.field_70181_x = 0.0D;
        npc.field_70179_y = 0.0D;
        npc.field_70143_R = 0.0F;
        if (npc.field_70170_p instanceof WorldServer) {
            ((WorldServer) npc.field_70170_p).func_175739_a(EnumParticleTypes.WATER_SPLASH, npc.field_70165_t, npc.field_70163_u + 0.5D, npc.field_70161_v, 20, 0.3D, 0.5D, 0.3D, 0.1D, new int[0]);
        }
    }

    /** Closest position within range that is air, has air above, can be stood on and has no liquid floor. */
    @Nullable
    private BlockPos findLand(int range) {
        BlockPos origin = npc.func_180425_c();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        // The box iterator reuses one mutable position, so the winner is copied with
        // func_185334_h; storing pos directly would leave it changing as the loop goes on.
        for (BlockPos pos : BlockPos.func_177975_b(origin.func_177982_a(-range, -1, -range), origin.func_177982_a(range, 2, range))) {
            if (!npc.field_70170_p.func_175623_d(pos) || !npc.field_70170_p.func_175623_d(pos.func_177984_a())) {
                continue;
            }
            if (!npc.func_70661_as().func_188555_b(pos)) {
                continue;
            }
            // Rejects spots whose floor is liquid, so the target is ground and not another water
            // surface.
            if (npc.field_70170_p.func_180495_p(pos.func_177977_b()).func_185904_a().func_76224_d()) {
                continue;
            }
            // Squared distance is enough for comparing; on a tie the first position found is kept.
            double distance = pos.func_177951_i(origin);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = pos.func_185334_h();
            }
        }
        return best;
    }

    @Override
    public void func_75249_e() {
        // Drops any current path so it does not compete with the swim; task flag 512 is added here
        // and removed in func_75251_c.
        npc.func_70661_as().func_75499_g();
        npc.addAITask(512);
    }

    @Override
    public void func_75246_d() {
        if (swimOutTo == null) {
            return;
        }
        double x = swimOutTo.func_177958_n() + 0.5D;
        double z = swimOutTo.func_177952_p() + 0.5D;
        // Each tick the NPC jumps, which lifts it in water, moves toward the target block centre
        // at speed 1.0 and looks one block above it.
        npc.func_70683_ar().func_75660_a();
        npc.func_70605_aq().func_75642_a(x, swimOutTo.func_177956_o(), z, 1.0D);
        npc.func_70671_ap().func_75650_a(x, swimOutTo.func_177956_o() + 1.0D, z, 30.0F, 30.0F);
    }

    @Override
    public void func_75251_c() {
        swimOutTo = null;
        inWaterSince = -1;
        // Any stop starts a 60-tick pause, so a swim that was interrupted does not restart on the
        // next tick.
        pausedUntil = npc.field_70170_p.func_82737_E() + PAUSE_TICKS;
        npc.removeAITask(512);
    }
}
