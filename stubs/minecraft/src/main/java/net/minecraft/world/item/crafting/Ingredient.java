// Stand-in for Minecraft 1.20.1 (and the Mojang libraries it ships): only the parts that this mod calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

// Holds the matching stacks directly; a tag is resolved to its items when read.
public class Ingredient implements Predicate<ItemStack> {
  public static final Ingredient f_43901_ = new Ingredient(new ItemStack[0]);
  private final ItemStack[] items;

  private Ingredient(ItemStack[] items) {
    this.items = items;
  }

  public static Ingredient m_43929_(ItemLike... items) {
    return new Ingredient(Arrays.stream(items).map(ItemStack::new).toArray(ItemStack[]::new));
  }

  public static Ingredient m_43917_(JsonElement json) {
    if (json == null || json.isJsonNull()) throw new JsonSyntaxException("Item cannot be null");
    List<ItemStack> stacks = new ArrayList<>();
    if (json.isJsonArray()) {
      json.getAsJsonArray().forEach(element -> stacks.addAll(List.of(m_43917_(element).items)));
      if (stacks.isEmpty()) throw new JsonSyntaxException("Item array cannot be empty, at least one item must be defined");
    } else if (json.isJsonObject()) {
      JsonObject object = json.getAsJsonObject();
      // Vanilla rejects an entry that has both item and tag; this stub takes the item and ignores
      // the tag.
      if (object.has("item")) {
        ResourceLocation id = new ResourceLocation(object.get("item").getAsString());
        // Vanilla also rejects air here; this stub turns it into an air stack.
        if (!BuiltInRegistries.f_257033_.m_7804_(id)) throw new JsonSyntaxException("Unknown item '" + id + "'");
        stacks.add(new ItemStack(BuiltInRegistries.f_257033_.m_7745_(id)));
      } else if (object.has("tag")) {
        TagKey<Item> tag = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(object.get("tag").getAsString()));
        BuiltInRegistries.f_257033_.m_203431_(tag)
            .ifPresent(set -> set.m_203614_().forEach(holder -> stacks.add(new ItemStack(holder.m_203334_()))));
      } else {
        throw new JsonSyntaxException("Expected either 'item' or 'tag' in ingredient");
      }
    } else {
      throw new JsonSyntaxException("Expected item to be object or array of objects");
    }
    return new Ingredient(stacks.toArray(ItemStack[]::new));
  }

  public static Ingredient m_43940_(FriendlyByteBuf buffer) {
    ItemStack[] stacks = new ItemStack[buffer.m_130242_()];
    for (int i = 0; i < stacks.length; i++) stacks[i] = buffer.m_130267_();
    return new Ingredient(stacks);
  }

  public void m_43923_(FriendlyByteBuf buffer) {
    buffer.m_130130_(items.length);
    for (ItemStack stack : items) buffer.m_130055_(stack);
  }

  public ItemStack[] m_43908_() {
    return items;
  }

  public boolean m_43947_() {
    return items.length == 0;
  }

  @Override
  public boolean test(ItemStack stack) {
    if (stack == null) return false;
    if (items.length == 0) return stack.m_41619_();
    for (ItemStack item : items) {
      if (stack.m_150930_(item.m_41720_())) return true;
    }
    return false;
  }
}
