/*
 * Maps a held item stack to a worker profession, which pairs a subtype name with an NpcWorkType;
 * workTypeFor and subtypeFor only read the two fields of the result of professionFor. The game's
 * PickaxeItem, HoeItem and AxeItem classes are tested first, then items implementing
 * NpcProfessionTool by their declared role, and anything else, including a null stack, gives NONE.
 */
package net.lanriren.ancientwarfare.core.common.npc;

import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;

public final class WorkerProfessionResolver {

    private WorkerProfessionResolver() {
    }

    public static NpcWorkType workTypeFor(ItemStack stack) {
        return professionFor(stack).workType();
    }

    public static String subtypeFor(ItemStack stack) {
        return professionFor(stack).subtype();
    }

    /**
     * The first match wins, so an item that is both an AxeItem and an NpcProfessionTool resolves
     * to LUMBERJACK, never to its tool role.
     */
    public static Profession professionFor(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return Profession.NONE;
        }
        if (stack.m_41720_() instanceof PickaxeItem) {
            return Profession.MINER;
        }
        if (stack.m_41720_() instanceof HoeItem) {
            return Profession.FARMER;
        }
        if (stack.m_41720_() instanceof AxeItem) {
            return Profession.LUMBERJACK;
        }
        if (hasToolRole(stack, NpcProfessionTool.ToolRole.RESEARCHER)) {
            return Profession.RESEARCHER;
        }
        if (hasToolRole(stack, NpcProfessionTool.ToolRole.CRAFTSMAN)) {
            return Profession.CRAFTSMAN;
        }
        return Profession.NONE;
    }

    private static boolean hasToolRole(ItemStack stack, NpcProfessionTool.ToolRole role) {
        // Items that do not implement NpcProfessionTool match no role.
        return stack.m_41720_() instanceof NpcProfessionTool tool && tool.npcToolRole() == role;
    }

    /**
     * Each constant pairs its subtype string with a work type; NONE still carries the generic
     * worker subtype, so callers always get a name.
     */
    public enum Profession {
        NONE("worker", NpcWorkType.NONE),
        MINER("miner", NpcWorkType.MINING),
        FARMER("farmer", NpcWorkType.FARMING),
        LUMBERJACK("lumberjack", NpcWorkType.FORESTRY),
        RESEARCHER("researcher", NpcWorkType.RESEARCH),
        CRAFTSMAN("craftsman", NpcWorkType.CRAFTING);

        private final String subtype;
        private final NpcWorkType workType;

        Profession(String subtype, NpcWorkType workType) {
            this.subtype = subtype;
            this.workType = workType;
        }

        public String subtype() {
            return subtype;
        }

        public NpcWorkType workType() {
            return workType;
        }
    }
}
