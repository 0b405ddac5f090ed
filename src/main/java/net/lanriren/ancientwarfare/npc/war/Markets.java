/*
 * Runs the server side of city markets, where each good's stock drifts toward a culture-weighted
 * equilibrium and prices follow the square root of need over stock. tryOpen stores a Session under
 * the player's UUID and sends a view built by sendView. handleAction looks that session up,
 * rechecks the trader, city, siege and hostility, and hands the deal to confirm. confirm prices
 * every line against a copy of the stock, checks both purses, and only then moves items, stock and
 * copper, after which a fresh view is sent. Row ids carry a prefix that ties each client line back
 * to a good entry, a trade-list index or an inventory slot.
 */
package net.lanriren.ancientwarfare.npc.war;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.lanriren.ancientwarfare.core.network.NetworkHandler;
import net.lanriren.ancientwarfare.npc.AncientWarfareNPC;
import net.lanriren.ancientwarfare.npc.config.AWDiplomacyStatics;
import net.lanriren.ancientwarfare.npc.entity.faction.NpcFactionTrader;
import net.lanriren.ancientwarfare.npc.faction.FactionTracker;
import net.lanriren.ancientwarfare.npc.faction.Kingdoms;
import net.lanriren.ancientwarfare.npc.gamedata.SettlementData;
import net.lanriren.ancientwarfare.npc.network.PacketMarket;
import net.lanriren.ancientwarfare.npc.trade.FactionTrade;
import net.lanriren.ancientwarfare.npc.trade.FactionTradeList;
import net.lanriren.ancientwarfare.npc.war.Goods.Good;
import net.lanriren.ancientwarfare.npc.war.Goods.ItemEntry;

/**
 * Authoritative market logic: live prices from goods value, culture and stock,
 * with per-row prices sent to clients for display. Sessions remember which trader
 * and city a player is dealing with while the player stands at the trader within reach.
 */
public final class Markets {

/**
 * Holds only static members; no instances are made.
 */
private Markets() {
}

/**
 * Caps how many per-unit prices a row carries, and so how many units one row can show at a time.
 */
private static final int MAX_ROW_UNITS = 64;
/**
 * A squared distance, so 100 means the player must stay within 10 blocks of the trader for actions
 * to count.
 */
private static final double TRADE_RANGE_SQ = 100.0D;
/**
 * An exponent of 0.5 makes the factor the square root of need over stock: stock at a quarter of
 * need gives 2.0, stock at four times need gives 0.5.
 */
private static final double PRICE_EXPONENT = 0.5D;
private static final float MIN_FACTOR = 0.5f;
private static final float MAX_FACTOR = 3.0f;

/**
 * The text after each prefix is an item-entry key, a trade-list index or an inventory slot number,
 * and confirm parses it back with the same prefix.
 */
private static final String GOOD_ROW = "g:";
private static final String SPECIAL_ROW = "s:";
private static final String PLAYER_ROW = "p:";

/**
 * Shared by every call and keyed by player UUID, so opening a new trader replaces the old session;
 * entries are removed on close, on failed checks and on switching to old trades.
 */
private static final Map<UUID, Session> SESSIONS = new HashMap<UUID, Session>();

/**
 * Keeps ids rather than objects, so each action has to look the trader and city up again, and a
 * trader that has died or moved is caught.
 */
private static final class Session {
    private final int traderId;
    private final int cityId;

    private Session(int traderId, int cityId) {
        this.traderId = traderId;
        this.cityId = cityId;
    }
}

/**
 * A market exists only when the global switch is on and the settlement is an active faction city
 * whose faction is not a kingdom.
 */
public static boolean hasMarket(Settlement city) {
    return AWDiplomacyStatics.marketEnabled && city.isActive() && city.getType() == Settlement.Type.FACTION_CITY
            && !Kingdoms.isKingdom(city.getFaction());
}

/**
 * Creates the market on first use and seeds each good it lacks at its equilibrium, so callers can
 * read stock for any good, including goods added later.
 */
static Market getMarket(Settlement city) {
    Market market = city.getMarket();
    if (market == null) {
        market = new Market();
        city.setMarket(market);
    }
    for (Good good : Goods.getAll()) {
        if (!market.has(good.getId())) {
            market.setStock(good.getId(), getEquilibrium(city, good));
        }
    }
    return market;
}

/**
 * Demand is scaled by base manpower per 100 and floored at marketMinNeed; demand 5 with manpower
 * 200 gives 10.
 */
public static float getNeed(Settlement city, Good good) {
    return Math.max(AWDiplomacyStatics.marketMinNeed, good.getDemand() * city.getBaseMaxManpower() / 100f);
}

public static float getEquilibrium(Settlement city, Good good) {
    return getNeed(city, good) * Goods.getCultureFactor(city.getFaction(), good.getId());
}

/**
 * Stock is floored at a tenth of need, so empty stock neither divides by zero nor pushes the
 * factor past sqrt(10) before the clamp to 0.5..3.0; need 10 with stock 2.5 gives sqrt(4) = 2.0.
 */
public static float getPriceFactor(float stock, float need) {
    double factor = Math.pow(need / Math.max(stock, 0.1f * need), PRICE_EXPONENT);
    return (float) MathHelper.func_151237_a(factor, MIN_FACTOR, MAX_FACTOR);
}

/**
 * Sells are refused once a unit would lift stock above this multiple of need.
 */
static float getMaxStock(Settlement city, Good good) {
    return getNeed(city, good) * (float) AWDiplomacyStatics.marketMaxStockRatio;
}

/**
 * Moves stock exponentially toward equilibrium, keeping (1 - speed)^days of the gap, with days
 * capped at 365. With speed 0.1 and 2 days, keep is 0.81, so stock 20 against equilibrium 10
 * becomes 18.1. Markets that were never created are skipped rather than built here.
 */
static void onDays(Settlement city, long days) {
    if (!hasMarket(city) || city.getMarket() == null || days <= 0) {
        return;
    }
    Market market = getMarket(city);
    double keep = Math.pow(1.0D - AWDiplomacyStatics.marketEquilibriumSpeed, Math.min(days, 365));
    for (Good good : Goods.getAll()) {
        float stock = market.getStock(good.getId());
        float equilibrium = getEquilibrium(city, good);
        market.setStock(good.getId(), (float) (equilibrium + (stock - equilibrium) * keep));
    }
}

/** Plunder halves the stock of every good right away. */
static void onPlundered(Settlement city) {
    // Reads the market directly so that plunder never creates one.
    Market market = city.getMarket();
    if (market == null) {
        return;
    }
    for (Good good : Goods.getAll()) {
        market.setStock(good.getId(), market.getStock(good.getId()) / 2f);
    }
}

public static float getStock(Settlement city, Good good) {
    return getMarket(city).getStock(good.getId());
}

public static void setStock(Settlement city, Good good, float amount) {
    getMarket(city).setStock(good.getId(), amount);
}

/** Reference prices {buy, sell}; no player discount/wear. */
public static int[] getReferencePrices(Settlement city, Good good) {
    // Prices only the good's first entry, so the good must have at least one item; no discount is
    // applied and condition is full.
    ItemEntry entry = good.getItems().get(0);
    float stock = getStock(city, good);
    float need = getNeed(city, good);
    return new int[] {getBuyPrice(entry, stock, need, 0f), getSellPrice(entry, stock, need, 0f, 1f)};
}

/**
 * The treasury is held as whole coins of the current metal plus loose copper; this turns both into
 * plain copper.
 */
public static int getCityCopper(Settlement city) {
    return city.getTreasury() * Coins.value(Coins.getMetal()) + city.getTreasuryCopper();
}

static void setCityCopper(Settlement city, int copper) {
    // Guarded to at least 1 so the division cannot be by zero; with a coin worth 8, 75 copper is
    // stored as 9 coins and 3 copper.
    int coinValue = Math.max(1, Coins.value(Coins.getMetal()));
    city.setTreasury(copper / coinValue);
    city.setTreasuryCopper(copper % coinValue);
}

/**
 * The discount grows linearly with standing up to marketDiscountStanding and then stays at
 * marketStandingDiscount; standing 50 of 100 with a 0.2 discount gives 0.1. Non-positive standing
 * or threshold gives none.
 */
static float getDiscount(World world, EntityPlayer player, String faction) {
    int standing = FactionTracker.INSTANCE.getStandingFor(world, player.func_70005_c_(), faction);
    if (standing <= 0 || AWDiplomacyStatics.marketDiscountStanding <= 0) {
        return 0f;
    }
    return (float) (Math.min(1.0D, (double) standing / AWDiplomacyStatics.marketDiscountStanding)
            * AWDiplomacyStatics.marketStandingDiscount);
}

/**
 * The discount shrinks the buy margin, and the result is rounded up with a floor of 1 copper;
 * value 10, factor 2 and margin 0.25 give 25.
 */
static int getBuyPrice(ItemEntry entry, float stock, float need, float discount) {
    float margin = Goods.getMargins(entry.getGood().getKind())[0] * (1f - discount);
    return Math.max(1, (int) Math.ceil(entry.getValue() * getPriceFactor(stock, need) * (1f + margin)));
}

/**
 * Rounded down, so a worn or cheap item can sell for 0; condition scales the price by remaining
 * durability.
 */
static int getSellPrice(ItemEntry entry, float stock, float need, float discount, float condition) {
    float margin = Goods.getMargins(entry.getGood().getKind())[1] * (1f - discount);
    return (int) Math
            .floor(entry.getValue() * getPriceFactor(stock, need) * (1f - margin) * condition);
}

/**
 * For damageable items with a positive maximum damage, this is the share of durability left, so a
 * half-worn tool sells at half price; anything else counts as full.
 */
private static float getCondition(ItemStack stack) {
    return (stack.func_77984_f() && stack.func_77958_k() > 0)
            ? 1f - (float) stack.func_77952_i() / stack.func_77958_k()
            : 1f;
}

/**
 * Uses fixed rates of 64 copper per gold and 8 per silver and drops zero parts, so 75 shows as "1g
 * 1s 3c" and 0 shows as "0c".
 */
public static String formatMoney(int copper) {
    int gold = copper / 64;
    int silver = (copper % 64) / 8;
    int rest = copper % 8;
    StringBuilder text = new StringBuilder();
    if (gold > 0) {
        text.append(gold).append("g ");
    }
    if (silver > 0) {
        text.append(silver).append("s ");
    }
    if (rest > 0 || text.length() == 0) {
        text.append(rest).append("c");
    }
    return text.toString().trim();
}

/**
 * Returns true whenever a market city is found, even when hostility or a siege only sends a chat
 * refusal; false means no market applies at this trader.
 */
public static boolean tryOpen(EntityPlayerMP player, NpcFactionTrader trader) {
    if (!AWDiplomacyStatics.marketEnabled) {
        return false;
    }
    Settlement city = Settlements.getData(trader.field_70170_p).getActiveAt(trader.field_70170_p.field_73011_w.getDimension(),
            trader.func_180425_c(), Settlement.Type.FACTION_CITY);
    if (city == null || !hasMarket(city)) {
        return false;
    }
    if (FactionTracker.INSTANCE.isHostileToPlayer(trader.field_70170_p, player.func_110124_au(), player.func_70005_c_(),
            city.getFaction())) {
        player.func_145747_a(new TextComponentTranslation("gui.aw.market.hostile", Settlements.displayName(city)));
        return true;
    }
    if (Sieges.isBesieged(city)) {
        player.func_145747_a(new TextComponentTranslation("gui.aw.market.besieged", Settlements.displayName(city)));
        return true;
    }
    // The session is stored before the view goes out, so the client's first action finds it.
    Session session = new Session(trader.func_145782_y(), city.getId());
    SESSIONS.put(player.func_110124_au(), session);
    sendView(player, trader, city, null);
    return true;
}

private static void sendView(EntityPlayerMP player, NpcFactionTrader trader, Settlement city, @Nullable ITextComponent message) {
    World world = player.field_70170_p;
    Market market = getMarket(city);
    float discount = getDiscount(world, player, city.getFaction());

    NBTTagCompound tag = new NBTTagCompound();
    tag.func_74778_a("title", ITextComponent.Serializer
            .func_150696_a(new TextComponentTranslation("gui.aw.market.title", Settlements.displayName(city))));
    tag.func_74768_a("playerCopper", Coins.countCopper(player));
    tag.func_74768_a("cityCopper", getCityCopper(city));
    tag.func_74776_a("discount", discount);
    // Tells the client to offer the trader's own trade list only when the market does not replace
    // trade lists and the list has entries.
    tag.func_74757_a("oldTrades", !AWDiplomacyStatics.marketReplacesTradeLists && !trader.getTradeList().isEmpty());
    if (message != null) {
        tag.func_74778_a("message", ITextComponent.Serializer.func_150696_a(message));
    }

    NBTTagList marketRows = new NBTTagList();
    // Each item entry of a good gets its own row, but all of them share the good's stock, shown as
    // whole units of that entry.
    for (Good good : Goods.getAll()) {
        float need = getNeed(city, good);
        float stock = market.getStock(good.getId());
        for (ItemEntry entry : good.getItems()) {
            ItemStack stack = entry.createStack();
            if (stack.func_190926_b()) {
                continue;
            }
            // prices[i] is the cost of the (i+1)-th unit bought, rising as stock drops.
            int[] prices = buyPrices(entry, stock, need, discount);
            marketRows.func_74742_a(row(GOOD_ROW + entry.getKey(), stack, (int) Math.floor(stock / entry.getUnits()), prices,
                    getPriceFactor(stock, need)));
        }
    }
    if (AWDiplomacyStatics.marketReplacesTradeLists) {
        FactionTradeList list = trader.getTradeList();
        list.updateTradesForView();
        for (int i = 0; i < list.size(); i++) {
            FactionTrade trade = list.get(i);
            int price = getSpecialPrice(trade);
            ItemStack output = getSpecialOutput(trade);
            if (price <= 0 || output.func_190926_b()) {
                continue;
            }
            // Special rows carry one fixed price per available unit, capped at MAX_ROW_UNITS, and
            // send MAX_FACTOR as their factor.
            int[] prices = new int[Math.min(MAX_ROW_UNITS, Math.max(0, trade.getCurrentAvailable()))];
            Arrays.fill(prices, price);
            NBTTagCompound special = row(SPECIAL_ROW + i, output, trade.getCurrentAvailable(), prices, MAX_FACTOR);
            special.func_74757_a("special", true);
            marketRows.func_74742_a(special);
        }
    }
    tag.func_74782_a("market", marketRows);

    NBTTagList playerRows = new NBTTagList();
    // Each recognised stack in the inventory list becomes a row keyed by its slot index, which
    // confirm reads again to make sure the stack is unchanged.
    for (int slot = 0; slot < player.field_71071_by.field_70462_a.size(); slot++) {
        ItemStack stack = player.field_71071_by.field_70462_a.get(slot);
        ItemEntry entry = Goods.find(stack);
        if (entry == null) {
            continue;
        }
        Good good = entry.getGood();
        int[] prices = sellPrices(entry, market.getStock(good.getId()), getNeed(city, good), getMaxStock(city, good),
                discount, getCondition(stack), stack.func_190916_E());
        playerRows.func_74742_a(row(PLAYER_ROW + slot, stack, stack.func_190916_E(), prices,
                getPriceFactor(market.getStock(good.getId()), getNeed(city, good))));
    }
    tag.func_74782_a("player", playerRows);
    NetworkHandler.sendToPlayer(player, new PacketMarket(tag));
}

private static NBTTagCompound row(String id, ItemStack stack, int stock, int[] prices, float factor) {
    NBTTagCompound row = new NBTTagCompound();
    row.func_74778_a("id", id);
    row.func_74782_a("stack", stack.func_77955_b(new NBTTagCompound()));
    row.func_74768_a("stock", stock);
    row.func_74783_a("prices", prices);
    row.func_74776_a("factor", factor);
    return row;
}

/**
 * Prices unit by unit as stock falls; stock 30 with 8 units per entry lists 3 prices, charged at
 * levels 30, 22 and 14.
 */
private static int[] buyPrices(ItemEntry entry, float stock, float need, float discount) {
    int count = Math.min(MAX_ROW_UNITS, (int) Math.floor(stock / entry.getUnits()));
    int[] prices = new int[Math.max(0, count)];
    float left = stock;
    for (int i = 0; i < prices.length; i++) {
        prices[i] = getBuyPrice(entry, left, need, discount);
        left -= entry.getUnits();
    }
    return prices;
}

/**
 * Stops at the first unit that would lift stock above maxStock, so the array can be shorter than
 * the stack and limits what the client can offer.
 */
private static int[] sellPrices(ItemEntry entry, float stock, float need, float maxStock, float discount, float condition,
                                int count) {
    int[] prices = new int[Math.min(MAX_ROW_UNITS, count)];
    int sold = 0;
    float level = stock;
    while (sold < prices.length && level + entry.getUnits() <= maxStock) {
        prices[sold] = getSellPrice(entry, level, need, discount, condition);
        level += entry.getUnits();
        sold++;
    }
    return sold == prices.length ? prices : Arrays.copyOf(prices, sold);
}

/**
 * The price is the inputs' total copper times specialPriceMultiplier, rounded up; any non-money
 * input, or no input at all, gives 0 and the row is not offered.
 */
private static int getSpecialPrice(FactionTrade trade) {
    int copper = 0;
    boolean any = false;
    for (int i = 0; i < trade.size(); i++) {
        ItemStack input = trade.getInputStack(i);
        if (input.func_190926_b()) {
            continue;
        }
        if (!Coins.isMoney(input)) {
            return 0; // barter trades have no copper price
        }
        copper += Coins.copperValue(input);
        any = true;
    }
    return any ? (int) Math.ceil(copper * AWDiplomacyStatics.specialPriceMultiplier) : 0;
}

/**
 * Only the first non-empty output counts, and only when it is neither a market good nor money;
 * otherwise the result is empty and the row is skipped.
 */
private static ItemStack getSpecialOutput(FactionTrade trade) {
    for (int i = 0; i < trade.size(); i++) {
        ItemStack output = trade.getOutputStack(i);
        if (!output.func_190926_b()) {
            return Goods.find(output) == null && !Coins.isMoney(output) ? output : ItemStack.field_190927_a;
        }
    }
    return ItemStack.field_190927_a;
}

/**
 * A missing session or a close request just drops the session; every other action first checks
 * again that the trade is still allowed.
 */
public static void handleAction(EntityPlayerMP player, NBTTagCompound tag) {
    String action = tag.func_74779_i("action");
    Session session = SESSIONS.get(player.func_110124_au());
    if ("close".equals(action) || session == null) {
        SESSIONS.remove(player.func_110124_au());
        return;
    }
    Entity entity = player.field_70170_p.func_73045_a(session.traderId);
    SettlementData data = Settlements.getData(player.field_70170_p);
    Settlement city = data.get(session.cityId);
    // The trader must still be a living faction trader within 10 blocks, and the city must still
    // have a market and still contain the trader's position.
    if (!(entity instanceof NpcFactionTrader) || !entity.func_70089_S() || entity.func_70068_e(player) > TRADE_RANGE_SQ
            || city == null || !hasMarket(city)
            || !city.contains(entity.field_70170_p.field_73011_w.getDimension(), entity.func_180425_c())) {
        SESSIONS.remove(player.func_110124_au());
        NetworkHandler.sendToPlayer(player, new PacketMarket(closeTag()));
        return;
    }
    NpcFactionTrader trader = (NpcFactionTrader) entity;
    // Switching to the old trade list ends the market session before opening the trader's own
    // screen, and is ignored when the market replaces trade lists.
    if ("oldtrades".equals(action)) {
        if (!AWDiplomacyStatics.marketReplacesTradeLists) {
            SESSIONS.remove(player.func_110124_au());
            trader.startTrade(player);
            NetworkHandler.INSTANCE.openGui(player, 42, trader.func_145782_y(), 0, 0);
        }
        return;
    }
    if (!"confirm".equals(action)) {
        return;
    }
    if (Sieges.isBesieged(city) || FactionTracker.INSTANCE.isHostileToPlayer(player.field_70170_p, player.func_110124_au(),
            player.func_70005_c_(), city.getFaction())) {
        SESSIONS.remove(player.func_110124_au());
        NetworkHandler.sendToPlayer(player, new PacketMarket(closeTag()));
        return;
    }
    ITextComponent result = confirm(player, trader, city, tag.func_150295_c("deal", 10));
    // Marks the settlement data dirty so stock and treasury changes are saved, then resends the
    // view with the outcome or the error.
    data.func_76185_a();
    sendView(player, trader, city, result);
}

private static NBTTagCompound closeTag() {
    NBTTagCompound close = new NBTTagCompound();
    close.func_74757_a("close", true);
    return close;
}

/**
 * Works in three phases: price the sells, price the buys, check both purses. Until all of these
 * pass, nothing in the player's inventory, the market or the treasury changes, so an error return
 * leaves the deal unapplied.
 */
private static ITextComponent confirm(EntityPlayerMP player, NpcFactionTrader trader, Settlement city, NBTTagList deal) {
    World world = player.field_70170_p;
    Market market = getMarket(city);
    float discount = getDiscount(world, player, city.getFaction());
    // A working copy of stock; sells raise it and buys lower it while later lines are priced, and
    // it is written back only after every check passes.
    Map<String, Float> stock = new HashMap<String, Float>();
    for (Good good : Goods.getAll()) {
        stock.put(good.getId(), market.getStock(good.getId()));
    }
    int sellTotal = 0;
    int buyTotal = 0;
    // Keeps running totals per slot and per special index, so two lines naming the same source
    // cannot together exceed what is there.
    Map<Integer, Integer> slotQuantities = new HashMap<Integer, Integer>();
    Map<Integer, Integer> specialQuantities = new HashMap<Integer, Integer>();
    // sells are priced first (player inventory), then buys
    for (int i = 0; i < deal.func_74745_c(); i++) {
        NBTTagCompound line = deal.func_150305_b(i);
        String id = line.func_74779_i("id");
        int quantity = line.func_74762_e("qty");
        if (quantity <= 0 || !id.startsWith(PLAYER_ROW)) {
            continue;
        }
        int slot = Integer.parseInt(id.substring(PLAYER_ROW.length()));
        ItemStack stack = slot >= 0 && slot < player.field_71071_by.field_70462_a.size()
                ? player.field_71071_by.field_70462_a.get(slot) : ItemStack.field_190927_a;
        ItemEntry entry = Goods.find(stack);
        int listed = listedQuantity(slotQuantities, slot);
        if (entry == null || quantity > stack.func_190916_E() - listed) {
            return error("gui.aw.market.error.changed");
        }
        slotQuantities.put(slot, listed + quantity);
        Good good = entry.getGood();
        float need = getNeed(city, good);
        float max = getMaxStock(city, good);
        float condition = getCondition(stack);
        // Each sold unit raises the level, so later units fetch less; with 8 units per entry and
        // max 40, stock 30 accepts one unit and refuses the second.
        for (int unit = 0; unit < quantity; unit++) {
            float level = stock.get(good.getId());
            if (level + entry.getUnits() > max) {
                return error("gui.aw.market.error.full", stack.func_82833_r());
            }
            sellTotal += getSellPrice(entry, level, need, discount, condition);
            stock.put(good.getId(), level + entry.getUnits());
        }
    }
    // Buys are priced against stock after the sells, so selling a good in the same deal makes
    // buying it back cheaper.
    FactionTradeList list = trader.getTradeList();
    for (int i = 0; i < deal.func_74745_c(); i++) {
        NBTTagCompound line = deal.func_150305_b(i);
        String id = line.func_74779_i("id");
        int quantity = line.func_74762_e("qty");
        if (quantity <= 0) {
            continue;
        }
        if (id.startsWith(GOOD_ROW)) {
            ItemEntry entry = Goods.getEntry(id.substring(GOOD_ROW.length()));
            if (entry == null || entry.createStack().func_190926_b()) {
                return error("gui.aw.market.error.changed");
            }
            Good good = entry.getGood();
            float need = getNeed(city, good);
            for (int unit = 0; unit < quantity; unit++) {
                float level = stock.get(good.getId());
                // Each bought unit needs the entry's full unit count in stock, so a partial
                // remainder cannot be bought.
                if (level < entry.getUnits()) {
                    return error("gui.aw.market.error.stock", entry.createStack().func_82833_r());
                }
                buyTotal += getBuyPrice(entry, level, need, discount);
                stock.put(good.getId(), level - entry.getUnits());
            }
        } else if (id.startsWith(SPECIAL_ROW)) {
            if (!AWDiplomacyStatics.marketReplacesTradeLists) {
                return error("gui.aw.market.error.changed");
            }
            int index = Integer.parseInt(id.substring(SPECIAL_ROW.length()));
            int listed = listedQuantity(specialQuantities, index);
            // These checks repeat the ones sendView used to offer the row, so a line for a row
            // that was never offered, or no longer is, is rejected.
            if (index < 0 || index >= list.size() || getSpecialPrice(list.get(index)) <= 0
                    || getSpecialOutput(list.get(index)).func_190926_b()
                    || quantity > list.get(index).getCurrentAvailable() - listed) {
                return error("gui.aw.market.error.changed");
            }
            specialQuantities.put(index, listed + quantity);
            // Special trades cost a flat price per unit and leave market stock untouched.
            buyTotal += getSpecialPrice(list.get(index)) * quantity;
        }
    }
    // A positive net is paid by the player and a negative net by the city; buying for 30 and
    // selling for 50 gives -20, so the city needs at least 20 copper.
    int net = buyTotal - sellTotal;
    int cityCopper = getCityCopper(city);
    if (net > 0 && Coins.countCopper(player) < net) {
        return error("gui.aw.market.error.money", formatMoney(net));
    }
    if (net < 0 && cityCopper < -net) {
        return error("gui.aw.market.error.city_money", Settlements.displayName(city), formatMoney(cityCopper));
    }
    // execution (transaction validated above, no 'middle' failures expected)
    for (int i = 0; i < deal.func_74745_c(); i++) {
        NBTTagCompound line = deal.func_150305_b(i);
        String id = line.func_74779_i("id");
        int quantity = line.func_74762_e("qty");
        if (quantity <= 0) {
            continue;
        }
        if (id.startsWith(PLAYER_ROW)) {
            // Removes the sold quantity from the slot that was checked during pricing.
            player.field_71071_by.func_70298_a(Integer.parseInt(id.substring(PLAYER_ROW.length())), quantity);
        } else if (id.startsWith(GOOD_ROW)) {
            giveItems(player, Goods.getEntry(id.substring(GOOD_ROW.length())).createStack(), quantity);
        } else if (id.startsWith(SPECIAL_ROW)) {
            FactionTrade trade = list.get(Integer.parseInt(id.substring(SPECIAL_ROW.length())));
            // Each unit hands out a full copy of the trade's outputs, and only while takeOne
            // accepts it at the current world time.
            for (int unit = 0; unit < quantity && trade.takeOne(world.func_82737_E()); unit++) {
                for (ItemStack output : trade.getOutput()) {
                    if (!output.func_190926_b()) {
                        giveItems(player, output.func_77946_l(), output.func_190916_E());
                    }
                }
            }
        }
    }
    // Writes back the whole copy; goods outside the deal keep the values they had.
    for (Map.Entry<String, Float> entry : stock.entrySet()) {
        market.setStock(entry.getKey(), entry.getValue());
    }
    if (net > 0) {
        Coins.takeCopper(player, net);
    } else if (net < 0) {
        Coins.giveCopper(player, -net);
    }
    // The city gains what the player paid or loses what it paid out, and the total is split back
    // into coins and loose copper.
    setCityCopper(city, cityCopper + net);
    // Pushes the inventory changes to the client's open container.
    player.field_71069_bz.func_75142_b();
    AncientWarfareNPC.LOG.info("{} traded in the market of city {} ({}): bought for {}, sold for {} copper",
            player.func_70005_c_(), city.getId(), city.getName(), buyTotal, sellTotal);
    if (net == 0) {
        return new TextComponentTranslation("gui.aw.market.done_even");
    }
    return net > 0 ? new TextComponentTranslation("gui.aw.market.done_paid", formatMoney(net))
            : new TextComponentTranslation("gui.aw.market.done_received", formatMoney(-net));
}

/**
 * Splits the quantity into stacks of at most the item's max stack size, at least 1, and drops
 * anything the inventory cannot hold; 100 items with a stack size of 64 go out as 64, then 36.
 */
private static void giveItems(EntityPlayer player, ItemStack template, int quantity) {
    int left = quantity;
    while (left > 0) {
        ItemStack stack = template.func_77946_l();
        stack.func_190920_e(Math.min(left, Math.max(1, stack.func_77976_d())));
        left -= stack.func_190916_E();
        if (!player.field_71071_by.func_70441_a(stack) && !stack.func_190926_b()) {
            player.func_71019_a(stack, false);
        }
    }
}

/**
 * A key that has not been seen yet counts as 0 already listed.
 */
private static int listedQuantity(Map<Integer, Integer> quantities, int key) {
    Integer listed = quantities.get(key);
    return listed == null ? 0 : listed;
}

/**
 * Red text returned in place of a success message, shown to the player in the view that follows.
 */
private static ITextComponent error(String key, Object... args) {
    ITextComponent text = new TextComponentTranslation(key, args);
    text.func_150256_b().func_150238_a(TextFormatting.RED);
    return text;
}

}
