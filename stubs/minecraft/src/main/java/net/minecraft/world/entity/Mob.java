// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;

public abstract class Mob extends LivingEntity {
  public final GoalSelector f_21345_ = new GoalSelector();
  public final GoalSelector f_21346_ = new GoalSelector();
  private final LookControl lookControl;
  private final MoveControl moveControl;
  private final JumpControl jumpControl;
  private final PathNavigation navigation;
  private final Sensing sensing;
  private LivingEntity target;
  private boolean noAi;
  private boolean persistenceRequired;
  private final Map<BlockPathTypes, Float> pathfindingMalus = new EnumMap<>(BlockPathTypes.class);

  protected Mob(EntityType<? extends Mob> type, Level level) {
    super(type, level);
    this.lookControl = new LookControl(this);
    this.moveControl = new MoveControl(this);
    this.jumpControl = new JumpControl(this);
    this.navigation = m_6037_(level);
    this.sensing = new Sensing(this);
    if (level != null && !level.f_46443_) m_8099_();
  }

  public static AttributeSupplier.Builder m_21552_() {
    // Only follow range is set in this stub; Minecraft also starts from the living defaults and
    // adds attack knockback.
    return new AttributeSupplier.Builder().m_22268_(Attributes.f_22277_, 16.0D);
  }

  protected void m_8099_() {
  }

  protected PathNavigation m_6037_(Level level) {
    return new GroundPathNavigation(this, level);
  }

  public PathNavigation m_21573_() {
    return navigation;
  }

  public LookControl m_21563_() {
    return lookControl;
  }

  public MoveControl m_21566_() {
    return moveControl;
  }

  public JumpControl m_21569_() {
    return jumpControl;
  }

  public Sensing m_21574_() {
    return sensing;
  }

  public LivingEntity m_5448_() {
    return target;
  }

  public void m_6710_(LivingEntity target) {
    this.target = target;
  }

  public boolean m_21525_() {
    return noAi;
  }

  public void m_21557_(boolean noAi) {
    this.noAi = noAi;
  }

  public void m_21530_() {
    persistenceRequired = true;
  }

  public boolean m_6785_(double distanceToClosestPlayer) {
    // Always false in this stub, while Minecraft's Mob answers true.
    return false;
  }

  /**
   * Empty here; Minecraft stores this flag in the entity's synced data.
   */
  public void m_21561_(boolean aggressive) {
  }

  public float m_21439_(BlockPathTypes type) {
    Float malus = pathfindingMalus.get(type);
    return malus == null ? type.m_77124_() : malus;
  }

  public void m_21441_(BlockPathTypes type, float malus) {
    pathfindingMalus.put(type, malus);
  }

  public int m_6056_() {
    return 4;
  }

  public int m_8132_() {
    return 40;
  }

  protected SoundEvent m_5592_() {
    return null;
  }

  public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData groupData, CompoundTag tag) {
    return groupData;
  }

  public boolean m_7327_(Entity target) {
    // Only the attack damage attribute is dealt here; Minecraft adds enchantment damage, attack
    // knockback and fire aspect.
    boolean hurt = target.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(Attributes.f_22281_));
    if (hurt) super.m_7327_(target);
    return hurt;
  }

  public final InteractionResult m_6096_(Player player, InteractionHand hand) {
    return m_6084_() ? m_6071_(player, hand) : InteractionResult.PASS;
  }

  protected InteractionResult m_6071_(Player player, InteractionHand hand) {
    return InteractionResult.PASS;
  }

  // Server AI (targets, goals, navigation, controls), then the simple motion of LivingEntity.
  public void m_8107_() {
    if (!noAi && m_9236_() != null && !m_9236_().f_46443_) {
      f_21346_.m_25373_();
      f_21345_.m_25373_();
      navigation.m_7638_();
      m_8024_();
      moveControl.m_8126_();
      lookControl.m_8128_();
      jumpControl.m_8124_();
    }
    if (target != null && !target.m_6084_()) target = null;
    super.m_8107_();
  }

  protected void m_8024_() {
  }

  protected void m_7380_(CompoundTag tag) {
    super.m_7380_(tag);
    tag.m_128379_("PersistenceRequired", persistenceRequired);
    tag.m_128379_("NoAI", noAi);
  }

  protected void m_7378_(CompoundTag tag) {
    super.m_7378_(tag);
    persistenceRequired = tag.m_128471_("PersistenceRequired");
    noAi = tag.m_128471_("NoAI");
  }
}
