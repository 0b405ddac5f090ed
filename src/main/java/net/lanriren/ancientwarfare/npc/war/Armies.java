package net.lanriren.ancientwarfare.npc.war;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.ai.EntityAITasks;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.lanriren.ancientwarfare.npc.AncientWarfareNPC;
import net.lanriren.ancientwarfare.npc.ai.faction.NpcAIFactionAssault;
import net.lanriren.ancientwarfare.npc.config.AWDiplomacyStatics;
import net.lanriren.ancientwarfare.npc.entity.NpcBase;
import net.lanriren.ancientwarfare.npc.entity.NpcPlayerOwned;
import net.lanriren.ancientwarfare.npc.entity.faction.NpcFaction;
import net.lanriren.ancientwarfare.npc.gamedata.SettlementData;

/** Own soldiers of a player joining an assault siege under him as commander.
 *  Commander and siege of an assaulting own soldier are persisted in his entity data and
 *  restored when he joins the world again.
 *
 *  <strong>The entity data keys persist on the NPC.</strong> The <code>awCharge*</code>
 *  keys survive restart and chunk unload; the <code>awArmyOrigin</code> tag of levies
 *  names the settlement that gets the levy's manpower back.
 */
public class Armies {

  private static final String TAG_ARMY_ORIGIN = "awArmyOrigin";
  /** Entity data keys of an assaulting own soldier. */
  private static final String TAG_CHARGE = "awCharge";
  private static final String TAG_CHARGE_SIEGE = "awChargeSiege";
  private static final String TAG_CHARGE_HOME = "awChargeHome";
  private static final String TAG_CHARGE_HOME_RANGE = "awChargeHomeRange";

  private Armies() {
  }

  /** Commanded soldiers of every commander, rebuilt from the persisted data on load. */
  private static final Map<UUID, List<WeakReference<NpcBase>>> members = new HashMap<>();

  @Nullable
  private static UUID getCommanderId(Entity npc) {
    // A missing tag reads as an empty string. That and a malformed id both give null.
    String id = npc.getEntityData().func_74779_i(TAG_CHARGE);
    if (id.isEmpty()) {
      return null;
    }
    try {
      return UUID.fromString(id);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  /** The siege an entity fights in - the <code>awSiege</code> key if present, otherwise
   *  the siege id of an assaulting own soldier. */
  public static int getSiegeId(Entity npc) {
    NBTTagCompound data = npc.getEntityData();
    // awSiege wins whenever the key is present, even when it holds 0.
    return data.func_74764_b("awSiege") ? data.func_74762_e("awSiege") : data.func_74762_e(TAG_CHARGE_SIEGE);
  }

  private static List<NpcBase> getMembers(UUID commander) {
    List<NpcBase> ret = new ArrayList<>();
    List<WeakReference<NpcBase>> refs = members.get(commander);
    if (refs == null) {
      return ret;
    }
    Iterator<WeakReference<NpcBase>> it = refs.iterator();
    while (it.hasNext()) {
      NpcBase npc = it.next().get();
      // An entry is pruned when its soldier is gone or dead, is not in the world, or no longer
      // carries this commander's id, as happens after restoreOwnNpc.
      if (npc == null || !npc.func_70089_S() || !npc.isAddedToWorld() || !commander.equals(getCommanderId(npc))) {
        it.remove();
      } else if (!ret.contains(npc)) {
        ret.add(npc);
      }
    }
    return ret;
  }

  private static void addMember(UUID commander, NpcBase npc) {
    members.computeIfAbsent(commander, c -> new ArrayList<>()).add(new WeakReference<>(npc));
  }

  /** A player commands his own soldiers into the assault of a siege.
   *  Only living, non-passive own NPCs of the player in range that follow him and are not
   *  already in an assault join. */
  static void joinAssault(EntityPlayerMP player, Siege siege) {
    if (!AWDiplomacyStatics.armiesEnabled) {
      return;
    }
    UUID commander = player.func_110124_au();
    int joined = 0;
    for (NpcPlayerOwned npc : player.field_70170_p.func_72872_a(NpcPlayerOwned.class,
        player.func_174813_aQ().func_186662_g(AWDiplomacyStatics.armyOwnedNpcRange))) {
      // The awCharge check keeps a soldier from joining a second assault while he is still in one.
      if (npc.func_70089_S() && !npc.isPassive()
          && commander.equals(npc.getOwner().getUUID())
          && npc.getFollowingEntity() == player
          && !npc.getEntityData().func_74764_b(TAG_CHARGE)) {
        NBTTagCompound data = npc.getEntityData();
        data.func_74778_a(TAG_CHARGE, commander.toString());
        data.func_74768_a(TAG_CHARGE_SIEGE, siege.getId());
        // The home is saved only if he has one, and restoreOwnNpc restores it only when the key
        // exists.
        if (npc.func_110175_bO()) {
          data.func_74772_a(TAG_CHARGE_HOME, npc.func_180486_cf().func_177986_g());
          data.func_74768_a(TAG_CHARGE_HOME_RANGE, npc.getHomeRange());
        }
        // Following is dropped so that the assault AI, not the commander, leads him.
        npc.clearFollowingEntity();
        addMember(commander, npc);
        joined++;
      }
    }
    if (joined > 0) {
      siege.addOwnSoldiers(joined);
      player.func_145747_a(new TextComponentTranslation("command.aw.army.join", joined));
      AncientWarfareNPC.LOG.info("{}: {} own soldiers join the assault of {} {}", player.func_70005_c_(), joined, siege.getKind().getName(), siege.getId());
    }
  }

  /** Sends all commanded soldiers of a siege back to their commanders. */
  static void releaseAll(World world, int siegeId) {
    for (UUID commander : new ArrayList<>(members.keySet())) {
      int released = 0;
      for (NpcBase npc : getMembers(commander)) {
        // A restored soldier loses his commander tag, so the next getMembers prunes him.
        if (npc.getEntityData().func_74762_e(TAG_CHARGE_SIEGE) == siegeId) {
          restoreOwnNpc(npc);
          released++;
        }
      }
      // The commander is looked up only in this world, so a commander in another world gets no
      // message.
      EntityPlayer player = world.func_152378_a(commander);
      if (released > 0 && player != null) {
        player.func_145747_a(new TextComponentTranslation("command.aw.army.released", released));
      }
    }
  }

  /** Tells the commander the size of his forces and their target. */
  public static void status(EntityPlayerMP player) {
    List<NpcBase> list = getMembers(player.func_110124_au());
    SettlementData data = Settlements.getData(player.field_70170_p);
    // The target is read from the first member only. With no members the status shows the
    // following text.
    Siege siege = list.isEmpty() ? null : data.getSiege(list.get(0).getEntityData().func_74762_e(TAG_CHARGE_SIEGE));
    Settlement target = siege == null ? null : data.get(siege.getSettlementId());
    player.func_145747_a(new TextComponentTranslation("command.aw.army.status",
        list.size(), target == null ? new TextComponentTranslation("command.aw.army.status.following") : Settlements.displayName(target)));
  }

  /** Disbands levies and re-registers or releases assaulting own soldiers when they join the world. */
  public static void onEntityJoinWorld(Entity entity) {
    if (entity.field_70170_p.field_72995_K || !(entity instanceof NpcBase)) {
      return;
    }
    NpcBase npc = (NpcBase) entity;
    NBTTagCompound data = npc.getEntityData();
    // A levy tag is handled before the charge tag, and the method returns even when the entity is
    // not a faction NPC.
    if (data.func_74764_b(TAG_ARMY_ORIGIN)) {
      // a levy: the origin settlement is stored in his own entity data
      if (npc instanceof NpcFaction) {
        disbandLevy((NpcFaction) npc);
      }
      return;
    }
    if (!data.func_74764_b(TAG_CHARGE)) {
      return;
    }
    UUID commander = getCommanderId(npc);
    Siege siege = Settlements.getData(npc.field_70170_p).getSiege(data.func_74762_e(TAG_CHARGE_SIEGE));
    // If the siege has ended or the commander id is unreadable, the soldier is released at once
    // instead of being registered.
    if (commander == null || siege == null) {
      restoreOwnNpc(npc);
    } else {
      addMember(commander, npc);
      Sieges.getOrAddAssaultAI(npc);
    }
  }

  /** A levy gives his manpower back to his origin settlement, if it is still active and of
   *  his faction, and is then disbanded. */
  private static void disbandLevy(NpcFaction npc) {
    NBTTagCompound data = npc.getEntityData();
    if (data.func_74764_b(TAG_ARMY_ORIGIN)) {
      SettlementData settlements = Settlements.getData(npc.field_70170_p);
      Settlement origin = settlements.get(data.func_74762_e(TAG_ARMY_ORIGIN));
      if (origin != null && origin.isActive() && origin.getFaction().equals(npc.getFaction())) {
        // One point of manpower returns, capped at the maximum: 9 of 10 becomes 10, and 10 of 10
        // stays 10.
        origin.setManpower(Math.min(origin.getMaxManpower(), origin.getManpower() + 1));
        // The settlement data is marked dirty so that the changed manpower gets saved.
        settlements.func_76185_a();
      }
      data.func_82580_o(TAG_ARMY_ORIGIN);
    }
    Settlements.disband(npc, npc.field_70170_p.func_82737_E() + 20);
  }

  /**
   * This runs once every 20 ticks of world time, and each world handles only the members standing
   * in it.
   */
  public static void tick(WorldServer world) {
    if (world.func_82737_E() % 20 != 0) {
      return;
    }
    SettlementData data = Settlements.getData(world);
    for (UUID commander : new ArrayList<>(members.keySet())) {
      List<NpcBase> list = getMembers(commander);
      if (list.isEmpty()) {
        // A commander with no live members left is dropped from the map.
        members.remove(commander);
        continue;
      }
      for (NpcBase npc : list) {
        if (npc.field_70170_p != world) {
          continue;
        }
        Siege siege = data.getSiege(npc.getEntityData().func_74762_e(TAG_CHARGE_SIEGE));
        Settlement settlement = siege == null ? null : data.get(siege.getSettlementId());
        if (settlement == null || !settlement.isActive()) {
          restoreOwnNpc(npc);
          continue;
        }
        // refresh home, target and permissions from the current siege state
        npc.func_175449_a(npc.func_180425_c(), npc.getHomeRange());
        NpcAIFactionAssault ai = Sieges.getOrAddAssaultAI(npc);
        ai.setTarget(Sieges.getTarget(world, settlement));
        ai.setBreachAllowed(Sieges.isBreachAllowed(siege));
        ai.setBuildAllowed(Sieges.isBuildAllowed(siege));
      }
    }
  }

  /** Takes the entity out of its assault, if it is in one.
   *
   * @return whether the entity was in an assault
   */
  public static boolean leaveAssault(NpcBase npc) {
    if (!npc.getEntityData().func_74764_b(TAG_CHARGE)) {
      return false;
    }
    restoreOwnNpc(npc);
    return true;
  }

  /** Restores the home of an own soldier, clears his assault data and target, and lets him
   *  follow his commander again if the commander is in the world. */
  private static void restoreOwnNpc(NpcBase npc) {
    NBTTagCompound data = npc.getEntityData();
    // The commander is read before the tags are removed, because getCommanderId returns null
    // afterwards.
    UUID commander = getCommanderId(npc);
    if (data.func_74764_b(TAG_CHARGE_HOME)) {
      npc.func_175449_a(BlockPos.func_177969_a(data.func_74763_f(TAG_CHARGE_HOME)), data.func_74762_e(TAG_CHARGE_HOME_RANGE));
    }
    data.func_82580_o(TAG_CHARGE);
    data.func_82580_o(TAG_CHARGE_SIEGE);
    data.func_82580_o(TAG_CHARGE_HOME);
    data.func_82580_o(TAG_CHARGE_HOME_RANGE);
    npc.func_70624_b(null);
    for (EntityAITasks.EntityAITaskEntry entry : npc.field_70714_bg.field_75782_a) {
      if (entry.field_75733_a instanceof NpcAIFactionAssault) {
        ((NpcAIFactionAssault) entry.field_75733_a).setTarget(null);
      }
    }
    // If the commander is not in this world, the soldier is left without anyone to follow.
    EntityPlayer player = commander == null ? null : npc.field_70170_p.func_152378_a(commander);
    if (player != null) {
      npc.setFollowingEntity(player);
    }
  }

}
