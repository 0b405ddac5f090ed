/*
 * A player-owned NPC of type "trader" that stays put unless commanded, walks to a commanded block
 * and answers player clicks. On each server tick with no command, no food fetching and no GUI
 * pause, its navigation is stopped before the parent tick runs, so only the move goal at priority
 * 2 makes it travel. That goal reads the MOVE command target, walks to the block's horizontal
 * centre and clears the command once within two blocks. Clicks go first to food, then to a command
 * baton's selection toggle, then to the inventory menu or a message.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.npc.NpcCommandType;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.item.CommandBatonItem;
import net.lanriren.ancientwarfare.core.menu.NpcInventoryMenu;

public class TraderNpcEntity extends PlayerOwnedNpcEntity {
  public TraderNpcEntity(EntityType<? extends TraderNpcEntity> type, Level level) {
    super(type, level);
    setNpcType("trader");
  }

  /**
   * Three base attribute values are set on the builder from m_21552_. The third, 24.0, is the only
   * one that differs from the weapon operator's, which uses 120.0.
   */
  public static AttributeSupplier.Builder createAttributes() {
    return m_21552_()
      .m_22268_(Attributes.f_22276_, 20.0D)
      .m_22268_(Attributes.f_22279_, 0.25D)
      .m_22268_(Attributes.f_22277_, 24.0D);
  }

  @Override
  protected void m_8099_() {
    // Lower numbers win in the goal selector, so water escape can pre-empt the command move at 2,
    // and both can pre-empt the looking goals at 6 and 7.
    this.f_21345_.m_25352_(0, NpcWaterEscape.floatFallback(this));
    this.f_21345_.m_25352_(2, new MoveToCommandGoal(this, 1.0D, 2.0D));
    this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
    this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
  }

  @Override
  public void m_8119_() {
    // Runs only when f_46443_ is false. An idle trader has any path stopped on every tick, but
    // fetching food or a paused GUI leaves its navigation alone.
    if (!this.m_9236_().f_46443_
        && this.getCurrentCommand() == NpcCommandType.NONE
        && !this.isGettingFood()
        && !this.isGuiInteractionPaused()) {
      (this).m_21573_().m_26573_();
    }
    super.m_8119_();
  }

  @Override
  protected InteractionResult m_6071_(Player player, InteractionHand hand) {
    // Food handling comes first and ends the interaction when it accepts the item.
    if (this.tryAcceptFood(player, hand)) {
      return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }
    if (player.m_21120_(hand).m_41720_() instanceof CommandBatonItem) {
      // Only players with command permission change the baton selection, but the click is consumed
      // either way.
      if (!this.m_9236_().f_46443_ && this.hasCommandPermission(player)) {
        CommandBatonItem.toggleNpcSelection(player.m_21120_(hand), player, this);
      }
      return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }
    if (!this.m_9236_().f_46443_) {
      if (this.hasCommandPermission(player)) {
        // The entity id is written into the menu's extra data, beside the inventory menu built
        // around this trader.
        AWCorePlatform.openMenu(player,
          new SimpleMenuProvider((id, inventory, menuPlayer) -> new NpcInventoryMenu(id, inventory, this), (this).m_5446_()), buf -> buf.writeInt(this.m_19879_()));
      } else {
        // Players without command permission get a status message instead of a menu.
        player.m_5661_(Component.m_237115_("guistrings.npc.trade.not_ported_yet"), true);
      }
    }
    return InteractionResult.m_19078_(this.m_9236_().f_46443_);
  }

  @Override
  public String getNpcType() {
    return "trader";
  }

  @Override
  public String getNpcSubtype() {
    return "";
  }

  @Override
  public Component m_5677_() {
    return Component.m_237115_("entity.ancientwarfare.trader");
  }

  private static class MoveToCommandGoal extends Goal {
    private final TraderNpcEntity trader;
    private final double speedModifier;
    private final double stopDistanceSq;
    private BlockPos target;

    /**
     * The stop distance is squared once so later checks can compare squared distances; the trader
     * passes 2.0, which gives 4.0.
     */
    private MoveToCommandGoal(TraderNpcEntity trader, double speedModifier, double stopDistance) {
      this.trader = trader;
      this.speedModifier = speedModifier;
      this.stopDistanceSq = stopDistance * stopDistance;
      m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
      if (this.trader.getCurrentCommand() != NpcCommandType.MOVE) {
        return false;
      }
      // The target is read again from the command each time this start check runs.
      this.target = this.trader.getCommandTarget();
      // The origin block counts as no target. Within the stop distance the move is done.
      if (!BlockPos.f_121853_.equals(this.target) && this.distanceToTargetSq() <= this.stopDistanceSq) {
        this.trader.clearCommand();
        return false;
      }
      // Example: for a target of (10,64,10), distances are measured to (10.5,64,10.5). A trader at
      // z 13.5 is at 9.0 > 4.0, so the goal starts. At z 11.5 it is at 1.0, so the check above
      // clears the command instead.
      return !BlockPos.f_121853_.equals(this.target) && this.distanceToTargetSq() > this.stopDistanceSq;
    }

    @Override
    public boolean m_8045_() {
      // Running ends once the trader is inside the stop distance, and the stop method below then
      // clears the command.
      return this.trader.getCurrentCommand() == NpcCommandType.MOVE
        && this.target != null
        && this.distanceToTargetSq() > this.stopDistanceSq;
    }

    @Override
    public void m_8037_() {
      // Repeated every tick toward the target fixed when the goal started, at its horizontal
      // centre and floor height.
      this.trader.m_21563_().m_24946_(this.target.m_123341_() + 0.5D, this.target.m_123342_(), this.target.m_123343_() + 0.5D);
      this.trader.m_21573_().m_26519_(this.target.m_123341_() + 0.5D, this.target.m_123342_(), this.target.m_123343_() + 0.5D, (this.trader).playerWalkNavigationSpeed());
    }

    @Override
    public void m_8041_() {
      // The command is cleared only when the goal ends inside the stop distance. If another goal
      // interrupts it, MOVE stays set and this goal can start again later.
      if (this.trader.getCurrentCommand() == NpcCommandType.MOVE && this.target != null && this.distanceToTargetSq() <= this.stopDistanceSq) {
        this.trader.clearCommand();
      }
      // Navigation is stopped whenever the goal ends, whether the trader arrived or not.
      this.target = null;
      (this.trader).m_21573_().m_26573_();
    }

    private double distanceToTargetSq() {
      // Measured to the block's centre in x and z but to its bottom face in y.
      return this.trader.m_20275_(this.target.m_123341_() + 0.5D, this.target.m_123342_(), this.target.m_123343_() + 0.5D);
    }
  }
}
