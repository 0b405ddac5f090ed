/*
 * A block item whose stack carries the path of an AWS structure template in its tag. The path sets
 * the item's name and tooltip, and a stack without one falls back to the first indexed template.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public class AwsTemplateBlockItem extends BlockItem {
    public static final String TEMPLATE_TAG = "aw_template";

    public AwsTemplateBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    /**
     * Stores the given path under TEMPLATE_TAG in the new stack's tag.
     */
    public static ItemStack create(Block block, String template) {
        ItemStack stack = new ItemStack(block);
        stack.m_41784_().m_128359_(TEMPLATE_TAG, template);
        return stack;
    }

    /**
     * When the tag or key is absent, the default from AwsTemplateIndex is returned, which is ""
     * when no templates are indexed.
     */
    public static String template(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(TEMPLATE_TAG)) {
            return tag.m_128461_(TEMPLATE_TAG);
        }
        return AwsTemplateIndex.defaultTemplate();
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        String template = template(stack);
        if (template.isBlank()) {
            // With no template, the item falls back to its translated name.
            return Component.m_237115_(this.m_5671_(stack));
        }

        // Keeps only the last path segment and drops a lowercase .aws suffix.
        // "SamplePack/castle.aws" gives "castle", while "Castle.AWS" keeps its suffix because this
        // check is case-sensitive.
        int slash = template.lastIndexOf('/');
        String fileName = slash >= 0 ? template.substring(slash + 1) : template;
        if (fileName.endsWith(".aws")) {
            fileName = fileName.substring(0, fileName.length() - 4);
        }
        return Component.m_237113_(fileName);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The full path is shown in dark gray; a blank path adds no line.
        String template = template(stack);
        if (!template.isBlank()) {
            tooltip.add(Component.m_237113_(template).m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
