/*
 * Loads engineering recipes from data-pack JSON on every resource reload and hands them to
 * EngineeringRecipeRegistry. The Forge-bus handler adds a new Listener each time
 * AddReloadListenerEvent fires. The superclass collects every JSON file under the
 * engineering_recipes folder into a map keyed by resource id, then calls apply. apply parses the
 * entries one at a time, so a bad entry is logged and dropped while the rest still load.
 */
package net.lanriren.ancientwarfare.core.neoforge;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipe;
import net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipeRegistry;
import net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipeSerializer;

@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NeoForgeEngineeringRecipeReloadListener {
    private NeoForgeEngineeringRecipeReloadListener() {
    }

    @SubscribeEvent
    public static void addReloadListeners(AddReloadListenerEvent event) {
        // A fresh Listener is created per event, so no parsed state carries over between reloads.
        event.addListener(new Listener());
    }

    private static final class Listener extends SimpleJsonResourceReloadListener {
        private static final Gson GSON = new Gson();

        private Listener() {
            // Files under data/<namespace>/engineering_recipes/ become map entries whose key is
            // the namespace plus the file path without .json.
            super(GSON, "engineering_recipes");
        }

        @Override
        protected void apply(
                Map<ResourceLocation, JsonElement> json,
                ResourceManager manager,
                ProfilerFiller profiler) {
            // Only successfully parsed recipes reach this list. If two of five files throw, three
            // recipes are registered.
            List<EngineeringRecipe> recipes = new ArrayList<>();
            for (Map.Entry<ResourceLocation, JsonElement> entry : json.entrySet()) {
                try {
                    recipes.add(readRecipe(
                            entry.getKey(),
                            GsonHelper.m_13918_(entry.getValue(), "engineering recipe")));
                } catch (RuntimeException ex) {
                    AncientWarfareCore.LOG.error("Failed to load engineering recipe {}", entry.getKey(), ex);
                }
            }
            // Called once after the loop, even with an empty list, so the registry always receives
            // this reload's full result.
            EngineeringRecipeRegistry.setRecipes(recipes);
            AncientWarfareCore.LOG.info("Loaded {} Ancient Warfare engineering recipes", recipes.size());
        }

        private EngineeringRecipe readRecipe(ResourceLocation id, JsonObject object) {
            // Uses a new serializer per recipe and passes the file's resource id as the recipe id.
            return new EngineeringRecipeSerializer().m_6729_(id, object);
        }
    }
}
