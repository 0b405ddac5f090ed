/*
 * Describes one research goal and checks it against a player's completed set: whether it may be
 * started, and which item stacks it costs.
 */
package net.lanriren.ancientwarfare.core.research;

import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.common.research.ResearchResource;

public record ResearchGoal(String id, String displayName, int time, Set<String> dependencies,
                           List<ResearchResource> resourceRequirements) {
    public Component translatedName() {
        return Component.m_237115_("research.ancientwarfare." + id);
    }

    /**
     * True only when every dependency is completed and this goal is not. With only invention done,
     * farming stays false until agriculture is added too.
     */
    public boolean canResearch(Set<String> completedResearch) {
        return completedResearch.containsAll(dependencies) && !completedResearch.contains(id);
    }

    public List<ItemStack> resources() {
        return resourceRequirements.stream().map(ResearchResource::toStack).filter(stack -> !stack.m_41619_()).toList();
    }
}
