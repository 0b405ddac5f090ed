/*
 * Builds a faction NPC with the priest role that carries an item in its main hand and registers a
 * panic goal plus a nested healing goal after the shared goals. The healing goal searches an
 * 8-block-inflated box around the priest for same-faction allies that need healing, turns the
 * priest's head toward one, and restores 1.0 each tick while it is close enough.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.npc.FactionNpcRole;

public class FactionPriestNpcEntity extends FactionNpcEntity {

    public FactionPriestNpcEntity(EntityType<? extends FactionPriestNpcEntity> entityType, Level level) {
        super(entityType, level, FactionNpcRole.PRIEST);
        // The main-hand item is set before applyFactionDefaults runs, so those defaults see the
        // priest already holding it.
        m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42517_));
        applyFactionDefaults();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return m_21552_()
                .m_22268_(Attributes.f_22276_, 40.0D)
                .m_22268_(Attributes.f_22279_, 0.375D)
                .m_22268_(Attributes.f_22277_, 35.0D);
    }

    @Override
    protected void m_8099_() {
        addSharedGoals();
        // Panic at priority 1 outranks healing at priority 2, so the priest flees before it heals.
        f_21345_.m_25352_(1, new PanicGoal(this, 1.2D));
        f_21345_.m_25352_(2, new HealFactionAllyGoal(this));
    }

    private static class HealFactionAllyGoal extends Goal {

        private final FactionPriestNpcEntity priest;
        private int cooldown;

        private HealFactionAllyGoal(FactionPriestNpcEntity priest) {
            this.priest = priest;
            // Claiming only LOOK lets healing run alongside goals that use the movement flags.
            m_7021_(EnumSet.of(Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            // Starting from 0, the first check passes and resets to 40; the next 40 checks count
            // 40 down to 1 and fail, so a search happens once every 41 checks.
            if (cooldown-- > 0) {
                return false;
            }
            cooldown = 40;
            return findWoundedAlly() != null;
        }

        @Override
        public boolean m_8045_() {
            // Continuing skips the cooldown, so healing lasts as long as someone still qualifies.
            return findWoundedAlly() != null;
        }

        @Override
        public void m_8037_() {
            LivingEntity ally = findWoundedAlly();
            if (ally == null) {
                return;
            }
            priest.m_21563_().m_148051_(ally);
            // Outside the 36.0 threshold the priest only keeps looking at the ally, without
            // healing it.
            if (priest.m_20280_(ally) <= 36.0D) {
                ally.m_5634_(1.0F);
                priest.swingWeapon();
            }
        }

        private LivingEntity findWoundedAlly() {
            List<FactionNpcEntity> allies = priest.m_9236_()
                    .m_6443_(FactionNpcEntity.class, priest.m_20191_().m_82400_(8.0D),
                            ally -> ally != priest
                                    && ally.m_6084_()
                                    && ally.getFactionName().equals(priest.getFactionName())
                                    && ally.m_21223_() < ally.m_21233_());
            // The first match is taken in the order the level returns them, not the nearest or the
            // most hurt.
            return allies.isEmpty() ? null : allies.get(0);
        }
    }
}
