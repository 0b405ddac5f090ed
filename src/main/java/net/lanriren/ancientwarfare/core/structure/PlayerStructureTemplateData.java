/*
 * Stores structure templates that players capture, as saved world data keyed by a cleaned-up name.
 * capture reads every block in the box spanned by two corners. For each position it keeps the
 * block state and any block-entity data at an offset from a chosen origin, tallies the items
 * needed to rebuild it, and overwrites any template of the same name. remove deletes a template by
 * name. get loads or creates the instance stored under DATA_NAME; load and m_7176_ move the map to
 * and from a tag list, and each nested record writes and reads its own tag. Every change is
 * flagged with m_77762_ so the storage writes it out.
 */
package net.lanriren.ancientwarfare.core.structure;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

public final class PlayerStructureTemplateData extends SavedData {
    private static final String DATA_NAME = "ancientwarfare_player_structures";
    /**
     * Caps each side of a capture at 96 blocks; MAX_BLOCKS is 96*96*96 = 884,736.
     */
    private static final int MAX_AXIS = 96;
    private static final int MAX_BLOCKS = MAX_AXIS * MAX_AXIS * MAX_AXIS;

    /**
     * Keyed by sanitized name and kept in insertion order, so saving writes templates in the order
     * they were first added, and a recapture under an existing name keeps the old position.
     */
    private final Map<String, PlayerTemplate> templates = new LinkedHashMap<>();

    /**
     * Goes from the level to its server and asks the data storage of the level returned by
     * m_129783_ for the entry named DATA_NAME. It reads an existing entry with load or builds an
     * empty instance with the constructor.
     */
    public static PlayerStructureTemplateData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(PlayerStructureTemplateData::load, PlayerStructureTemplateData::new, DATA_NAME);
    }

    public static PlayerStructureTemplateData load(CompoundTag tag) {
        PlayerStructureTemplateData data = new PlayerStructureTemplateData();
        // Templates with a blank name are dropped; if two entries share a name, the later one wins
        // because put overwrites.
        ListTag list = tag.m_128437_("Templates", 10);
        for (int i = 0; i < list.size(); i++) {
            PlayerTemplate template = PlayerTemplate.load(list.m_128728_(i));
            if (!template.name().isBlank()) {
                data.templates.put(template.name(), template);
            }
        }
        return data;
    }

    /**
     * Writes the templates, in map order, into the Templates list that load reads back.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        templates.values().forEach(template -> list.add(template.save()));
        tag.m_128365_("Templates", list);
        return tag;
    }

    /**
     * Returns a name-sorted snapshot for display; the backing map stays in insertion order.
     */
    public List<PlayerTemplate> templates() {
        return templates.values().stream().sorted(Comparator.comparing(PlayerTemplate::name)).toList();
    }

    /**
     * Looks up by exact key, so callers must pass the name in the form sanitizeName produces;
     * capture and remove sanitize their input, this method does not.
     */
    public Optional<PlayerTemplate> template(String name) {
        return Optional.ofNullable(templates.get(name));
    }

    /**
     * On failure nothing is stored. The block count is 0 for a bad name, or the clamped volume for
     * an oversized box.
     */
    public CaptureResult capture(ServerLevel level, String requestedName, BlockPos first, BlockPos second,
            BlockPos origin) {
        String name = sanitizeName(requestedName);
        if (name.isBlank()) {
            return new CaptureResult(false, "message.ancientwarfare.structure_scan.invalid_name", 0);
        }
        // Corners may come in any order, since the per-axis min and max give the same box either
        // way. Example: (0,64,0) and (10,60,-5) give min (0,60,-5) and max (10,64,0), so the sizes
        // are 11, 5 and 6 and the volume is 330.
        BlockPos min = new BlockPos(Math.min(first.m_123341_(), second.m_123341_()), Math.min(first.m_123342_(), second.m_123342_()),
                Math.min(first.m_123343_(), second.m_123343_()));
        BlockPos max = new BlockPos(Math.max(first.m_123341_(), second.m_123341_()), Math.max(first.m_123342_(), second.m_123342_()),
                Math.max(first.m_123343_(), second.m_123343_()));
        int sizeX = max.m_123341_() - min.m_123341_() + 1;
        int sizeY = max.m_123342_() - min.m_123342_() + 1;
        int sizeZ = max.m_123343_() - min.m_123343_() + 1;
        // Volume is computed as a long so the product cannot overflow int before the limit check;
        // once the check passes it fits in an int and can size the list.
        long volume = (long) sizeX * sizeY * sizeZ;
        if (sizeX > MAX_AXIS || sizeY > MAX_AXIS || sizeZ > MAX_AXIS || volume > MAX_BLOCKS) {
            return new CaptureResult(false, "message.ancientwarfare.structure_scan.too_large", (int) Math.min(Integer.MAX_VALUE, volume));
        }

        List<TemplateBlock> blocks = new ArrayList<>((int) volume);
        Map<ResourceLocation, Integer> resources = new LinkedHashMap<>();
        // Visits every position of the inclusive box, so blocks.size() ends up equal to volume.
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            BlockState state = level.m_8055_(pos);
            CompoundTag blockEntityTag = null;
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity != null) {
                // The coordinate keys are removed so the stored tag carries no absolute position
                // and can be placed anywhere.
                blockEntityTag = blockEntity.m_187480_();
                blockEntityTag.m_128473_("x");
                blockEntityTag.m_128473_("y");
                blockEntityTag.m_128473_("z");
            }
            // Offsets are taken from origin: with origin (100,64,200), the block at (105,64,200)
            // is stored as (5,0,0). Origin need not lie inside the box.
            blocks.add(new TemplateBlock(pos.m_121996_(origin), state, blockEntityTag));
            // Air and Blocks.f_50454_ add nothing to the tally. Every other block adds 1 under its
            // item's registry id, unless its item is Items.f_41852_.
            if (!state.m_60795_() && state.m_60734_() != Blocks.f_50454_) {
                Item item = state.m_60734_().m_5456_();
                if (item != Items.f_41852_) {
                    resources.merge(BuiltInRegistries.f_257033_.m_7981_(item), 1, Integer::sum);
                }
            }
        }

        // Checked before put so the result can say whether an existing template was overwritten.
        boolean replaced = templates.containsKey(name);
        PlayerTemplate template = new PlayerTemplate(name, sizeX, sizeY, sizeZ, blocks, resources.entrySet().stream()
                .map(entry -> new RequiredItem(entry.getKey(), entry.getValue())).toList());
        templates.put(name, template);
        // Flags the data as changed so the storage saves the new template.
        m_77762_();
        return new CaptureResult(true,
                replaced ? "message.ancientwarfare.structure_scan.replaced" : "message.ancientwarfare.structure_scan.saved",
                blocks.size());
    }

    /**
     * Sanitizes the same way capture does, so the same raw input finds the same entry; the data is
     * marked dirty only when an entry was actually removed.
     */
    public boolean remove(String requestedName) {
        String name = sanitizeName(requestedName);
        if (!name.isBlank() && templates.remove(name) != null) {
            m_77762_();
            return true;
        }
        return false;
    }

    /**
     * Trims, turns every character other than a letter, digit, underscore, space, dot or hyphen
     * into an underscore, then cuts the result to 48 characters. Example: "  Tower #2  " becomes
     * "Tower _2". Null becomes empty, which callers reject as blank.
     */
    private static String sanitizeName(String requestedName) {
        String value = requestedName == null ? "" : requestedName.trim();
        value = value.replaceAll("[^\\p{L}\\p{N}_ .-]", "_");
        return value.length() > 48 ? value.substring(0, 48) : value;
    }

    public record CaptureResult(boolean success, String messageKey, int blockCount) {}

    /**
     * A captured structure: its three dimensions, one TemplateBlock per position in the box, and
     * the tallied required items.
     */
    public record PlayerTemplate(String name, int sizeX, int sizeY, int sizeZ, List<TemplateBlock> blocks,
            List<RequiredItem> resources) {
        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Name", name);
            tag.m_128405_("SizeX", sizeX);
            tag.m_128405_("SizeY", sizeY);
            tag.m_128405_("SizeZ", sizeZ);
            ListTag blockList = new ListTag();
            blocks.forEach(block -> blockList.add(block.save()));
            tag.m_128365_("Blocks", blockList);
            ListTag resourceList = new ListTag();
            resources.forEach(resource -> resourceList.add(resource.save()));
            tag.m_128365_("Resources", resourceList);
            return tag;
        }

        /**
         * Missing lists read as empty and missing sizes as 0, so a partial tag still yields a
         * template.
         */
        static PlayerTemplate load(CompoundTag tag) {
            List<TemplateBlock> blocks = new ArrayList<>();
            ListTag blockList = tag.m_128437_("Blocks", 10);
            for (int i = 0; i < blockList.size(); i++) {
                blocks.add(TemplateBlock.load(blockList.m_128728_(i)));
            }
            List<RequiredItem> resources = new ArrayList<>();
            ListTag resourceList = tag.m_128437_("Resources", 10);
            for (int i = 0; i < resourceList.size(); i++) {
                resources.add(RequiredItem.load(resourceList.m_128728_(i)));
            }
            return new PlayerTemplate(tag.m_128461_("Name"), tag.m_128451_("SizeX"), tag.m_128451_("SizeY"),
                    tag.m_128451_("SizeZ"), blocks, resources);
        }
    }

    /**
     * One captured position: its offset from the origin, its block state, and its block-entity
     * tag, or null if the position had none.
     */
    public record TemplateBlock(BlockPos relativePos, BlockState state, CompoundTag blockEntityTag) {
        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("X", relativePos.m_123341_());
            tag.m_128405_("Y", relativePos.m_123342_());
            tag.m_128405_("Z", relativePos.m_123343_());
            // If the codec cannot encode the state, the State key is left out, and load then falls
            // back to the default state of Blocks.f_50016_.
            BlockState.f_61039_.encodeStart(NbtOps.f_128958_, state).result().ifPresent(encoded -> tag.m_128365_("State", encoded));
            if (blockEntityTag != null) {
                tag.m_128365_("BlockEntity", blockEntityTag.m_6426_());
            }
            return tag;
        }

        static TemplateBlock load(CompoundTag tag) {
            BlockState state = BlockState.f_61039_.parse(NbtOps.f_128958_, tag.m_128423_("State")).result()
                    .orElse(Blocks.f_50016_.m_49966_());
            // Block-entity data is restored only when a compound is stored under BlockEntity;
            // otherwise it stays null, as for a block without one.
            CompoundTag blockEntity = tag.m_128425_("BlockEntity", 10)
                    ? tag.m_128469_("BlockEntity") : null;
            return new TemplateBlock(new BlockPos(tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z")), state, blockEntity);
        }
    }

    /**
     * One entry of the required-item tally: an item registry id and the number of captured blocks
     * that use that item.
     */
    public record RequiredItem(ResourceLocation itemId, int count) {
        /**
         * For display only. If the lookup yields Items.f_41852_ the result is ItemStack.f_41583_;
         * otherwise the count is capped by item.m_41459_(), so 200 of an item for which that
         * returns 64 shows as 64.
         */
        public ItemStack displayStack() {
            Item item = BuiltInRegistries.f_257033_.m_7745_(itemId);
            return item == Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(item, Math.min(count, item.m_41459_()));
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Item", itemId.toString());
            tag.m_128405_("Count", count);
            return tag;
        }

        static RequiredItem load(CompoundTag tag) {
            // An unparsable id becomes minecraft:air and a negative count becomes 0, so a bad
            // entry still loads.
            ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Item"));
            return new RequiredItem(id == null ? new ResourceLocation("minecraft", "air") : id,
                    Math.max(0, tag.m_128451_("Count")));
        }
    }
}
