/*
 * The server tick calls draft on every twentieth game tick while drafting is on. draft looks up
 * the template's material list and moves matching items from the material slots into the supplied
 * map. When every count is met, it writes a builder stack to the output slot and switches drafting
 * off. selectTemplate and draft end with sync, which marks the entity changed and sends a block
 * update so clients get the selection and credit. Saved data holds the slots, the selection, the
 * credit and the drafting flag, while the client update tag carries only the selection and credit.
 */
package net.lanriren.ancientwarfare.core.tile;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.common.station.DraftingStationInventory;
import net.lanriren.ancientwarfare.core.item.SurvivalStructureBuilderItem;
import net.lanriren.ancientwarfare.core.menu.DraftingStationMenu;
import net.lanriren.ancientwarfare.core.structure.AwsTemplatePlacer;
import net.lanriren.ancientwarfare.core.structure.PlayerStructureTemplateData;

import org.jetbrains.annotations.Nullable;

/**
 * Turns a selected template plus its materials into a survival builder item. Once started, the
 * station takes the missing materials out of slots 0-26 every second and credits them per item;
 * when every material is supplied the builder appears in slot 27 and the credit is spent. Credit
 * is kept per item, so switching templates keeps what was already supplied.
 */
public class DraftingStationBlockEntity extends BlockEntity implements Container, MenuProvider {
    /**
     * m_7013_ refuses only this slot, and draft is the only code here that fills it.
     */
    private static final int OUTPUT_SLOT = DraftingStationInventory.OUTPUT_SLOT;
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(DraftingStationInventory.SLOT_COUNT, ItemStack.f_41583_);
    /**
     * Credit per item id. It survives template changes and is reduced only when a builder is
     * produced.
     */
    private final Map<ResourceLocation, Integer> supplied = new HashMap<>();
    /**
     * Never null; an empty string means no template is chosen, and start then does nothing.
     */
    private String selectedTemplate = "";
    /**
     * Written to the saved tag but not to the client update tag.
     */
    private boolean drafting;

    public DraftingStationBlockEntity(BlockPos pos, BlockState state) {
        super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.DRAFTING_STATION), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, DraftingStationBlockEntity station) {
        // Runs only on game ticks that are multiples of 20, for example time 40 but not 41, and
        // never on a client level.
        if (station.drafting && level instanceof ServerLevel server && level.m_46467_() % 20 == 0) {
            station.draft(server);
        }
    }

    public String selectedTemplate() {
        return selectedTemplate;
    }

    /**
     * Choosing another template stops drafting; choosing the current one changes nothing.
     */
    public void selectTemplate(String templateId) {
        // A null id is stored as the empty string.
        String next = templateId == null ? "" : templateId;
        if (!next.equals(selectedTemplate)) {
            selectedTemplate = next;
            // The credit in supplied is left untouched.
            drafting = false;
            sync();
        }
    }

    public void start() {
        // Uses m_6596_ rather than sync, because the drafting flag is not part of the client
        // update tag.
        if (!selectedTemplate.isEmpty()) {
            drafting = true;
            m_6596_();
        }
    }

    public int suppliedCount(ResourceLocation itemId) {
        return supplied.getOrDefault(itemId, 0);
    }

    private void draft(ServerLevel level) {
        Map<ResourceLocation, Integer> needs = requiredMaterials(level);
        // A template that no longer exists stops the station without producing anything.
        if (needs == null) {
            drafting = false;
            m_6596_();
            return;
        }
        // A full output slot pauses the station: drafting stays on and nothing is taken until the
        // builder is removed.
        if (!items.get(OUTPUT_SLOT).m_41619_()) return;
        boolean complete = true;
        for (Map.Entry<ResourceLocation, Integer> need : needs.entrySet()) {
            // Credit above the need makes missing negative, so no items are taken and that
            // material counts as complete.
            int missing = need.getValue() - suppliedCount(need.getKey());
            // Scans slots from 0 upward and stops once the need is met. With a need of 10, 4 in
            // slot 2 and 8 in slot 5, it takes 4 then 6, leaving 2 in slot 5.
            for (int slot = 0; slot < DraftingStationInventory.MATERIAL_SLOT_COUNT && missing > 0; slot++) {
                ItemStack stack = items.get(slot);
                // Stacks match on registry id alone, so tag data on a stack is ignored.
                if (!stack.m_41619_() && BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).equals(need.getKey())) {
                    int taken = Math.min(missing, stack.m_41613_());
                    stack.m_41774_(taken);
                    missing -= taken;
                    supplied.merge(need.getKey(), taken, Integer::sum);
                }
            }
            // One short material keeps complete false, but the loop goes on, so other materials
            // are still taken in this pass.
            complete &= missing <= 0;
        }
        if (complete) {
            // Spends the credit. A credit of 12 for a need of 10 leaves 2, and an exact match
            // returns null, which removes the key. Credit for items outside this template stays.
            needs.forEach((id, count) -> supplied.computeIfPresent(id, (key, value) -> value > count ? value - count : null));
            items.set(OUTPUT_SLOT, builderStack());
            drafting = false;
        }
        sync();
    }

    /**
     * Needed item counts of the selected template, or null when it does not exist.
     */
    @Nullable
    private Map<ResourceLocation, Integer> requiredMaterials(ServerLevel level) {
        Map<ResourceLocation, Integer> needs = new LinkedHashMap<>();
        // An id with the aws: prefix names a survival template by path; any other id is looked up
        // in the level's player template data.
        if (selectedTemplate.startsWith("aws:")) {
            String path = selectedTemplate.substring("aws:".length());
            // A path missing from the survival list gives null, which makes draft stop.
            if (AwsTemplatePlacer.survivalTemplates().stream().noneMatch(template -> template.path().equals(path))) return null;
            // merge sums repeated entries for the same item. The LinkedHashMap keeps resource
            // order, which is the order draft takes materials in.
            AwsTemplatePlacer.templateResources(path).forEach(resource -> needs.merge(resource.itemId(), resource.count(), Integer::sum));
        } else {
            PlayerStructureTemplateData.PlayerTemplate template = PlayerStructureTemplateData.get(level).template(selectedTemplate).orElse(null);
            if (template == null) return null;
            template.resources().forEach(resource -> needs.merge(resource.itemId(), resource.count(), Integer::sum));
        }
        return needs;
    }

    private ItemStack builderStack() {
        if (selectedTemplate.startsWith("aws:")) {
            String path = selectedTemplate.substring("aws:".length());
            // Falls back to the path as the name when no listed template matches.
            String name = AwsTemplatePlacer.survivalTemplates().stream().filter(template -> template.path().equals(path))
                    .map(AwsTemplatePlacer.TemplateInfo::name).findFirst().orElse(path);
            return SurvivalStructureBuilderItem.forAwsTemplate(path, name);
        }
        // Player templates get a ticked structure builder, named with the template id and with
        // progress written as zeros.
        ItemStack stack = new ItemStack(AWCoreRegistryAccess.block(AWCoreIds.STRUCTURE_BUILDER_TICKED));
        stack.m_41714_(Component.m_237115_("block.ancientwarfare.structure_builder_ticked")
                .m_130946_(": ").m_7220_(Component.m_237113_(selectedTemplate)));
        SurvivalStructureBuilderItem.writeProgress(stack, selectedTemplate, 0, 0, 0);
        return stack;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Writes the slots, then Selected and Supplied through writeDraft, then Drafting;
        // m_142466_ reads the same keys.
        ContainerHelper.m_18973_(tag, items);
        writeDraft(tag);
        tag.m_128379_("Drafting", drafting);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        ContainerHelper.m_18980_(tag, items);
        selectedTemplate = tag.m_128461_("Selected");
        drafting = tag.m_128471_("Drafting");
        // Cleared first so that loading replaces the credit instead of adding to the old entries.
        supplied.clear();
        CompoundTag credit = tag.m_128469_("Supplied");
        for (String key : credit.m_128431_()) {
            // Keys that do not parse as an id are skipped.
            ResourceLocation id = ResourceLocation.m_135820_(key);
            if (id != null) supplied.put(id, credit.m_128451_(key));
        }
    }

    /**
     * Clients get the selection and the supplied counts, so an open menu shows live progress.
     */
    @Override
    public CompoundTag m_5995_() {
        // Leaves out the slots and the drafting flag.
        CompoundTag tag = new CompoundTag();
        writeDraft(tag);
        return tag;
    }

    @Nullable
    @Override
    public Packet m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    private void writeDraft(CompoundTag tag) {
        tag.m_128359_("Selected", selectedTemplate);
        CompoundTag credit = new CompoundTag();
        supplied.forEach((id, count) -> credit.m_128405_(id.toString(), count));
        tag.m_128365_("Supplied", credit);
    }

    private void sync() {
        m_6596_();
        // Flag 3 notifies neighbours and sends the change to clients. Old and new state are the
        // same, because only entity data changed.
        if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    @Override public int m_6643_() { return items.size(); }
    @Override public boolean m_7983_() { return items.stream().allMatch(ItemStack::m_41619_); }
    /**
     * Out-of-range slots read as the empty stack instead of throwing.
     */
    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_; }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        // Marks the entity changed only when something was actually removed.
        ItemStack result = slot >= 0 && slot < items.size() ? ContainerHelper.m_18969_(items, slot, amount) : ItemStack.f_41583_;
        if (!result.m_41619_()) m_6596_();
        return result;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack result = slot >= 0 && slot < items.size() ? ContainerHelper.m_18966_(items, slot) : ItemStack.f_41583_;
        if (!result.m_41619_()) m_6596_();
        return result;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot < 0 || slot >= items.size()) return;
        items.set(slot, stack);
        // The stack is stored first and then trimmed to the container limit. It is the same
        // object, so the trim applies to the stored stack.
        if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        m_6596_();
    }

    /**
     * Only the station fills the output slot.
     */
    @Override public boolean m_7013_(int slot, ItemStack stack) { return slot != OUTPUT_SLOT; }

    @Override
    public boolean m_6542_(Player player) {
        // Usable only while this entity is still the one at its position and the player is within
        // a squared distance of 64 (8 blocks) of the block centre.
        return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this && player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5) <= 64.0;
    }

    /**
     * Empties the slots but keeps the selection, the credit and the drafting flag.
     */
    @Override public void m_6211_() { items.clear(); m_6596_(); }
    @Override public Component m_5446_() { return Component.m_237115_("container.ancientwarfare.drafting_station"); }
    /**
     * The menu gets only the station's position, not this container.
     */
    @Nullable @Override public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) { return new DraftingStationMenu(containerId, playerInventory, f_58858_); }
}
