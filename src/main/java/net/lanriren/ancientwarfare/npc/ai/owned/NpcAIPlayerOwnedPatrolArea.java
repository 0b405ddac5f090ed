/*
 * Runs only for an idle owned NPC (no target, no followed entity, no command) whose entity data
 * holds a packed "awPatrol" center. func_75250_a counts down the pause and then picks a waypoint
 * with pickPoint. func_75246_d walks to that waypoint and, on arrival or when stuck, clears it and
 * sets a new pause, so the point and pause fields carry state between the two.
 */
package net.lanriren.ancientwarfare.npc.ai.owned;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.BlockPos;
import net.lanriren.ancientwarfare.npc.ai.NpcAI;
import net.lanriren.ancientwarfare.npc.entity.NpcPlayerOwned;
import net.lanriren.ancientwarfare.npc.npc_command.NpcCommand;

/**
 * Wanders to random standable points within an axis-aligned square around the stored patrol
 * center, pausing between them.
 */
public class NpcAIPlayerOwnedPatrolArea extends NpcAI<NpcPlayerOwned> {

    /** Base pause between waypoints. */
    private static final int PAUSE_TICKS = 60;

    private net.minecraft.util.math.BlockPos point;
    private int pause;

    public NpcAIPlayerOwnedPatrolArea(NpcPlayerOwned npc) {
        super(npc);
        func_75248_a(1);
    }

    @Override
    public boolean func_75250_a() {
        if (!super.func_75250_a() || npc.func_70638_az() != null || npc.getFollowingEntity() != null || npc.getCurrentCommand() != NpcCommand.Command.NONE) {
            return false;
        }
        NBTTagCompound data = npc.getEntityData();
        if (!data.func_74764_b("awPatrol")) {
            return false;
        }
        // The pause drops by one on each call to func_75250_a, so no waypoint is picked until it
        // reaches zero.
        if (pause > 0) {
            pause--;
            return false;
        }
        // A missing "awPatrolRadius" reads as 0, which leaves only the center column; with radius
        // 5, each offset is nextInt(11) - 5, from -5 to 5.
        point = pickPoint(net.minecraft.util.math.BlockPos.func_177969_a(data.func_74763_f("awPatrol")), data.func_74762_e("awPatrolRadius"));
        return point != null;
    }

    @Override
    public void func_75249_e() {
        npc.addAITask(512);
    }

    @Override
    public void func_75246_d() {
        double distSq = npc.func_174818_b(point);
        // The waypoint counts as reached within 3 blocks (9 squared), and is given up when
        // navigation has no path while moveRetryDelay is positive.
        if (distSq <= 3.0D * 3.0D || (npc.func_70661_as().func_75500_f() && moveRetryDelay > 0)) {
            point = null;
            // The new pause is 60 plus nextInt(60), from 60 to 119.
            pause = PAUSE_TICKS + npc.func_70681_au().nextInt(PAUSE_TICKS);
            return;
        }
        moveToPosition(point, distSq);
    }

    @Override
    public void func_75251_c() {
        npc.removeAITask(512);
        point = null;
    }

    /**
     * A random column in the square around the center, settled onto the ground nearby -
     * unsupported or liquid-floored spots are rejected.
     */
    private net.minecraft.util.math.BlockPos pickPoint(net.minecraft.util.math.BlockPos center, int radius) {
        // Eight random columns are tried, and a null result keeps the task from starting.
        for (int attempt = 0; attempt < 8; attempt++) {
            net.minecraft.util.math.BlockPos column = center.func_177982_a(npc.func_70681_au().nextInt(radius * 2 + 1) - radius, 0, npc.func_70681_au().nextInt(radius * 2 + 1) - radius);
            //scan down for two air blocks over solid, non-liquid ground
            for (int dy = 4; dy >= -4; dy--) {
                net.minecraft.util.math.BlockPos pos = column.func_177981_b(dy);
                // Because the scan runs from dy 4 down to -4, the highest matching spot wins, and
                // both it and the block above must be air.
                if (npc.field_70170_p.func_175623_d(pos) && npc.field_70170_p.func_175623_d(pos.func_177984_a()) && npc.field_70170_p.func_180495_p(pos.func_177977_b()).func_185913_b() && !npc.field_70170_p.func_180495_p(pos.func_177977_b()).func_185904_a().func_76224_d()) {
                    return pos;
                }
            }
        }
        return null;
    }

}
