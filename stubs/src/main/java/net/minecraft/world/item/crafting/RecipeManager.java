// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeManager (not the game).
package net.minecraft.world.item.crafting;

import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The datapacks' recipes, {@code data/<ns>/recipe/<path>.json} read as {@code <ns>:<path>}. */
public final class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("RecipeManager");

    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    /**
     * Reads every recipe once, in the constructor, and logs and skips any file that fails to load;
     * the game's manager takes registries and loads recipes during a datapack reload instead.
     */
    public RecipeManager(ResourceManager resources) {
        for (Map.Entry<Identifier, Resource> entry
                : resources.listResources("recipe", id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = entry.getKey().getPath();
            Identifier id = Identifier.fromNamespaceAndPath(entry.getKey().getNamespace(),
                    path.substring("recipe/".length(), path.length() - ".json".length()));
            try (Reader reader = entry.getValue().openAsReader()) {
                recipes.add(new RecipeHolder<>(new ResourceKey<>(id),
                        Recipe.fromJson(JsonParser.parseReader(reader).getAsJsonObject())));
            } catch (Exception e) {
                LOGGER.error("Skipping recipe {}: {}", id, e.toString());
            }
        }
        LOGGER.info("Loaded {} recipes", recipes.size());
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return List.copyOf(recipes);
    }
}
