// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class Item implements ItemLike {
  /** Block to item, filled by BlockItem. */
  public static final Map<Block, Item> f_41373_ = new HashMap<>();
  protected static final UUID f_41374_ = UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF");
  protected static final UUID f_41375_ = UUID.fromString("FA233E1C-4180-4865-B01B-BCCE9785ACA3");
  private final int maxStackSize;
  private final int maxDamage;
  @Nullable
  private final FoodProperties foodProperties;
  @Nullable
  private String descriptionId;

  public Item(Properties properties) {
    this.maxStackSize = properties.maxStackSize;
    this.maxDamage = properties.maxDamage;
    this.foodProperties = properties.foodProperties;
  }

  public static Item m_41439_(Block block) {
    return f_41373_.getOrDefault(block, Items.f_41852_);
  }

  @Override
  public Item m_5456_() {
    return this;
  }

  public ItemStack m_7968_() {
    return new ItemStack(this);
  }

  public int m_41459_() {
    return maxStackSize;
  }

  public int m_41462_() {
    return maxDamage;
  }

  public boolean m_41465_() {
    return maxDamage > 0;
  }

  public boolean m_41472_() {
    return foodProperties != null;
  }

  @Nullable
  public FoodProperties m_41473_() {
    return foodProperties;
  }

  public String m_5524_() {
    if (descriptionId == null) {
      ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
      descriptionId = id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_();
    }
    return descriptionId;
  }

  public String m_5671_(ItemStack stack) {
    return m_5524_();
  }

  public Component m_7626_(ItemStack stack) {
    return Component.m_237115_(m_5671_(stack));
  }

  public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
  }

  public InteractionResult m_6225_(UseOnContext context) {
    return InteractionResult.PASS;
  }

  /**
   * This stub always passes, whereas in Minecraft an edible item starts being used (consume) when
   * the player can eat it and fails otherwise.
   */
  public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
    return InteractionResultHolder.m_19098_(player.m_21120_(hand));
  }

  public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
    return InteractionResult.PASS;
  }

  public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
    return false;
  }

  public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity living) {
    return false;
  }

  public boolean m_6832_(ItemStack stack, ItemStack repairCandidate) {
    return false;
  }

  public void m_7836_(ItemStack stack, Level level, Player player) {
  }

  // What the player looks at within 5 blocks.
  protected static BlockHitResult m_41435_(Level level, Player player, ClipContext.Fluid fluid) {
    Vec3 eye = player.m_146892_();
    Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(5.0D));
    return level.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, fluid, player));
  }

  public int m_6473_() {
    return 0;
  }

  public boolean m_8120_(ItemStack stack) {
    return maxStackSize == 1 && m_41465_();
  }

  /**
   * This is always zero here, whereas Minecraft gives edible items 16 ticks when they are fast
   * food and 32 otherwise.
   */
  public int m_8105_(ItemStack stack) {
    return 0;
  }

  public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
    return ImmutableMultimap.of();
  }

  // Forge extensions
  public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
    return false;
  }

  public void initializeClient(Consumer<IClientItemExtensions> consumer) {
  }

  public static class Properties {
    int maxStackSize = 64;
    int maxDamage;
    @Nullable
    FoodProperties foodProperties;

    /**
     * Minecraft throws IllegalStateException when a max damage is already set, and this stub
     * overwrites the stack size without that check.
     */
    public Properties m_41487_(int maxStackSize) {
      this.maxStackSize = maxStackSize;
      return this;
    }

    public Properties m_41503_(int maxDamage) {
      this.maxDamage = maxDamage;
      this.maxStackSize = 1;
      return this;
    }

    public Properties m_41489_(FoodProperties food) {
      this.foodProperties = food;
      return this;
    }
  }
}
