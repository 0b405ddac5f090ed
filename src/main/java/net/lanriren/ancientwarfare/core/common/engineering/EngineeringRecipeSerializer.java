/*
 * Reads engineering recipes from JSON and moves them over the network. JSON parsing chooses either
 * a shaped pattern with a key map or a shapeless list, and always produces nine
 * EngineeringIngredients, then reads the result stack and an optional research id. Ingredient
 * entries may be plain ingredients or objects that add a count and an NBT requirement. The network
 * writer and reader share one field order: nine ingredients, the shapeless flag, the result, then
 * a flagged research string of up to 128 characters.
 */
package net.lanriren.ancientwarfare.core.common.engineering;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.lanriren.ancientwarfare.core.common.backpack.BackpackData;

public final class EngineeringRecipeSerializer implements RecipeSerializer<EngineeringRecipe> {
    @Override
    public EngineeringRecipe m_6729_(ResourceLocation id, JsonObject json) {
        // shapeless defaults to false, so a recipe without it must supply a pattern.
        boolean shapeless = GsonHelper.m_13855_(json, "shapeless", false);
        EngineeringIngredient[] ingredients = shapeless
                ? readShapeless(GsonHelper.m_13933_(json, "ingredients"))
                : readPattern(
                GsonHelper.m_13933_(json, "pattern"),
                readKey(GsonHelper.m_13841_(json, "key", new JsonObject()))
        );
        ItemStack result = readResult(GsonHelper.m_13930_(json, "result"));
        // required_research is optional; when it is absent the recipe gets no research check.
        String requiredResearch = GsonHelper.m_13851_(json, "required_research", null);
        return new EngineeringRecipe(id, ingredients, shapeless, result, requiredResearch);
    }

    @Override
    @Nullable
    public EngineeringRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
        // Exactly nine ingredients are read, matching the nine that the JSON readers always build
        // and the writer sends.
        EngineeringIngredient[] ingredients = new EngineeringIngredient[9];
        for (int i = 0; i < ingredients.length; i++) {
            ingredients[i] = EngineeringIngredient.fromNetwork(buffer);
        }
        boolean shapeless = buffer.readBoolean();
        ItemStack result = buffer.m_130267_();
        // A boolean flag comes before the research string so that null survives the round trip.
        String requiredResearch = buffer.readBoolean() ? buffer.m_130136_(128) : null;
        return new EngineeringRecipe(id, ingredients, shapeless, result, requiredResearch);
    }

    @Override
    public void m_6178_(FriendlyByteBuf buffer, EngineeringRecipe recipe) {
        for (EngineeringIngredient ingredient : recipe.ingredients()) {
            ingredient.toNetwork(buffer);
        }
        buffer.writeBoolean(recipe.shapeless());
        buffer.m_130055_(recipe.result());
        buffer.writeBoolean(recipe.requiredResearch() != null);
        if (recipe.requiredResearch() != null) {
            buffer.m_130072_(recipe.requiredResearch(), 128);
        }
    }

    static Map<Character, EngineeringIngredient> readKey(JsonObject object) {
        Map<Character, EngineeringIngredient> key = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            // Keys must be one character and never a space, because space is reserved for an empty
            // slot in the pattern.
            if (entry.getKey().length() != 1 || entry.getKey().charAt(0) == ' ') {
                throw new JsonSyntaxException("Engineering recipe keys must be one non-space character");
            }
            key.put(entry.getKey().charAt(0), readIngredient(entry.getValue()));
        }
        return key;
    }

    static EngineeringIngredient[] readPattern(JsonArray pattern, Map<Character, EngineeringIngredient> key) {
        if (pattern.size() != 3) {
            throw new JsonSyntaxException("Engineering recipe pattern must have exactly 3 rows");
        }
        EngineeringIngredient[] ingredients = new EngineeringIngredient[9];
        for (int row = 0; row < 3; row++) {
            String line = GsonHelper.m_13805_(pattern.get(row), "pattern row");
            if (line.length() != 3) {
                throw new JsonSyntaxException("Engineering recipe pattern rows must be exactly 3 characters");
            }
            for (int col = 0; col < 3; col++) {
                char c = line.charAt(col);
                // A character missing from the key fails here, and so does any non-space character
                // when key is absent from the JSON.
                EngineeringIngredient ingredient = c == ' ' ? EngineeringIngredient.empty() : key.get(c);
                if (ingredient == null) {
                    throw new JsonSyntaxException("Pattern references undefined key '" + c + "'");
                }
                // Rows fill the grid in reading order: row 1, column 2 lands at index 5.
                ingredients[row * 3 + col] = ingredient;
            }
        }
        return ingredients;
    }

    static EngineeringIngredient[] readShapeless(JsonArray array) {
        if (array.size() > 9) {
            throw new JsonSyntaxException("Engineering recipes support at most 9 ingredients");
        }
        EngineeringIngredient[] ingredients = new EngineeringIngredient[9];
        // Unlisted positions stay empty, so a two-entry list yields seven empty slots.
        Arrays.fill(ingredients, EngineeringIngredient.empty());
        for (int i = 0; i < array.size(); i++) {
            ingredients[i] = readIngredient(array.get(i));
        }
        return ingredients;
    }

    static EngineeringIngredient readIngredient(JsonElement element) {
        if (!element.isJsonObject() || !element.getAsJsonObject().has("ingredient")) {
            // Anything that is not an object with an ingredient field is read as a standard
            // ingredient with count 1 and no tag.
            return new EngineeringIngredient(Ingredient.m_43917_(element), 1, null);
        }
        JsonObject object = element.getAsJsonObject();
        Ingredient ingredient = Ingredient.m_43917_(object.get("ingredient"));
        // A count below 1 passes JSON parsing but then makes the record constructor throw
        // IllegalArgumentException.
        int count = GsonHelper.m_13824_(object, "count", 1);
        CompoundTag nbt = null;
        if (object.has("nbt")) {
            try {
                JsonElement nbtElement = object.get("nbt");
                // The nbt field may be a string of tag text or a JSON object, which is turned into
                // text before parsing.
                nbt = TagParser.m_129359_(nbtElement.isJsonPrimitive() ? nbtElement.getAsString() : nbtElement.toString());
            } catch (Exception ex) {
                // Parse failures are rethrown as JsonSyntaxException with the cause kept.
                throw new JsonSyntaxException("Invalid engineering ingredient NBT", ex);
            }
        }
        return new EngineeringIngredient(ingredient, count, nbt);
    }

    static ItemStack readResult(JsonObject object) {
        ResourceLocation itemId = new ResourceLocation(GsonHelper.m_13906_(object, "item"));
        // The result item must already exist in the item registry.
        if (!BuiltInRegistries.f_257033_.m_7804_(itemId)) {
            throw new JsonSyntaxException("Unknown result item " + itemId);
        }
        Item item = BuiltInRegistries.f_257033_.m_7745_(itemId);
        // The result count defaults to 1.
        ItemStack result = new ItemStack(item, GsonHelper.m_13824_(object, "count", 1));
        if (object.has("backpack_level")) {
            BackpackData.setLevel(result, GsonHelper.m_13927_(object, "backpack_level"));
        }
        if (object.has("tag")) {
            try {
                JsonElement tagElement = object.get("tag");
                result.m_41751_(TagParser.m_129359_(tagElement.isJsonPrimitive() ? tagElement.getAsString() : tagElement.toString()));
            } catch (Exception ex) {
                throw new JsonSyntaxException("Invalid result tag", ex);
            }
        }
        return result;
    }
}
