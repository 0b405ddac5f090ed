/*
 * Forge event hooks for faction membership. On login, a server-side player is sent the diplomacy
 * snapshot. When a faction NPC dies, the handler works out the responsible player, either directly
 * or as the owner of a player-owned NPC, and expels that player if they belong to the victim's own
 * faction. The expulsion path stops early unless both config switches are on, and it never runs
 * when field_72995_K is set on the victim's world.
 */
package net.lanriren.ancientwarfare.npc.event;

import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.lanriren.ancientwarfare.core.owner.Owner;
import net.lanriren.ancientwarfare.npc.config.AWDiplomacyStatics;
import net.lanriren.ancientwarfare.npc.entity.NpcPlayerOwned;
import net.lanriren.ancientwarfare.npc.entity.faction.NpcFaction;
import net.lanriren.ancientwarfare.npc.faction.FactionMembership;

/**
 * Membership bookkeeping hooks: send the diplomacy snapshot on login, and expel players
 * who kill their own faction's NPCs/leader (when enabled).
 */
public class FactionMembershipEventHandler {

    /**
     * The one shared instance. The class has no fields, so every event can go through this object.
     */
    public static final FactionMembershipEventHandler INSTANCE = new FactionMembershipEventHandler();

    private FactionMembershipEventHandler() {}

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent evt) {
        // Only EntityPlayerMP instances are sent the snapshot, because sendDiplomacy takes that
        // type; any other player object is skipped silently.
        if (evt.player instanceof EntityPlayerMP) {
            FactionMembership.sendDiplomacy((EntityPlayerMP) evt.player);
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent evt) {
        // The cheapest filters run first, so non-faction victims, worlds with field_72995_K set,
        // and disabled membership or expel settings all end here before any membership lookup.
        if (!(evt.getEntityLiving() instanceof NpcFaction) || evt.getEntityLiving().field_70170_p.field_72995_K
                || !AWDiplomacyStatics.membershipEnabled || !AWDiplomacyStatics.expelOnKillingOwnFaction) {
            return;
        }
        NpcFaction victim = (NpcFaction) evt.getEntityLiving();

        // The entity from func_76346_g is treated as the killer; anything other than a player or a
        // player-owned NPC ends the handler below.
        Entity killer = evt.getSource().func_76346_g();
        UUID playerId;
        String playerName;
        if (killer instanceof EntityPlayer) {
            playerId = killer.func_110124_au();
            playerName = killer.func_70005_c_();
        } else if (killer instanceof NpcPlayerOwned) {
            Owner owner = ((NpcPlayerOwned) killer).getOwner();
            playerId = owner.getUUID();
            playerName = owner.getName();
        } else {
            return;
        }
        // Without a UUID the player can't be looked up as a member, so nothing happens.
        if (playerId == null) {
            return;
        }
        // only expel if the killer is a member of the faction of the NPC they killed
        String playerFaction = FactionMembership.getFaction(victim.field_70170_p, playerId);
        // Membership is compared by exact string equality with victim.getFaction().
        if (playerFaction == null || !playerFaction.equals(victim.getFaction())) {
            return;
        }
        MinecraftServer server = victim.field_70170_p.func_73046_m();
        // The leave call is skipped when no server instance is available; otherwise it applies the
        // configured standing penalty and announces with the expel key.
        if (server != null) {
            FactionMembership.leave(server, playerId, playerName, AWDiplomacyStatics.expelStandingPenalty, "command.aw.membership.announce.expel");
        }
    }

}
