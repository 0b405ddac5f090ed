package net.lanriren.ancientwarfare.npc.npc_command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.entity.ai.EntityAITasks;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentTranslation;
import net.lanriren.ancientwarfare.npc.config.AWDiplomacyStatics;
import net.lanriren.ancientwarfare.npc.entity.NpcBase;
import net.lanriren.ancientwarfare.npc.entity.NpcPlayerOwned;
import net.lanriren.ancientwarfare.npc.war.Armies;

/** Group orders of the command baton, given to the own soldiers around a player.
 *  Every group order first takes the soldier out of an assault he joined, and clears
 *  what the previous order left in the entity data.
 *
 *  <strong>The entity data keys persist on the NPC.</strong> The <code>awHold</code>,
 *  <code>awRetreatUntil</code>, <code>awPatrol</code> and <code>awPatrolRadius</code>
 *  keys are stored in the entity data and so survive restart and chunk unload.
 */
public final class GroupOrders {

  /** Entity data keys of the standing order. */
  public static final String TAG_HOLD = "awHold";
  public static final String TAG_RETREAT_UNTIL = "awRetreatUntil";
  public static final String TAG_PATROL = "awPatrol";
  public static final String TAG_PATROL_RADIUS = "awPatrolRadius";

  private static final int PATROL_RADIUS = 12;
  private static final int HOLD_RANGE = 4;

  private GroupOrders() {
  }

  /** The own soldiers an order hits, nearest first and capped at the configured maximum.
   *
   * @param player the player giving the order
   * @param like   if set, only soldiers of the same NPC type are taken,
   *               null takes every soldier in range
   */
  public static List<NpcPlayerOwned> findSoldiers(EntityPlayer player, NpcBase like) {
    // The search box reaches the full range sideways but only half the range up and down. The
    // squared-distance check below then trims the box corners to a sphere. With range 16 the box
    // spans ±16 on x and z and ±8 on y, and a soldier at offset (12, 0, 12) is inside the box but
    // is dropped because 288 > 256.
    double range = AWDiplomacyStatics.batonSelectRange;
    List<NpcPlayerOwned> found = new ArrayList<>();
    for (NpcPlayerOwned npc : player.field_70170_p.func_72872_a(NpcPlayerOwned.class,
        player.func_174813_aQ().func_72314_b(range, range / 2d, range))) {
      if (npc.func_70089_S() && !npc.isPassive()
          && npc.hasCommandPermissions(player.func_110124_au(), player.func_70005_c_())
          && (like == null || npc.getNpcType().equals(like.getNpcType()))
          && npc.func_70068_e(player) <= range * range) {
        found.add(npc);
      }
    }
    // The list is sorted before the cap so that the cap keeps the nearest soldiers.
    found.sort((a, b) -> Double.compare(a.func_70068_e(player), b.func_70068_e(player)));
    // The sublist is copied so that the caller does not get a view backed by the longer list.
    return found.size() > AWDiplomacyStatics.batonMaxUnits
        ? new ArrayList<>(found.subList(0, AWDiplomacyStatics.batonMaxUnits))
        : found;
  }

  /** Whether the command acts on the whole group. */
  public static boolean isGroupOrder(NpcCommand.CommandType type) {
    return type == NpcCommand.CommandType.FOLLOW || type == NpcCommand.CommandType.HOLD
        || type == NpcCommand.CommandType.RETREAT || type == NpcCommand.CommandType.PATROL;
  }

  /** Clears everything the previous order left on the entity - standing order, following,
   *  and a joined assault - before the new one is applied. */
  public static void beforeOrder(NpcPlayerOwned npc, NpcCommand.CommandType type) {
    // Leaving the assault makes the soldier follow his commander again, so it has to run before
    // the following is cleared below.
    Armies.leaveAssault(npc);
    NBTTagCompound data = npc.getEntityData();
    // The pursue flag is reset only when a hold was actually set, and a repeated HOLD keeps it.
    // awRetreatUntil is never removed here because it expires once world time passes it.
    if (type != NpcCommand.CommandType.HOLD && data.func_74767_n(TAG_HOLD)) {
      data.func_82580_o(TAG_HOLD);
      npc.setDoNotPursue(false);
    }
    if (type != NpcCommand.CommandType.PATROL) {
      data.func_82580_o(TAG_PATROL);
      data.func_82580_o(TAG_PATROL_RADIUS);
    }
    // FOLLOW and RETREAT set their own following entity in apply, and every other order drops it.
    if (type != NpcCommand.CommandType.FOLLOW && type != NpcCommand.CommandType.RETREAT) {
      npc.clearFollowingEntity();
    }
  }

  /** Applies the command to one soldier. */
  public static void apply(NpcPlayerOwned npc, EntityPlayer player, NpcCommand.CommandType type, BlockPos pos) {
    switch (type) {
    case PATROL:
      npc.setPlayerCommand(NpcCommand.Command.NONE);
      npc.clearFollowingEntity();
      npc.func_70661_as().func_75499_g();
      // The patrol point becomes the home with radius 12. It is also stored as a packed long so
      // that the patrol survives in the entity data.
      npc.func_175449_a(pos, PATROL_RADIUS);
      npc.getEntityData().func_74772_a(TAG_PATROL, pos.func_177986_g());
      npc.getEntityData().func_74768_a(TAG_PATROL_RADIUS, PATROL_RADIUS);
      break;
    case FOLLOW:
      npc.setPlayerCommand(NpcCommand.Command.NONE);
      npc.setFollowingEntity(player);
      break;
    case HOLD:
      npc.setPlayerCommand(NpcCommand.Command.NONE);
      npc.clearFollowingEntity();
      npc.func_70661_as().func_75499_g();
      // The home is set on the spot the soldier stands, with range 4, and pursuit is blocked so he
      // stays there.
      npc.func_175449_a(npc.func_180425_c(), HOLD_RANGE);
      npc.setDoNotPursue(true);
      npc.getEntityData().func_74757_a(TAG_HOLD, true);
      break;
    case RETREAT:
      npc.setPlayerCommand(NpcCommand.Command.NONE);
      // Targets are dropped first so the target tasks do not pull him back into a fight.
      dropTargets(npc);
      npc.func_70661_as().func_75499_g();
      // The end tick is the current world time plus batonRetreatTicks. With 1000 + 200 the retreat
      // runs while the time is below 1200.
      npc.getEntityData().func_74772_a(TAG_RETREAT_UNTIL, npc.field_70170_p.func_82737_E() + AWDiplomacyStatics.batonRetreatTicks);
      npc.setFollowingEntity(player);
      break;
    default:
      break;
    }
  }

  /** Whether the retreat order of an entity is still running. */
  public static boolean isRetreating(NpcBase npc) {
    // A missing key reads as 0, so an entity without a retreat order counts as retreating only
    // while world time is 0 or less.
    return npc.getEntityData().func_74763_f(TAG_RETREAT_UNTIL) > npc.field_70170_p.func_82737_E();
  }

  /**
   * Each target task entry flagged as running is reset, and then the attack and revenge targets
   * are cleared.
   */
  private static void dropTargets(NpcBase npc) {
    for (EntityAITasks.EntityAITaskEntry entry : npc.field_70715_bh.field_75782_a) {
      if (entry.field_188524_c) {
        entry.field_75733_a.func_75251_c();
      }
    }
    npc.func_70624_b(null);
    npc.func_70604_c(null);
  }

  /** Reports the given order and the number of affected own soldiers to the player. */
  public static void reportOrder(EntityPlayer player, NpcCommand.CommandType type, int count) {
    // The key is built from the lower-cased enum name with Locale.ROOT, so RETREAT gives
    // "guistrings.npc.baton.order.retreat" whatever the default locale is.
    player.func_146105_b(new TextComponentTranslation("guistrings.npc.baton.ordered",
        new TextComponentTranslation("guistrings.npc.baton.order." + type.name().toLowerCase(Locale.ROOT)), count), true);
  }
}
