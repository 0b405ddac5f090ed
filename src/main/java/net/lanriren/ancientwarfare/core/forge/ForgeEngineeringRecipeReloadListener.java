/*
 * Reloads engineering recipes from datapacks. Forge's reload event adds a Listener, which receives
 * every JSON file under the engineering_recipes resource folder, keyed by its resource id. apply
 * turns each file into a recipe through readRecipe, which hands the whole object to
 * EngineeringRecipeSerializer. It logs and skips any file that throws, then passes the recipes
 * that parsed to EngineeringRecipeRegistry.setRecipes. The private readKey, readPattern and
 * readResult helpers hold the shaped-grid and result rules: a key map of single characters, a 3 by
 * 3 pattern flattened to nine slots, and a result stack with an optional count, backpack level and
 * tag.
 */
package net.lanriren.ancientwarfare.core.forge;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipe;
import net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipeRegistry;
import net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipeSerializer;
import net.lanriren.ancientwarfare.core.item.BackpackItem;

/** Forge datapack reload listener for engineering_recipes JSON. */
@Mod.EventBusSubscriber(modid = "ancientwarfare")
public final class ForgeEngineeringRecipeReloadListener {
    private ForgeEngineeringRecipeReloadListener() {
    }

    /**
     * Forge fires this each time server data is loaded or reloaded, so each load gets a new
     * Listener instance.
     */
    @SubscribeEvent
    public static void addReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new Listener());
    }

    private static final class Listener extends SimpleJsonResourceReloadListener {
        private static final Gson GSON = new Gson();

        private Listener() {
            // Passing engineering_recipes makes the base class collect the JSON files from that
            // folder in every data namespace.
            super(GSON, "engineering_recipes");
        }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> json, ResourceManager manager,
                             ProfilerFiller profiler) {
            List<EngineeringRecipe> recipes = new ArrayList<>();
            // One bad file does not stop the reload: any RuntimeException, including Gson's
            // JsonSyntaxException, is logged with the file id, and that entry is left out.
            for (Map.Entry<ResourceLocation, JsonElement> entry : json.entrySet()) {
                try {
                    recipes.add(readRecipe(entry.getKey(), GsonHelper.m_13918_(entry.getValue(), "engineering recipe")));
                } catch (RuntimeException ex) {
                    AncientWarfareCore.LOG.error("Failed to load engineering recipe {}", entry.getKey(), ex);
                }
            }
            // The registry gets the list only once, after every entry has been tried. With five
            // files of which one fails, it receives four recipes and the log line reports 4.
            EngineeringRecipeRegistry.setRecipes(recipes);
            AncientWarfareCore.LOG.info("Loaded {} Ancient Warfare engineering recipes", recipes.size());
        }

        private EngineeringRecipe readRecipe(ResourceLocation id, JsonObject object) {
            return new EngineeringRecipeSerializer().m_6729_(id, object);
        }

        /**
         * Keys must be single non-space characters because a space in the pattern already means an
         * empty slot. A key like "ab" or " " fails the whole recipe.
         */
        private Map<Character, Ingredient> readKey(JsonObject keyObject) {
            Map<Character, Ingredient> key = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : keyObject.entrySet()) {
                if (entry.getKey().length() != 1 || entry.getKey().charAt(0) == ' ') {
                    throw new JsonSyntaxException("Engineering recipe keys must be one non-space character");
                }
                key.put(entry.getKey().charAt(0), Ingredient.m_43917_(entry.getValue()));
            }
            return key;
        }

        /**
         * Cells map row-major into nine slots at row * 3 + col, so the third character of the
         * second row lands in slot 5. A wrong row count, a row that is not exactly three
         * characters long, or a character missing from the key throws.
         */
        private Ingredient[] readPattern(JsonArray pattern, Map<Character, Ingredient> key) {
            if (pattern.size() != 3) {
                throw new JsonSyntaxException("Engineering recipe pattern must have exactly 3 rows");
            }
            Ingredient[] ingredients = new Ingredient[9];
            for (int row = 0; row < 3; row++) {
                String line = GsonHelper.m_13805_(pattern.get(row), "pattern row");
                if (line.length() != 3) {
                    throw new JsonSyntaxException("Engineering recipe pattern rows must be exactly 3 characters");
                }
                for (int col = 0; col < 3; col++) {
                    char keyChar = line.charAt(col);
                    // A space skips the key lookup and fills the slot with Ingredient.f_43901_.
                    if (keyChar == ' ') {
                        ingredients[row * 3 + col] = Ingredient.f_43901_;
                    } else {
                        Ingredient ingredient = key.get(keyChar);
                        if (ingredient == null) {
                            throw new JsonSyntaxException("Pattern references undefined key '" + keyChar + "'");
                        }
                        ingredients[row * 3 + col] = ingredient;
                    }
                }
            }
            return ingredients;
        }

        /**
         * Only item is required. count falls back to 1 when absent, and backpack_level and tag are
         * applied only if present.
         */
        private ItemStack readResult(JsonObject resultObject) {
            ResourceLocation itemId = new ResourceLocation(GsonHelper.m_13906_(resultObject, "item"));
            Item item = BuiltInRegistries.f_257033_.m_7745_(itemId);
            if (item == null) {
                throw new JsonSyntaxException("Unknown result item " + itemId);
            }
            ItemStack result = new ItemStack(item, GsonHelper.m_13824_(resultObject, "count", 1));
            if (resultObject.has("backpack_level")) {
                BackpackItem.setLevel(
                        result, GsonHelper.m_13927_(resultObject, "backpack_level"));
            }
            if (resultObject.has("tag")) {
                try {
                    // The tag value is written back to JSON text and parsed by TagParser. Any
                    // failure is rethrown as JsonSyntaxException, so apply logs it and skips the
                    // recipe.
                    result.m_41751_(TagParser.m_129359_(GSON.toJson(resultObject.get("tag"))));
                } catch (Exception ex) {
                    throw new JsonSyntaxException("Invalid result tag", ex);
                }
            }
            return result;
        }
    }
}
