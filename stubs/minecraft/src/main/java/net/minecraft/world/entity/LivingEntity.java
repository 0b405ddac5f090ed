// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
  /** Told of every death on a server level (the loader's start posts its death event here). */
  public static final List<BiConsumer<LivingEntity, DamageSource>> deathHooks = new CopyOnWriteArrayList<>();
  /** Asked as damage is dealt; the answer is the damage (the loader's start joins its hurt event here). */
  public static final List<HurtHook> hurtHooks = new CopyOnWriteArrayList<>();

  public interface HurtHook {
    float apply(LivingEntity entity, DamageSource source, float amount);
  }
  /** Asked before each hit on a server level; one answering false cancels the hit (the loader's start joins its event here). */
  public static final List<DamageHook> damageHooks = new CopyOnWriteArrayList<>();
  private final AttributeMap attributes;
  private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
  private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
  private float health;
  private float absorption;
  private LivingEntity lastHurtByMob;
  private int lastHurtByMobTime;
  private LivingEntity lastHurtMob;
  private int lastHurtMobTime;
  private float lastHurt;
  private ItemStack useItem = ItemStack.f_41583_;
  private InteractionHand useHand = InteractionHand.MAIN_HAND;
  private BlockPos sleepingPos;
  private boolean swinging;
  private int swingTime;
  protected int f_20919_;
  public boolean f_20890_;
  public int f_20916_;
  public float f_20883_;
  public float f_20884_;
  public float f_20885_;
  public Player f_20888_;

  protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
    super(type, level);
    this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
    this.health = m_21233_();
    for (EquipmentSlot slot : EquipmentSlot.values()) equipment.put(slot, ItemStack.f_41583_);
  }

  protected void m_8097_() {
  }

  // health and attributes

  public AttributeInstance m_21051_(Attribute attribute) {
    return attributes.m_22146_(attribute);
  }

  public double m_21133_(Attribute attribute) {
    return m_21051_(attribute).m_22135_();
  }

  public float m_21223_() {
    return health;
  }

  public void m_21153_(float health) {
    this.health = Math.max(0.0F, Math.min(health, m_21233_()));
  }

  public float m_21233_() {
    return (float) m_21133_(Attributes.f_22276_);
  }

  public void m_5634_(float amount) {
    if (health > 0.0F) m_21153_(health + amount);
  }

  public float m_6103_() {
    return absorption;
  }

  public boolean m_6084_() {
    return super.m_6084_() && health > 0.0F;
  }

  public boolean m_21224_() {
    return health <= 0.0F;
  }

  // A blocked hit does nothing; damage goes to absorption first, then health; no armor.
  public boolean m_6469_(DamageSource source, float amount) {
    if (m_6673_(source) || m_9236_() == null || m_9236_().f_46443_ || m_21224_()) return false;
    for (DamageHook hook : damageHooks) if (!hook.allow(this, source, amount)) return false;
    if (m_21275_(source)) return false;
    if (f_19802_ > 10) {
      if (amount <= lastHurt) return false;
      amount -= lastHurt;
      lastHurt += amount;
    } else {
      lastHurt = amount;
      f_19802_ = 20;
      f_20916_ = 10;
    }
    if (source.m_7639_() instanceof LivingEntity attacker) {
      m_6703_(attacker);
      attacker.lastHurtMob = this;
      attacker.lastHurtMobTime = attacker.f_19797_;
      if (attacker instanceof Player player) f_20888_ = player;
    }
    for (HurtHook hook : hurtHooks) amount = hook.apply(this, source, amount);
    float absorbed = Math.min(absorption, amount);
    absorption -= absorbed;
    m_21153_(health - (amount - absorbed));
    m_5834_();
    if (m_21224_()) m_6667_(source);
    return true;
  }

  public void m_6667_(DamageSource source) {
    if (m_213877_() || f_20890_) return;
    f_20890_ = true;
    if (m_9236_() != null && !m_9236_().f_46443_) {
      deathHooks.forEach(hook -> hook.accept(this, source));
      // This stub always passes looting 0 and hitByPlayer true, and drops no loot table or
      // experience; Minecraft works out looting from the killer and counts a player kill only
      // after a recent player hit.
      m_7472_(source, 0, true);
      m_5907_();
    }
  }

  protected void m_7472_(DamageSource source, int looting, boolean hitByPlayer) {
  }

  protected void m_5907_() {
  }

  // Blocks while it uses a shield, a hit whose direct source is on the side it faces.
  public boolean m_21275_(DamageSource source) {
    Entity direct = source.m_7640_();
    // This stub blocks from the first tick of use and compares height too; Minecraft only blocks
    // once the shield has been raised for five ticks, and checks only the horizontal direction.
    return m_6117_() && useItem.m_41720_() instanceof ShieldItem && direct != null
        && direct.m_20182_().m_82546_(m_20182_()).m_82526_(m_20252_(1.0F)) > 0.0D;
  }

  public boolean m_6779_(LivingEntity target) {
    // Difficulty is not checked here, while Minecraft also refuses attacks on players on Peaceful.
    return !(target instanceof Player player && (player.m_5833_() || player.m_7500_()));
  }

  public boolean m_7327_(Entity target) {
    lastHurtMob = target instanceof LivingEntity living ? living : lastHurtMob;
    lastHurtMobTime = f_19797_;
    return false;
  }

  public LivingEntity m_21188_() {
    return lastHurtByMob;
  }

  public void m_6703_(LivingEntity attacker) {
    lastHurtByMob = attacker;
    lastHurtByMobTime = f_19797_;
  }

  public int getLastHurtByMobTimestamp() {
    return lastHurtByMobTime;
  }

  public LivingEntity getLastHurtMob() {
    return lastHurtMob;
  }

  public int getLastHurtMobTimestamp() {
    return lastHurtMobTime;
  }

  protected SoundEvent m_7975_(DamageSource source) {
    return null;
  }

  public void m_147240_(double strength, double x, double z) {
    Vec3 motion = m_20184_();
    // Knockback resistance is not applied, and a zero strength still halves the motion; Minecraft
    // scales strength by that attribute and does nothing when the result is zero or less.
    Vec3 push = new Vec3(x, 0.0D, z).m_82541_().m_82490_(strength);
    m_20334_(motion.f_82479_ / 2.0D - push.f_82479_, m_20096_() ? Math.min(0.4D, motion.f_82480_ / 2.0D + strength) : motion.f_82480_,
        motion.f_82481_ / 2.0D - push.f_82481_);
    f_19812_ = true;
  }

  public boolean m_142582_(Entity other) {
    if (other.m_9236_() != m_9236_() || m_20280_(other) > 128.0D * 128.0D) return false;
    Vec3 from = m_146892_();
    Vec3 to = other.m_146892_();
    return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
  }

  public HumanoidArm m_5737_() {
    // This stub always answers RIGHT; in Minecraft each entity type decides, and a mob can be
    // left-handed.
    return HumanoidArm.RIGHT;
  }

  public MobType m_6336_() {
    return MobType.UNDEFINED;
  }

  // equipment and hands

  public ItemStack m_6844_(EquipmentSlot slot) {
    return equipment.get(slot);
  }

  public void m_8061_(EquipmentSlot slot, ItemStack stack) {
    equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack);
  }

  public ItemStack m_21120_(InteractionHand hand) {
    return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
  }

  public void m_21008_(InteractionHand hand, ItemStack stack) {
    m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
  }

  public ItemStack m_21205_() {
    return m_6844_(EquipmentSlot.MAINHAND);
  }

  public ItemStack m_21206_() {
    return m_6844_(EquipmentSlot.OFFHAND);
  }

  public void m_21166_(EquipmentSlot slot) {
  }

  public void m_21190_(InteractionHand hand) {
  }

  // A bow or crossbow shoots the arrows held in either hand; anything else has no ammo.
  public ItemStack m_6298_(ItemStack weapon) {
    if (!(weapon.m_41720_() instanceof BowItem || weapon.m_41720_() instanceof CrossbowItem)) return ItemStack.f_41583_;
    return m_21206_().m_150930_(Items.f_42412_) ? m_21206_() : m_21205_().m_150930_(Items.f_42412_) ? m_21205_() : ItemStack.f_41583_;
  }

  public void m_6674_(InteractionHand hand) {
    m_21011_(hand, false);
  }

  public void m_21011_(InteractionHand hand, boolean updateSelf) {
    swingTime = 0;
    swinging = true;
  }

  public float m_21324_(float partialTick) {
    return swinging ? Math.min(1.0F, (swingTime + partialTick) / 6.0F) : 0.0F;
  }

  public void m_6672_(InteractionHand hand) {
    ItemStack stack = m_21120_(hand);
    // No use duration is tracked here, so a use lasts until m_5810_; in Minecraft it also ends
    // when the item's use time runs out.
    if (!stack.m_41619_() && !m_6117_()) {
      useItem = stack;
      useHand = hand;
    }
  }

  public boolean m_6117_() {
    return !useItem.m_41619_();
  }

  public ItemStack m_21211_() {
    return useItem;
  }

  public InteractionHand m_7655_() {
    return useHand;
  }

  public void m_5810_() {
    useItem = ItemStack.f_41583_;
  }

  // effects

  public boolean m_7292_(MobEffectInstance effect) {
    MobEffectInstance old = effects.get(effect.m_19544_());
    // An equal or stronger effect replaces the old one outright here; Minecraft merges the two,
    // for instance keeping the longer duration when amplifiers are equal.
    if (old != null && old.m_19564_() > effect.m_19564_()) return false;
    effects.put(effect.m_19544_(), effect);
    return true;
  }

  public Collection<MobEffectInstance> m_21220_() {
    return effects.values();
  }

  // sleeping

  public boolean m_5803_() {
    return sleepingPos != null;
  }

  public void m_5802_(BlockPos pos) {
    sleepingPos = pos;
    m_6034_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.6875D, pos.m_123343_() + 0.5D);
  }

  public Optional<BlockPos> m_21257_() {
    return Optional.ofNullable(sleepingPos);
  }

  public void m_5796_() {
    sleepingPos = null;
  }

  // ticking and movement

  public void m_8119_() {
    super.m_8119_();
    if (f_20916_ > 0) f_20916_--;
    if (swinging && ++swingTime >= 6) swinging = false;
    // Air stops at -20 with no drowning damage in this stub; Minecraft deals damage at -20, resets
    // air to 0 and slows the loss with respiration.
    m_20301_(m_5842_() ? Math.max(-20, m_20146_() - 1) : Math.min(m_6062_(), m_20146_() + 4));
    if (f_19802_ > 0) f_19802_--;
    for (Iterator<MobEffectInstance> it = effects.values().iterator(); it.hasNext();) {
      if (!it.next().tick()) it.remove();
    }
    f_20884_ = f_20883_;
    if (m_21224_()) {
      if (++f_20919_ >= 20 && !m_213877_()) m_142687_(RemovalReason.KILLED);
    } else {
      m_8107_();
    }
  }

  // Simple motion: gravity while airborne, then friction.
  public void m_8107_() {
    if (m_20159_()) return;
    Vec3 motion = m_20184_();
    if (!m_20068_() && !m_20096_()) motion = motion.m_82520_(0.0D, -0.08D, 0.0D);
    if (motion.m_82556_() > 1.0E-7D) m_6478_(MoverType.SELF, motion);
    double friction = m_20096_() ? 0.546D : 0.91D;
    m_20334_(motion.f_82479_ * friction, m_20096_() ? 0.0D : motion.f_82480_ * 0.98D, motion.f_82481_ * friction);
  }

  public void m_5618_(float yBodyRot) {
    f_20883_ = yBodyRot;
  }

  public void m_5616_(float yHeadRot) {
    f_20885_ = yHeadRot;
  }

  // saving

  protected void m_7380_(CompoundTag tag) {
    tag.m_128350_("Health", health);
    tag.m_128350_("AbsorptionAmount", absorption);
    tag.m_128405_("HurtTime", f_20916_);
    CompoundTag items = new CompoundTag();
    equipment.forEach((slot, stack) -> {
      if (!stack.m_41619_()) items.m_128365_(slot.m_20751_(), stack.m_41739_(new CompoundTag()));
    });
    tag.m_128365_("Equipment", items);
    tag.m_128365_("Attributes", attributes.save());
    CompoundTag saved = new CompoundTag();
    // Effects are keyed 0, 1, 2 and so on in a compound, while Minecraft saves ActiveEffects as a
    // list.
    for (MobEffectInstance effect : effects.values()) saved.m_128365_(String.valueOf(saved.m_128431_().size()), effect.save());
    tag.m_128365_("ActiveEffects", saved);
  }

  protected void m_7378_(CompoundTag tag) {
    attributes.load(tag.m_128469_("Attributes"));
    if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health"));
    absorption = tag.m_128457_("AbsorptionAmount");
    f_20916_ = tag.m_128451_("HurtTime");
    CompoundTag items = tag.m_128469_("Equipment");
    for (EquipmentSlot slot : EquipmentSlot.values()) {
      m_8061_(slot, items.m_128441_(slot.m_20751_()) ? ItemStack.m_41712_(items.m_128469_(slot.m_20751_())) : ItemStack.f_41583_);
    }
    effects.clear();
    CompoundTag saved = tag.m_128469_("ActiveEffects");
    for (String key : saved.m_128431_()) {
      MobEffectInstance effect = MobEffectInstance.load(saved.m_128469_(key));
      if (effect != null) effects.put(effect.m_19544_(), effect);
    }
  }

  public interface DamageHook {
    boolean allow(LivingEntity entity, DamageSource source, float amount);
  }
}
