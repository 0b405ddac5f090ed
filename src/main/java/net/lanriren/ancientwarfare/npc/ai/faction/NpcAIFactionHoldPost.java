package net.lanriren.ancientwarfare.npc.ai.faction;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.math.BlockPos;
import net.lanriren.ancientwarfare.npc.ai.NpcAI;
import net.lanriren.ancientwarfare.npc.config.AWDiplomacyStatics;
import net.lanriren.ancientwarfare.npc.entity.NpcBase;

/**
 * Keeps a defender at its home position: when the NPC, or its target, is beyond the defender guard
 * radius of the post, it walks back and faces the target from there.
 */
public class NpcAIFactionHoldPost extends NpcAI<NpcBase> {

    public static final int PRIORITY = 0;

    private static final double AT_POST_DIST_SQ = 4.0D;
    private static final int REPATH_TICKS = 20;

    private int repathDelay;

    public NpcAIFactionHoldPost(NpcBase npc) {
        super(npc);
        // Mutex bits 1 and 2 (movement and looking).
        func_75248_a(3);
    }

    @Override
    public boolean func_75250_a() {
        // Needs a home and can't run while riding.
        if (!super.func_75250_a() || !npc.func_110175_bO() || npc.func_184218_aH()) {
            return false;
        }
        //run when the NPC or its target is outside the guard radius around the post
        double guardRadiusSq = (double) AWDiplomacyStatics.defenderGuardRadius * AWDiplomacyStatics.defenderGuardRadius;
        BlockPos post = npc.func_180486_cf();
        if (npc.func_174831_c(post) > guardRadiusSq) {
            return true;
        }
        EntityLivingBase target = npc.func_70638_az();
        // A target beyond the radius also pulls the defender back instead of letting it chase.
        return target != null && target.func_174831_c(post) > guardRadiusSq;
    }

    @Override
    public void func_75249_e() {
        npc.addAITask(8);
        repathDelay = 0;
    }

    @Override
    public void func_75246_d() {
        // Repaths every 20 ticks. The first update acts at once, because startExecuting zeroes the
        // delay.
        if (--repathDelay > 0) {
            return;
        }
        repathDelay = REPATH_TICKS;
        //walk back to the post, or hold there and watch the target
        BlockPos post = npc.func_180486_cf();
        // Within 2 blocks (distance squared 4) counts as at the post.
        if (npc.func_174831_c(post) > AT_POST_DIST_SQ) {
            npc.func_70661_as().func_75492_a(post.func_177958_n() + 0.5D, post.func_177956_o(), post.func_177952_p() + 0.5D, 1.0D);
        } else {
            npc.func_70661_as().func_75499_g();
            EntityLivingBase target = npc.func_70638_az();
            if (target != null) {
                // Turns at most 30 degrees per tick in yaw and pitch.
                npc.func_70671_ap().func_75651_a(target, 30F, 30F);
            }
        }
    }

    @Override
    public void func_75251_c() {
        npc.removeAITask(8);
        npc.func_70661_as().func_75499_g();
    }

}
