/*
 * Defines a player-owned priest NPC that obeys move commands and resurrects dead NPCs recorded by
 * its town hall. Interaction feeds it, toggles command-baton selection, or opens its inventory
 * menu. The move and resurrection goals share priority 2 and the MOVE/LOOK flags. The move goal
 * only runs under a MOVE command and the resurrection goal only runs under NONE, so the current
 * command decides between them. While a resurrection is claimed, resurrectionDeployment is true,
 * and hasActiveResurrectionDeployment exposes that to the package.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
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
import net.lanriren.ancientwarfare.core.item.NpcSpawnerItem;
import net.lanriren.ancientwarfare.core.menu.NpcInventoryMenu;
import net.lanriren.ancientwarfare.core.tile.TownHallBlockEntity;

public class PriestNpcEntity extends PlayerOwnedNpcEntity {
	private boolean resurrectionDeployment;

	public PriestNpcEntity(EntityType<? extends PriestNpcEntity> entityType, Level level) {
		super(entityType, level);
		this.setNpcType("priest");
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.m_21552_()
				.m_22268_(Attributes.f_22276_, 20.0D)
				.m_22268_(Attributes.f_22279_, 0.25D)
				.m_22268_(Attributes.f_22277_, 24.0D);
	}

	@Override
	protected void m_8099_() {
		this.f_21345_.m_25352_(0, NpcWaterEscape.floatFallback(this));
		this.f_21345_.m_25352_(2, new MoveToCommandGoal(this, 1.0D, 2.0D));
		this.f_21345_.m_25352_(2, new ResurrectionGoal(this, 1.0D, 4.0D));
		this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
		this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
	}

	@Override
	protected InteractionResult m_6071_(Player player, InteractionHand hand) {
		if (this.tryAcceptFood(player, hand)) {
			return InteractionResult.m_19078_(this.m_9236_().f_46443_);
		}
		if (player.m_21120_(hand).m_41720_() instanceof CommandBatonItem) {
			if (!this.m_9236_().f_46443_ && this.hasCommandPermission(player)) {
				CommandBatonItem.toggleNpcSelection(player.m_21120_(hand), player, this);
			}
			return InteractionResult.m_19078_(this.m_9236_().f_46443_);
		}
		if (!this.m_9236_().f_46443_ && this.hasCommandPermission(player)) {
			AWCorePlatform.openMenu(player, new SimpleMenuProvider((containerId, inventory, openedPlayer)
					-> new NpcInventoryMenu(containerId, inventory, this), this.m_5446_()), buffer -> buffer.writeInt(this.m_19879_()));
		}
		return InteractionResult.m_19078_(this.m_9236_().f_46443_);
	}

	@Override
	public String getNpcType() {
		return "priest";
	}

	@Override
	public String getNpcSubtype() {
		return "";
	}

	@Override
	public Component m_5677_() {
		return Component.m_237115_("entity.ancientwarfare.priest");
	}

	boolean hasActiveResurrectionDeployment() {
		return this.resurrectionDeployment;
	}

	private static class MoveToCommandGoal extends Goal {
		private final PriestNpcEntity priest;
		private final double speedModifier;
		private final double stopDistanceSq;
		private BlockPos target;

		private MoveToCommandGoal(PriestNpcEntity priest, double speedModifier, double stopDistance) {
			this.priest = priest;
			this.speedModifier = speedModifier;
			this.stopDistanceSq = stopDistance * stopDistance;
			this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
		}

		@Override
		public boolean m_8036_() {
			if (this.priest.getCurrentCommand() != NpcCommandType.MOVE) {
				return false;
			}
			this.target = this.priest.getCommandTarget();
			// A target equal to BlockPos.f_121853_ never starts the goal, and it only starts when
			// more than 2 blocks away (4 squared). Closer, the move is done.
			if (!BlockPos.f_121853_.equals(this.target) && this.distanceToTargetSq() <= this.stopDistanceSq) {
				this.priest.clearCommand();
				return false;
			}
			return !BlockPos.f_121853_.equals(this.target) && this.distanceToTargetSq() > this.stopDistanceSq;
		}

		@Override
		public boolean m_8045_() {
			return this.priest.getCurrentCommand() == NpcCommandType.MOVE
					&& this.target != null
					&& this.distanceToTargetSq() > this.stopDistanceSq;
		}

		@Override
		public void m_8037_() {
			this.priest.m_21563_().m_24946_(this.target.m_123341_() + 0.5D, this.target.m_123342_(), this.target.m_123343_() + 0.5D);
			this.priest.m_21573_().m_26519_(this.target.m_123341_() + 0.5D, this.target.m_123342_(), this.target.m_123343_() + 0.5D,
					this.priest.playerWalkNavigationSpeed());
		}

		@Override
		public void m_8041_() {
			// Only arrival clears the MOVE command. If another goal interrupts the walk, the
			// command is kept and the goal can start again later.
			if (this.priest.getCurrentCommand() == NpcCommandType.MOVE && this.target != null && this.distanceToTargetSq() <= this.stopDistanceSq) {
				this.priest.clearCommand();
			}
			this.target = null;
			this.priest.m_21573_().m_26573_();
		}

		private double distanceToTargetSq() {
			return this.priest.m_20275_(this.target.m_123341_() + 0.5D, this.target.m_123342_(), this.target.m_123343_() + 0.5D);
		}
	}

	private static class ResurrectionGoal extends Goal {
		/**
		 * Between claim attempts, 200 ticks must pass; 100 ticks of ritual are needed within
		 * range.
		 */
		private static final int CHECK_INTERVAL_TICKS = 200;
		private static final int RESURRECTION_TIME_TICKS = 100;
		private final PriestNpcEntity priest;
		private final double speedModifier;
		private final double actionDistanceSq;
		private TownHallBlockEntity.NpcDeathEntry entry;
		/**
		 * Starting at −200 lets the first claim attempt happen as soon as the tick count reaches
		 * 0.
		 */
		private int lastCheckTick = -CHECK_INTERVAL_TICKS;
		private int resurrectionTicks;

		private ResurrectionGoal(PriestNpcEntity priest, double speedModifier, double actionDistance) {
			this.priest = priest;
			this.speedModifier = speedModifier;
			this.actionDistanceSq = actionDistance * actionDistance;
			this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
		}

		@Override
		public boolean m_8036_() {
			// An owner command or a missing town hall blocks resurrection entirely.
			if (this.priest.getCurrentCommand() != NpcCommandType.NONE || !this.priest.hasTownHall()) {
				return false;
			}
			// An already claimed entry restarts without waiting for the check interval.
			if (this.entry != null) {
				return true;
			}
			if (this.priest.f_19797_ - this.lastCheckTick < CHECK_INTERVAL_TICKS) {
				return false;
			}
			this.lastCheckTick = this.priest.f_19797_;
			TownHallBlockEntity townHall = this.townHall();
			// The claimed entry and the deployment flag are set only when the town hall hands one
			// out; an empty claim still uses up this interval.
			return townHall != null && townHall.claimResurrection()
					.map(claimed -> {
						this.entry = claimed;
						this.priest.resurrectionDeployment = true;
						return true;
					})
					.orElse(false);
		}

		@Override
		public boolean m_8045_() {
			return this.entry != null && this.priest.getCurrentCommand() == NpcCommandType.NONE && this.priest.hasTownHall();
		}

		@Override
		public void m_8037_() {
			TownHallBlockEntity townHall = this.townHall();
			if (townHall == null || this.entry == null) {
				// Losing the town hall stops the goal at once, releasing the claim where possible.
				this.m_8041_();
				return;
			}
			BlockPos pos = this.priest.getTownHallPos();
			// An action distance of 4 becomes 16 squared, measured to the centre of the town hall
			// block.
			double distanceSq = this.priest.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D);
			if (distanceSq > this.actionDistanceSq) {
				// Walking away resets the ritual, so all 100 ticks must be spent in range without
				// a break.
				this.resurrectionTicks = 0;
				this.priest.m_21563_().m_24946_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);
				this.priest.m_21573_().m_26519_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D,
						this.priest.playerWalkNavigationSpeed());
				return;
			}

			this.priest.m_21573_().m_26573_();
			this.priest.m_21563_().m_24946_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);
			// Swings and plays the sound at ticks 0, 20, 40, 60 and 80, which is five times before
			// completion.
			if (this.resurrectionTicks % 20 == 0) {
				this.priest.m_6674_(InteractionHand.MAIN_HAND);
				this.priest.m_9236_().m_5594_(null, this.priest.m_20183_(), SoundEvents.f_11887_, SoundSource.NEUTRAL, 0.6F, 1.2F);
			}
			this.resurrectionTicks++;
			if (this.resurrectionTicks < RESURRECTION_TIME_TICKS) {
				return;
			}

			this.resurrect(townHall);
		}

		@Override
		public void m_8041_() {
			// Returns an unfinished claim to the town hall. After a completed resurrection, entry
			// is already null, so only the flag and navigation are reset.
			TownHallBlockEntity townHall = this.townHall();
			if (townHall != null && this.entry != null) {
				townHall.releaseResurrection(this.entry);
			}
			this.entry = null;
			this.resurrectionTicks = 0;
			this.priest.resurrectionDeployment = false;
			this.priest.m_21573_().m_26573_();
		}

		private void resurrect(TownHallBlockEntity townHall) {
			// Rebuilds the NPC from the spawner stack saved in the death entry. Anything that
			// isn't a PlayerOwnedNpcEntity counts as a failed spawn.
			Mob created = NpcSpawnerItem.createNpcFromStack(this.priest.m_9236_(), this.entry.spawnerStack());
			PlayerOwnedNpcEntity restored = created instanceof PlayerOwnedNpcEntity ownedNpc ? ownedNpc : null;
			boolean spawned = false;
			if (restored != null) {
				restored.setOwner(this.priest.getOwner().orElse(null));
				// Restored NPCs come back at half their maximum health but never below 1; for
				// example, 20 gives 10.
				restored.m_21153_(Math.max(1.0F, restored.m_21233_() / 2.0F));
				restored.m_7678_(this.priest.m_20185_(), this.priest.m_20186_(), this.priest.m_20189_(), this.priest.m_146908_(), this.priest.m_146909_());
				restored.m_20334_(0.0D, 0.0D, 0.0D);
				spawned = this.priest.m_9236_().m_7967_(restored);
			}
			// The town hall is told whether the spawn succeeded, so it can decide what happens to
			// the entry.
			townHall.completeResurrection(this.entry, spawned);
			// Clearing entry makes the continue check fail next tick, and the stop handler then
			// skips releasing this finished entry.
			this.entry = null;
			this.resurrectionTicks = 0;
		}

		private TownHallBlockEntity townHall() {
			// Gives null unless the priest has a town hall and the block entity at that position
			// is a TownHallBlockEntity.
			return this.priest.hasTownHall() && this.priest.m_9236_().m_7702_(this.priest.getTownHallPos()) instanceof TownHallBlockEntity townHall
					? townHall
					: null;
		}
	}
}
