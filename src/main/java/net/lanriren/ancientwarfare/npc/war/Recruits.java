/*
 * Serves the governor dialogue's recruiting and training actions for the ruler of the kingdom that
 * owns the settlement. handle checks ownership through getCity, splits the action string into a
 * base action or a prefix plus a number, carries out the recruit or the upgrade, and then rebuilds
 * the page with the result shown on top through withAnswer. A soldier's tier is kept as an integer
 * in its entity data. getTier, getRequiredLevel and getCost turn that tier into the level needed
 * and the price of the next upgrade, using configured values. equip is shared by both paths: new
 * recruits get tier 1 gear, and each upgrade gives the gear for the new tier.
 */
package net.lanriren.ancientwarfare.npc.war;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import javax.annotation.Nullable;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.lanriren.ancientwarfare.npc.AncientWarfareNPC;
import net.lanriren.ancientwarfare.npc.config.AWDiplomacyStatics;
import net.lanriren.ancientwarfare.npc.entity.NpcCombat;
import net.lanriren.ancientwarfare.npc.entity.faction.NpcFaction;
import net.lanriren.ancientwarfare.npc.faction.FactionDialogue;
import net.lanriren.ancientwarfare.npc.faction.Kingdoms;

/** Lets the kingdom ruler hire soldiers through the governor's dialogue, paying manpower and coins, and upgrade nearby veterans to higher tiers. */
public class Recruits {

   public static final String RECRUIT = "recruit";
   public static final String TRAIN = "train";
   /**
    * These prefixes are followed by a number, which is the recruit count for recruit: and the
    * soldier's entity id for train_one:.
    */
   private static final String RECRUIT_PREFIX = "recruit:";
   private static final String TRAIN_ONE_PREFIX = "train_one:";
   private static final String TRAIN_ALL = "train_all";
   /**
    * Holds the tier from 1 to MAX_TIER. A missing or zero value is read as tier 1 by getTier.
    */
   private static final String TAG_TIER = "awTier";
   private static final int MAX_TIER = 3;
   /** Trainable soldiers within this distance of the governor count. */
   private static final double TRAIN_RANGE = 16D;
   /** Soldiers named on one page of the training list. */
   private static final int PAGE_SIZE = 6;

   private Recruits() {}

   public static boolean isEnabled() {
      return AWDiplomacyStatics.recruitingEnabled;
   }

   /**
    * Prefix forms match whatever follows the prefix. The suffix is only checked later, when parse
    * reads it. Every action is refused while recruiting is disabled.
    */
   public static boolean isAction(String action) {
      return isEnabled() && (action.equals(RECRUIT) || action.startsWith(RECRUIT_PREFIX) || action.equals(TRAIN) || action.startsWith(TRAIN_ONE_PREFIX) || action.equals(TRAIN_ALL));
   }

   /** The governor's settlement, or null unless it is active and owned by the player's kingdom. */
   @Nullable
   private static Settlement getCity(EntityPlayerMP player, NpcFaction governor) {
      Settlement city = Settlements.getSettlementOf(governor);
      // Ownership is checked against the settlement's faction through Kingdoms. If the settlement
      // is missing, is inactive or belongs to someone else, the result is null, and handle then
      // does nothing and sends no page.
      return city != null && city.isActive() && Kingdoms.isOwner(player.field_70170_p, player.func_110124_au(), city.getFaction()) ? city : null;
   }

   public static void handle(EntityPlayerMP player, NpcFaction governor, String action) {
      Settlement city = getCity(player, governor);
      if (city == null) {
         return;
      }
      if (action.equals(RECRUIT)) {
         sendRecruitPage(player, governor, city, null);
      } else if (action.startsWith(RECRUIT_PREFIX)) {
         // A malformed count parses to -1, which recruit rejects with empty text. The page is then
         // shown again with no reply.
         int count = parse(action.substring(RECRUIT_PREFIX.length()));
         sendRecruitPage(player, governor, city, recruit(player, governor, city, count));
      } else if (action.equals(TRAIN)) {
         sendTrainPage(player, governor, null);
      } else if (action.startsWith(TRAIN_ONE_PREFIX)) {
         // The id is matched only against soldiers that are trainable right now. A soldier who has
         // left range, hit max tier or lost level gives null, and the page refreshes without a
         // message.
         NpcCombat soldier = findSoldier(player, governor, parse(action.substring(TRAIN_ONE_PREFIX.length())));
         sendTrainPage(player, governor, soldier == null ? null : train(player, soldier));
      } else if (action.equals(TRAIN_ALL)) {
         int trained = 0;
         for (NpcCombat soldier : getTrainable(player, governor)) {
            // The coin count is read again on each pass because train takes coins. For example,
            // with costs 10, 10 and 25 and 30 coins, two soldiers are trained, 10 coins are left,
            // 25 is not affordable and the loop stops with trained = 2.
            if (getCost(soldier) > Coins.count(player)) {
               break;// cheapest first, so nobody else is affordable either
            }
            train(player, soldier);
            trained++;
         }
         sendTrainPage(player, governor, new TextComponentTranslation("gui.aw.recruits.trained_all", trained));
         return;// sendTrainPage re-collects the remaining list itself
      }
   }

   private static void sendRecruitPage(EntityPlayerMP player, NpcFaction governor, Settlement city, @Nullable ITextComponent answer) {
      ITextComponent text = new TextComponentTranslation("gui.aw.recruits.offer", Settlements.displayName(city), city.getManpower(), AWDiplomacyStatics.recruitCost,
            Coins.getName(), Coins.count(player));
      List<FactionDialogue.PageButton> buttons = new ArrayList<>();
      TreeSet<Integer> counts = new TreeSet<>();
      // Offers 1, 5 and the configured maximum. The TreeSet removes duplicates and sorts the
      // values, and the filter drops values that are not positive or are above the maximum. With a
      // maximum of 3 the buttons are {1, 3}. With a maximum of 0 only the back button remains.
      for (int count : new int[] { 1, 5, AWDiplomacyStatics.recruitMaxPerOrder }) {
         if (count > 0 && count <= AWDiplomacyStatics.recruitMaxPerOrder) {
            counts.add(count);
         }
      }
      for (int count : counts) {
         // A button is enabled only when both manpower and coins cover it. For example, 5 recruits
         // at a cost of 20 need 5 manpower and 100 coins.
         boolean affordable = city.getManpower() >= count && Coins.count(player) >= count * AWDiplomacyStatics.recruitCost;
         buttons.add(new FactionDialogue.PageButton(new TextComponentTranslation("gui.aw.recruits.recruit", count, count * AWDiplomacyStatics.recruitCost, Coins.getName()),
               RECRUIT_PREFIX + count, affordable, new TextComponentTranslation("gui.aw.recruits.recruit.hover", count)));
      }
      buttons.add(FactionDialogue.PageButton.back());
      FactionDialogue.showKingdomPage(player, governor, withAnswer(answer, text), buttons);
   }

   private static ITextComponent recruit(EntityPlayerMP player, NpcFaction governor, Settlement city, int count) {
      // Counts outside 1 to recruitMaxPerOrder return empty text, which withAnswer hides.
      if (count <= 0 || count > AWDiplomacyStatics.recruitMaxPerOrder) {
         return new TextComponentString("");
      }
      int cost = count * AWDiplomacyStatics.recruitCost;
      // Manpower is checked before any coins are taken, so a refusal costs the player nothing.
      // Coins are then taken before manpower changes.
      if (city.getManpower() < count) {
         return new TextComponentTranslation("gui.aw.recruits.no_manpower", Settlements.displayName(city), city.getManpower());
      }
      if (!Coins.take(player, cost)) {
         return new TextComponentTranslation("gui.aw.recruits.no_coins", cost, Coins.getName());
      }
      // Manpower is reduced by the full count before spawning. The reply reports only the recruits
      // that the world accepted.
      city.setManpower(city.getManpower() - count);
      Settlements.getData(player.field_70170_p).func_76185_a();
      int spawned = 0;
      for (int i = 0; i < count; i++) {
         NpcCombat recruit = new NpcCombat(player.field_70170_p);
         recruit.setOwner(player);
         BlockPos pos = findStandable(player.field_70170_p, governor.func_180425_c());
         // The recruit is placed at the centre of the chosen block, facing a random direction
         // between 0 and 360 degrees. Its home area is then set at that spot.
         recruit.func_70012_b(pos.func_177958_n() + 0.5D, pos.func_177956_o(), pos.func_177952_p() + 0.5D, player.field_70170_p.field_73012_v.nextFloat() * 360F, 0F);
         recruit.setHomeAreaAtCurrentPosition();
         equip(recruit, 1);
         recruit.func_70606_j(recruit.func_110138_aP());
         // Tier 1 is written explicitly, so later reads do not depend on the missing-tag fallback.
         recruit.getEntityData().func_74768_a(TAG_TIER, 1);
         recruit.setFollowingEntity(player);
         if (player.field_70170_p.func_72838_d(recruit)) {
            spawned++;
         }
      }
      AncientWarfareNPC.LOG.info("{} recruited {} soldiers at city {} for {} coins and {} manpower", player.func_70005_c_(), spawned, city.getId(), cost, count);
      return new TextComponentTranslation("gui.aw.recruits.recruited", spawned);
   }

   /** The player's soldiers near the governor that can be upgraded, cheapest first. */
   private static List<NpcCombat> getTrainable(EntityPlayerMP player, NpcFaction governor) {
      List<NpcCombat> ret = new ArrayList<>();
      // The search area is the governor's bounding box grown by TRAIN_RANGE on every side.
      for (NpcCombat soldier : player.field_70170_p.func_72872_a(NpcCombat.class, governor.func_174813_aQ().func_186662_g(TRAIN_RANGE))) {
         // A soldier qualifies when it is owned by this player, is below MAX_TIER and has the base
         // level required for its next tier. For example, a tier 1 soldier needs
         // upgradeLevelTier2, and a tier 2 soldier needs upgradeLevelTier3.
         if (soldier.func_70089_S() && player.func_110124_au().equals(soldier.getOwner().getUUID()) && getTier(soldier) < MAX_TIER
               && soldier.getLevelingStats().getBaseLevel() >= getRequiredLevel(getTier(soldier) + 1)) {
            ret.add(soldier);
         }
      }
      // The list is sorted by ascending cost. TRAIN_ALL and the enabling of the train-all button
      // both rely on the first entry being the cheapest.
      ret.sort(Comparator.comparingInt(Recruits::getCost));
      return ret;
   }

   private static void sendTrainPage(EntityPlayerMP player, NpcFaction governor, @Nullable ITextComponent answer) {
      List<NpcCombat> trainable = getTrainable(player, governor);
      ITextComponent text = new TextComponentTranslation(trainable.isEmpty() ? "gui.aw.recruits.none_to_train" : "gui.aw.recruits.train_intro",
            getRequiredLevel(2), AWDiplomacyStatics.upgradeCostTier2, getRequiredLevel(3), AWDiplomacyStatics.upgradeCostTier3, Coins.getName(), Coins.count(player));
      List<FactionDialogue.PageButton> buttons = new ArrayList<>();
      int total = 0;
      // The total includes every trainable soldier, but only the first PAGE_SIZE soldiers get
      // their own button.
      for (NpcCombat soldier : trainable) {
         total += getCost(soldier);
         if (buttons.size() < PAGE_SIZE) {
            buttons.add(new FactionDialogue.PageButton(new TextComponentTranslation("gui.aw.recruits.train_one", soldier.func_145748_c_(), soldier.getLevelingStats().getBaseLevel(),
                  getTier(soldier), getTier(soldier) + 1, getCost(soldier), Coins.getName()), TRAIN_ONE_PREFIX + soldier.func_145782_y(), Coins.count(player) >= getCost(soldier),
                  null));
         }
      }
      // The train-all button is offered only for two or more soldiers. It is enabled when the
      // cheapest upgrade, which is index 0 after sorting, is affordable, even if the full total is
      // not.
      if (trainable.size() > 1) {
         buttons.add(new FactionDialogue.PageButton(new TextComponentTranslation("gui.aw.recruits.train_all", trainable.size(), total, Coins.getName()), TRAIN_ALL,
               Coins.count(player) >= getCost(trainable.get(0)), null));
      }
      buttons.add(FactionDialogue.PageButton.back());
      FactionDialogue.showKingdomPage(player, governor, withAnswer(answer, text), buttons);
   }

   @Nullable
   private static NpcCombat findSoldier(EntityPlayerMP player, NpcFaction governor, int entityId) {
      // Going through getTrainable checks range, ownership, tier and level again at click time, so
      // an id taken from an older page cannot train an ineligible soldier.
      for (NpcCombat soldier : getTrainable(player, governor)) {
         if (soldier.func_145782_y() == entityId) {
            return soldier;
         }
      }
      return null;
   }

   private static ITextComponent train(EntityPlayerMP player, NpcCombat soldier) {
      int next = getTier(soldier) + 1;
      int cost = getCost(soldier);
      // Coins are taken first. If they are short, the gear and the tier are left unchanged.
      if (!Coins.take(player, cost)) {
         return new TextComponentTranslation("gui.aw.recruits.no_coins", cost, Coins.getName());
      }
      equip(soldier, next);
      soldier.getEntityData().func_74768_a(TAG_TIER, next);
      AncientWarfareNPC.LOG.info("{} trained a soldier to tier {} for {} coins", player.func_70005_c_(), next, cost);
      return new TextComponentTranslation("gui.aw.recruits.trained", soldier.func_145748_c_(), next);
   }

   /** The soldier's training tier; untiered recruits count as 1. */
   private static int getTier(NpcCombat soldier) {
      return Math.max(1, soldier.getEntityData().func_74762_e(TAG_TIER));
   }

   /**
    * Tier 3 or higher uses the tier 3 level. Any lower tier, including tier 2, uses the tier 2
    * level.
    */
   private static int getRequiredLevel(int tier) {
      return tier >= MAX_TIER ? AWDiplomacyStatics.upgradeLevelTier3 : AWDiplomacyStatics.upgradeLevelTier2;
   }

   /** The price of upgrading the soldier to the next tier. */
   private static int getCost(NpcCombat soldier) {
      // The price depends on the tier being reached. A tier 1 soldier reaching tier 2 costs
      // upgradeCostTier2, and a tier 2 soldier reaching tier 3 costs upgradeCostTier3.
      return getTier(soldier) + 1 >= MAX_TIER ? AWDiplomacyStatics.upgradeCostTier3 : AWDiplomacyStatics.upgradeCostTier2;
   }

   /** Gear the soldier with the gear for the tier, as slot=registry_name pairs. Replaced items are dropped on the server. */
   static void equip(NpcCombat soldier, int tier) {
      // The role comes from KingdomLook, so recruits and upgrades pick up the look that matches
      // their role.
      equip(soldier, tier, KingdomLook.getRole(soldier));
   }

   static void equip(NpcCombat soldier, int tier, String role) {
      // Kingdom look first; the configured tier gear is the fallback.
      String culture = KingdomLook.getCulture(soldier);
      // If the soldier has a culture and KingdomLook succeeds in equipping it, the configured
      // lists are not used at all.
      if (culture != null && KingdomLook.equip(soldier, culture, role, tier)) {
         return;
      }
      // Tier 3 or higher uses the tier 3 list and tier 2 uses the tier 2 list. Every other value,
      // including zero or negative tiers, uses the tier 1 list.
      String[] entries = tier >= MAX_TIER ? AWDiplomacyStatics.recruitTier3Equipment : (tier == 2 ? AWDiplomacyStatics.recruitTier2Equipment : AWDiplomacyStatics.recruitTier1Equipment);
      for (String entry : entries) {
         // The entry is split at its first "=" only, and entries without one are skipped. For
         // example, " Head = minecraft:iron_helmet " gives the slot "head" and the item
         // "minecraft:iron_helmet" after trimming.
         String[] parts = entry.trim().split("=", 2);
         if (parts.length != 2) {
            continue;
         }
         EntityEquipmentSlot slot;
         try {
            // The slot name is lower-cased before lookup. An unknown name throws, and that entry
            // is logged and skipped.
            slot = EntityEquipmentSlot.func_188451_a(parts[0].trim().toLowerCase(Locale.ROOT));
         } catch (IllegalArgumentException e) {
            AncientWarfareNPC.LOG.warn("Unknown equipment slot in recruit equipment: {}", entry);
            continue;
         }
         Item item = Item.func_111206_d(parts[1].trim());
         if (item == null) {
            AncientWarfareNPC.LOG.warn("Unknown item in recruit equipment: {}", entry);
            continue;
         }
         ItemStack old = soldier.func_184582_a(slot);
         if (!old.func_190926_b() && !soldier.field_70170_p.field_72995_K) {
            soldier.func_70099_a(old.func_77946_l(), 0.5F);
         }
         // Each listed slot receives a new stack of one item, replacing whatever was there before.
         soldier.func_184201_a(slot, new ItemStack(item));
      }
   }

   /** A free spot with solid ground near the given position, or the position itself if none is found. */
   private static BlockPos findStandable(World world, BlockPos around) {
      for (int attempt = 0; attempt < 24; attempt++) {
         // The search makes up to 24 random columns within 4 blocks of the starting point along x
         // and z. Each column is scanned from 2 blocks above down to 3 below, and the first spot
         // that passes all three block checks is returned.
         BlockPos column = around.func_177982_a(world.field_73012_v.nextInt(9) - 4, 0, world.field_73012_v.nextInt(9) - 4);
         for (int dy = 2; dy >= -3; dy--) {
            BlockPos candidate = column.func_177981_b(dy);
            if (world.func_175623_d(candidate) && world.func_175623_d(candidate.func_177984_a()) && world.func_180495_p(candidate.func_177977_b()).func_185913_b()) {
               return candidate;
            }
         }
      }
      return around;
   }

   /** The dialogue page with the result of the last action on top, in yellow. */
   private static ITextComponent withAnswer(@Nullable ITextComponent answer, ITextComponent text) {
      // A null or empty answer returns the page unchanged, so a rejected count or a refresh with
      // no reply shows only the page text.
      if (answer == null || answer.func_150260_c().isEmpty()) {
         return text;
      }
      ITextComponent colored = answer.func_150259_f();
      colored.func_150256_b().func_150238_a(TextFormatting.YELLOW);
      // A blank line separates the coloured reply from the page text below it.
      return new TextComponentString("").func_150257_a(colored).func_150258_a("\n\n").func_150257_a(text);
   }

   /**
    * Malformed numbers give -1, which is outside every valid recruit count.
    */
   private static int parse(String text) {
      try {
         return Integer.parseInt(text);
      } catch (NumberFormatException e) {
         return -1;
      }
   }
}
