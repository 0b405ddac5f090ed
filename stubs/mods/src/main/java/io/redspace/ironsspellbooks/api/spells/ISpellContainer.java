// Stand-in for Iron's Spells 'n Spellbooks: only the parts that this mod calls.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

// The spells of an item live in its tag, under ISB_Spells.
public interface ISpellContainer {
  String TAG = "ISB_Spells";

  List<SpellSlot> getActiveSpells();

  boolean isEmpty();

  ISpellContainerMutable mutableCopy();

  static boolean isSpellContainer(ItemStack stack) {
    return stack != null && stack.m_41782_() && stack.m_41783_().m_128441_(TAG);
  }

  /**
   * addsToSpellWheel and mustEquip are ignored in this stub, while Iron's Spells keeps both
   * settings in the container it creates.
   */
  static ISpellContainer create(int maxSpells, boolean addsToSpellWheel, boolean mustEquip) {
    return new Container(maxSpells, new ArrayList<>());
  }

  static ISpellContainer get(ItemStack stack) {
    if (!isSpellContainer(stack)) return null;
    CompoundTag tag = stack.m_41783_().m_128469_(TAG);
    List<SpellSlot> slots = new ArrayList<>();
    ListTag list = tag.m_128437_("data", 10);
    for (int i = 0; i < list.size(); i++) {
      CompoundTag entry = list.m_128728_(i);
      AbstractSpell spell = SpellRegistry.getSpell(entry.m_128461_("id"));
      if (spell != null) slots.add(new SpellSlot(spell, entry.m_128451_("level"), entry.m_128471_("locked"), i));
    }
    return new Container(tag.m_128451_("maxSpells"), slots);
  }

  static void set(ItemStack stack, ISpellContainer container) {
    CompoundTag tag = new CompoundTag();
    ListTag list = new ListTag();
    for (SpellSlot slot : container.getActiveSpells()) {
      CompoundTag entry = new CompoundTag();
      entry.m_128359_("id", slot.getSpell().getSpellId());
      entry.m_128405_("level", slot.getLevel());
      entry.m_128379_("locked", slot.locked());
      list.add(entry);
    }
    tag.m_128405_("maxSpells", ((Container) container).maxSpells);
    tag.m_128365_("data", list);
    stack.m_41784_().m_128365_(TAG, tag);
  }

  class Container implements ISpellContainerMutable {
    private final int maxSpells;
    private final List<SpellSlot> slots;

    Container(int maxSpells, List<SpellSlot> slots) {
      this.maxSpells = maxSpells;
      this.slots = slots;
    }

    @Override
    public List<SpellSlot> getActiveSpells() { return List.copyOf(slots); }

    @Override
    public boolean isEmpty() { return slots.isEmpty(); }

    @Override
    public ISpellContainerMutable mutableCopy() { return new Container(maxSpells, new ArrayList<>(slots)); }

    @Override
    public boolean addSpell(AbstractSpell spell, int level, boolean locked) {
      if (slots.size() >= maxSpells) return false;
      slots.add(new SpellSlot(spell, level, locked, slots.size()));
      return true;
    }

    @Override
    public ISpellContainer toImmutable() { return mutableCopy(); }
  }
}
