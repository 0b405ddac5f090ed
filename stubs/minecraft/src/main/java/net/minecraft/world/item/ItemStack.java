// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.item;

import com.google.common.collect.Multimap;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public final class ItemStack {
  public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);
  @Nullable
  private final Item item;
  private int count;
  @Nullable
  private CompoundTag tag;

  public ItemStack(@Nullable ItemLike item) {
    this(item, 1);
  }

  public ItemStack(@Nullable ItemLike item, int count) {
    this.item = item == null ? null : item.m_5456_();
    this.count = count;
  }

  public static ItemStack m_41712_(CompoundTag tag) {
    ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
    Item item = id == null ? null : BuiltInRegistries.f_257033_.m_7745_(id);
    if (item == null || item == Items.f_41852_) return f_41583_;
    ItemStack stack = new ItemStack(item, tag.m_128445_("Count"));
    if (tag.m_128441_("tag")) stack.tag = tag.m_128469_("tag").m_6426_();
    return stack;
  }

  public CompoundTag m_41739_(CompoundTag out) {
    ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(m_41720_());
    out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
    out.m_128344_("Count", (byte) count);
    if (tag != null) out.m_128365_("tag", tag.m_6426_());
    return out;
  }

  public boolean m_41619_() {
    return item == null || item == Items.f_41852_ || count <= 0;
  }

  public Item m_41720_() {
    return m_41619_() ? Items.f_41852_ : item;
  }

  public boolean m_150930_(Item other) {
    return m_41720_() == other;
  }

  public boolean m_204117_(TagKey<Item> tagKey) {
    return BuiltInRegistries.f_257033_.m_263177_(m_41720_()).m_203656_(tagKey);
  }

  public int m_41613_() {
    return m_41619_() ? 0 : count;
  }

  public void m_41764_(int count) {
    this.count = count;
  }

  public void m_41769_(int amount) {
    count += amount;
  }

  public void m_41774_(int amount) {
    count -= amount;
  }

  public ItemStack m_41620_(int amount) {
    int taken = Math.min(amount, m_41613_());
    ItemStack split = m_255036_(taken);
    m_41774_(taken);
    return split;
  }

  public ItemStack m_41777_() {
    return m_255036_(count);
  }

  public ItemStack m_255036_(int newCount) {
    if (m_41619_()) return f_41583_;
    ItemStack copy = new ItemStack(item, newCount);
    if (tag != null) copy.tag = tag.m_6426_();
    return copy;
  }

  public int m_41741_() {
    return m_41720_().m_41459_();
  }

  public boolean m_41753_() {
    return m_41741_() > 1 && !(m_41763_() && m_41768_());
  }

  public boolean m_41782_() {
    return !m_41619_() && tag != null && !tag.m_128456_();
  }

  @Nullable
  public CompoundTag m_41783_() {
    return tag;
  }

  public CompoundTag m_41784_() {
    if (tag == null) tag = new CompoundTag();
    return tag;
  }

  public void m_41751_(@Nullable CompoundTag tag) {
    this.tag = tag;
  }

  public static boolean m_150942_(ItemStack a, ItemStack b) {
    // Tags go through tagOrNull, so an empty tag counts the same as no tag here, whereas Minecraft
    // compares the raw tags and tells those two apart.
    return a.m_150930_(b.m_41720_()) && Objects.equals(tagOrNull(a), tagOrNull(b));
  }

  public static boolean m_41728_(ItemStack a, ItemStack b) {
    if (a.m_41619_() && b.m_41619_()) return true;
    return a.m_41613_() == b.m_41613_() && m_150942_(a, b);
  }

  private static CompoundTag tagOrNull(ItemStack stack) {
    return stack.m_41782_() ? stack.tag : null;
  }

  public Component m_41786_() {
    CompoundTag display = tag == null ? null : tag.m_128469_("display");
    if (display != null && display.m_128441_("Name")) return Component.m_237113_(display.m_128461_("Name"));
    return m_41720_().m_7626_(this);
  }

  // The stand-in keeps the name as plain text.
  public ItemStack m_41714_(@Nullable Component name) {
    CompoundTag display = m_41784_().m_128469_("display");
    if (name == null) {
      display.m_128473_("Name");
    } else {
      display.m_128359_("Name", name.getString());
    }
    tag.m_128365_("display", display);
    return this;
  }

  public boolean m_41614_() {
    return m_41720_().m_41472_();
  }

  public int m_41779_() {
    return m_41720_().m_8105_(this);
  }

  public boolean m_41763_() {
    return !m_41619_() && m_41720_().m_41465_();
  }

  public boolean m_41768_() {
    return m_41773_() > 0;
  }

  public int m_41773_() {
    return tag == null ? 0 : tag.m_128451_("Damage");
  }

  public void m_41721_(int damage) {
    m_41784_().m_128405_("Damage", Math.max(0, damage));
  }

  public int m_41776_() {
    return m_41720_().m_41462_();
  }

  public boolean m_220157_(int amount, RandomSource random, @Nullable ServerPlayer player) {
    // Minecraft also checks the Unbreakable tag, lets Unbreaking cancel some damage using the
    // random source, reports to the player's advancements and still adds amounts of zero or below,
    // whereas this stub ignores random and player and returns false for such amounts.
    if (!m_41763_() || amount <= 0) return false;
    int damage = m_41773_() + amount;
    m_41721_(damage);
    return damage >= m_41776_();
  }

  public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
    // Minecraft skips this on the client side and for players in creative mode, and awards a break
    // statistic to players, and this stub does none of these.
    if (m_41763_() && m_220157_(amount, null, null)) {
      onBroken.accept(entity);
      m_41774_(1);
      m_41721_(0);
    }
  }

  public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) {
    return m_41720_().m_7167_(slot);
  }

  public void m_41663_(Enchantment enchantment, int level) {
    // The level is stored as an int tag here, whereas Minecraft writes it as a short.
    ListTag list = m_41784_().m_128437_("Enchantments", 10);
    CompoundTag entry = new CompoundTag();
    entry.m_128359_("id", String.valueOf(BuiltInRegistries.f_256876_.m_7981_(enchantment)));
    entry.m_128405_("lvl", level);
    list.add(entry);
    tag.m_128365_("Enchantments", list);
  }

  // No item of the stand-in has a tooltip image.
  public Optional<TooltipComponent> m_150921_() {
    return Optional.empty();
  }

  // Forge extensions: no capabilities are attached to stacks in the stand-in.
  // What the capability key answers for this stack (items attach nothing of their own here).
  @SuppressWarnings("unchecked")
  public <T> LazyOptional<T> getCapability(Object capability) {
    Object value = capability instanceof Capability<?> key ? key.fallback(this, null) : null;
    return value == null ? LazyOptional.empty() : LazyOptional.of((T) value);
  }

  public int getEnchantmentLevel(Enchantment enchantment) {
    return EnchantmentHelper.m_44843_(enchantment, this);
  }

  @Override
  public String toString() {
    return m_41613_() + " " + BuiltInRegistries.f_257033_.m_7981_(m_41720_());
  }
}
