/*
 * Base for player-owned NPCs that can join combat groups and work a siege weapon, which is held by
 * siegeBrain and reached through the three weapon accessors. An entity weapon counts as deployed
 * only while it is alive and the NPC either has the siege engineer profession or rides it. Each
 * server step drops an entity weapon that fails this test. A commander also drives its combat
 * group after the parent step. A MOVE command walks to a block centre and is cleared within two
 * blocks.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.EnumSet;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.npc.NpcCommandType;
import net.lanriren.ancientwarfare.core.common.siege.SiegeWeaponControl;

public abstract class WeaponOperatorNpcEntity extends PlayerOwnedNpcEntity {
  protected final SiegeEngineerBrain siegeBrain = new SiegeEngineerBrain(this);

  protected WeaponOperatorNpcEntity(EntityType<? extends WeaponOperatorNpcEntity> type, Level level) {
    super(type, level);
  }

  /**
   * Same builder as the trader's except for the third value: 120.0 instead of 24.0.
   */
  public static AttributeSupplier.Builder createAttributes() {
    return m_21552_()
      .m_22268_(Attributes.f_22276_, 20.0D)
      .m_22268_(Attributes.f_22279_, 0.25D)
      .m_22268_(Attributes.f_22277_, 120.0D);
  }

  @Override
  public boolean isCombatGroupEligible() {
    return true;
  }

  @Override
  protected void m_8099_() {
    this.f_21345_.m_25352_(0, NpcWaterEscape.floatFallback(this));
    this.f_21345_.m_25352_(2, new MoveToCommandGoal(this));
    // Combat group following sits between the command move at 2 and the looking goals, so a MOVE
    // order can pre-empt it when their flags overlap.
    this.f_21345_.m_25352_(5, new CombatGroupFollowGoal(this));
    this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
    this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
  }

  public Optional<SiegeWeaponControl> getSiegeWeapon() {
    return siegeBrain.getSiegeWeapon();
  }

  public void setSiegeWeapon(SiegeWeaponControl weapon) {
    siegeBrain.setSiegeWeapon(weapon);
  }

  public void clearSiegeWeapon() {
    siegeBrain.clearSiegeWeapon();
  }

  @Override
  protected boolean hasActiveWeaponDeployment() {
    // A weapon that is not an entity counts whenever one is assigned. An entity weapon must be
    // alive and either worked by a siege engineer or ridden by this NPC.
    return getSiegeWeapon()
      .filter(weapon -> !(weapon instanceof Entity entity)
        || (entity.m_6084_() && (this.isSiegeEngineerProfession() || this.m_20202_() == entity)))
      .isPresent();
  }

  @Override
  public void m_8107_() {
    if (!this.m_9236_().f_46443_) {
      // This filter is the exact complement of the entity case in hasActiveWeaponDeployment, so
      // any entity weapon that check would reject is cleared here.
      this.siegeBrain.getSiegeWeapon()
        .filter(weapon -> weapon instanceof Entity entity
          && (!entity.m_6084_() || (!this.isSiegeEngineerProfession() && this.m_20202_() != entity)))
        .ifPresent(weapon -> this.clearSiegeWeapon());
    }
    super.m_8107_();
    // Runs after the parent step and is not limited to the server side.
    if (this.isCombatGroupCommander()) {
      CombatGroupController.tick(this);
    }
  }

  private static final class MoveToCommandGoal extends Goal {
    private final WeaponOperatorNpcEntity npc;
    private BlockPos target;

    private MoveToCommandGoal(WeaponOperatorNpcEntity npc) {
      this.npc = npc;
      this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
      if (this.npc.getCurrentCommand() != NpcCommandType.MOVE) {
        return false;
      }
      this.target = this.npc.getCommandTarget();
      // 4.0 is two blocks squared. Inside it the move counts as done and the command is dropped.
      if (!BlockPos.f_121853_.equals(this.target) && this.distanceToTargetSq() <= 4.0D) {
        this.npc.clearCommand();
        return false;
      }
      return !BlockPos.f_121853_.equals(this.target) && this.distanceToTargetSq() > 4.0D;
    }

    @Override
    public boolean m_8045_() {
      return this.npc.getCurrentCommand() == NpcCommandType.MOVE
        && this.target != null
        && this.distanceToTargetSq() > 4.0D;
    }

    @Override
    public void m_8037_() {
      this.npc.m_21563_().m_24946_(this.target.m_123341_() + 0.5D, this.target.m_123342_(), this.target.m_123343_() + 0.5D);
      // Moves at a fixed speed factor of 1.0, unlike the trader, which takes its speed from
      // playerWalkNavigationSpeed.
      this.npc.m_21573_().m_26519_(this.target.m_123341_() + 0.5D, this.target.m_123342_(), this.target.m_123343_() + 0.5D, 1.0D);
    }

    @Override
    public void m_8041_() {
      // As in the start check, the command is cleared only on arrival. An interrupted goal leaves
      // MOVE set.
      if (this.npc.getCurrentCommand() == NpcCommandType.MOVE && this.target != null && this.distanceToTargetSq() <= 4.0D) {
        this.npc.clearCommand();
      }
      this.target = null;
      (this.npc).m_21573_().m_26573_();
    }

    private double distanceToTargetSq() {
      return this.npc.m_20275_(this.target.m_123341_() + 0.5D, this.target.m_123342_(), this.target.m_123343_() + 0.5D);
    }
  }
}
