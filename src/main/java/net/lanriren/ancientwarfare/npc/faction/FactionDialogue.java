/*
 * Server-side menu for ruler NPCs, built as pages that the client shows and answers with a
 * button's action string. `open` decides whether a ruler's menu appears. `handleAction` then
 * checks each click again and dispatches it by exact action string or by prefix. Actions prefixed
 * "k:" go to `handleKingdomAction`, and only for the player who owns that kingdom. Every page is
 * an NBT compound sent by `sendPage`, holding the entity id, the ruler title, the text and a list
 * of buttons. Nothing is cached between clicks: membership, ownership and relations are read from
 * world data on every request, and list pages carry their page number in the action string itself.
 */
package net.lanriren.ancientwarfare.npc.faction;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.command.CommandException;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;
import net.lanriren.ancientwarfare.core.network.NetworkHandler;
import net.lanriren.ancientwarfare.npc.config.AWDiplomacyStatics;
import net.lanriren.ancientwarfare.npc.entity.faction.NpcFaction;
import net.lanriren.ancientwarfare.npc.entity.faction.NpcFactionLeader;
import net.lanriren.ancientwarfare.npc.gamedata.KingdomData;
import net.lanriren.ancientwarfare.npc.network.PacketFactionDialogue;
import net.lanriren.ancientwarfare.npc.war.Coins;
import net.lanriren.ancientwarfare.npc.war.Recruits;
import net.lanriren.ancientwarfare.npc.war.Service;
import net.lanriren.ancientwarfare.npc.war.Settlement;
import net.lanriren.ancientwarfare.npc.war.Settlements;
import net.lanriren.ancientwarfare.npc.war.Siege;
import net.lanriren.ancientwarfare.npc.war.WarLevies;

/**
 * Click menu for ruler NPCs.
 * Sends dialogue pages to the client and handles the action ids the client sends back.
 */
public class FactionDialogue {

    /**
     * Action ids are plain strings that travel to the client and come back unchanged, so the
     * client's button actions must match these constants exactly.
     */
    private static final String CLOSE = "close";
    private static final String BACK = "back";

    /**
     * `instanceof` is false for null, so an entity id the world cannot resolve is treated as "not
     * a ruler" and the menu closes.
     */
    private static boolean isRuler(Entity entity) {
        return entity instanceof NpcFactionLeader && ((NpcFactionLeader) entity).isRuler();
    }
    /**
     * Member actions: pledge to join, a two-step renounce (ask, then confirm), open the proposal
     * target list, and collect wages.
     */
    private static final String PLEDGE = "pledge";
    private static final String RENOUNCE = "renounce";
    private static final String RENOUNCE_CONFIRM = "renounce_yes";
    private static final String PROPOSE = "propose";
    private static final String WAGES = "wages";
    /**
     * "target:" is followed by a settlement id, for example "target:12", and "propose:" by an id
     * and a kind, for example "propose:12:raid".
     */
    private static final String TARGET_PREFIX = "target:";
    private static final String PROPOSE_PREFIX = "propose:";
    /**
     * Caps how many target buttons the proposal page shows; any targets beyond this get no button.
     */
    private static final int MAX_TARGETS = 6;

    /**
     * Every kingdom action is "k:" plus one of the constants below, and handleKingdomAction
     * receives only the part after "k:". The trailing colons keep similar names apart:
     * "partners:0" does not start with "partner:", and "cultures:0" does not start with
     * "culture:".
     */
    private static final String KINGDOM_PREFIX = "k:";
    private static final String K_PARTNERS = "partners:";
    private static final String K_PARTNER = "partner:";
    private static final String K_WAR_ASK = "war_ask:";
    private static final String K_WAR = "war:";
    private static final String K_PEACE = "peace:";
    private static final String K_ALLY = "ally:";
    private static final String K_BREAK = "break:";
    private static final String K_REALM = "realm";
    private static final String K_TAXES = "taxes";
    private static final String K_CULTURES = "cultures:";
    private static final String K_CULTURE = "culture:";
    /**
     * Entries per page for the partner and culture lists; the "more" button is added on top of
     * these.
     */
    private static final int PAGE_SIZE = 6;

    /** Extra distance allowed beyond the join range before actions are declined. */
    private static final double EXTRA_RANGE = 4.0;

    /**
     * All members are static, so no instance is ever made.
     */
    private FactionDialogue() {}

    /**
     * Opens the ruler menu if this NPC should show one.
     * Returns false when no menu is shown.
     */
    public static boolean open(EntityPlayerMP player, NpcFaction npc, String line, boolean hostile) {
        // Returns false when the dialogue GUI or membership is switched off, when the NPC is
        // hostile, or when it is not a ruler. Nothing is sent to the client in any of those cases.
        if (!AWDiplomacyStatics.dialogueGui || !AWDiplomacyStatics.membershipEnabled || hostile || !isRuler(npc)) {
            return false;
        }
        // A null faction means the player belongs to no faction; such players still get the menu
        // so they can pledge.
        String ownFaction = FactionMembership.getFaction(player.field_70170_p, player.func_110124_au());
        //Players of one kingdom get no menu from the other kingdom's ruler
        if (ownFaction != null && !ownFaction.equals(npc.getFaction())) {
            return false;
        }
        // The NPC's spoken line is shown as literal text, not as a translation key.
        sendMainPage(player, npc, new TextComponentString(line));
        return true;
    }

    /** Builds the action page for the button the player pressed. */
    public static void handleAction(EntityPlayerMP player, int entityId, String action) {
        // The entity id comes from the client, so it can name any entity or none at all;
        // `func_73045_a` may return null, and isRuler handles that.
        Entity entity = player.field_70170_p.func_73045_a(entityId);
        // Each click re-checks that the ruler is alive, within `leaderJoinRange` plus 4 blocks,
        // and not hostile. For example, with a join range of 6, a player 10.5 blocks away gets the
        // menu closed. CLOSE is tested here too, so it closes the menu whatever the player's
        // status.
        if (!isRuler(entity) || !entity.func_70089_S()
                || player.func_70032_d(entity) > AWDiplomacyStatics.leaderJoinRange + EXTRA_RANGE
                || ((NpcFaction) entity).isHostileTowards(player) || CLOSE.equals(action)) {
            sendClose(player);
            return;
        }
        // The cast is reached only after isRuler accepted this entity.
        NpcFaction npc = (NpcFaction) entity;
        String faction = npc.getFaction();
        String own = FactionMembership.getFaction(player.field_70170_p, player.func_110124_au());
        // False when `own` is null, because `faction.equals(null)` is false.
        boolean isMember = faction.equals(own);
        // True only for a member who also owns the kingdom. A non-owner who sends a "k:" action
        // matches none of the branches below and gets the menu closed.
        boolean isRuler = isMember && Kingdoms.isOwner(player.field_70170_p, player.func_110124_au(), faction);
        if (isRuler && action.startsWith(KINGDOM_PREFIX)) {
            handleKingdomAction(player, npc, action.substring(KINGDOM_PREFIX.length()));
        } else if (PLEDGE.equals(action) && own == null) {
            //Run as the player so any rejection of the membership command reaches them
            runCommand(player, "awmembership join " + faction);
            // Membership is read again after the command, so a join that the command refused
            // closes the menu instead of showing the welcome.
            if (faction.equals(FactionMembership.getFaction(player.field_70170_p, player.func_110124_au()))) {
                sendMainPage(player, npc, new TextComponentTranslation("gui.aw.dialogue.welcome",
                        FactionMembership.factionName(faction)));
            } else {
                sendClose(player);
            }
        } else if (BACK.equals(action)) {
            // BACK rebuilds the main page for the player's current status, with a generic
            // "anything else" line as the text.
            sendMainPage(player, npc, new TextComponentTranslation("gui.aw.dialogue.anything_else"));
        } else if (WAGES.equals(action) && isMember && !isRuler) {
            ITextComponent answer;
            try {
                // A CommandException from the wage payout becomes red text on the same page
                // instead of escaping.
                answer = Service.payWages(player);
            } catch (CommandException e) {
                answer = error(e);
            }
            sendPage(player, npc, answer,
                    button(new TextComponentTranslation("gui.aw.dialogue.back"), BACK));
        } else if (RENOUNCE.equals(action) && isMember && !isRuler) {
            sendPage(player, npc, new TextComponentTranslation("gui.aw.dialogue.renounce.confirm",
                            FactionMembership.factionName(faction)),
                    button(new TextComponentTranslation("gui.aw.dialogue.renounce.yes"), RENOUNCE_CONFIRM),
                    button(new TextComponentTranslation("gui.aw.dialogue.no"), BACK));
        } else if (RENOUNCE_CONFIRM.equals(action) && isMember && !isRuler) {
            // The leave command runs as the player, and the menu closes whether or not it
            // succeeded.
            runCommand(player, "awmembership leave");
            sendClose(player);
        } else if (PROPOSE.equals(action) && isMember) {
            sendTargetsPage(player, npc);
        } else if (action.startsWith(TARGET_PREFIX) && isMember) {
            // A malformed id becomes -1, which sendKindPage then looks up like any other id.
            sendKindPage(player, npc, parseId(action.substring(TARGET_PREFIX.length())));
        } else if (action.startsWith(PROPOSE_PREFIX) && isMember) {
            // Example: "propose:12:siege" splits to ["12", "siege"]. Any extra or missing colon
            // gives a length other than 2, and an unknown kind name makes `fromName` return null;
            // both cases close the menu.
            String[] parts = action.substring(PROPOSE_PREFIX.length()).split(":");
            Siege.Kind kind = parts.length == 2 ? Siege.Kind.fromName(parts[1]) : null;
            if (kind == null) {
                sendClose(player);
                return;
            }
            ITextComponent answer;
            try {
                answer = Service.propose(player, parseId(parts[0]), kind);
            } catch (CommandException e) {
                answer = error(e);
            }
            // The result page offers only farewell, so a proposal ends the conversation.
            sendPage(player, npc, answer, button(new TextComponentTranslation("gui.aw.dialogue.farewell"), CLOSE));
        } else {
            sendClose(player);
        }
    }

    /**
     * The buttons depend on status. A player with no faction sees pledge. An owner sees diplomacy,
     * realm, taxes and recruits. A plain member sees wages and renounce. Farewell is always added
     * last. A player from another faction gets only farewell, which can happen through BACK.
     */
    private static void sendMainPage(EntityPlayerMP player, NpcFaction npc, ITextComponent text) {
        String faction = npc.getFaction();
        String own = FactionMembership.getFaction(player.field_70170_p, player.func_110124_au());
        List<Button> buttons = new ArrayList<>();
        if (own == null) {
            buttons.add(button(new TextComponentTranslation("gui.aw.dialogue.pledge",
                    FactionMembership.factionName(faction)), PLEDGE)
                    .hover(new TextComponentTranslation("command.aw.membership.click.pledge.hover")));
        } else if (own.equals(faction)) {
            // Owners never get wages or renounce, so a ruler cannot leave their own kingdom from
            // this menu.
            boolean ruler = Kingdoms.isOwner(player.field_70170_p, player.func_110124_au(), faction);
            if (ruler) {
                // Diplomacy always opens the first partner page, as "k:partners:0".
                buttons.add(button(new TextComponentTranslation("gui.aw.kingdom.diplomacy"),
                        KINGDOM_PREFIX + K_PARTNERS + 0));
                buttons.add(button(new TextComponentTranslation("gui.aw.kingdom.realm"), KINGDOM_PREFIX + K_REALM));
                // The tax button appears only when something can be collected from the settlement
                // this NPC belongs to.
                int taxes = Service.getCollectableTaxes(player.field_70170_p, player, Settlements.getSettlementOf(npc));
                if (taxes > 0) {
                    buttons.add(button(new TextComponentTranslation("gui.aw.dialogue.taxes", taxes, Coins.getName()),
                            KINGDOM_PREFIX + K_TAXES)
                            .hover(new TextComponentTranslation("gui.aw.dialogue.taxes.hover")));
                }
                // Recruit and train send "k:recruit" and "k:train"; handleKingdomAction passes
                // them on through its Recruits check.
                if (Recruits.isEnabled()) {
                    buttons.add(button(new TextComponentTranslation("gui.aw.recruits.button"), KINGDOM_PREFIX + "recruit"));
                    buttons.add(button(new TextComponentTranslation("gui.aw.recruits.train_button"), KINGDOM_PREFIX + "train"));
                }
            }
            // Proposals need both service and sieges enabled; owners see the same PROPOSE action
            // labelled as a campaign.
            if (AWDiplomacyStatics.serviceEnabled && AWDiplomacyStatics.siegesEnabled) {
                buttons.add(button(new TextComponentTranslation(ruler ? "gui.aw.kingdom.campaign"
                        : "gui.aw.dialogue.propose"), PROPOSE)
                        .hover(new TextComponentTranslation(ruler ? "gui.aw.kingdom.campaign.hover"
                                : "command.aw.service.click.propose.hover")));
            }
            // Wages are offered only while the amount owed is positive, and the amount is shown on
            // the button itself.
            if (!ruler && Service.getWages(player.field_70170_p, player) > 0) {
                buttons.add(button(Service.describeWages(player.field_70170_p, player), WAGES)
                        .hover(new TextComponentTranslation("gui.aw.dialogue.wages.hover")));
            }
            if (!ruler) {
                buttons.add(button(new TextComponentTranslation("gui.aw.dialogue.renounce"), RENOUNCE));
            }
        }
        buttons.add(button(new TextComponentTranslation("gui.aw.dialogue.farewell"), CLOSE));
        // Buttons keep the order in which they were added.
        sendPage(player, npc, text, buttons.toArray(new Button[0]));
    }

    private static void handleKingdomAction(EntityPlayerMP player, NpcFaction npc, String action) {
        // Every diplomacy call below needs the server, so a missing server closes the menu before
        // any branch runs.
        MinecraftServer server = player.func_184102_h();
        String kingdom = npc.getFaction();
        if (server == null) {
            sendClose(player);
            return;
        } else if (action.startsWith(K_PARTNERS)) {
            sendPartnersPage(player, npc, parseId(action.substring(K_PARTNERS.length())));
        } else if (action.startsWith(K_PARTNER)) {
            sendPartnerPage(player, npc, action.substring(K_PARTNER.length()), null);
        } else if (action.startsWith(K_WAR_ASK)) {
            String other = action.substring(K_WAR_ASK.length());
            sendPage(player, npc,
                    new TextComponentTranslation(Kingdoms.isInGrace(player.field_70170_p, kingdom)
                            ? "gui.aw.kingdom.war.confirm_grace" : "gui.aw.kingdom.war.confirm",
                            FactionMembership.factionName(other)),
                    button(new TextComponentTranslation("gui.aw.kingdom.war.yes"), KINGDOM_PREFIX + K_WAR + other),
                    button(new TextComponentTranslation("gui.aw.dialogue.no"), KINGDOM_PREFIX + K_PARTNER + other));
        } else if (action.startsWith(K_WAR)) {
            // The partner name comes from the client, so each diplomacy action runs only if that
            // name is one of this kingdom's partners. Otherwise the answer is null, and
            // sendPartnerPage falls back to the partner list.
            String other = action.substring(K_WAR.length());
            sendPartnerPage(player, npc, other,
                    isPartner(player, kingdom, other) ? KingdomDiplomacy.declareWar(server, kingdom, other) : null);
        } else if (action.startsWith(K_PEACE)) {
            String other = action.substring(K_PEACE.length());
            sendPartnerPage(player, npc, other,
                    isPartner(player, kingdom, other) ? KingdomDiplomacy.proposePeace(server, kingdom, other) : null);
        } else if (action.startsWith(K_ALLY)) {
            String other = action.substring(K_ALLY.length());
            sendPartnerPage(player, npc, other,
                    isPartner(player, kingdom, other) ? KingdomDiplomacy.proposeAlliance(server, kingdom, other) : null);
        } else if (action.startsWith(K_BREAK)) {
            String other = action.substring(K_BREAK.length());
            sendPartnerPage(player, npc, other,
                    isPartner(player, kingdom, other) ? KingdomDiplomacy.breakAlliance(server, kingdom, other) : null);
        } else if (Recruits.isAction(action)) {
            // Recruit actions are handled entirely by Recruits, so nothing is sent from here for
            // them.
            Recruits.handle(player, npc, action);
        } else if (action.equals(K_TAXES)) {
            // Collects the taxes of the NPC's own settlement and shows the result with a back
            // button.
            sendPage(player, npc, Service.payTaxes(player, Settlements.getSettlementOf(npc)),
                    button(new TextComponentTranslation("gui.aw.dialogue.back"), BACK));
        } else if (action.equals(K_REALM)) {
            sendRealmPage(player, npc, null);
        } else if (action.startsWith(K_CULTURES)) {
            sendCulturesPage(player, npc, parseId(action.substring(K_CULTURES.length())));
        } else if (action.startsWith(K_CULTURE)) {
            // The culture name from the client is accepted only if it is in the culture list; an
            // unknown name or missing kingdom data shows the realm page without a message.
            String culture = action.substring(K_CULTURE.length());
            KingdomData.Kingdom data = Kingdoms.get(player.field_70170_p, kingdom);
            if (data == null || !Kingdoms.getCultures().contains(culture)) {
                sendRealmPage(player, npc, null);
            } else {
                Kingdoms.setCulture(player.field_70170_p, data, culture);
                sendRealmPage(player, npc, new TextComponentTranslation("command.aw.kingdom.culture_set",
                        FactionMembership.factionName(culture)));
            }
        } else {
            // Any unrecognised kingdom action closes the menu.
            sendClose(player);
        }
    }

    private static boolean isPartner(EntityPlayerMP player, String kingdom, String other) {
        // Membership in the current partner list is the test every kingdom action uses before it
        // acts on a name sent by the client.
        return KingdomDiplomacy.getPartners(player.field_70170_p, kingdom).contains(other);
    }

    private static void sendPartnersPage(EntityPlayerMP player, NpcFaction npc, int page) {
        List<String> partners = KingdomDiplomacy.getPartners(player.field_70170_p, npc.getFaction());
        // With no partners there is nothing to page through, so the page shows a message and a
        // back button.
        if (partners.isEmpty()) {
            sendPage(player, npc, new TextComponentTranslation("gui.aw.kingdom.no_partners"),
                    button(new TextComponentTranslation("gui.aw.dialogue.back"), BACK));
            return;
        }
        // Page count rounded up. Example: 13 partners gives (13 + 5) / 6 = 3 pages.
        int pages = (partners.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        // Clamps the requested page, so -1 from a failed parse becomes 0 and 7 becomes the last
        // page.
        page = Math.max(0, Math.min(pages - 1, page));
        List<Button> buttons = new ArrayList<>();
        // Shows the slice for this page; with 13 partners, page 2 covers only index 12.
        for (String partner : partners.subList(page * PAGE_SIZE, Math.min(partners.size(), (page + 1) * PAGE_SIZE))) {
            buttons.add(button(KingdomDiplomacy.label(player.field_70170_p, npc.getFaction(), partner),
                    KINGDOM_PREFIX + K_PARTNER + partner));
        }
        if (pages > 1) {
            // "More" shows the current page and the total, and cycles with `(page + 1) % pages`,
            // so from page 3 of 3 it wraps back to page 0.
            buttons.add(button(new TextComponentTranslation("gui.aw.kingdom.more", page + 1, pages),
                    KINGDOM_PREFIX + K_PARTNERS + ((page + 1) % pages)));
        }
        buttons.add(button(new TextComponentTranslation("gui.aw.dialogue.back"), BACK));
        sendPage(player, npc, new TextComponentTranslation("gui.aw.kingdom.partners"),
                buttons.toArray(new Button[0]));
    }

    private static void sendPartnerPage(EntityPlayerMP player, NpcFaction npc, String other,
            @Nullable ITextComponent answer) {
        String kingdom = npc.getFaction();
        // A stale or forged partner name returns the player to the first partner page instead of
        // showing details.
        if (!isPartner(player, kingdom, other)) {
            sendPartnersPage(player, npc, 0);
            return;
        }
        ITextComponent text = KingdomDiplomacy.describe(player.field_70170_p, kingdom, other);
        if (answer != null) {
            // The answer is copied before it is coloured yellow, so the caller's component keeps
            // its own style. The answer is then placed above the relation description with a blank
            // line between them.
            ITextComponent message = answer.func_150259_f();
            message.func_150256_b().func_150238_a(TextFormatting.YELLOW);
            text = new TextComponentString("").func_150257_a(message).func_150258_a("\n\n").func_150257_a(text);
        }
        FactionRelation relation = KingdomDiplomacy.getRelation(player.field_70170_p, kingdom, other);
        List<Button> buttons = new ArrayList<>();
        // Buttons follow the current relation: peace while at war, breaking while allied, and
        // otherwise declaring war plus proposing an alliance.
        if (relation == FactionRelation.WAR) {
            buttons.add(button(new TextComponentTranslation("gui.aw.kingdom.propose_peace"), KINGDOM_PREFIX + K_PEACE + other)
                    .hover(new TextComponentTranslation("gui.aw.kingdom.propose_peace.hover",
                            AWDiplomacyStatics.minWarDays, AWDiplomacyStatics.peaceExhaustion)));
        } else if (relation == FactionRelation.ALLIANCE) {
            buttons.add(button(new TextComponentTranslation("gui.aw.kingdom.break_alliance"), KINGDOM_PREFIX + K_BREAK + other));
        } else {
            Button war = button(new TextComponentTranslation("gui.aw.kingdom.declare_war"), KINGDOM_PREFIX + K_WAR_ASK + other);
            // Declaring war is enabled only when no truce days remain, or while the kingdom is in
            // grace. A disabled button is still sent, so the client can show it greyed out.
            war.enabled = KingdomDiplomacy.getTruceDaysLeft(player.field_70170_p, kingdom, other) == 0
                    || Kingdoms.isInGrace(player.field_70170_p, kingdom);
            buttons.add(war.hover(new TextComponentTranslation("gui.aw.kingdom.declare_war.hover")));
            buttons.add(button(new TextComponentTranslation("gui.aw.kingdom.propose_alliance"), KINGDOM_PREFIX + K_ALLY + other)
                    .hover(new TextComponentTranslation("gui.aw.kingdom.propose_alliance.hover")));
        }
        // Back from a partner returns to the first partner page, not the main page.
        buttons.add(button(new TextComponentTranslation("gui.aw.dialogue.back"), KINGDOM_PREFIX + K_PARTNERS + 0));
        sendPage(player, npc, text, buttons.toArray(new Button[0]));
    }

    private static void sendRealmPage(EntityPlayerMP player, NpcFaction npc, @Nullable ITextComponent answer) {
        KingdomData.Kingdom ownKingdom = Kingdoms.get(player.field_70170_p, npc.getFaction());
        // Without kingdom data there is no realm to show, so the menu closes.
        if (ownKingdom == null) {
            sendClose(player);
            return;
        }
        Settlement capital = Kingdoms.getCity(player.field_70170_p, ownKingdom);
        int wars = 0;
        int allies = 0;
        // Counts partners at war and allies for the summary line; any other relation adds to
        // neither count.
        for (String partner : KingdomDiplomacy.getPartners(player.field_70170_p, ownKingdom.id)) {
            FactionRelation relation = KingdomDiplomacy.getRelation(player.field_70170_p, ownKingdom.id, partner);
            wars += relation == FactionRelation.WAR ? 1 : 0;
            allies += relation == FactionRelation.ALLIANCE ? 1 : 0;
        }
        ITextComponent text = new TextComponentString(ownKingdom.name);
        text.func_150258_a("\n").func_150257_a(new TextComponentTranslation("gui.aw.kingdom.realm.capital",
                capital == null ? new TextComponentString("-") : Settlements.displayName(capital)));
        text.func_150258_a("\n").func_150257_a(new TextComponentTranslation("gui.aw.kingdom.realm.manpower",
                capital == null ? 0 : capital.getManpower(), capital == null ? 0 : capital.getMaxManpower()));
        if (capital != null) {
            text.func_150258_a(" ").func_150257_a(new TextComponentTranslation("gui.aw.kingdom.realm.treasury", capital.getTreasury(), Coins.getName()));
        }
        int shown = 0;
        for (Settlement city : Kingdoms.getCities(player.field_70170_p, ownKingdom)) {
            // The `||` skips the capital before `shown` is incremented, so only other cities
            // count. Cities one to five are listed and the sixth on is skipped, because `shown` is
            // already 5.
            if (city == capital || shown++ >= 5) {
                continue;
            }
            text.func_150258_a("\n").func_150257_a(new TextComponentTranslation("gui.aw.kingdom.realm.conquered",
                    Settlements.displayName(city), city.getManpower(), city.getMaxManpower()));
            text.func_150258_a(" ").func_150257_a(new TextComponentTranslation("gui.aw.kingdom.realm.treasury", city.getTreasury(), Coins.getName()));
        }
        // The tribute line appears only when the capital's bonus is positive.
        if (capital != null && capital.getTributeBonus() > 0) {
            text.func_150258_a("\n").func_150257_a(new TextComponentTranslation("gui.aw.kingdom.realm.tribute", capital.getTributeBonus()));
        }
        text.func_150258_a("\n").func_150257_a(new TextComponentTranslation("gui.aw.kingdom.realm.culture",
                FactionMembership.factionName(ownKingdom.culture)));
        text.func_150258_a("\n").func_150257_a(new TextComponentTranslation("gui.aw.kingdom.realm.relations", wars, allies));
        if (answer != null) {
            // Same yellow prefix as on the partner page, used here for the culture-change result.
            ITextComponent message = answer.func_150259_f();
            message.func_150256_b().func_150238_a(TextFormatting.YELLOW);
            text = new TextComponentString("").func_150257_a(message).func_150258_a("\n\n").func_150257_a(text);
        }
        // The realm page always offers the culture list (page 0) and back to the main page.
        sendPage(player, npc, text,
                button(new TextComponentTranslation("gui.aw.kingdom.change_culture"), KINGDOM_PREFIX + K_CULTURES + 0)
                        .hover(new TextComponentTranslation("gui.aw.kingdom.change_culture.hover")),
                button(new TextComponentTranslation("gui.aw.dialogue.back"), BACK));
    }

    private static void sendCulturesPage(EntityPlayerMP player, NpcFaction npc, int page) {
        KingdomData.Kingdom kingdom = Kingdoms.get(player.field_70170_p, npc.getFaction());
        List<String> cultures = Kingdoms.getCultures();
        // With no kingdom or no cultures to choose, the player goes back to the realm page.
        if (kingdom == null || cultures.isEmpty()) {
            sendRealmPage(player, npc, null);
            return;
        }
        // Same rounding and clamping as the partner list; for example 7 cultures make 2 pages.
        int pages = (cultures.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        page = Math.max(0, Math.min(pages - 1, page));
        List<Button> buttons = new ArrayList<>();
        for (String culture : cultures.subList(page * PAGE_SIZE, Math.min(cultures.size(), (page + 1) * PAGE_SIZE))) {
            Button button = button(FactionMembership.factionName(culture), KINGDOM_PREFIX + K_CULTURE + culture);
            // The current culture stays listed but disabled, so it cannot be picked again.
            button.enabled = !culture.equals(kingdom.culture);
            buttons.add(button);
        }
        if (pages > 1) {
            buttons.add(button(new TextComponentTranslation("gui.aw.kingdom.more", page + 1, pages),
                    KINGDOM_PREFIX + K_CULTURES + ((page + 1) % pages)));
        }
        // Back from the culture list returns to the realm page.
        buttons.add(button(new TextComponentTranslation("gui.aw.dialogue.back"), KINGDOM_PREFIX + K_REALM));
        sendPage(player, npc,
                new TextComponentTranslation("gui.aw.kingdom.cultures", FactionMembership.factionName(kingdom.culture)),
                buttons.toArray(new Button[0]));
    }

    private static void sendTargetsPage(EntityPlayerMP player, NpcFaction npc) {
        String faction;
        try {
            // `checkProposer` either returns the player's faction or throws with a reason, which
            // is shown in red.
            faction = Service.checkProposer(player);
        } catch (CommandException e) {
            sendPage(player, npc, error(e), button(new TextComponentTranslation("gui.aw.dialogue.back"), BACK));
            return;
        }
        // Assumes a server world. The world's total time is passed so target filtering and rest
        // are measured on the same clock.
        WorldServer world = (WorldServer) player.field_70170_p;
        List<Settlement> targets = Service.getProposalTargets(world, player, faction, world.func_82737_E());
        if (targets.isEmpty()) {
            // The reason for an empty list is chosen in order: still resting, then no declared
            // enemies, then nothing in range.
            long rest = Service.getProposalRestTicks(world, player, faction, world.func_82737_E());
            ITextComponent reason;
            if (rest > 0) {
                reason = new TextComponentTranslation("gui.aw.dialogue.targets_resting",
                        (rest + 1199) / 1200, AWDiplomacyStatics.siegeCooldownDays);
            } else if (FactionRelations.getDeclaredEnemies(world, faction).isEmpty()) {
                reason = new TextComponentTranslation("gui.aw.dialogue.targets_no_war");
            } else {
                reason = new TextComponentTranslation("command.aw.service.propose.none", AWDiplomacyStatics.serviceCallRange);
            }
            sendPage(player, npc, reason, button(new TextComponentTranslation("gui.aw.dialogue.back"), BACK));
            return;
        }
        List<Button> buttons = new ArrayList<>();
        //Only the first MAX_TARGETS targets get a button
        for (Settlement city : targets.subList(0, Math.min(MAX_TARGETS, targets.size()))) {
            // Each target button carries the settlement id, which sendKindPage receives through
            // "target:".
            buttons.add(button(describe(player, city), TARGET_PREFIX + city.getId()));
        }
        buttons.add(button(new TextComponentTranslation("gui.aw.dialogue.back"), BACK));
        sendPage(player, npc, new TextComponentTranslation("gui.aw.dialogue.targets"),
                buttons.toArray(new Button[0]));
    }

    private static void sendKindPage(EntityPlayerMP player, NpcFaction npc, int cityId) {
        WorldServer world = (WorldServer) player.field_70170_p;
        // The id comes from the client, so a missing settlement shows the invalid-target text.
        Settlement city = Settlements.getData(world).get(cityId);
        if (city == null) {
            sendPage(player, npc, new TextComponentTranslation("command.aw.service.propose.invalid"),
                    button(new TextComponentTranslation("gui.aw.dialogue.back"), BACK));
            return;
        }
        // Plain members see proposal standing and penalty; owners with a capital have both buttons
        // replaced below.
        Button raid = button(new TextComponentTranslation("gui.aw.dialogue.raid",
                Service.proposalStanding(Siege.Kind.RAID)), PROPOSE_PREFIX + cityId + ":raid")
                .hover(new TextComponentTranslation("command.aw.service.propose.raid.hover",
                        Service.proposalStanding(Siege.Kind.RAID), Service.proposalPenalty(Siege.Kind.RAID)));
        // When a full siege is not allowed, the siege button keeps its action but shows the "too
        // recent" label and is disabled further down.
        boolean siegeAllowed = Service.isFullSiegeAllowed(world, city);
        Button siege = button(siegeAllowed
                        ? new TextComponentTranslation("gui.aw.dialogue.siege", Service.proposalStanding(Siege.Kind.SIEGE))
                        : new TextComponentTranslation("gui.aw.dialogue.siege_too_recent"),
                PROPOSE_PREFIX + cityId + ":siege")
                .hover(new TextComponentTranslation("command.aw.service.propose.siege.hover",
                        Service.proposalStanding(Siege.Kind.SIEGE), Service.proposalPenalty(Siege.Kind.SIEGE)));

        String faction = npc.getFaction();
        // Levies are checked for the dimension of the target city.
        boolean levyAllowed = WarLevies.canLaySiege(world, faction, city.getDimension());
        // A siege that is allowed but lacks levies gets its own label and a hover that explains
        // the refusal. When a siege is allowed with levies, the levy details are put in front of
        // the usual hover.
        if (siegeAllowed && !levyAllowed) {
            siege = button(new TextComponentTranslation("gui.aw.dialogue.siege_no_levies"),
                    PROPOSE_PREFIX + cityId + ":siege")
                    .hover(Service.levyRefusal(world, faction, city));
        } else if (siegeAllowed) {
            siege.hover(new TextComponentTranslation("gui.aw.levies.hover.member",
                    Service.levyHover(world, faction, city),
                    new TextComponentTranslation("command.aw.service.propose.siege.hover",
                            Service.proposalStanding(Siege.Kind.SIEGE), Service.proposalPenalty(Siege.Kind.SIEGE))));
        }

        // The siege is enabled only when both the timing and the levies permit it.
        siege.enabled = siegeAllowed && levyAllowed;
        // A capital is found only for the kingdom owner, so plain members keep the standing-based
        // buttons.
        Settlement capital = Kingdoms.isOwner(world, player.func_110124_au(), faction)
                ? Kingdoms.getCity(world, Kingdoms.get(world, faction)) : null;
        if (capital != null) {
            int raidCost = Service.campaignCost(world, city, Siege.Kind.RAID, faction);
            int siegeCost = Service.campaignCost(world, city, Siege.Kind.SIEGE, faction);
            raid = button(new TextComponentTranslation("gui.aw.kingdom.campaign.raid", raidCost),
                    PROPOSE_PREFIX + cityId + ":raid")
                    .hover(new TextComponentTranslation("gui.aw.kingdom.campaign.cost.hover",
                            raidCost, Settlements.displayName(capital), capital.getManpower()));
            // Example: capital manpower 40 and raid cost 50 leaves the raid button disabled.
            raid.enabled = capital.getManpower() >= raidCost;
            // The owner's siege label shows "too recent", the cost, or "no levies", in that order
            // of priority. The hover is the levy details or the levy refusal.
            siege = button(!siegeAllowed
                            ? new TextComponentTranslation("gui.aw.dialogue.siege_too_recent")
                            : levyAllowed
                            ? new TextComponentTranslation("gui.aw.kingdom.campaign.siege", siegeCost)
                            : new TextComponentTranslation("gui.aw.dialogue.siege_no_levies"),
                    PROPOSE_PREFIX + cityId + ":siege")
                    .hover(levyAllowed ? Service.levyHover(world, faction, city)
                            : Service.levyRefusal(world, faction, city));
            siege.enabled = siegeAllowed && levyAllowed;
        }
        sendPage(player, npc, new TextComponentTranslation("gui.aw.dialogue.kind", describe(player, city)),
                raid, siege, button(new TextComponentTranslation("gui.aw.dialogue.back"), PROPOSE));
    }

    private static ITextComponent describe(EntityPlayerMP player, Settlement city) {
        // Distance is measured to the centre of the block where the city's leader was last seen.
        BlockPos position = city.getLastLeaderPos();
        double dx = position.func_177958_n() + 0.5 - player.field_70165_t;
        double dz = position.func_177952_p() + 0.5 - player.field_70161_v;
        // Horizontal distance only, truncated to an int: dx 3.0 and dz 4.0 give 5. The height
        // difference is ignored.
        return new TextComponentTranslation("gui.aw.dialogue.city", Settlements.displayName(city),
                (int) Math.sqrt(dx * dx + dz * dz), Service.direction(dx, dz));
    }

    /** Red error text built from a command exception. */
    private static ITextComponent error(CommandException e) {
        // The exception message is used as a translation key, with the exception's error objects
        // as its arguments.
        ITextComponent text = new TextComponentTranslation(e.getMessage(), e.func_74844_a());
        text.func_150256_b().func_150238_a(TextFormatting.RED);
        return text;
    }

    private static int parseId(String text) {
        try {
            // Returns -1 for any text that is not a valid int, including overflow such as
            // "99999999999".
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Executes a command as the player. */
    private static void runCommand(EntityPlayerMP player, String command) {
        // Runs through the server command manager with the player as sender, so the command's
        // feedback goes to that player. Without a server nothing runs.
        MinecraftServer server = player.func_184102_h();
        if (server != null) {
            server.func_71187_D().func_71556_a(player, command);
        }
    }

    private static void sendPage(EntityPlayerMP player, NpcFaction npc, ITextComponent text, Button... buttons) {
        NBTTagCompound tag = new NBTTagCompound();
        // The entity id lets the client address its button clicks back to this NPC.
        tag.func_74768_a("entity", npc.func_145782_y());
        ITextComponent title = Kingdoms.rulerTitle(npc.getFaction());
        // Components are stored as JSON strings so the client can rebuild them with translation
        // and style intact.
        tag.func_74778_a("title", ITextComponent.Serializer.func_150696_a(title));
        tag.func_74778_a("text", ITextComponent.Serializer.func_150696_a(text));
        NBTTagList list = new NBTTagList();
        for (Button button : buttons) {
            NBTTagCompound buttonTag = new NBTTagCompound();
            buttonTag.func_74778_a("label", ITextComponent.Serializer.func_150696_a(button.label));
            buttonTag.func_74778_a("action", button.action);
            buttonTag.func_74757_a("enabled", button.enabled);
            // The "hover" key is written only when a hover exists, so the client must treat it as
            // optional.
            if (button.hover != null) {
                buttonTag.func_74778_a("hover", ITextComponent.Serializer.func_150696_a(button.hover));
            }
            list.func_74742_a(buttonTag);
        }
        tag.func_74782_a("buttons", list);
        // Each call sends a whole page to replace the one on screen; only sendClose sends a tag
        // without page content.
        NetworkHandler.sendToPlayer(player, new PacketFactionDialogue(tag));
    }

    /** A button for a kingdom page: label, action, state and hover. */
    public static class PageButton {
        /**
         * Immutable button description for other code. `back` is set only by `back()`, which is
         * why that factory can pass an empty action.
         */
        private final ITextComponent label;
        private final String action;
        private final boolean enabled;
        private final boolean back;
        @Nullable
        private final ITextComponent hover;

        public PageButton(ITextComponent label, String action, boolean enabled, @Nullable ITextComponent hover) {
            // Public buttons are never back buttons; only `back()` sets that flag.
            this(label, action, enabled, hover, false);
        }

        private PageButton(ITextComponent label, String action, boolean enabled, @Nullable ITextComponent hover,
                boolean back) {
            this.label = label;
            this.action = action;
            this.enabled = enabled;
            this.hover = hover;
            this.back = back;
        }

        /** A button that returns to the main page. */
        public static PageButton back() {
            // Its action is ignored, because showKingdomPage replaces it with BACK.
            return new PageButton(new TextComponentTranslation("gui.aw.dialogue.back"), "", true, null, true);
        }
    }

    /**
     * Sends a kingdom page. Buttons call back with {@code "k:" + action}; back buttons return to the main page.
     */
    public static void showKingdomPage(EntityPlayerMP player, NpcFaction npc, ITextComponent text,
            List<PageButton> pageButtons) {
        // Converts each PageButton into a client button. For example, action "recruit" becomes
        // "k:recruit", which handleAction routes only for the kingdom owner, while a back button
        // becomes BACK.
        List<Button> buttons = new ArrayList<>();
        for (PageButton pageButton : pageButtons) {
            // The kingdom prefix is added here, so callers pass actions without "k:".
            Button button = button(pageButton.label, pageButton.back ? BACK : KINGDOM_PREFIX + pageButton.action);
            button.enabled = pageButton.enabled;
            button.hover = pageButton.hover;
            buttons.add(button);
        }
        sendPage(player, npc, text, buttons.toArray(new Button[0]));
    }

    private static void sendClose(EntityPlayerMP player) {
        NBTTagCompound tag = new NBTTagCompound();
        // The tag holds only "close", which the client reads as a request to shut the menu.
        tag.func_74757_a("close", true);
        NetworkHandler.sendToPlayer(player, new PacketFactionDialogue(tag));
    }

    private static Button button(ITextComponent label, String action) {
        // Every button starts enabled with no hover; pages change these afterwards.
        return new Button(label, action);
    }

    /**
     * Mutable button used while a page is being built; `hover` returns the button itself so calls
     * can be chained.
     */
    private static class Button {
        private final ITextComponent label;
        private final String action;
        /**
         * Defaults to true, so only buttons that are set to false show as disabled.
         */
        private boolean enabled = true;
        @Nullable
        private ITextComponent hover;

        private Button(ITextComponent label, String action) {
            this.label = label;
            this.action = action;
        }

        private Button hover(ITextComponent hover) {
            this.hover = hover;
            return this;
        }
    }
}
