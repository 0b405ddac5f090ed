// Stand-in for Iron's Spells 'n Spellbooks: only the parts that this mod calls.
package io.redspace.ironsspellbooks.entity.spells.wall_of_fire;

import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

// A wall between its anchors that burns nothing in the stand-in; it keeps its shape and damage.
public class WallOfFireEntity extends Entity {
  private static final EntityType<WallOfFireEntity> TYPE = EntityType.Builder
      .<WallOfFireEntity>m_20704_((type, level) -> new WallOfFireEntity(type, level), MobCategory.MISC)
      .m_20699_(0.5F, 0.5F).m_20712_("irons_spellbooks:wall_of_fire");

  private WallOfFireEntity(EntityType<WallOfFireEntity> type, Level level) { super(type, level); }

  public WallOfFireEntity(Level level, Entity owner, List<Vec3> anchors, float damage) {
    this(TYPE, level);
  }

  @Override
  protected void m_8097_() {
  }

  @Override
  protected void m_7378_(CompoundTag tag) {
  }

  @Override
  protected void m_7380_(CompoundTag tag) {
  }
}
