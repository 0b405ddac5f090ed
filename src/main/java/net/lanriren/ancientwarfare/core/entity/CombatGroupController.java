/*
 * On each server tick of a commander holding a baton in combat-group mode, turns the baton's
 * selected UUIDs into eligible members and gives each a formation offset from the commander.
 * Dragon groups get offsets scaled by the largest dragon and stop there. Hippogryph groups use a
 * centred grid, and all other groups use rows by rank: melee in front, then archers, then siege
 * engineers. For groups other than dragon groups, idle members are then spread over enemies near
 * the commander, with a per-target count steering later members away from crowded targets.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.lanriren.ancientwarfare.core.common.npc.NpcCommandType;
import net.lanriren.ancientwarfare.core.common.npc.NpcTargeting;
import net.lanriren.ancientwarfare.core.compat.IceAndFireDragonCompat;
import net.lanriren.ancientwarfare.core.item.CommandBatonItem;

/** Server-side formation and target coordination for commanded NPC combat groups. */
final class CombatGroupController {
    private static final int FORMATION_COLUMNS = 4;
    private static final double FORMATION_SPACING = 3.25D;
    private static final double HIPPOGRYPH_FORMATION_SPACING = 5.0D;
    /**
     * Half-width in blocks by which the commander's bounding box is inflated to find candidate
     * enemies.
     */
    private static final double ENGAGEMENT_SEARCH_RANGE = 40.0D;

    private CombatGroupController() {}

    /**
     * Stops on the client, when the main-hand item is not in combat-group mode, or when nothing is
     * selected; dragon groups return before target coordination.
     */
    static void tick(PlayerOwnedNpcEntity commander) {
        if (commander.m_9236_().f_46443_ || !(commander.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        ItemStack baton = commander.m_21205_();
        if (!CommandBatonItem.isCombatGroupMode(baton)) {
            return;
        }

        List<UUID> selected = CommandBatonItem.getCombatGroupNpcs(baton);
        if (selected.isEmpty()) {
            return;
        }
        List<GroupMember> members = resolveMembers(level, commander, selected);
        boolean dragonGroup = commander.isDragonRiderCombatGroupCommander();
        boolean hippogryphGroup = commander.isHippogryphCombatGroupCommander();
        if (dragonGroup) {
            assignDragonFormation(commander, members);
            return;
        }
        assignFormation(commander, members, hippogryphGroup);
        coordinateEngagement(commander, members);
    }

    /**
     * A member must be loaded in this level, alive, not the commander, share the commander's owner
     * and be eligible. In a dragon, hippogryph or hippocampus group it must ride that kind of
     * mount; in a plain group it must ride none of them. A siege-engineer commander takes only
     * siege engineers, and other commanders are never members.
     */
    private static List<GroupMember> resolveMembers(ServerLevel level,
                                                    PlayerOwnedNpcEntity commander,
                                                    List<UUID> selected) {
        List<GroupMember> members = new ArrayList<>();
        boolean dragonGroup = commander.isDragonRiderCombatGroupCommander();
        boolean hippogryphGroup = commander.isHippogryphCombatGroupCommander();
        boolean hippocampusGroup = commander.isHippocampusCombatGroupCommander();
        for (int order = 0; order < selected.size(); order++) {
            Entity entity = level.m_8791_(selected.get(order));
            if (!(entity instanceof PlayerOwnedNpcEntity npc)
                    || npc == commander
                    || !npc.m_6084_()
                    || !npc.getOwner().equals(commander.getOwner())
                    || !npc.isCombatGroupEligible()
                    || (dragonGroup ? !(npc instanceof CombatNpcEntity dragon && dragon.isLogicalDragonRider())
                            : hippogryphGroup ? !(npc instanceof CombatNpcEntity hippogryph && hippogryph.isHippogryphRider()) :
                              hippocampusGroup ? !(npc instanceof CombatNpcEntity hippocampus && hippocampus.isHippocampusRider()) :
                              npc.isLogicalDragonRider() || npc.isHippogryphRider() || npc.isHippocampusRider())
                    || (commander.isSiegeEngineerProfession() && !npc.isSiegeEngineerProfession())
                    || npc.isCombatGroupCommander()
                    || !npc.canJoinCombatGroup(commander)) {
                continue;
            }
            // order is the index in the baton list, so skipped entries leave gaps; with selected
            // [a, missing, c], c keeps order 2.
            members.add(new GroupMember(npc, formationRank(npc), order));
        }
        // Sorting by rank and then by selection order keeps placement stable from one tick to the
        // next.
        members.sort(Comparator.comparingInt(GroupMember::rank).thenComparingInt(GroupMember::selectionOrder));
        return members;
    }

    private static void assignDragonFormation(PlayerOwnedNpcEntity commander, List<GroupMember> members) {
        double size = dragonSize(commander);
        for (GroupMember member : members) {
            size = Math.max(size, dragonSize(member.npc()));
        }
        // Example: a largest size of 10 gives max(9, 11) = 11; riders without a mount leave the
        // floor of 9.
        double spacing = Math.max(9.0D, size * 0.80D + 3.0D);
        for (GroupMember member : members) {
            // Uses the selection order rather than the list position. Index 0 gets side -0.65 and
            // rear 1.0, index 2 gets outer 1, side -1.8 and rear 1.55, and index 5 gets side 0.65
            // and rear 2.55, each multiplied by spacing.
            int index = member.selectionOrder();
            int outer = (index % FORMATION_COLUMNS) / 2;
            double side = (index % 2 == 0 ? -1.0D : 1.0D) * (0.65D + outer * 1.15D);
            double rear = 1.0D + (index / FORMATION_COLUMNS) * 1.55D + outer * 0.55D;
            member.npc().assignCombatGroupFormation(commander, spacing * side, spacing * rear);
        }
    }

    private static double dragonSize(PlayerOwnedNpcEntity rider) {
        Entity mount = DragonRiderController.getLogicalMount(rider);
        // 0 when the rider has no logical mount, so such riders never widen the spacing.
        return mount == null ? 0.0D : IceAndFireDragonCompat.size(mount);
    }

    private static void assignFormation(PlayerOwnedNpcEntity commander,
                                         List<GroupMember> members,
                                         boolean hippogryphGroup) {
        // Rows of up to four are centred on the commander. With six members, row 1 sits at
        // laterals -7.5, -2.5, 2.5 and 7.5 with rear 5, and row 2 has columnCount 2, giving
        // laterals -2.5 and 2.5 with rear 10.
        if (hippogryphGroup) {
            for (int index = 0; index < members.size(); index++) {
                int row = index / FORMATION_COLUMNS + 1;
                int columnCount = Math.min(FORMATION_COLUMNS, members.size() - (row - 1) * FORMATION_COLUMNS);
                int column = index % FORMATION_COLUMNS;
                double lateral = (column - (columnCount - 1) / 2.0D) * HIPPOGRYPH_FORMATION_SPACING;
                members.get(index).npc().assignCombatGroupFormation(
                        commander, lateral, row * HIPPOGRYPH_FORMATION_SPACING);
            }
            return;
        }
        // Shared across ranks so each rank starts behind the last row of the one before, and an
        // empty rank uses no row. Five melee and two archers give melee rows 1 and 2, then archers
        // at ±1.625 with rear 9.75.
        int rearRow = 1;
        for (int rank = 0; rank <= 2; rank++) {
            int formationRank = rank;
            List<GroupMember> roleMembers = members.stream()
                    .filter(member -> member.rank() == formationRank)
                    .toList();
            for (int start = 0; start < roleMembers.size(); start += FORMATION_COLUMNS) {
                int rowSize = Math.min(FORMATION_COLUMNS, roleMembers.size() - start);
                for (int column = 0; column < rowSize; column++) {
                    double lateral = (column - (rowSize - 1) / 2.0D) * FORMATION_SPACING;
                    roleMembers.get(start + column).npc().assignCombatGroupFormation(
                            commander, lateral, rearRow * FORMATION_SPACING);
                }
                rearRow++;
            }
        }
    }

    private static void coordinateEngagement(PlayerOwnedNpcEntity commander, List<GroupMember> members) {
        LivingEntity commanderTarget = commander.m_5448_();
        // With no harmable commander target, members keep whatever targets they already have.
        if (!NpcTargeting.canHarm(commander, commanderTarget)) {
            return;
        }

        AABB searchBox = commander.m_20191_().m_82400_(ENGAGEMENT_SEARCH_RANGE);
        List<LivingEntity> nearbyEnemies = new ArrayList<>(commander.m_9236_().m_6443_(
                LivingEntity.class,
                searchBox,
                target -> target instanceof FactionNpcEntity || NpcTargeting.isAutomaticHostile(commander, target)));
        // The commander's target stays a candidate even when it lies outside the box or fails the
        // hostility filter.
        if (!nearbyEnemies.contains(commanderTarget)) {
            nearbyEnemies.add(commanderTarget);
        }
        Map<UUID, Integer> assignments = new HashMap<>();
        // Starts at 1, counting the commander's own attack on its target.
        assignments.put(commanderTarget.m_20148_(), 1);

        for (GroupMember groupMember : members) {
            PlayerOwnedNpcEntity member = groupMember.npc();
            LivingEntity currentTarget = member.m_5448_();
            // Only members with no command and no live target are retargeted; members already
            // fighting are just counted at the else branch.
            if (member.getCurrentCommand() == NpcCommandType.NONE
                    && (currentTarget == null || !currentTarget.m_6084_())) {
                // Siege engineers search 96 blocks; others use the larger of 24 and their m_21133_
                // value for Attributes.f_22277_.
                double range = member.isSiegeEngineerProfession()
                        ? 96.0D
                        : Math.max(24.0D, member.m_21133_(Attributes.f_22277_));
                // Hippogryph and hippocampus members only ever take the commander's target; if it
                // is not valid for a member, that member stays idle this tick.
                if (commander.isHippogryphCombatGroupCommander()) {
                    if (validTargetFor(member, commanderTarget, true)) {
                        member.m_6710_(commanderTarget);
                        assignments.merge(commanderTarget.m_20148_(), 1, Integer::sum);
                    }
                    continue;
                }
                if (commander.isHippocampusCombatGroupCommander()) {
                    if (validTargetFor(member, commanderTarget, true)) {
                        member.m_6710_(commanderTarget);
                        assignments.merge(commanderTarget.m_20148_(), 1, Integer::sum);
                    }
                    continue;
                }
                // Score is squared distance plus 144 for each attacker already assigned. A target
                // 10 blocks away with one attacker scores 244, and one 14 blocks away with none
                // scores 196, so the farther, free target is chosen.
                LivingEntity chosen = nearbyEnemies.stream()
                        .filter(target -> validTargetFor(member, target, target == commanderTarget))
                        .filter(target -> member.m_20280_(target) <= range * range)
                        .min(Comparator.comparingDouble(target -> member.m_20280_(target)
                                + assignments.getOrDefault(target.m_20148_(), 0) * 12.0D * 12.0D))
                        .orElse(null);
                if (chosen != null) {
                    member.m_6710_(chosen);
                    // Counts the assignment only if m_6710_ actually left the target set, so a
                    // refused target does not crowd others away.
                    if (member.m_5448_() == chosen) {
                        assignments.merge(chosen.m_20148_(), 1, Integer::sum);
                    }
                }
            } else if (currentTarget != null && currentTarget.m_6084_()) {
                assignments.merge(currentTarget.m_20148_(), 1, Integer::sum);
            }
        }
    }

    /**
     * The commanded target needs only canHarm; any other target must also be hostile towards the
     * member.
     */
    private static boolean validTargetFor(PlayerOwnedNpcEntity member,
                                          LivingEntity target,
                                          boolean commandedTarget) {
        if (!NpcTargeting.canHarm(member, target)) {
            return false;
        }
        if (commandedTarget) {
            return true;
        }
        if (target instanceof FactionNpcEntity factionNpc) {
            return factionNpc.isHostileTowards(member);
        }
        return NpcTargeting.isAutomaticHostile(member, target);
    }

    /**
     * The siege check comes first, so a siege engineer holding a bow still ranks 2.
     */
    private static int formationRank(PlayerOwnedNpcEntity npc) {
        if (npc.isSiegeEngineerProfession()) {
            return 2;
        }
        if (npc.m_21205_().m_41720_() instanceof BowItem
                || npc.m_21205_().m_41720_() instanceof CrossbowItem) {
            return 1;
        }
        return 0;
    }

    private record GroupMember(PlayerOwnedNpcEntity npc, int rank, int selectionOrder) {
    }
}
