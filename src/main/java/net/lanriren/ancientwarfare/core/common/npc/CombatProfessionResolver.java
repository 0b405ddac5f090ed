/*
 * Picks an NPC combat profession, and its subtype string, from the main-hand item by checks in
 * fixed priority. The checks run slash blade, ranged weapon, commander tool, one specific vanilla
 * item and craftsman tool, with soldier as the default. Slash blade detection goes through a
 * lazily loaded class so that the optional mod need not be present.
 */
package net.lanriren.ancientwarfare.core.common.npc;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;

public final class CombatProfessionResolver {
    private static final String SLASH_BLADE_MOD_ID = "slashblade";
    private static final String SLASH_BLADE_ITEM_CLASS = "mods.flammpfeil.slashblade.item.ItemSlashBlade";

    private CombatProfessionResolver() {
    }

    public static String subtypeFor(ItemStack mainHand, ItemStack offHand) {
        return professionFor(mainHand, offHand).subtype();
    }

    /**
     * The first matching check wins, so an item that would pass several checks gets the earliest
     * profession in this order.
     */
    public static Profession professionFor(ItemStack mainHand, ItemStack offHand) {
        if (isSlashBlade(mainHand)) {
            return Profession.SWORDSMAN;
        }
        if (isRangedWeapon(mainHand)) {
            return Profession.ARCHER;
        }
        if (isCommandBaton(mainHand)) {
            return Profession.COMMANDER;
        }
        if (isMedicTool(mainHand)) {
            return Profession.MEDIC;
        }
        if (isEngineerTool(mainHand)) {
            return Profession.ENGINEER;
        }
        return Profession.SOLDIER;
    }

    private static boolean isRangedWeapon(ItemStack stack) {
        return NpcEquipmentResolver.isRangedWeapon(stack);
    }

    private static boolean isSlashBlade(ItemStack stack) {
        // Because the mod check comes first, the holder class below is initialised only after the
        // mod is reported loaded.
        if (stack == null || stack.m_41619_() || !AWCorePlatform.isModLoaded(SLASH_BLADE_MOD_ID)
                || SlashBladeItemClassHolder.TYPE == null) {
            return false;
        }
        return SlashBladeItemClassHolder.TYPE.isInstance(stack.m_41720_());
    }

    // Looked up reflectively and lazily so the optional mod is not a hard dependency.
    private static final class SlashBladeItemClassHolder {
        /**
         * Resolved once on first access. It stays null for the rest of the run if the class cannot
         * be found or linked.
         */
        private static final Class<?> TYPE = load();

        private static Class<?> load() {
            try {
                return Class.forName(SLASH_BLADE_ITEM_CLASS);
            } catch (ClassNotFoundException | LinkageError ignored) {
                return null;
            }
        }
    }

    private static boolean isCommandBaton(ItemStack stack) {
        return hasToolRole(stack, NpcProfessionTool.ToolRole.COMMANDER);
    }

    private static boolean isMedicTool(ItemStack stack) {
        // Medic is chosen for one fixed vanilla item type, regardless of its tag or count.
        return stack != null && stack.m_150930_(Items.f_42410_);
    }

    private static boolean isEngineerTool(ItemStack stack) {
        return hasToolRole(stack, NpcProfessionTool.ToolRole.CRAFTSMAN);
    }

    private static boolean hasToolRole(ItemStack stack, NpcProfessionTool.ToolRole role) {
        // Items that do not implement NpcProfessionTool never match, whatever their role.
        return stack != null && stack.m_41720_() instanceof NpcProfessionTool tool && tool.npcToolRole() == role;
    }

    /**
     * Each profession carries the lowercase subtype string returned by subtypeFor.
     */
    public enum Profession {
        SOLDIER("soldier"),
        SWORDSMAN("swordsman"),
        ARCHER("archer"),
        COMMANDER("commander"),
        MEDIC("medic"),
        ENGINEER("engineer");

        private final String subtype;

        Profession(String subtype) {
            this.subtype = subtype;
        }

        public String subtype() {
            return subtype;
        }
    }
}
