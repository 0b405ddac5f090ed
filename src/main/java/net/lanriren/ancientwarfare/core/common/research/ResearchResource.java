/*
 * Describes a research input as an id string plus a count, where a leading "#" marks a tag instead
 * of a single item. matches tests a stack against it and toStack builds a representative stack;
 * both parse the id through resourceId and give no match or an empty stack when the id does not
 * parse or resolve.
 */
package net.lanriren.ancientwarfare.core.common.research;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record ResearchResource(String itemId, int count) {
    private static final String TAG_PREFIX = "#";

    public boolean matches(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        ResourceLocation id = resourceId();
        if (id == null) {
            return false;
        }
        // For a tag, any item in it matches; the registry-membership check below applies only to
        // plain item ids.
        if (isTag()) {
            return stack.m_204117_(TagKey.m_203882_(Registries.f_256913_, id));
        }
        return BuiltInRegistries.f_257033_.m_7804_(id)
                && id.equals(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
    }

    public ItemStack toStack() {
        ResourceLocation id = resourceId();
        if (id == null) {
            return ItemStack.f_41583_;
        }
        // Picks the first entry the tag yields, so the shown item depends on the tag's order; an
        // unbound or empty tag gives an empty stack.
        if (isTag()) {
            return BuiltInRegistries.f_257033_.m_203431_(TagKey.m_203882_(Registries.f_256913_, id))
                    .flatMap(tag -> tag.m_203614_().findFirst())
                    .map(holder -> new ItemStack(holder.m_203334_(), count))
                    .orElse(ItemStack.f_41583_);
        }
        if (!BuiltInRegistries.f_257033_.m_7804_(id)) {
            return ItemStack.f_41583_;
        }
        Item item = BuiltInRegistries.f_257033_.m_7745_(id);
        return item == null ? ItemStack.f_41583_ : new ItemStack(item, count);
    }

    private boolean isTag() {
        return itemId.startsWith(TAG_PREFIX);
    }

    /**
     * Strips the "#" before parsing, so "#a:b" and "a:b" give the same location; the callers' null
     * checks handle a null parse result.
     */
    private ResourceLocation resourceId() {
        return ResourceLocation.m_135820_(isTag() ? itemId.substring(TAG_PREFIX.length()) : itemId);
    }
}
