/*
 * Rebuilds the engineering recipe set from data packs on each data reload. The reload method lists
 * every .json under engineering_recipes and parses each file. It rewrites forge: tags to c:
 * through remapForgeTags, and only then hands the JSON to EngineeringRecipeSerializer. Files that
 * fail to read or decode are logged and skipped, and the surviving recipes go to the registry in
 * one setRecipes call.
 */
package net.lanriren.ancientwarfare.fabric.reload;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipe;
import net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipeRegistry;
import net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipeSerializer;

public final class FabricEngineeringRecipeReloadListener implements SimpleSynchronousResourceReloadListener {
    private static final Gson GSON = new Gson();
    private static final ResourceLocation ID = new ResourceLocation("ancientwarfare", "engineering_recipes");

    @Override
    public ResourceLocation getFabricId() {
        return ID;
    }

    @Override
    public void m_6213_(ResourceManager manager) {
        // LinkedHashMap keeps the listing order, so recipes reach the registry in the order the
        // resources were found.
        Map<ResourceLocation, JsonElement> files = new LinkedHashMap<ResourceLocation, JsonElement>();
        for (ResourceLocation location : manager.m_214159_("engineering_recipes", path -> path.m_135815_().endsWith(".json")).keySet()) {
            try {
                // A listed location can still yield no resource; it is skipped without logging.
                Resource resource = manager.m_213713_(location).orElse(null);
                if (resource == null) {
                    continue;
                }
                try (Reader reader = resource.m_215508_()) {
                    JsonElement parsed = JsonParser.parseReader(reader);
                    // Remapping happens before storing, so any object's forge: tag value is
                    // already c: when the serializer reads it.
                    remapForgeTags(parsed);
                    // strip the ".json" suffix to form the recipe id
                    files.put(new ResourceLocation(location.m_135827_(), location.m_135815_().substring(0, location.m_135815_().length() - 5)), parsed);
                }
            } catch (Exception ex) {
                // Catching per file means one unreadable file drops only that recipe, and the loop
                // carries on.
                AncientWarfareCore.LOG.error("Failed to read Fabric engineering recipe {}", location, ex);
            }
        }
        List<EngineeringRecipe> recipes = new ArrayList<EngineeringRecipe>();
        EngineeringRecipeSerializer serializer = new EngineeringRecipeSerializer();
        for (Map.Entry<ResourceLocation, JsonElement> entry : files.entrySet()) {
            try {
                // getAsJsonObject throws when a file's top level is not an object, and the handler
                // below logs that like any other decode failure.
                recipes.add(serializer.m_6729_(entry.getKey(), entry.getValue().getAsJsonObject()));
            } catch (RuntimeException ex) {
                AncientWarfareCore.LOG.error("Failed to load Fabric engineering recipe {}", entry.getKey(), ex);
            }
        }
        // setRecipes receives the full list on every reload, including an empty one when nothing
        // loaded.
        EngineeringRecipeRegistry.setRecipes(recipes);
        AncientWarfareCore.LOG.info("Loaded {} Ancient Warfare engineering recipes on Fabric", recipes.size());
    }

    /**
     * Walks the JSON tree in place, recursing into arrays and objects and leaving other values
     * alone. For example, {"tag":"forge:ingots/iron"} becomes {"tag":"c:ingots/iron"}, while
     * "minecraft:planks" or a non-string tag is left unchanged.
     */
    private static void remapForgeTags(JsonElement element) {
        if (element == null) {
            return;
        }
        if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(FabricEngineeringRecipeReloadListener::remapForgeTags);
            return;
        }
        if (!element.isJsonObject()) {
            return;
        }
        JsonObject object = element.getAsJsonObject();
        if (object.has("tag") && object.get("tag").isJsonPrimitive()) {
            String tag = object.get("tag").getAsString();
            if (tag.startsWith("forge:")) {
                object.addProperty("tag", "c:" + tag.substring("forge:".length()));
            }
        }
        // Recursing after the edit is harmless, because the rewritten tag is a primitive and
        // returns at once.
        object.entrySet().forEach(entry -> remapForgeTags(entry.getValue()));
    }
}
