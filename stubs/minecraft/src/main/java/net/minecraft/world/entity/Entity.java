// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiPredicate;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.util.LazyOptional;

public abstract class Entity {
  private static final AtomicInteger NEXT_ID = new AtomicInteger();
  /** Asked (rider, vehicle) before a ride starts; one answering false refuses it. */
  public static final List<BiPredicate<Entity, Entity>> mountHooks = new CopyOnWriteArrayList<>();
  /** Told when an entity leaves a server level (the loader's start joins its event here). */
  public static final List<java.util.function.Consumer<Entity>> removeHooks = new CopyOnWriteArrayList<>();
  private final EntityType<?> type;
  private final Level level;
  private final int id = NEXT_ID.incrementAndGet();
  private UUID uuid = UUID.randomUUID();
  private double x, y, z;
  private float yRot, xRot;
  private Vec3 deltaMovement = Vec3.f_82478_;
  private AABB bb;
  private EntityDimensions dimensions;
  private boolean onGround;
  private boolean noGravity;
  private RemovalReason removalReason;
  private final List<Entity> passengers = new ArrayList<>();
  private Entity vehicle;
  private CompoundTag persistentData;
  private Component customName;
  private final Set<String> tags = new HashSet<>();
  private int remainingFireTicks;
  private int airSupply = 300;
  private boolean shiftKeyDown;
  private boolean sprinting;
  protected final SynchedEntityData f_19804_;
  protected final RandomSource f_19796_;
  public int f_19797_;
  public float f_19789_;
  public boolean f_19864_;
  public boolean f_19812_;
  public float f_19859_;
  public boolean f_19862_;
  public boolean f_19794_;
  public boolean f_19850_;
  public int f_19802_;

  public Entity(EntityType<?> type, Level level) {
    this.type = type;
    this.level = level;
    // Seeded from the UUID's low bits, whereas Minecraft uses an unseeded RandomSource.create(); a
    // later m_20084_ does not reseed it.
    this.f_19796_ = RandomSource.m_216335_(uuid.getLeastSignificantBits());
    this.f_19804_ = new SynchedEntityData(this);
    this.dimensions = type == null ? EntityDimensions.m_20395_(0.6F, 1.8F) : type.m_20680_();
    m_8097_();
    m_6034_(0.0D, 0.0D, 0.0D);
  }

  protected abstract void m_8097_();

  protected abstract void m_7378_(CompoundTag tag);

  protected abstract void m_7380_(CompoundTag tag);

  /**
   * Minecraft declares this abstract; this stub returns null.
   */
  public Packet<ClientGamePacketListener> m_5654_() {
    return null;
  }

  public Level m_9236_() {
    return level;
  }

  public EntityType<?> m_6095_() {
    return type;
  }

  public int m_19879_() {
    return id;
  }

  public UUID m_20148_() {
    return uuid;
  }

  public void m_20084_(UUID uuid) {
    this.uuid = uuid;
  }

  public RandomSource m_217043_() {
    return f_19796_;
  }

  /**
   * A new DamageSources on every call, whereas Minecraft returns the level's shared instance.
   */
  public DamageSources m_269291_() {
    return new DamageSources();
  }

  public MinecraftServer m_20194_() {
    return level == null ? null : level.m_7654_();
  }

  // position and movement

  public double m_20185_() {
    return x;
  }

  public double m_20186_() {
    return y;
  }

  public double m_20189_() {
    return z;
  }

  public double m_20227_(double scale) {
    return y + dimensions.f_20378_ * scale;
  }

  public double m_20188_() {
    return y + m_20192_();
  }

  public float m_20192_() {
    return dimensions.f_20378_ * 0.85F;
  }

  public Vec3 m_20182_() {
    return new Vec3(x, y, z);
  }

  public Vec3 m_146892_() {
    return new Vec3(x, m_20188_(), z);
  }

  /**
   * partialTick is ignored, whereas Minecraft interpolates between the previous and current eye
   * position.
   */
  public Vec3 m_20299_(float partialTick) {
    return m_146892_();
  }

  public BlockPos m_20183_() {
    return BlockPos.m_274561_(x, y, z);
  }

  public int m_146903_() {
    return (int) Math.floor(x);
  }

  public int m_146907_() {
    return (int) Math.floor(z);
  }

  public ChunkPos m_146902_() {
    return new ChunkPos(m_20183_());
  }

  public void m_6034_(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
    this.bb = m_142242_();
  }

  public void m_146884_(Vec3 pos) {
    m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
  }

  public void m_7678_(double x, double y, double z, float yRot, float xRot) {
    m_6034_(x, y, z);
    m_146922_(yRot);
    m_146926_(xRot);
    f_19859_ = yRot;
  }

  public void m_6021_(double x, double y, double z) {
    m_6034_(x, y, z);
    for (Entity passenger : passengers) {
      m_19956_(passenger, Entity::m_6034_);
    }
  }

  public float m_146908_() {
    return yRot;
  }

  public void m_146922_(float yRot) {
    this.yRot = yRot;
  }

  public float m_146909_() {
    return xRot;
  }

  public void m_146926_(float xRot) {
    this.xRot = xRot;
  }

  public void m_5618_(float yBodyRot) {
  }

  public void m_5616_(float yHeadRot) {
  }

  public Vec3 m_20154_() {
    return m_20252_(1.0F);
  }

  /**
   * Same formula as Minecraft, but partialTick is ignored instead of interpolating between old and
   * new rotations.
   */
  public Vec3 m_20252_(float partialTick) {
    double pitch = Math.toRadians(xRot);
    double yaw = Math.toRadians(-yRot);
    double horizontal = Math.cos(pitch);
    return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
  }

  public Vec3 m_20184_() {
    return deltaMovement;
  }

  public void m_20256_(Vec3 motion) {
    this.deltaMovement = motion;
  }

  public void m_20334_(double x, double y, double z) {
    m_20256_(new Vec3(x, y, z));
  }

  // Moves without side collisions; a block with a collision shape stops a fall on its top (checked all the way down).
  public void m_6478_(MoverType type, Vec3 movement) {
    double nx = x + movement.f_82479_, ny = y + movement.f_82480_, nz = z + movement.f_82481_;
    if (!f_19794_ && level != null && movement.f_82480_ <= 0.0D) {
      onGround = false;
      int by = (int) Math.floor(y + 1.0E-3D) - 1;
      for (; by >= (int) Math.floor(ny - 1.0E-3D); by--) {
        BlockPos below = BlockPos.m_274561_(nx, by, nz);
        if (onGround = !level.m_8055_(below).m_60812_(level, below).m_83281_()) break;
      }
      if (onGround) {
        ny = by + 1.0D;
        f_19789_ = 0.0F;
        if (deltaMovement.f_82480_ < 0.0D) deltaMovement = new Vec3(deltaMovement.f_82479_, 0.0D, deltaMovement.f_82481_);
      } else {
        f_19789_ -= (float) movement.f_82480_;
      }
    } else if (movement.f_82480_ > 0.0D) {
      onGround = false;
    }
    m_6034_(nx, ny, nz);
  }

  public boolean m_20096_() {
    return onGround;
  }

  public void m_6853_(boolean onGround) {
    this.onGround = onGround;
  }

  public boolean m_20068_() {
    return noGravity;
  }

  public void m_20242_(boolean noGravity) {
    this.noGravity = noGravity;
  }

  public boolean m_20069_() {
    return level != null && level.m_6425_(m_20183_()).m_205070_(FluidTags.f_13131_);
  }

  public boolean m_20072_() {
    // Minecraft also counts rain and bubble columns; here this is just m_20069_.
    return m_20069_();
  }

  /**
   * Any fluid at the eyes counts, lava included, whereas Minecraft requires the eyes to be in
   * water.
   */
  public boolean m_5842_() {
    return level != null && !level.m_6425_(BlockPos.m_274561_(x, m_20188_(), z)).m_76178_();
  }

  public boolean m_204029_(TagKey<Fluid> tag) {
    return level != null && level.m_6425_(BlockPos.m_274561_(x, m_20188_(), z)).m_205070_(tag);
  }

  public boolean m_20077_() {
    return level != null && level.m_6425_(m_20183_()).m_205070_(FluidTags.f_13132_);
  }

  // In a wall: the block at its eyes has a collision shape.
  public boolean m_5830_() {
    // Minecraft tests a small box around the eyes and skips entities without physics; this stub
    // checks one block only.
    BlockPos eyes = BlockPos.m_274561_(x, m_20188_(), z);
    return level != null && !level.m_8055_(eyes).m_60812_(level, eyes).m_83281_();
  }

  public int m_20146_() {
    return airSupply;
  }

  public void m_20301_(int air) {
    airSupply = air;
  }

  public int m_6062_() {
    return 300;
  }

  public void m_20254_(int seconds) {
    remainingFireTicks = Math.max(remainingFireTicks, seconds * 20);
  }

  public boolean m_6060_() {
    return remainingFireTicks > 0;
  }

  public double m_20280_(Entity other) {
    return m_20275_(other.x, other.y, other.z);
  }

  public double m_20238_(Vec3 pos) {
    return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
  }

  public double m_20275_(double x, double y, double z) {
    double dx = this.x - x, dy = this.y - y, dz = this.z - z;
    return dx * dx + dy * dy + dz * dz;
  }

  public float m_20270_(Entity other) {
    return (float) Math.sqrt(m_20280_(other));
  }

  // size

  public AABB m_20191_() {
    return bb;
  }

  protected AABB m_142242_() {
    return dimensions.m_20393_(new Vec3(x, y, z));
  }

  public AABB m_6921_() {
    return m_20191_();
  }

  public float m_20205_() {
    return dimensions.f_20377_;
  }

  public float m_20206_() {
    return dimensions.f_20378_;
  }

  public EntityDimensions m_6972_(Pose pose) {
    return type == null ? dimensions : type.m_20680_();
  }

  public Pose m_20089_() {
    return Pose.STANDING;
  }

  public void m_6210_() {
    dimensions = m_6972_(m_20089_());
    bb = m_142242_();
  }

  /**
   * Always true, whereas Minecraft compares the distance against a limit scaled by the
   * bounding-box size.
   */
  public boolean m_6783_(double distance) {
    return true;
  }

  public boolean m_6000_(double x, double y, double z) {
    return m_6783_(m_20275_(x, y, z));
  }

  // state

  public boolean m_6084_() {
    return removalReason == null;
  }

  public boolean m_213877_() {
    return removalReason != null;
  }

  public RemovalReason m_146911_() {
    return removalReason;
  }

  public void m_142687_(RemovalReason reason) {
    if (removalReason == null) {
      removalReason = reason;
      if (level != null && !level.f_46443_) removeHooks.forEach(hook -> hook.accept(this));
    }
    // Passengers are ejected and the entity dismounts for every reason. Minecraft keeps it on its
    // vehicle when the reason does not destroy it, such as unloading to a chunk.
    m_20153_();
    m_8127_();
  }

  public void m_146870_() {
    m_142687_(RemovalReason.DISCARDED);
  }

  public void m_8119_() {
    f_19859_ = yRot;
    if (remainingFireTicks > 0) remainingFireTicks--;
    f_19797_++;
  }

  public void m_6083_() {
    m_20256_(Vec3.f_82478_);
    m_8119_();
    if (vehicle != null) vehicle.m_19956_(this, Entity::m_6034_);
  }

  public boolean m_6469_(DamageSource source, float amount) {
    if (m_6673_(source)) return false;
    m_5834_();
    return false;
  }

  public boolean m_6673_(DamageSource source) {
    return m_213877_();
  }

  public void m_5834_() {
    f_19864_ = true;
  }

  public boolean m_6097_() {
    return true;
  }

  public boolean m_6087_() {
    return false;
  }

  public InteractionResult m_6096_(Player player, InteractionHand hand) {
    return InteractionResult.PASS;
  }

  public void m_7822_(byte event) {
  }

  public boolean m_7307_(Entity other) {
    Team team = m_5647_();
    return team != null && team.m_83536_(other.m_5647_());
  }

  public Team m_5647_() {
    return level == null ? null : level.m_6188_().m_83500_(scoreboardName());
  }

  protected String scoreboardName() {
    return uuid.toString();
  }

  public boolean m_6144_() {
    return shiftKeyDown;
  }

  public void m_20260_(boolean shiftKeyDown) {
    this.shiftKeyDown = shiftKeyDown;
  }

  public boolean m_20142_() {
    return sprinting;
  }

  public void m_6858_(boolean sprinting) {
    this.sprinting = sprinting;
  }

  public boolean m_5833_() {
    return false;
  }

  /**
   * Minecraft's base entity has a step height of 0; 0.6 is the value living entities set.
   */
  public float m_274421_() {
    return 0.6F;
  }

  // Forge extension: no capabilities are attached to entities in the stand-in.
  public <T> LazyOptional<T> getCapability(Object capability) {
    return LazyOptional.empty();
  }

  public void m_7618_(EntityAnchorArgument.Anchor anchor, Vec3 target) {
    // The anchor is ignored and the eyes are always used. Unlike Minecraft, the angles are not
    // wrapped to -180..180 and the previous rotations are left unchanged.
    Vec3 from = m_146892_();
    double dx = target.f_82479_ - from.f_82479_, dy = target.f_82480_ - from.f_82480_, dz = target.f_82481_ - from.f_82481_;
    m_146926_((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    m_146922_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
    m_5616_(m_146908_());
  }

  public HitResult m_19907_(double distance, float partialTick, boolean fluids) {
    Vec3 from = m_146892_();
    Vec3 to = from.m_82549_(m_20154_().m_82490_(distance));
    return level.m_45547_(new ClipContext(from, to, ClipContext.Block.OUTLINE, fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
  }

  /**
   * Plays nothing here, whereas Minecraft plays the sound unless the entity is silent.
   */
  public void m_5496_(SoundEvent sound, float volume, float pitch) {
  }

  public ItemEntity m_19983_(ItemStack stack) {
    if (stack.m_41619_() || level == null || level.f_46443_) return null;
    // Minecraft also sets the default pickup delay and lets Forge capture drops; this stub adds
    // the item at once.
    ItemEntity item = new ItemEntity(level, x, y, z, stack);
    level.m_7967_(item);
    return item;
  }

  // names and data

  public Component m_5677_() {
    return type == null ? Component.m_237113_("entity") : type.m_20676_();
  }

  public Component m_7755_() {
    return customName != null ? customName : m_5677_();
  }

  public Component m_5446_() {
    // Plain name only, whereas Minecraft adds team formatting and a hover event.
    return m_7755_();
  }

  public CompoundTag getPersistentData() {
    if (persistentData == null) persistentData = new CompoundTag();
    return persistentData;
  }

  public Set<String> m_19880_() {
    return tags;
  }

  public boolean m_20049_(String tag) {
    return tags.add(tag);
  }

  public boolean m_20137_(String tag) {
    return tags.remove(tag);
  }

  // riding

  public Entity m_20202_() {
    return vehicle;
  }

  public boolean m_20159_() {
    return vehicle != null;
  }

  public List<Entity> m_20197_() {
    return List.copyOf(passengers);
  }

  public boolean m_20160_() {
    return !passengers.isEmpty();
  }

  public boolean m_20363_(Entity passenger) {
    return passengers.contains(passenger);
  }

  public Entity m_146895_() {
    return passengers.isEmpty() ? null : passengers.get(0);
  }

  public Entity m_20201_() {
    Entity root = this;
    while (root.vehicle != null) root = root.vehicle;
    return root;
  }

  public boolean m_20365_(Entity other) {
    return vehicle != null && vehicle == other.vehicle || vehicle == other || other.vehicle == this;
  }

  public boolean m_20329_(Entity vehicle) {
    return m_7998_(vehicle, false);
  }

  public boolean m_7998_(Entity vehicle, boolean force) {
    if (vehicle == this || vehicle == this.vehicle) return false;
    for (Entity e = vehicle; e != null; e = e.vehicle) {
      if (e == this) return false;
    }
    if (!force && !vehicle.m_7310_(this)) return false;
    for (BiPredicate<Entity, Entity> hook : mountHooks) if (!hook.test(this, vehicle)) return false;
    if (this.vehicle != null) m_8127_();
    this.vehicle = vehicle;
    vehicle.passengers.add(this);
    vehicle.m_19956_(this, Entity::m_6034_);
    return true;
  }

  protected boolean m_7310_(Entity passenger) {
    return passengers.isEmpty();
  }

  public void m_8127_() {
    if (vehicle != null) {
      Entity old = vehicle;
      vehicle = null;
      old.passengers.remove(this);
    }
  }

  public void m_20153_() {
    for (Entity passenger : List.copyOf(passengers)) passenger.m_8127_();
  }

  protected void m_19956_(Entity passenger, MoveFunction moveFunction) {
    if (m_20363_(passenger)) {
      moveFunction.m_20372_(passenger, x, y + m_6048_() + passenger.m_6049_(), z);
    }
  }

  public double m_6048_() {
    return dimensions.f_20378_ * 0.75D;
  }

  public double m_6049_() {
    return 0.0D;
  }

  // saving

  public CompoundTag m_20240_(CompoundTag tag) {
    // Minecraft writes Pos, Motion and Rotation as lists and Tags as a string list. These
    // compounds and the newline-joined tag string differ, so saved data does not carry between the
    // two.
    CompoundTag pos = new CompoundTag();
    pos.m_128347_("x", x);
    pos.m_128347_("y", y);
    pos.m_128347_("z", z);
    tag.m_128365_("Pos", pos);
    CompoundTag motion = new CompoundTag();
    motion.m_128347_("x", deltaMovement.f_82479_);
    motion.m_128347_("y", deltaMovement.f_82480_);
    motion.m_128347_("z", deltaMovement.f_82481_);
    tag.m_128365_("Motion", motion);
    CompoundTag rotation = new CompoundTag();
    rotation.m_128350_("y", yRot);
    rotation.m_128350_("x", xRot);
    tag.m_128365_("Rotation", rotation);
    tag.m_128362_("UUID", uuid);
    tag.m_128379_("OnGround", onGround);
    tag.m_128379_("NoGravity", noGravity);
    tag.m_128350_("FallDistance", f_19789_);
    tag.m_128405_("Fire", remainingFireTicks);
    tag.m_128405_("Air", airSupply);
    if (customName != null) tag.m_128359_("CustomName", Component.Serializer.m_130703_(customName));
    if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
    if (!tags.isEmpty()) tag.m_128359_("Tags", String.join("\n", tags));
    m_7380_(tag);
    return tag;
  }

  public void m_20258_(CompoundTag tag) {
    if (tag.m_128441_("Pos")) {
      CompoundTag pos = tag.m_128469_("Pos");
      m_6034_(pos.m_128459_("x"), pos.m_128459_("y"), pos.m_128459_("z"));
    }
    if (tag.m_128441_("Motion")) {
      CompoundTag motion = tag.m_128469_("Motion");
      deltaMovement = new Vec3(motion.m_128459_("x"), motion.m_128459_("y"), motion.m_128459_("z"));
    }
    if (tag.m_128441_("Rotation")) {
      CompoundTag rotation = tag.m_128469_("Rotation");
      yRot = f_19859_ = rotation.m_128457_("y");
      xRot = rotation.m_128457_("x");
    }
    if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
    onGround = tag.m_128471_("OnGround");
    noGravity = tag.m_128471_("NoGravity");
    f_19789_ = tag.m_128457_("FallDistance");
    remainingFireTicks = tag.m_128451_("Fire");
    if (tag.m_128441_("Air")) airSupply = tag.m_128451_("Air");
    if (tag.m_128441_("CustomName")) customName = Component.Serializer.m_130701_(tag.m_128461_("CustomName"));
    if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData").m_6426_();
    tags.clear();
    String savedTags = tag.m_128461_("Tags");
    if (!savedTags.isEmpty()) tags.addAll(List.of(savedTags.split("\n")));
    m_7378_(tag);
  }

  public enum RemovalReason {
    KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

    private final boolean destroy;

    RemovalReason(boolean destroy) {
      this.destroy = destroy;
    }

    public boolean m_146965_() {
      return destroy;
    }
  }

  @FunctionalInterface
  public interface MoveFunction {
    void m_20372_(Entity entity, double x, double y, double z);
  }
}
