/*
 * Builds, checks and executes item-for-item trade lists for NPC factions. Trades come from three
 * places: a bundled JSON resource that is parsed once and cached, older saved NBT whose legacy
 * item ids and data values are mapped onto current ids, and the NBT and network formats this class
 * writes itself. Each trade is a FactionTradeEntry of input and output stacks. Every loader drops
 * entries that have no stack on one side. Executing a trade first simulates it on a 36-slot
 * snapshot of the player's inventory, and only then takes the inputs and gives the outputs. Lists
 * are capped at 128 trades, and in the NBT and network forms each side is capped at 9 slots.
 */
package net.lanriren.ancientwarfare.core.common.npc;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.item.CoinItem;

public final class FactionTradeListRegistry
{

/**
 * Classpath resource read by root(). When it is absent or cannot be parsed, an empty JSON object
 * is cached, so every lookup falls back to no trades.
 */
private static final String RESOURCE_PATH = "/data/ancientwarfare/npc/faction_trade_lists.json";
/**
 * Cap on the trades returned by tradesFor and by each reader and writer; trades past this count
 * are dropped without notice.
 */
public static final int MAX_VISIBLE_TRADES = 128;
/**
 * Only these slots take part in simulation and input removal. When the inventory has fewer slots,
 * the snapshot is padded with empty stacks so it still has 36 entries.
 */
private static final int PLAYER_INVENTORY_SLOTS = 36;
/**
 * Per-side slot cap for the saved and network forms. The saved and legacy loaders return grids of
 * exactly this many entries, empty ones included.
 */
private static final int TRADE_GRID_SIZE = 9;
/**
 * Compared against an item's registry id string. Coin stacks are matched and re-tagged by metal
 * alone.
 */
private static final String COIN_ID = "ancientwarfare:coin";
/**
 * Filled lazily by root() and never reset, so the first load is kept, even when that load failed.
 */
private static JsonObject root;

private FactionTradeListRegistry()
{
}

/**
 * Looks up faction_defaults.<faction>, an array of template objects that each hold a trades array.
 * When that yields no valid trade, because the faction is missing or all its entries are rejected,
 * the top-level defaults array is used instead. Example: one template with three trades, one of
 * them lacking outputs, gives two trades, and the defaults are skipped.
 */
public static List<FactionTradeEntry> tradesFor(String faction)
{
    List<FactionTradeEntry> trades = new ArrayList<>();
    JsonArray factionLists = array(object(root(), "faction_defaults"), faction);
    if(!factionLists.isEmpty())
    {
        collectTrades(factionLists, trades);
    }
    // Checking the collected list rather than the array means a faction whose entries all fail to
    // parse still gets the defaults.
    if(trades.isEmpty())
    {
        collectTrades(array(root(), "defaults"), trades);
    }
    // The cap is applied before copyTrades, whose Stream.toList result is unmodifiable, so callers
    // must build their own list before editing it.
    return copyTrades(trades.stream().limit(MAX_VISIBLE_TRADES).toList());
}

/**
 * Reduces the outcome to a boolean, so false covers every rejection reason alike.
 */
public static boolean performTrade(List<FactionTradeEntry> trades, int index, Player player)
{
    return performTradeWithResult(trades, index, player) == TradeResult.SUCCESS;
}

/**
 * The checks run in declaration order after SUCCESS: index, then inputs, then space.
 * MISSING_INPUTS is therefore reported when both inputs and space are lacking.
 */
public enum TradeResult
{
    SUCCESS,
    INVALID_TRADE_INDEX,
    MISSING_INPUTS,
    INVENTORY_FULL
}

/**
 * The real inventory is touched only after the simulation succeeds, so a rejected trade leaves the
 * player as before.
 */
public static TradeResult performTradeWithResult(List<FactionTradeEntry> trades, int index, Player player)
{
    if(index < 0 || index >= trades.size())
    {
        return TradeResult.INVALID_TRADE_INDEX;
    }
    FactionTradeEntry trade = trades.get(index);
    TradeResult result = transactionResult(player, trade);
    if(result != TradeResult.SUCCESS)
    {
        return result;
    }
    // Inputs are removed before outputs are added so that slots emptied by the payment can hold
    // the goods, the same order transactionResult simulates.
    removeInputs(player, trade.inputs());
    addOutputs(player, trade.outputs());
    player.m_150109_().m_6596_();
    return TradeResult.SUCCESS;
}

/**
 * Same test as performTradeWithResult, without changing anything. The short-circuit keeps
 * trades.get from running on an out-of-range index.
 */
public static boolean canTrade(List<FactionTradeEntry> trades, int index, Player player)
{
    return index >= 0 && index < trades.size() && transactionResult(player, trades.get(index)) == TradeResult.SUCCESS;
}

/**
 * Reads the older layout, where a tradeList compound wraps a tradeList list of entries holding
 * inputItems and outputItems. A missing or wrongly typed wrapper or list gives an empty immutable
 * list.
 */
public static List<FactionTradeEntry> readLegacyTradeList(CompoundTag rootTag)
{
    if(!rootTag.m_128425_("tradeList", 10))
    {
        return List.of();
    }
    CompoundTag tradeListTag = rootTag.m_128469_("tradeList");
    if(!tradeListTag.m_128425_("tradeList", 9))
    {
        return List.of();
    }

    List<FactionTradeEntry> trades = new ArrayList<>();
    ListTag entries = tradeListTag.m_128437_("tradeList", 10);
    // The cap counts kept trades, so rejected entries do not use up any of the 128 places.
    for(int i = 0; i < entries.size() && trades.size() < MAX_VISIBLE_TRADES; i++)
    {
        CompoundTag entry = entries.m_128728_(i);
        List<ItemStack> inputs = readLegacyStacks(entry, "inputItems");
        List<ItemStack> outputs = readLegacyStacks(entry, "outputItems");
        // readLegacyStacks returns an empty list when any stack on a side fails to resolve, so one
        // unknown item discards the whole trade.
        if(containsStack(inputs) && containsStack(outputs))
        {
            trades.add(new FactionTradeEntry(inputs, outputs));
        }
    }
    return trades;
}

/**
 * Reads the layout produced by writeSavedTrades under the given key. Each side is rebuilt into a
 * 9-slot grid by its saved slot indexes.
 */
public static List<FactionTradeEntry> readSavedTrades(CompoundTag rootTag, String key)
{
    if(!rootTag.m_128425_(key, 9))
    {
        return List.of();
    }
    List<FactionTradeEntry> trades = new ArrayList<>();
    ListTag entries = rootTag.m_128437_(key, 10);
    for(int i = 0; i < entries.size() && trades.size() < MAX_VISIBLE_TRADES; i++)
    {
        CompoundTag entry = entries.m_128728_(i);
        List<ItemStack> inputs = readSavedStacks(entry, "inputs");
        List<ItemStack> outputs = readSavedStacks(entry, "outputs");
        // Trades with a side that comes back holding no stack, for example because every saved
        // item failed to load, are skipped.
        if(containsStack(inputs) && containsStack(outputs))
        {
            trades.add(new FactionTradeEntry(inputs, outputs));
        }
    }
    return trades;
}

/**
 * Among golden apple trades with the same output count and coin metal, the most expensive one
 * is turned into an enchanted golden apple trade.
 */
public static List<FactionTradeEntry> repairSavedGoldenAppleTrades(List<FactionTradeEntry> trades)
{
    // Works on a mutable list of rebuilt entries, so the caller's list is not modified.
    List<FactionTradeEntry> repaired = new ArrayList<>(copyTrades(trades));
    for(int i = 0; i < repaired.size(); i++)
    {
        GoldenAppleTrade candidate = goldenAppleTrade(repaired.get(i));
        if(candidate == null)
        {
            continue;
        }
        // The range starts at the candidate's own price, so a group of one gives lowest == highest
        // and is left unchanged.
        int lowestPrice = candidate.coinCount();
        int highestPrice = candidate.coinCount();
        // Every golden apple trade is compared, the candidate included. An entry already converted
        // earlier in the loop no longer passes goldenAppleTrade, so it drops out of later groups.
        for(FactionTradeEntry otherTrade : repaired)
        {
            GoldenAppleTrade other = goldenAppleTrade(otherTrade);
            if(other != null && candidate.sameProductAndCurrency(other))
            {
                lowestPrice = Math.min(lowestPrice, other.coinCount());
                highestPrice = Math.max(highestPrice, other.coinCount());
            }
        }
        // Example: trades of 1 apple for 8 gold coins and 1 apple for 64 gold coins share output
        // count and metal. The 64-coin trade holds the highest price, which differs from the
        // lowest, so it is converted. If both cost 64, neither changes.
        if(lowestPrice < highestPrice && candidate.coinCount() == highestPrice)
        {
            List<ItemStack> outputs = new ArrayList<>(repaired.get(i).outputs());
            // Only the apple's slot is replaced, keeping its count. Other output slots and the
            // inputs are reused as they are.
            outputs.set(candidate.outputSlot(), new ItemStack(Items.f_42437_, candidate.outputCount()));
            repaired.set(i, new FactionTradeEntry(repaired.get(i).inputs(), outputs));
        }
    }
    return repaired;
}

/**
 * Writes at most 128 entries, each with inputs and outputs lists produced by writeSavedStacks.
 */
public static void writeSavedTrades(CompoundTag rootTag, String key, List<FactionTradeEntry> trades)
{
    ListTag entries = new ListTag();
    trades.stream().limit(MAX_VISIBLE_TRADES).forEach(trade -> {
        CompoundTag entry = new CompoundTag();
        writeSavedStacks(entry, "inputs", trade.inputs());
        writeSavedStacks(entry, "outputs", trade.outputs());
        entries.add(entry);
    });
    rootTag.m_128365_(key, entries);
}

/**
 * Writes the trade count, then the inputs and outputs of each trade through writeStacks. The count
 * is capped by the same limit that readTrades applies.
 */
public static void writeTrades(FriendlyByteBuf buffer, List<FactionTradeEntry> trades)
{
    int count = Math.min(MAX_VISIBLE_TRADES, trades.size());
    buffer.m_130130_(count);
    for(int i = 0; i < count; i++)
    {
        writeStacks(buffer, trades.get(i).inputs());
        writeStacks(buffer, trades.get(i).outputs());
    }
}

public static List<FactionTradeEntry> readTrades(FriendlyByteBuf buffer)
{
    // Clamping to 0..128 bounds both the allocation and the loop when the count read is negative
    // or oversized.
    int count = Math.min(MAX_VISIBLE_TRADES, Math.max(0, buffer.m_130242_()));
    List<FactionTradeEntry> trades = new ArrayList<>(count);
    for(int i = 0; i < count; i++)
    {
        // Both sides are read before validation, so the buffer stays in step with the writer even
        // when this trade is then dropped.
        List<ItemStack> inputs = readStacks(buffer);
        List<ItemStack> outputs = readStacks(buffer);
        if(containsStack(inputs) && containsStack(outputs))
        {
            trades.add(new FactionTradeEntry(inputs, outputs));
        }
    }
    return trades;
}

/**
 * Rebuilds each entry from m_41777_ of every stack. The outer list and both inner lists come from
 * Stream.toList and are unmodifiable.
 */
public static List<FactionTradeEntry> copyTrades(List<FactionTradeEntry> trades)
{
    return trades.stream()
            .map(trade -> new FactionTradeEntry(copyStacks(trade.inputs()), copyStacks(trade.outputs())))
            .toList();
}

/**
 * Templates that are not objects are ignored. The remaining templates add their trades in JSON
 * order, which is the order tradesFor returns.
 */
private static void collectTrades(JsonArray templates, List<FactionTradeEntry> trades)
{
    for(JsonElement templateElement : templates)
    {
        if(!templateElement.isJsonObject())
        {
            continue;
        }
        for(JsonElement entryElement : array(templateElement.getAsJsonObject(), "trades"))
        {
            parseTrade(entryElement).ifPresent(trades::add);
        }
    }
}

/**
 * A trade needs at least one stack on each side. parseStacks empties a side when any element is
 * bad, so one bad item discards the trade.
 */
private static Optional<FactionTradeEntry> parseTrade(JsonElement element)
{
    if(!element.isJsonObject())
    {
        return Optional.empty();
    }
    JsonObject object = element.getAsJsonObject();
    List<ItemStack> inputs = parseStacks(array(object, "input"));
    List<ItemStack> outputs = parseStacks(array(object, "output"));
    return containsStack(inputs) && containsStack(outputs)
            ? Optional.of(new FactionTradeEntry(inputs, outputs))
            : Optional.empty();
}

/**
 * All or nothing: an element that is not an object, or an item that cannot be resolved, returns an
 * empty list rather than a partial one. Unlike the NBT readers, the result is compact, with no
 * empty padding.
 */
private static List<ItemStack> parseStacks(JsonArray array)
{
    List<ItemStack> stacks = new ArrayList<>();
    for(JsonElement element : array)
    {
        if(!element.isJsonObject())
        {
            return List.of();
        }
        ItemStack stack = parseStack(element.getAsJsonObject());
        if(stack.m_41619_())
        {
            return List.of();
        }
        stacks.add(stack);
    }
    return stacks;
}

/**
 * Reads name, data, count and nbt. A missing data value is 0, and the count is raised to at least
 * 1, so a count of 0 or -3 yields one item.
 */
private static ItemStack parseStack(JsonObject object)
{
    int data = getInt(object, "data").orElse(0);
    String rawName = getString(object, "name").orElse("");
    String legacyNbt = getString(object, "nbt").orElse("");
    // The plain spawn egg id is replaced by an id built from the entity in nbt; for example, an
    // EntityTag id of minecraft:zombie gives minecraft:zombie_spawn_egg.
    if("minecraft:spawn_egg".equalsIgnoreCase(rawName))
    {
        rawName = spawnEggId(legacyNbt);
    }
    // rawName is reassigned above, so this effectively final copy is the one the logging lambda is
    // allowed to capture.
    String resolvedName = rawName;
    ItemStack stack = createLegacyStack(rawName, data, Math.max(1, getInt(object, "count").orElse(1)));
    if(stack.m_41619_())
    {
        return ItemStack.f_41583_;
    }
    // NBT text that fails to parse is logged at debug level, and the stack is kept without it
    // rather than dropping the trade.
    Optional.of(legacyNbt).filter(nbt -> !nbt.isBlank()).ifPresent(nbt -> {
        try
        {
            applyCompatibleTag(stack, TagParser.m_129359_(nbt));
        }
        catch(Exception exception)
        {
            AncientWarfareCore.LOG.debug("Ignoring invalid legacy trade NBT for {}: {}", resolvedName, nbt);
        }
    });
    return stack;
}

/**
 * Legacy stacks carry id, Damage, Count, tag and slot; a missing Damage is 0 and a missing Count
 * is 1. A missing or wrongly typed list gives an empty list, and with it no trade.
 */
private static List<ItemStack> readLegacyStacks(CompoundTag trade, String key)
{
    if(!trade.m_128425_(key, 9))
    {
        return List.of();
    }
    List<ItemStack> stacks = emptyGrid();
    ListTag list = trade.m_128437_(key, 10);
    for(int i = 0; i < list.size(); i++)
    {
        CompoundTag oldStack = list.m_128728_(i);
        String rawId = oldStack.m_128461_("id");
        // Spawn eggs are resolved from tag.EntityTag.id. When that id is blank, the plain spawn
        // egg id is kept.
        if("minecraft:spawn_egg".equalsIgnoreCase(rawId) && oldStack.m_128425_("tag", 10))
        {
            CompoundTag itemTag = oldStack.m_128469_("tag");
            if(itemTag.m_128425_("EntityTag", 10))
            {
                String entity = itemTag.m_128469_("EntityTag").m_128461_("id");
                if(!entity.isBlank())
                {
                    rawId = entity + "_spawn_egg";
                }
            }
        }
        int data = oldStack.m_128425_("Damage", 99) ? oldStack.m_128451_("Damage") : 0;
        int count = oldStack.m_128425_("Count", 99) ? oldStack.m_128451_("Count") : 1;
        ItemStack stack = createLegacyStack(rawId, data, Math.max(1, count));
        if(stack.m_41619_())
        {
            // One stack that cannot be resolved rejects the whole side.
            return List.of();
        }
        if(oldStack.m_128425_("tag", 10))
        {
            applyCompatibleTag(stack, oldStack.m_128469_("tag"));
        }
        // A missing slot falls back to the list position. putInGrid moves a stack whose slot is
        // taken or lies outside 0..8 to the first free slot.
        int slot = oldStack.m_128425_("slot", 99) ? oldStack.m_128451_("slot") : i;
        putInGrid(stacks, slot, stack);
    }
    return stacks;
}

/**
 * Returns the empty stack when parsing the normalized id gives null, or when the registry lookup
 * ends at the Items.f_41852_ fallback.
 */
private static ItemStack createLegacyStack(String rawId, int data, int count)
{
    ResourceLocation id = ResourceLocation.m_135820_(normalizeItemId(rawId, data));
    if(id == null)
    {
        return ItemStack.f_41583_;
    }
    Item item = BuiltInRegistries.f_257033_.m_6612_(id).orElse(Items.f_41852_);
    return item == Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(item, count);
}

/**
 * Works on source.m_6426_() rather than on source. For coins, every other key is discarded and
 * metal is reduced to silver, gold or copper: {metal:"GOLD",x:1} becomes {metal:"gold"}, and
 * "iron" becomes "copper".
 */
private static void applyCompatibleTag(ItemStack stack, CompoundTag source)
{
    CompoundTag tag = source.m_6426_();
    ResourceLocation itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
    if(COIN_ID.equals(itemId.toString()))
    {
        String metal = tag.m_128461_("metal").toLowerCase(Locale.ROOT);
        tag = new CompoundTag();
        tag.m_128359_("metal", switch(metal)
        {
            case "silver", "gold" -> metal;
            default -> "copper";
        });
    }
    if(!tag.m_128456_())
    {
        stack.m_41751_(tag);
    }
}

/**
 * Removal and insertion run on the same snapshot, so slots freed by the payment count as space. A
 * full inventory whose only coin stack is exactly the price can still receive one output stack.
 */
private static TradeResult transactionResult(Player player, FactionTradeEntry trade)
{
    List<ItemStack> simulation = copyPlayerInventory(player.m_150109_());
    if(!consumeSimulated(simulation, trade.inputs()))
    {
        return TradeResult.MISSING_INPUTS;
    }
    return insertAllSimulated(simulation, trade.outputs()) ? TradeResult.SUCCESS : TradeResult.INVENTORY_FULL;
}

/**
 * Builds the list from m_41777_ of each of the first 36 slots, then pads it with empty stacks up
 * to 36.
 */
private static List<ItemStack> copyPlayerInventory(Inventory inventory)
{
    List<ItemStack> simulation = new ArrayList<>(PLAYER_INVENTORY_SLOTS);
    for(int slot = 0; slot < Math.min(PLAYER_INVENTORY_SLOTS, inventory.m_6643_()); slot++)
    {
        simulation.add(inventory.m_8020_(slot).m_41777_());
    }
    while(simulation.size() < PLAYER_INVENTORY_SLOTS)
    {
        simulation.add(ItemStack.f_41583_);
    }
    return simulation;
}

/**
 * Each input draws from matching stacks in slot order, and the reductions carry over to the next
 * input, so repeated inputs add up. Inputs of 5 and 5 coins against 8 matching coins take 5, then
 * find only 3 and fail.
 */
private static boolean consumeSimulated(List<ItemStack> inventory, List<ItemStack> inputs)
{
    for(ItemStack input : inputs)
    {
        if(input.m_41619_())
        {
            continue;
        }
        int remaining = input.m_41613_();
        for(ItemStack stack : inventory)
        {
            if(!matchesTradeStack(stack, input))
            {
                continue;
            }
            int removed = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(removed);
            remaining -= removed;
            if(remaining <= 0)
            {
                break;
            }
        }
        if(remaining > 0)
        {
            return false;
        }
    }
    return true;
}

/**
 * Outputs go one after another into the same list, so an earlier output can use up space a later
 * one needs.
 */
private static boolean insertAllSimulated(List<ItemStack> inventory, List<ItemStack> outputs)
{
    for(ItemStack output : outputs)
    {
        if(!output.m_41619_() && !insertSimulated(inventory, output.m_41777_()))
        {
            return false;
        }
    }
    return true;
}

/**
 * Tops up partly filled matching stacks first, then fills empty slots up to the stack's maximum
 * size. Example: 70 items with a maximum of 64 and one matching stack of 60 put 4 there, 64 in an
 * empty slot and 2 in another. Without that second empty slot the result is false.
 */
private static boolean insertSimulated(List<ItemStack> inventory, ItemStack stack)
{
    for(ItemStack existing : inventory)
    {
        if(!existing.m_41619_() && ItemStack.m_150942_(existing, stack) && existing.m_41613_() < existing.m_41741_())
        {
            int moved = Math.min(stack.m_41613_(), existing.m_41741_() - existing.m_41613_());
            existing.m_41769_(moved);
            stack.m_41774_(moved);
            if(stack.m_41619_())
            {
                return true;
            }
        }
    }
    for(int i = 0; i < inventory.size(); i++)
    {
        if(inventory.get(i).m_41619_())
        {
            int moved = Math.min(stack.m_41613_(), stack.m_41741_());
            ItemStack inserted = stack.m_41777_();
            inserted.m_41764_(moved);
            inventory.set(i, inserted);
            stack.m_41774_(moved);
            if(stack.m_41619_())
            {
                return true;
            }
        }
    }
    return false;
}

/**
 * Coins match on CoinItem.getMetal alone, so other tag data on a coin is ignored. Other items must
 * also pass ItemStack.m_150942_, the same test insertSimulated uses for stacking.
 */
private static boolean matchesTradeStack(ItemStack stack, ItemStack required)
{
    if(stack.m_41619_() || required.m_41619_() || !stack.m_150930_(required.m_41720_()))
    {
        return false;
    }
    ResourceLocation itemId = BuiltInRegistries.f_257033_.m_7981_(required.m_41720_());
    if(COIN_ID.equals(itemId.toString()))
    {
        return CoinItem.getMetal(stack) == CoinItem.getMetal(required);
    }
    return ItemStack.m_150942_(stack, required);
}

/**
 * Mirrors consumeSimulated on the real slots and does not report a shortfall, so it relies on
 * transactionResult having confirmed the inputs first.
 */
private static void removeInputs(Player player, List<ItemStack> inputs)
{
    for(ItemStack input : inputs)
    {
        if(input.m_41619_())
        {
            continue;
        }
        int remaining = input.m_41613_();
        for(int slot = 0; slot < Math.min(PLAYER_INVENTORY_SLOTS, player.m_150109_().m_6643_()) && remaining > 0; slot++)
        {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if(matchesTradeStack(stack, input))
            {
                int removed = Math.min(remaining, stack.m_41613_());
                stack.m_41774_(removed);
                remaining -= removed;
            }
        }
    }
}

/**
 * Passes each non-empty output to the inventory's m_36054_ as the result of m_41777_. What happens
 * to items that do not fit is left to that method.
 */
private static void addOutputs(Player player, List<ItemStack> outputs)
{
    for(ItemStack output : outputs)
    {
        if(!output.m_41619_())
        {
            player.m_150109_().m_36054_(output.m_41777_());
        }
    }
}

/**
 * Trims and lowercases the id, maps the ancientwarfarenpc and ancientwarfarestructure namespaces
 * to ancientwarfare, then applies the data-value mappings. Ids not listed pass through, and their
 * data is ignored. Example: " AncientWarfareNPC:Foo" becomes "ancientwarfare:foo", and
 * minecraft:log with data 2 becomes minecraft:birch_log.
 */
private static String normalizeItemId(String rawId, int data)
{
    String id = rawId == null ? "" : rawId.trim().toLowerCase(Locale.ROOT);
    if(id.startsWith("ancientwarfarenpc:"))
    {
        id = "ancientwarfare:" + id.substring("ancientwarfarenpc:".length());
    }
    else if(id.startsWith("ancientwarfarestructure:"))
    {
        id = "ancientwarfare:" + id.substring("ancientwarfarestructure:".length());
    }
    return switch(id)
    {
        case "minecraft:golden_apple" -> data == 1 ? "minecraft:enchanted_golden_apple" : "minecraft:golden_apple";
        case "minecraft:log" -> switch(data)
        {
            case 1 -> "minecraft:spruce_log";
            case 2 -> "minecraft:birch_log";
            case 3 -> "minecraft:jungle_log";
            default -> "minecraft:oak_log";
        };
        case "minecraft:log2" -> data == 1 ? "minecraft:dark_oak_log" : "minecraft:acacia_log";
        case "minecraft:planks" -> woodId(data, "_planks");
        case "minecraft:sapling" -> woodId(data, "_sapling");
        // Only the low two bits choose the wood, so data 6 (binary 110) gives 2, which is
        // minecraft:birch_leaves.
        case "minecraft:leaves" -> woodId(Math.min(data & 3, 3), "_leaves");
        // The low bit is added to 4, so data 3 gives 5, which is minecraft:dark_oak_leaves, and
        // data 0 gives minecraft:acacia_leaves.
        case "minecraft:leaves2" -> woodId(4 + Math.min(data & 1, 1), "_leaves");
        case "minecraft:fish" -> fishId(data, false);
        case "minecraft:cooked_fish" -> fishId(data, true);
        // colorId maps 0 to white while dyeId maps 0 to black, so data 0 gives
        // minecraft:white_wool for wool but minecraft:black_dye for dye.
        case "minecraft:bed" -> colorId(data, "_bed");
        case "minecraft:wool" -> colorId(data, "_wool");
        case "minecraft:stained_hardened_clay" -> colorId(data, "_terracotta");
        case "minecraft:hardened_clay" -> "minecraft:terracotta";
        case "minecraft:stained_glass" -> colorId(data, "_stained_glass");
        case "minecraft:stained_glass_pane" -> colorId(data, "_stained_glass_pane");
        case "minecraft:concrete" -> colorId(data, "_concrete");
        case "minecraft:concrete_powder" -> colorId(data, "_concrete_powder");
        case "minecraft:dye" -> dyeId(data);
        case "minecraft:red_flower" -> redFlowerId(data);
        case "minecraft:yellow_flower" -> "minecraft:dandelion";
        case "minecraft:double_plant" -> doublePlantId(data);
        case "minecraft:reeds" -> "minecraft:sugar_cane";
        case "minecraft:web" -> "minecraft:cobweb";
        case "minecraft:waterlily" -> "minecraft:lily_pad";
        case "minecraft:brick_block" -> "minecraft:bricks";
        case "minecraft:nether_brick" -> "minecraft:nether_bricks";
        case "minecraft:stonebrick" -> switch(data)
        {
            case 1 -> "minecraft:mossy_stone_bricks";
            case 2 -> "minecraft:cracked_stone_bricks";
            case 3 -> "minecraft:chiseled_stone_bricks";
            default -> "minecraft:stone_bricks";
        };
        case "minecraft:stone" -> stoneId(data);
        case "minecraft:sandstone" -> switch(data)
        {
            case 1 -> "minecraft:chiseled_sandstone";
            case 2 -> "minecraft:cut_sandstone";
            default -> "minecraft:sandstone";
        };
        case "minecraft:skull" -> skullId(data);
        case "minecraft:wooden_axe" -> "minecraft:wooden_axe";
        case "minecraft:wooden_hoe" -> "minecraft:wooden_hoe";
        case "minecraft:wooden_pickaxe" -> "minecraft:wooden_pickaxe";
        case "minecraft:wooden_shovel" -> "minecraft:wooden_shovel";
        case "minecraft:wooden_door" -> "minecraft:oak_door";
        case "minecraft:boat" -> "minecraft:oak_boat";
        case "minecraft:speckled_melon" -> "minecraft:glistering_melon_slice";
        default -> id;
    };
}

/**
 * A parse failure, a missing EntityTag compound or a blank entity id each give
 * minecraft:pig_spawn_egg.
 */
private static String spawnEggId(String nbt)
{
    try
    {
        CompoundTag tag = TagParser.m_129359_(nbt);
        if(!tag.m_128425_("EntityTag", 10))
        {
            return "minecraft:pig_spawn_egg";
        }
        String entity = tag.m_128469_("EntityTag").m_128461_("id");
        if(entity.isBlank())
        {
            return "minecraft:pig_spawn_egg";
        }
        return entity + "_spawn_egg";
    }
    catch(Exception e)
    {
        return "minecraft:pig_spawn_egg";
    }
}

/**
 * 0, and any value outside 1..5, gives oak; for example, data 7 with "_planks" gives
 * minecraft:oak_planks.
 */
private static String woodId(int data, String suffix)
{
    String wood = switch(data)
    {
        case 1 -> "spruce";
        case 2 -> "birch";
        case 3 -> "jungle";
        case 4 -> "acacia";
        case 5 -> "dark_oak";
        default -> "oak";
    };
    return "minecraft:" + wood + suffix;
}

/**
 * Cooked fish distinguish only salmon (1) from cod, while raw fish also map 2 and 3, so cooked
 * data 2 gives minecraft:cooked_cod.
 */
private static String fishId(int data, boolean cooked)
{
    if(cooked)
    {
        return data == 1 ? "minecraft:cooked_salmon" : "minecraft:cooked_cod";
    }
    return switch(data)
    {
        case 1 -> "minecraft:salmon";
        case 2 -> "minecraft:tropical_fish";
        case 3 -> "minecraft:pufferfish";
        default -> "minecraft:cod";
    };
}

/**
 * Values outside 1..15, negatives included, fall back to white.
 */
private static String colorId(int data, String suffix)
{
    String color = switch(data)
    {
        case 1 -> "orange";
        case 2 -> "magenta";
        case 3 -> "light_blue";
        case 4 -> "yellow";
        case 5 -> "lime";
        case 6 -> "pink";
        case 7 -> "gray";
        case 8 -> "light_gray";
        case 9 -> "cyan";
        case 10 -> "purple";
        case 11 -> "blue";
        case 12 -> "brown";
        case 13 -> "green";
        case 14 -> "red";
        case 15 -> "black";
        default -> "white";
    };
    return "minecraft:" + color + suffix;
}

/**
 * Values outside 0..14 fall back to minecraft:white_dye, the same result as 15.
 */
private static String dyeId(int data)
{
    return switch(data)
    {
        case 0 -> "minecraft:black_dye";
        case 1 -> "minecraft:red_dye";
        case 2 -> "minecraft:green_dye";
        case 3 -> "minecraft:brown_dye";
        case 4 -> "minecraft:blue_dye";
        case 5 -> "minecraft:purple_dye";
        case 6 -> "minecraft:cyan_dye";
        case 7 -> "minecraft:light_gray_dye";
        case 8 -> "minecraft:gray_dye";
        case 9 -> "minecraft:pink_dye";
        case 10 -> "minecraft:lime_dye";
        case 11 -> "minecraft:yellow_dye";
        case 12 -> "minecraft:light_blue_dye";
        case 13 -> "minecraft:magenta_dye";
        case 14 -> "minecraft:orange_dye";
        default -> "minecraft:white_dye";
    };
}

private static String redFlowerId(int data)
{
    return switch(data)
    {
        case 1 -> "minecraft:blue_orchid";
        case 2 -> "minecraft:allium";
        case 3 -> "minecraft:azure_bluet";
        case 4 -> "minecraft:red_tulip";
        case 5 -> "minecraft:orange_tulip";
        case 6 -> "minecraft:white_tulip";
        case 7 -> "minecraft:pink_tulip";
        case 8 -> "minecraft:oxeye_daisy";
        default -> "minecraft:poppy";
    };
}

private static String doublePlantId(int data)
{
    return switch(data)
    {
        case 1 -> "minecraft:lilac";
        case 2 -> "minecraft:tall_grass";
        case 3 -> "minecraft:large_fern";
        case 4 -> "minecraft:rose_bush";
        case 5 -> "minecraft:peony";
        default -> "minecraft:sunflower";
    };
}

/**
 * Unlisted values, 0 included, give plain minecraft:stone.
 */
private static String stoneId(int data)
{
    return switch(data)
    {
        case 1 -> "minecraft:granite";
        case 2 -> "minecraft:polished_granite";
        case 3 -> "minecraft:diorite";
        case 4 -> "minecraft:polished_diorite";
        case 5 -> "minecraft:andesite";
        case 6 -> "minecraft:polished_andesite";
        default -> "minecraft:stone";
    };
}

/**
 * Unlisted values, 0 included, give minecraft:skeleton_skull.
 */
private static String skullId(int data)
{
    return switch(data)
    {
        case 1 -> "minecraft:wither_skeleton_skull";
        case 2 -> "minecraft:zombie_head";
        case 3 -> "minecraft:player_head";
        case 4 -> "minecraft:creeper_head";
        case 5 -> "minecraft:dragon_head";
        default -> "minecraft:skeleton_skull";
    };
}

/**
 * Only the first 9 positions are written, and empty ones are skipped. Each stack's position is
 * stored as slot, so readSavedStacks can restore the gaps.
 */
private static void writeSavedStacks(CompoundTag parent, String key, List<ItemStack> stacks)
{
    ListTag list = new ListTag();
    for(int slot = 0; slot < Math.min(TRADE_GRID_SIZE, stacks.size()); slot++)
    {
        ItemStack stack = stacks.get(slot);
        if(!stack.m_41619_())
        {
            CompoundTag stackTag = stack.m_41739_(new CompoundTag());
            stackTag.m_128405_("slot", slot);
            list.add(stackTag);
        }
    }
    parent.m_128365_(key, list);
}

/**
 * Returns a 9-entry grid in every case. Stacks are placed by their saved slot through putInGrid,
 * so a duplicate slot moves the later stack to the first free position.
 */
private static List<ItemStack> readSavedStacks(CompoundTag parent, String key)
{
    List<ItemStack> stacks = emptyGrid();
    ListTag list = parent.m_128437_(key, 10);
    for(int i = 0; i < list.size(); i++)
    {
        CompoundTag stackTag = list.m_128728_(i);
        putInGrid(stacks, stackTag.m_128451_("slot"), ItemStack.m_41712_(stackTag));
    }
    return stacks;
}

/**
 * Writes the size capped at 9, then that many stacks; list entries past 9 are not sent. Unlike
 * writeSavedStacks, empty stacks are sent, so positions are kept by order.
 */
private static void writeStacks(FriendlyByteBuf buffer, List<ItemStack> stacks)
{
    int count = Math.min(TRADE_GRID_SIZE, stacks.size());
    buffer.m_130130_(count);
    for(int i = 0; i < count; i++)
    {
        buffer.m_130055_(stacks.get(i));
    }
}

/**
 * The count is clamped to 0..9 to match writeStacks, and the stacks keep their written order,
 * empty ones included.
 */
private static List<ItemStack> readStacks(FriendlyByteBuf buffer)
{
    int count = Math.min(TRADE_GRID_SIZE, Math.max(0, buffer.m_130242_()));
    List<ItemStack> stacks = new ArrayList<>(count);
    for(int i = 0; i < count; i++)
    {
        stacks.add(buffer.m_130267_());
    }
    return stacks;
}

/**
 * Returns a mutable list of 9 empty stacks, which putInGrid fills in place.
 */
private static List<ItemStack> emptyGrid()
{
    List<ItemStack> stacks = new ArrayList<>(TRADE_GRID_SIZE);
    for(int i = 0; i < TRADE_GRID_SIZE; i++)
    {
        stacks.add(ItemStack.f_41583_);
    }
    return stacks;
}

/**
 * An empty stack is ignored. A free preferred slot in range wins; otherwise the first free slot is
 * used, and when no slot is free the stack is dropped. Example: two stacks both saved at slot 3,
 * with slot 0 free, end up in slots 3 and 0.
 */
private static void putInGrid(List<ItemStack> grid, int preferredSlot, ItemStack stack)
{
    if(stack.m_41619_())
    {
        return;
    }
    if(preferredSlot >= 0 && preferredSlot < grid.size() && grid.get(preferredSlot).m_41619_())
    {
        grid.set(preferredSlot, stack);
        return;
    }
    for(int i = 0; i < grid.size(); i++)
    {
        if(grid.get(i).m_41619_())
        {
            grid.set(i, stack);
            return;
        }
    }
}

/**
 * True when at least one stack is non-empty, so an empty list or a grid of only empty stacks gives
 * false.
 */
private static boolean containsStack(List<ItemStack> stacks)
{
    return stacks.stream().anyMatch(stack -> !stack.m_41619_());
}

/**
 * Returns null unless exactly one output slot is non-empty and holds Items.f_42436_, and every
 * non-empty input is a coin of a single metal with a positive total. Example: 3 and 5 gold coins
 * in two slots give coinCount 8, while mixing gold and silver gives null.
 */
private static GoldenAppleTrade goldenAppleTrade(FactionTradeEntry trade)
{
    int outputSlot = -1;
    int outputCount = 0;
    for(int slot = 0; slot < trade.outputs().size(); slot++)
    {
        ItemStack output = trade.outputs().get(slot);
        if(output.m_41619_())
        {
            continue;
        }
        if(outputSlot >= 0 || !output.m_150930_(Items.f_42436_))
        {
            return null;
        }
        outputSlot = slot;
        outputCount = output.m_41613_();
    }
    if(outputSlot < 0)
    {
        return null;
    }

    String coinMetal = null;
    int coinCount = 0;
    for(ItemStack input : trade.inputs())
    {
        if(input.m_41619_())
        {
            continue;
        }
        ResourceLocation inputId = BuiltInRegistries.f_257033_.m_7981_(input.m_41720_());
        if(!COIN_ID.equals(inputId.toString()))
        {
            return null;
        }
        // A coin that fails the m_41782_ check counts as copper.
        String metal = input.m_41782_() ? input.m_41783_().m_128461_("metal").toLowerCase(Locale.ROOT) : "copper";
        if(coinMetal != null && !coinMetal.equals(metal))
        {
            return null;
        }
        coinMetal = metal;
        coinCount += input.m_41613_();
    }
    return coinMetal == null || coinCount <= 0 ? null : new GoldenAppleTrade(outputSlot, outputCount, coinMetal, coinCount);
}

/**
 * Built with Stream.toList, so the result is unmodifiable.
 */
private static List<ItemStack> copyStacks(List<ItemStack> source)
{
    return source.stream().map(ItemStack::m_41777_).toList();
}

/**
 * A missing or wrongly typed member gives a fresh empty array, so lookups can be chained without
 * null checks.
 */
private static JsonArray array(JsonObject parent, String name)
{
    JsonElement element = parent.get(name);
    return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
}

/**
 * Same fallback as array: a fresh empty object lets the faction lookup in tradesFor fall through
 * to an empty array.
 */
private static JsonObject object(JsonObject parent, String name)
{
    JsonElement element = parent.get(name);
    return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
}

/**
 * Any JSON primitive counts, so a numeric or boolean value is read in its string form.
 */
private static Optional<String> getString(JsonObject object, String name)
{
    JsonElement element = object.get(name);
    return element != null && element.isJsonPrimitive() ? Optional.of(element.getAsString()) : Optional.empty();
}

private static Optional<Integer> getInt(JsonObject object, String name)
{
    JsonElement element = object.get(name);
    return element != null && element.isJsonPrimitive() ? Optional.of(element.getAsInt()) : Optional.empty();
}

/**
 * Loads the resource on the first call. A missing resource logs a warning; a read error, or a
 * top-level value that is not an object, logs an error. In both cases an empty object is cached.
 */
private static JsonObject root()
{
    if(root == null)
    {
        try(InputStream stream = FactionTradeListRegistry.class.getResourceAsStream(RESOURCE_PATH))
        {
            if(stream == null)
            {
                AncientWarfareCore.LOG.warn("Missing faction trade list resource: {}", RESOURCE_PATH);
                root = new JsonObject();
            }
            else
            {
                root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
        catch(Exception exception)
        {
            AncientWarfareCore.LOG.error("Failed to load faction trade lists", exception);
            root = new JsonObject();
        }
    }
    return root;
}

/**
 * Sides built from JSON are compact lists, while sides built from NBT are 9-slot grids that may
 * contain empty stacks. The methods that walk a side skip empty entries.
 */
public record FactionTradeEntry(List<ItemStack> inputs, List<ItemStack> outputs)
{
}

/**
 * Summary built by goldenAppleTrade for repairSavedGoldenAppleTrades: coinCount is the price and
 * coinMetal the currency.
 */
private record GoldenAppleTrade(int outputSlot, int outputCount, String coinMetal, int coinCount)
{
    /**
     * Ignores outputSlot and coinCount, so trades of the same size and metal fall into one group
     * whatever their price.
     */
    private boolean sameProductAndCurrency(GoldenAppleTrade other)
    {
        return outputCount == other.outputCount && coinMetal.equals(other.coinMetal);
    }
}

}
