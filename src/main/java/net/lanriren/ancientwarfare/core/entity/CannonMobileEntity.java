/*
 * Defines a wheeled variant of the turret stand that plays a looping wheel animation while it
 * moves, seats its rider at a yaw-rotated offset, and packs into an item that carries its saved
 * cart data. It answers the stand's hooks with its own menu title, seat offset, mobile flag and
 * packed item. m_20242_(false) is applied in the constructor and again before every inherited
 * m_8119_ call.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.item.CannonMobileItem;

import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

public class CannonMobileEntity extends CannonTurretStandEntity {
	private static final Component MENU_TITLE = Component.m_237115_("container.ancientwarfare.cannon_mobile");
	private static final RawAnimation WHEEL_ROLL = RawAnimation.begin()
			.thenLoop("animation.ancientwarfare.cannon_mobile.wheel_roll");

	public CannonMobileEntity(EntityType<? extends CannonMobileEntity> entityType, Level level) {
		super(entityType, level);
		m_20242_(false);
	}

	@Override
	protected boolean isMobileCannon() {
		return true;
	}

	@Override
	public void m_8119_() {
		// Reapplied on each call before the inherited logic, so a change to this flag made
		// elsewhere lasts only until the next call.
		m_20242_(false);
		super.m_8119_();
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// Zero transition ticks, and the wheel controller is registered before the inherited ones.
		controllers.add(new AnimationController<>(this, "wheel", 0, this::wheelAnimation));
		super.registerControllers(controllers);
	}

	private PlayState wheelAnimation(AnimationState<CannonMobileEntity> state) {
		// Motion at or below 0.0004 stops the loop, so slight drift does not keep the wheels
		// turning.
		if (m_20184_().m_165925_() > 0.0004D) {
			state.setAnimation(WHEEL_ROLL);
			return PlayState.CONTINUE;
		}
		return PlayState.STOP;
	}

	@Override
	protected Component getMenuTitle() {
		return MENU_TITLE;
	}

	@Override
	protected Vec3 getPassengerOffset() {
		// Local seat position, 0.35 up and 2.45 along negative z, before it is rotated by yaw in
		// m_19956_.
		return new Vec3(0.0D, 0.35D, -2.45D);
	}

	@Override
	protected void m_19956_(Entity rider, MoveFunction moveFunction) {
		if (m_20363_(rider)) {
			// Negates m_146908_ and converts degrees to radians before rotating the offset, so the
			// seat turns with the cannon; at yaw 0 the rider sits at exactly (0, 0.35, -2.45) from
			// the entity.
			Vec3 offset = getPassengerOffset().m_82524_(-m_146908_() * ((float) Math.PI / 180F));
			moveFunction.m_20372_(rider, m_20185_() + offset.f_82479_, m_20186_() + offset.f_82480_, m_20189_() + offset.f_82481_);
		}
	}

	@Override
	protected ItemStack createPackedItem() {
		// The item is picked by material level so the packed form keeps its tier; saveCartData
		// fills a fresh tag stored on the stack under CannonMobileData.
		ItemStack stack = new ItemStack(CannonMobileItem.itemForMaterialLevel(getMaterialLevel()));
		CompoundTag tag = new CompoundTag();
		saveCartData(tag);
		stack.m_41784_().m_128365_("CannonMobileData", tag);
		return stack;
	}
}
