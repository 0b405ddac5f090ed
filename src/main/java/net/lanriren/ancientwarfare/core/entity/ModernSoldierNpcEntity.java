/*
 * Defines an infantry NPC whose type and subtype are both fixed to "modern_soldier", adds two
 * vertical-range target goals, and handles right-click interaction. Both goals filter candidates
 * through canAttackTarget, which needs NpcTargeting.canHarm plus either automatic hostility or a
 * faction NPC that is hostile to this one. Interaction tries food first, then lets a command baton
 * toggle selection, and otherwise opens the NPC inventory menu; the last two need command
 * permission and act only when the level's f_46443_ flag is false.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.npc.NpcTargeting;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.item.CommandBatonItem;
import net.lanriren.ancientwarfare.core.menu.NpcInventoryMenu;

/**
 * Modern infantry NPC built on the shared WeaponOperatorNpcEntity behaviour.
 */
public class ModernSoldierNpcEntity extends WeaponOperatorNpcEntity {

    public ModernSoldierNpcEntity(final EntityType<? extends ModernSoldierNpcEntity> entityType, final Level level) {
        super(entityType, level);
        // The getters are overridden to return constants, so these calls only bring the synced
        // values in line with them.
        setNpcType("modern_soldier");
        setNpcSubtype("modern_soldier");
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Faction NPCs get priority 2, ahead of the general LivingEntity goal at 3; both use a
        // 96.0 range and the same filter.
        f_21346_.m_25352_(2,
                new VerticalRangeTargetGoal<>(this, FactionNpcEntity.class, 10, false, false, this::canAttackTarget, 96.0));
        f_21346_.m_25352_(3, new VerticalRangeTargetGoal<>(this, LivingEntity.class, 10, false, false,
                this::canAttackTarget, 96.0));
    }

    private boolean canAttackTarget(final LivingEntity target) {
        return NpcTargeting.canHarm(this, target) && (NpcTargeting.isAutomaticHostile(this, target)
                || target instanceof FactionNpcEntity faction && faction.isHostileTowards(this));
    }

    @Override
    public void m_7378_(final CompoundTag tag) {
        super.m_7378_(tag);
        // The parent load may have restored a different type from the tag; writing the constant
        // getters back forces the synced values to "modern_soldier" again.
        setNpcType(getNpcType());
        setNpcSubtype(getNpcSubtype());
    }

    @Override
    protected InteractionResult m_6071_(final Player player, final InteractionHand hand) {
        if (tryAcceptFood(player, hand)) {
            // Fed NPCs stop here, so holding food never also toggles selection or opens the menu.
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        if (player.m_21120_(hand).m_41720_() instanceof CommandBatonItem) {
            if (!m_9236_().f_46443_ && hasCommandPermission(player)) {
                CommandBatonItem.toggleNpcSelection(player.m_21120_(hand), player, this);
            }
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        if (!m_9236_().f_46443_ && hasCommandPermission(player)) {
            // The buffer carries this entity's m_19879_ value alongside the menu.
            AWCorePlatform.openMenu(player,
                    new SimpleMenuProvider((id, inventory, opened) -> new NpcInventoryMenu(id, inventory, this),
                            m_5446_()),
                    buffer -> buffer.writeInt(m_19879_()));
        }
        return InteractionResult.m_19078_(m_9236_().f_46443_);
    }

    @Override
    public boolean isSiegeEngineerProfession() {
        return false;
    }

    @Override
    public boolean isCombatGroupEligible() {
        return true;
    }

    @Override
    public boolean canReceiveAttackCommand() {
        return true;
    }

    @Override
    public String getNpcType() {
        return "modern_soldier";
    }

    @Override
    public String getNpcSubtype() {
        return "modern_soldier";
    }

    @Override
    public Component m_5677_() {
        return Component.m_237115_("entity.ancientwarfare.modern_soldier");
    }
}
