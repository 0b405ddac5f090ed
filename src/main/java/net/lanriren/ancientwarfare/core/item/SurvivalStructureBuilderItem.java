/*
 * Block item whose stack tag holds a template name, a build phase, a cursor and stored work
 * energy. The static readers give a blank name or 0 for a stack with no tag, writeProgress creates
 * the tag and clamps negatives, forAwsTemplate builds a fresh stack from those writes, and the
 * tooltip reads the same values back.
 */
package net.lanriren.ancientwarfare.core.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Stores survival build progress on the builder block item.
 */
public class SurvivalStructureBuilderItem extends BlockItem {
    private static final String TEMPLATE_TAG = "TemplateName";
    private static final String PHASE_TAG = "BuildPhase";
    private static final String CURSOR_TAG = "BuildCursor";
    private static final String ENERGY_TAG = "StoredWorkEnergy";

    public SurvivalStructureBuilderItem(net.minecraft.world.level.block.Block block,
                                        Item.Properties properties) {
        super(block, properties.m_41487_(1));
    }

    /**
     * Falls back to an empty string when the stack has no tag; the int readers below fall back to
     * 0 in the same way.
     */
    public static String templateName(ItemStack stack) {
        return stack.m_41782_() ? stack.m_41783_().m_128461_(TEMPLATE_TAG) : "";
    }

    public static int phase(ItemStack stack) {
        return stack.m_41782_() ? stack.m_41783_().m_128451_(PHASE_TAG) : 0;
    }

    public static int cursor(ItemStack stack) {
        return stack.m_41782_() ? stack.m_41783_().m_128451_(CURSOR_TAG) : 0;
    }

    public static int storedWorkEnergy(ItemStack stack) {
        return stack.m_41782_() ? stack.m_41783_().m_128451_(ENERGY_TAG) : 0;
    }

    public static void writeProgress(ItemStack stack, String templateName, int phase, int cursor,
                                     int energy) {
        net.minecraft.nbt.CompoundTag tag = stack.m_41784_();
        // A null name is stored as "" and negative counters as 0, e.g. writeProgress(stack, null,
        // -2, 5, -1) stores "", 0, 5, 0.
        tag.m_128359_(TEMPLATE_TAG, templateName == null ? "" : templateName);
        tag.m_128405_(PHASE_TAG, Math.max(0, phase));
        tag.m_128405_(CURSOR_TAG, Math.max(0, cursor));
        tag.m_128405_(ENERGY_TAG, Math.max(0, energy));
    }

    /**
     * Makes a STRUCTURE_BUILDER_TICKED stack whose template name gets the aws: prefix and whose
     * counters are zero, so awsPath castle/keep becomes aws:castle/keep. A non-blank displayName
     * is appended after ": " to the builder's translated name.
     */
    public static ItemStack forAwsTemplate(String awsPath, String displayName) {
        ItemStack stack = new ItemStack(
                net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess.<net.minecraft.world.level.block.Block>block(
                        net.lanriren.ancientwarfare.core.common.registry.AWCoreIds.STRUCTURE_BUILDER_TICKED));
        writeProgress(stack, "aws:" + awsPath, 0, 0, 0);
        if (displayName != null && !displayName.isBlank()) {
            stack.m_41714_(net.minecraft.network.chat.Component.m_237115_("block.ancientwarfare.structure_builder_ticked")
                    .m_130946_(": ").m_7220_(net.minecraft.network.chat.Component.m_237113_(displayName)));
        }
        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable net.minecraft.world.level.Level level,
                        List<Component> tooltip,
                        net.minecraft.world.item.TooltipFlag flag) {
        String name = templateName(stack);
        if (!name.isBlank()) {
            tooltip.add(Component.m_237110_("tooltip.ancientwarfare.structure_builder.template", name));
        }
        // The saved-progress line appears only when phase or cursor is above zero; stored energy
        // alone does not add it.
        if (phase(stack) > 0 || cursor(stack) > 0) {
            tooltip.add(Component.m_237115_("tooltip.ancientwarfare.structure_builder.progress_saved"));
        }
    }
}
