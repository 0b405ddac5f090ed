/*
 * A pushable cargo cart entity that a player can ride, steer, open as a 216-slot chest, damage,
 * and pack back into an item. Material level and health live in synced entity data, so the health
 * getters and setters always clamp against the current level's maximum. Driver input from
 * setVehicleInput is read by updateVehicleMotion, which also advances wheelRotation from the
 * distance actually moved. Storage and the six upgrade slots are saved and loaded through
 * saveCartData and loadCartData, which the item packing path reuses. The packing flag must be set
 * before removal so contents are not both packed and dropped.
 */
package net.lanriren.ancientwarfare.core.entity;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.item.ChestPushcartItem;
import net.lanriren.ancientwarfare.core.item.VehicleArmorItem;
import net.lanriren.ancientwarfare.core.menu.ChestPushcartMenu;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ChestPushcartEntity extends Entity implements GeoEntity, Container {
	/**
	 * Material levels run 0 to 4, which is the range getMaterialLevel and setMaterialLevel clamp
	 * to.
	 */
	public static final int VARIANT_COUNT = 5;
	public static final int STORAGE_SLOT_COUNT = 216;
	public static final int UPGRADE_SLOT_COUNT = 6;

	private static final EntityDataAccessor<Integer> MATERIAL_LEVEL = SynchedEntityData.m_135353_(ChestPushcartEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Float> VEHICLE_HEALTH = SynchedEntityData.m_135353_(ChestPushcartEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Integer> HURT_FLASH_TICKS = SynchedEntityData.m_135353_(ChestPushcartEntity.class, EntityDataSerializers.f_135028_);

	private static final Component MENU_TITLE = Component.m_237115_("container.ancientwarfare.chest_pushcart");

	/**
	 * Only one of the two animations plays at a time, because both controllers test the same
	 * 0.0004 velocity threshold from opposite sides.
	 */
	private static final RawAnimation WHEEL_ROLL = RawAnimation.begin().thenLoop("animation.ancientwarfare.chest_pushcart.wheel_roll");
	private static final RawAnimation HITCH_RAISE = RawAnimation.begin().thenPlayAndHold("animation.ancientwarfare.chest_pushcart.hitch_raise");

	private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
	private final NonNullList<ItemStack> storageItems = NonNullList.m_122780_(STORAGE_SLOT_COUNT, ItemStack.f_41583_);
	private final NonNullList<ItemStack> upgradeItems = NonNullList.m_122780_(UPGRADE_SLOT_COUNT, ItemStack.f_41583_);

	private boolean packing;

	protected float inputForward;
	protected float inputTurn;

	public float wheelRotation;
	public float wheelRotationPrev;

	public ChestPushcartEntity(EntityType<? extends ChestPushcartEntity> type, Level level) {
		super(type, level);
		this.f_19850_ = true;
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		controllers.add(new AnimationController<>(this, "wheel", 0, this::wheelAnimation));
		controllers.add(new AnimationController<>(this, "hitch", 0, this::hitchAnimation));
	}

	/**
	 * Plays the looping wheel roll only while the velocity measure is above 0.0004, so a cart that
	 * is nearly still stops spinning its wheels.
	 */
	private PlayState wheelAnimation(AnimationState<ChestPushcartEntity> state) {
		if (this.m_20184_().m_165925_() > 0.0004D) {
			state.setAnimation(WHEEL_ROLL);
			return PlayState.CONTINUE;
		}
		return PlayState.STOP;
	}

	/**
	 * Holds the raised hitch pose at or below the same 0.0004 threshold, the exact complement of
	 * wheelAnimation.
	 */
	private PlayState hitchAnimation(AnimationState<ChestPushcartEntity> state) {
		if (this.m_20184_().m_165925_() <= 0.0004D) {
			state.setAnimation(HITCH_RAISE);
			return PlayState.CONTINUE;
		}
		return PlayState.STOP;
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return animationCache;
	}

	@Override
	protected void m_8097_() {
		f_19804_.m_135372_(MATERIAL_LEVEL, 0);
		// Starting health matches level 0's maximum, so a fresh cart begins at full health.
		f_19804_.m_135372_(VEHICLE_HEALTH, maxHealthForLevel(0));
		f_19804_.m_135372_(HURT_FLASH_TICKS, 0);
	}

	public int getMaterialLevel() {
		// Clamping on read keeps any out-of-range synced value inside the 0 to 4 level range.
		return Math.max(0, Math.min(4, f_19804_.m_135370_(MATERIAL_LEVEL)));
	}

	/**
	 * A cart at full health stays full after the level change; a damaged cart keeps its health,
	 * clamped to the new maximum. For example, a full cart with a maximum of 40 moving to a level
	 * whose maximum is 60 ends at 60, while one at 30 stays at 30.
	 */
	public void setMaterialLevel(int level) {
		// The old maximum must be read before the level is written, because getMaxHealth follows
		// the synced level.
		int oldLevel = getMaterialLevel();
		float oldMaxHealth = maxHealthForLevel(oldLevel);
		float oldHealth = getHealth();
		f_19804_.m_135381_(MATERIAL_LEVEL, Math.max(0, Math.min(4, level)));
		if (oldHealth >= oldMaxHealth) {
			setHealth(getMaxHealth());
		}
		else {
			setHealth(oldHealth);
		}
	}

	public float getHealth() {
		return f_19804_.m_135370_(VEHICLE_HEALTH);
	}

	public float getMaxHealth() {
		return maxHealthForLevel(getMaterialLevel());
	}

	public void setHealth(float health) {
		f_19804_.m_135381_(VEHICLE_HEALTH, Math.max(0.0F, Math.min(getMaxHealth(), health)));
	}

	public float getArmor() {
		return armorForLevel(getMaterialLevel());
	}

	public int getHurtFlashTicks() {
		return f_19804_.m_135370_(HURT_FLASH_TICKS);
	}

	protected void setHurtFlashTicks(int ticks) {
		f_19804_.m_135381_(HURT_FLASH_TICKS, Math.max(0, ticks));
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// The hurt flash set on damage counts down by one per call until it reaches zero.
		if (getHurtFlashTicks() > 0) {
			setHurtFlashTicks(getHurtFlashTicks() - 1);
		}
		// The previous wheel angle is saved before motion runs, so rendering can blend between the
		// old and new angles.
		wheelRotationPrev = wheelRotation;
		updateVehicleMotion();
	}

	/**
	 * The rider's input sets horizontal velocity directly. Without forward input, horizontal speed
	 * decays by 0.65 with a rider and by 0.85 without one. Gravity of 0.08 is applied, then the
	 * entity moves, then friction is applied.
	 */
	protected void updateVehicleMotion() {
		LivingEntity rider = m_6688_();
		if (m_20160_() && rider != null) {
			float forward = inputForward;
			float turn = inputTurn;
			if (Math.abs(turn) > 0.0001F) {
				// A full turn input of 1 lowers yaw by 4 degrees per call, and body and head yaw
				// are then matched to it.
				m_146922_(m_146908_() - turn * 4.0F);
				m_5616_(m_146908_());
				m_5618_(m_146908_());
			}
			f_19859_ = m_146908_();
			if (Math.abs(forward) > 0.0001F) {
				// Reversing is slower than driving forward. At yaw 0 a forward input of 1 gives a
				// z velocity of 0.185, and an input of -1 gives -0.08. Vertical velocity is kept
				// unchanged.
				double speed = forward > 0.0F ? 0.185D : 0.080D;
				double yaw = Math.toRadians(m_146908_());
				double motion = forward * speed;
				m_20334_(-Math.sin(yaw) * motion, m_20184_().f_82480_, Math.cos(yaw) * motion);
				f_19812_ = true;
			}
			else {
				m_20256_(m_20184_().m_82542_(0.65D, 1.0D, 0.65D));
			}
		}
		else {
			m_20256_(m_20184_().m_82542_(0.85D, 1.0D, 0.85D));
		}

		if (!m_20068_()) {
			m_20256_(m_20184_().m_82520_(0.0D, -0.08D, 0.0D));
		}

		double startX = m_20185_();
		double startZ = m_20189_();
		m_6478_(MoverType.SELF, m_20184_());
		// Vertical velocity is zeroed when the ground check passes and scaled by 0.98 otherwise.
		// Horizontal velocity is always scaled by 0.91.
		m_20256_(m_20184_().m_82542_(0.91D, m_20096_() ? 0.0D : 0.98D, 0.91D));
		// Distance travelled along the facing direction drives the wheel spin
		double yaw = Math.toRadians(m_146908_());
		// The forward distance is the position change projected on the facing vector (-sin yaw,
		// cos yaw). Moving 0.1 straight ahead adds 11 to wheelRotation, and moving backward spins
		// the wheels the other way.
		double forwardDistance = (m_20185_() - startX) * -Math.sin(yaw) + (m_20189_() - startZ) * Math.cos(yaw);
		wheelRotation += (float) (forwardDistance * 110.0D);
	}

	@Override
	protected void m_19956_(Entity passenger, Entity.MoveFunction moveFunction) {
		if (m_20363_(passenger)) {
			// The fixed offset is rotated by the cart's yaw, converted from degrees to radians. At
			// yaw 0 the rider sits 1.75 along +z, the same direction forward input drives the
			// cart.
			Vec3 offset = getPassengerOffset().m_82524_(-m_146908_() * 0.017453292F);
			moveFunction.m_20372_(passenger, m_20185_() + offset.f_82479_, m_20186_() + offset.f_82480_, m_20189_() + offset.f_82481_);
		}
	}

	public void setVehicleInput(float forward, float turn) {
		// Inputs are clamped to -1..1, which bounds the speed and turn rate in
		// updateVehicleMotion.
		inputForward = Math.max(-1.0F, Math.min(1.0F, forward));
		inputTurn = Math.max(-1.0F, Math.min(1.0F, turn));
	}

	public LivingEntity m_6688_() {
		Entity passenger = m_146895_();
		return passenger instanceof LivingEntity ? (LivingEntity) passenger : null;
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// Once packing has started, all damage is refused, so a packed cart cannot be hurt again
		// before removal.
		if (m_6673_(source) || m_213877_() || packing) {
			return false;
		}
		// On the client the hit is reported as accepted but health is left to the server's synced
		// value.
		if (m_9236_().f_46443_) {
			return true;
		}
		// Sources carrying the first tag skip both armor steps. All others pass first through
		// level armor and then through the upgrade armor in applyVehicleArmorReductions.
		float adjustedDamage = source.m_269533_(DamageTypeTags.f_268490_) ? amount
				: applyVehicleArmorReductions(source, getDamageAfterArmor(amount, getArmor(), 0.0F));
		setHealth(getHealth() - adjustedDamage);
		setHurtFlashTicks(8);
		m_5834_();
		if (getHealth() <= 0.0F) {
			// Reaching zero health removes the cart as KILLED, which goes through the removal
			// override below and drops its contents.
			m_20153_();
			m_142687_(Entity.RemovalReason.KILLED);
		}
		return true;
	}

	/**
	 * Each armor upgrade adds its general reduction, raised to its fire or explosive value when
	 * the source has that tag and the value is larger. The total is capped at 80 and treated as a
	 * percentage. For example, three pieces of 30 sum to 90, are capped at 80, and leave 20% of
	 * the damage.
	 */
	private float applyVehicleArmorReductions(DamageSource source, float damage) {
		float reduction = 0.0F;
		for (ItemStack stack : upgradeItems) {
			VehicleArmorItem.Type armor = VehicleArmorItem.fromStack(stack);
			if (armor == null) {
				continue;
			}
			float armorReduction = armor.generalReduction();
			if (source.m_269533_(DamageTypeTags.f_268745_)) {
				armorReduction = Math.max(armorReduction, armor.fireReduction());
			}
			if (source.m_269533_(DamageTypeTags.f_268415_)) {
				armorReduction = Math.max(armorReduction, armor.explosiveReduction());
			}
			reduction += armorReduction;
		}
		return damage * (1.0F - Math.min(reduction, 80.0F) / 100.0F);
	}

	public InteractionResult m_6096_(Player player, InteractionHand hand) {
		if (!m_9236_().f_46443_) {
			if (player.m_6144_()) {
				// The entity id written to the buffer lets the receiving side find this cart for
				// its copy of the menu.
				AWCorePlatform.openMenu(player, new SimpleMenuProvider((containerId, playerInventory, openingPlayer) ->
						new ChestPushcartMenu(containerId, playerInventory, this), getMenuTitle()), buffer -> buffer.writeInt(m_19879_()));
			}
			else {
				player.m_20329_(this);
			}
		}
		// The result depends on which side handled the interaction.
		return InteractionResult.m_19078_(m_9236_().f_46443_);
	}

	public Container upgrades() {
		// A new wrapper is made on each call, but it holds the same list, so changes made through
		// it reach the cart's upgrade slots.
		return new ListBackedContainer(upgradeItems);
	}

	protected Component getMenuTitle() {
		return MENU_TITLE;
	}

	protected Vec3 getPassengerOffset() {
		return new Vec3(0.0D, 0.35D, 1.75D);
	}

	protected ItemStack createPackedItem() {
		// The item type is chosen by material level, and the full cart state is stored under the
		// ChestPushcartData key so placing the item can restore it.
		ItemStack stack = new ItemStack(ChestPushcartItem.itemForMaterialLevel(getMaterialLevel()));
		CompoundTag tag = new CompoundTag();
		saveCartData(tag);
		stack.m_41784_().m_128365_("ChestPushcartData", tag);
		return stack;
	}

	public boolean packIntoItem(Player player) {
		if (m_9236_().f_46443_ || !m_6084_()) {
			return false;
		}
		ItemStack stack = createPackedItem();
		boolean accepted = player.m_36356_(stack);
		if (!accepted) {
			// If the player's inventory does not accept the item, it is spawned from the cart
			// instead.
			m_19983_(stack);
		}
		if (player instanceof ServerPlayer) {
			((ServerPlayer) player).f_36096_.m_38946_();
			((ServerPlayer) player).f_36095_.m_38946_();
			((ServerPlayer) player).m_6915_();
		}
		// packing must be set before removal so the removal override skips dropping the contents
		// already stored in the item.
		packing = true;
		m_146870_();
		return true;
	}

	public void loadCartData(CompoundTag tag) {
		// The level is set before health so that health is clamped against the new level's
		// maximum. Missing health falls back to full.
		setMaterialLevel(tag.m_128451_("MaterialLevel"));
		setHealth(tag.m_128441_("Health") ? tag.m_128457_("Health") : getMaxHealth());
		storageItems.clear();
		upgradeItems.clear();
		if (tag.m_128441_("Storage")) {
			ContainerHelper.m_18980_(tag.m_128469_("Storage"), storageItems);
		}
		else {
			// Without a Storage subtag, items are read from the root tag itself.
			ContainerHelper.m_18980_(tag, storageItems);
		}
		if (tag.m_128441_("Upgrades")) {
			ContainerHelper.m_18980_(tag.m_128469_("Upgrades"), upgradeItems);
		}
	}

	public void saveCartData(CompoundTag tag) {
		tag.m_128405_("MaterialLevel", getMaterialLevel());
		tag.m_128350_("Health", getHealth());
		CompoundTag storageTag = new CompoundTag();
		ContainerHelper.m_18973_(storageTag, storageItems);
		tag.m_128365_("Storage", storageTag);
		CompoundTag upgradeTag = new CompoundTag();
		ContainerHelper.m_18973_(upgradeTag, upgradeItems);
		tag.m_128365_("Upgrades", upgradeTag);
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		loadCartData(tag);
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		saveCartData(tag);
	}

	@Override
	public void m_142687_(Entity.RemovalReason reason) {
		// Contents of both storage and upgrades drop only on the server, when the reason's check
		// passes and the cart is not being packed.
		if (!packing && !m_9236_().f_46443_ && reason.m_146965_()) {
			Containers.m_18998_(m_9236_(), this, this);
			Containers.m_18998_(m_9236_(), this, upgrades());
		}
		super.m_142687_(reason);
	}

	@Override
	public boolean m_6087_() {
		return true;
	}

	@Override
	public int m_6643_() {
		return storageItems.size();
	}

	@Override
	public boolean m_7983_() {
		for (ItemStack stack : storageItems) {
			if (!stack.m_41619_()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public ItemStack m_8020_(int slot) {
		return isValidSlot(slot) ? storageItems.get(slot) : ItemStack.f_41583_;
	}

	@Override
	public ItemStack m_7407_(int slot, int amount) {
		ItemStack removed = isValidSlot(slot) ? ContainerHelper.m_18969_(storageItems, slot, amount) : ItemStack.f_41583_;
		if (!removed.m_41619_()) {
			m_6596_();
		}
		return removed;
	}

	@Override
	public ItemStack m_8016_(int slot) {
		return isValidSlot(slot) ? ContainerHelper.m_18966_(storageItems, slot) : ItemStack.f_41583_;
	}

	@Override
	public void m_6836_(int slot, ItemStack stack) {
		if (isValidSlot(slot)) {
			storageItems.set(slot, stack);
			// The stack is stored first and then trimmed in place to the slot limit.
			if (stack.m_41613_() > m_6893_()) {
				stack.m_41764_(m_6893_());
			}
			m_6596_();
		}
	}

	@Override
	public void m_6596_() {
	}

	@Override
	public boolean m_6542_(Player player) {
		// 64 is a squared distance, so the menu stays usable within 8 blocks of a living cart.
		return m_6084_() && player.m_20280_(this) < 64.0D;
	}

	@Override
	public void m_6211_() {
		storageItems.clear();
		m_6596_();
	}

	private boolean isValidSlot(int slot) {
		return slot >= 0 && slot < storageItems.size();
	}

	protected float maxHealthForLevel(int level) {
		return VehicleDurability.cargoHealth(level);
	}

	protected float armorForLevel(int level) {
		return VehicleDurability.cargoArmor(level);
	}

	private static float getDamageAfterArmor(float damage, float armor, float toughness) {
		// Armor cancels between a fifth of itself and armor minus damage over (2 + toughness/4),
		// capped at 20, with each point worth 4%. For example, damage 10, armor 8 and toughness 0
		// give max(1.6, 3) = 3, so the result is 10 × 0.88 = 8.8.
		float armorReduction = Math.min(20.0F, Math.max(armor / 5.0F, armor - damage / (2.0F + toughness / 4.0F)));
		return damage * (1.0F - armorReduction / 25.0F);
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return AWCorePlatform.createEntitySpawnPacket(this);
	}

	/**
	 * A fixed-size view over a shared list with the same slot bounds checks as the cart's storage.
	 * It writes straight into the list it was given.
	 */
	private static final class ListBackedContainer implements Container {
		private final NonNullList<ItemStack> items;

		private ListBackedContainer(NonNullList<ItemStack> items) {
			this.items = items;
		}

		@Override
		public int m_6643_() {
			return items.size();
		}

		@Override
		public boolean m_7983_() {
			for (ItemStack stack : items) {
				if (!stack.m_41619_()) {
					return false;
				}
			}
			return true;
		}

		@Override
		public ItemStack m_8020_(int slot) {
			return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_;
		}

		@Override
		public ItemStack m_7407_(int slot, int amount) {
			return slot >= 0 && slot < items.size() ? ContainerHelper.m_18969_(items, slot, amount) : ItemStack.f_41583_;
		}

		@Override
		public ItemStack m_8016_(int slot) {
			return slot >= 0 && slot < items.size() ? ContainerHelper.m_18966_(items, slot) : ItemStack.f_41583_;
		}

		@Override
		public void m_6836_(int slot, ItemStack stack) {
			if (slot >= 0 && slot < items.size()) {
				items.set(slot, stack);
				if (stack.m_41613_() > m_6893_()) {
					stack.m_41764_(m_6893_());
				}
			}
		}

		@Override
		public void m_6596_() {
		}

		@Override
		public boolean m_6542_(Player player) {
			return true;
		}

		@Override
		public void m_6211_() {
			items.clear();
		}
	}
}
