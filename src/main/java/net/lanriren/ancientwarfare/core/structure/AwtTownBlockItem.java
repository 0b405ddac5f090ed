/*
 * A block item whose stacks carry a template path under `TEMPLATE_TAG`. `create` writes the path,
 * and `template` reads it back or falls back to the index default. The display name shows only the
 * file name without its folder or `.awt` ending, while the tooltip shows the full path.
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

public class AwtTownBlockItem extends BlockItem {
    public static final String TEMPLATE_TAG = "aw_town_template";

    public AwtTownBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    public static ItemStack create(Block block, String template) {
        ItemStack stack = new ItemStack(block);
        stack.m_41784_().m_128359_(TEMPLATE_TAG, template);
        return stack;
    }

    public static String template(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A stack with no tag, or a tag without the key, uses the default template, which can be
        // an empty string.
        return tag == null || !tag.m_128441_(TEMPLATE_TAG)
                ? AwtTemplateIndex.defaultTemplate()
                : tag.m_128461_(TEMPLATE_TAG);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        String template = template(stack);
        // A blank template falls back to the translatable component keyed by `m_5671_` for this
        // stack.
        if (template.isBlank())
            return Component.m_237115_(m_5671_(stack));
        // For example, `"town/Farm.awt"` has its slash at index 4, giving `"Farm.awt"` and then
        // `"Farm"`. The extension check is case-sensitive, so `"Farm.AWT"` keeps its ending.
        int slash = template.lastIndexOf('/');
        String fileName = slash >= 0 ? template.substring(slash + 1) : template;
        return Component.m_237113_(
                fileName.endsWith(".awt") ? fileName.substring(0, fileName.length() - 4) : fileName);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        String template = template(stack);
        // A blank template adds no tooltip line.
        if (!template.isBlank()) {
            tooltip.add(Component.m_237113_(template)
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
