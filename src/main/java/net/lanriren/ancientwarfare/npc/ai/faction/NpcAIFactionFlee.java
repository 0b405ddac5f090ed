package net.lanriren.ancientwarfare.npc.ai.faction;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.ai.EntityAITasks;
import net.minecraft.entity.ai.RandomPositionGenerator;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.lanriren.ancientwarfare.npc.ai.NpcAI;
import net.lanriren.ancientwarfare.npc.entity.faction.NpcFaction;
import net.lanriren.ancientwarfare.npc.war.Settlement;
import net.lanriren.ancientwarfare.npc.war.Settlements;

/**
 * Flight: while the flee tag is set, the NPC runs away from nearby hostiles or the recorded origin,
 * and once it expires it resumes its normal life.
 * <p>
 * The home area is re-anchored at the place of flight.
 */
public class NpcAIFactionFlee extends NpcAI<NpcFaction> {

    /**
     * Absolute world tick the flight ends at.
     */
    public static final String TAG_FLEE_UNTIL = "awFleeUntil";
    /**
     * Packed position the flight is away from.
     */
    public static final String TAG_FLEE_FROM = "awFleeFrom";
    /**
     * Id of the settlement left behind.
     */
    public static final String TAG_FLEE_CITY = "awFleeCity";

    public static final int PRIORITY = 0;

    private static final double SAFE_DISTANCE = 64.0D;
    /**
     * Hostiles inside this range drive the flight, instead of the recorded origin.
     */
    private static final double DANGER_RANGE = 12.0D;
    private static final double FLEE_SPEED = 1.2D;
    private static final int REPATH_TICKS = 20;
    /**
     * Range around the fleer in which chasers are called off.
     */
    private static final double CHASE_RELEASE_RANGE = 48.0D;

    private int repathDelay;
    private boolean releasedChasers;

    public NpcAIFactionFlee(NpcFaction npc) {
        super(npc);
        // Mutex bit 1: excludes other tasks that use the same bit.
        func_75248_a(1);
    }

    public static boolean isFleeing(Entity entity) {
        NBTTagCompound data = entity.getEntityData();
        // Flight lasts while the current tick is strictly below the stored tick. An expired tag
        // stays until shouldExecute clears it.
        return data.func_74764_b(TAG_FLEE_UNTIL) && data.func_74763_f(TAG_FLEE_UNTIL) > entity.field_70170_p.func_82737_E();
    }

    /**
     * True while still somewhere in the settlement that was left behind.
     */
    public static boolean isInsideFledCity(Entity entity) {
        NBTTagCompound data = entity.getEntityData();
        if (!data.func_74764_b(TAG_FLEE_CITY)) {
            return false;
        }
        // A stored id with no matching settlement counts as outside.
        Settlement city = Settlements.getData(entity.field_70170_p).get(data.func_74762_e(TAG_FLEE_CITY));
        return city != null && city.contains(entity.field_70170_p.field_73011_w.getDimension(), entity.func_180425_c());
    }

    @Override
    public boolean func_75250_a() {
        NBTTagCompound data = npc.getEntityData();
        if (!data.func_74764_b(TAG_FLEE_UNTIL)) {
            return false;
        }
        // Expired: all three tags go before the home is reset, so the NPC is no longer treated as
        // fleeing.
        if (!isFleeing(npc)) {
            //spent - back to normal life, with a fresh home at the place of flight
            data.func_82580_o(TAG_FLEE_UNTIL);
            data.func_82580_o(TAG_FLEE_FROM);
            data.func_82580_o(TAG_FLEE_CITY);
            npc.setHomeAreaAtCurrentPosition();
            return false;
        }
        return super.func_75250_a();
    }

    @Override
    public void func_75249_e() {
        // Task bit 2048 is held while fleeing and removed in resetTask.
        npc.addAITask(2048);
        //drop targets left over from the fight
        npc.func_70624_b(null);
        npc.func_70604_c(null);
        // Zero makes the first update path at once.
        repathDelay = 0;
        releasedChasers = false;
    }

    @Override
    public void func_75246_d() {
        // Repaths every 20 ticks, or on the next tick once the navigator has no path.
        if (--repathDelay > 0 && !npc.func_70661_as().func_75500_f()) {
            return;
        }
        repathDelay = REPATH_TICKS;
        //once out of the fled settlement, call off whoever is chasing
        if (!releasedChasers && npc.getEntityData().func_74764_b(TAG_FLEE_CITY) && !isInsideFledCity(npc)) {
            releaseChasers();
        }
        Vec3d danger = getDanger();
        if (danger == null) {
            // Nothing to flee from: the NPC stands still, but the flight lasts until the tag
            // expires.
            npc.func_70661_as().func_75499_g();
            return;
        }
        //no home restriction while fleeing
        npc.func_110177_bN();
        //a random spot away from the danger
        Vec3d away = RandomPositionGenerator.func_75461_b(npc, 16, 7, danger);
        if (away != null) {
            npc.func_70661_as().func_75492_a(away.field_72450_a, away.field_72448_b, away.field_72449_c, FLEE_SPEED);
        }
    }

    /**
     * Calls off nearby faction NPCs that target this one, resetting their running target tasks.
     */
    private void releaseChasers() {
        releasedChasers = true;
        for (NpcFaction guard : npc.field_70170_p.func_72872_a(NpcFaction.class,
                npc.func_174813_aQ().func_186662_g(CHASE_RELEASE_RANGE))) {
            // Only guards whose attack or revenge target is this NPC.
            if (guard.func_70638_az() == npc || guard.func_70643_av() == npc) {
                for (EntityAITasks.EntityAITaskEntry task : guard.field_70715_bh.field_75782_a) {
                    // Only running tasks are reset, so target tasks can't keep steering the chase.
                    if (task.field_188524_c) {
                        task.field_75733_a.func_75251_c();
                    }
                }
                guard.func_70624_b(null);
                guard.func_70604_c(null);
            }
        }
    }

    /**
     * The nearest live hostile within range; otherwise the recorded origin, while still within the
     * safe distance of it.
     */
    @Nullable
    private Vec3d getDanger() {
        EntityLivingBase threat = null;
        // Starting at the squared range limits the cubic search box to a 12-block sphere.
        double bestDistance = DANGER_RANGE * DANGER_RANGE;
        for (EntityLivingBase entity : npc.field_70170_p.func_72872_a(EntityLivingBase.class,
                npc.func_174813_aQ().func_186662_g(DANGER_RANGE))) {
            //non-spectator players and NPCs of other factions
            boolean threatens = entity instanceof EntityPlayer ? !((EntityPlayer) entity).func_175149_v() : entity instanceof NpcFaction && !((NpcFaction) entity).getFaction().equals(npc.getFaction());
            double distance = entity.func_70068_e(npc);
            // The search box also holds the fleer itself.
            if (entity != npc && entity.func_70089_S() && threatens && distance < bestDistance) {
                threat = entity;
                bestDistance = distance;
            }
        }
        if (threat != null) {
            return threat.func_174791_d();
        }
        NBTTagCompound data = npc.getEntityData();
        if (data.func_74764_b(TAG_FLEE_FROM)) {
            BlockPos origin = BlockPos.func_177969_a(data.func_74763_f(TAG_FLEE_FROM));
            // Past 64 blocks from the origin there is no danger left, and the NPC stops.
            if (npc.func_174818_b(origin) < SAFE_DISTANCE * SAFE_DISTANCE) {
                // Aims at the block's center.
                return new Vec3d(origin.func_177958_n() + 0.5D, origin.func_177956_o(), origin.func_177952_p() + 0.5D);
            }
        }
        return null;
    }

    @Override
    public void func_75251_c() {
        npc.removeAITask(2048);
        npc.func_70661_as().func_75499_g();
    }

}
