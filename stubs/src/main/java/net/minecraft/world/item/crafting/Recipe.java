// Stand-in for Minecraft's net.minecraft.world.item.crafting.Recipe (not the game).
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;

/**
 * A recipe read from its datapack json: the game's view of it (placement info and display) and the
 * json itself, which {@link #CODEC} encodes it back to.
 */
public final class Recipe<T> {
    /** Encodes a recipe as the json that it was read from. */
    public static final Codec<Recipe<?>> CODEC = new Codec<>() {
        @Override
        public <F> DataResult<F> encodeStart(DynamicOps<F> ops, Recipe<?> recipe) {
            return DataResult.success(ops.convertFrom(JsonOps.INSTANCE, recipe.json));
        }
    };

    /** Serializers whose single {@code ingredient} is all the game's view shows. */
    private static final Set<String> SINGLE_INGREDIENT = Set.of("minecraft:smelting", "minecraft:blasting",
            "minecraft:smoking", "minecraft:campfire_cooking", "minecraft:stonecutting");

    private final JsonObject json;
    private final RecipeSerializer<?> serializer;
    private final RecipeType<?> type;
    private final PlacementInfo placementInfo;
    private final List<RecipeDisplay> display;

    private Recipe(JsonObject json, RecipeSerializer<?> serializer, RecipeType<?> type,
            PlacementInfo placementInfo, List<RecipeDisplay> display) {
        this.json = json;
        this.serializer = serializer;
        this.type = type;
        this.placementInfo = placementInfo;
        this.display = display;
    }

    /** Reads a recipe file; its serializer is its {@code type}, and every {@code minecraft:crafting_*} has the crafting type. */
    public static Recipe<?> fromJson(JsonObject json) {
        Identifier serializerId = Identifier.tryParse(json.get("type").getAsString());
        if (serializerId == null) throw new IllegalArgumentException("Not a recipe type: " + json.get("type"));
        String serializer = serializerId.toString();
        Identifier typeId = serializer.startsWith("minecraft:crafting_")
                ? Identifier.fromNamespaceAndPath("minecraft", "crafting") : serializerId;

        List<Ingredient> ingredients = new ArrayList<>();
        if (serializer.equals("minecraft:crafting_shaped")) {
            JsonObject key = json.getAsJsonObject("key");
            for (JsonElement row : json.getAsJsonArray("pattern")) {
                for (char cell : row.getAsString().toCharArray()) {
                    if (cell != ' ') ingredients.add(Ingredient.fromJson(key.get(String.valueOf(cell))));
                }
            }
        } else if (serializer.equals("minecraft:crafting_shapeless") || (!SINGLE_INGREDIENT.contains(serializer)
                && json.get("ingredients") instanceof JsonArray)) {
            for (JsonElement entry : json.getAsJsonArray("ingredients")) ingredients.add(Ingredient.fromJson(entry));
        } else if (json.has("ingredient")) {
            ingredients.add(Ingredient.fromJson(json.get("ingredient")));
        }

        List<RecipeDisplay> display = new ArrayList<>();
        if (json.get("result") instanceof JsonObject result) {
            // Each display here holds just the result, whereas the game's displays also carry the
            // ingredient slots and the crafting station.
            display.add(new RecipeDisplay(new SlotDisplay(Identifier.tryParse(result.get("id").getAsString()),
                    result.has("count") ? result.get("count").getAsInt() : 1)));
        }
        return new Recipe<>(json,
                BuiltInRegistries.RECIPE_SERIALIZER.register(serializerId, new RecipeSerializer<>()),
                BuiltInRegistries.RECIPE_TYPE.register(typeId, new RecipeType<>()),
                new PlacementInfo(List.copyOf(ingredients)), List.copyOf(display));
    }

    public PlacementInfo placementInfo() {
        return placementInfo;
    }

    public List<RecipeDisplay> display() {
        return display;
    }

    public RecipeSerializer<?> getSerializer() {
        return serializer;
    }

    public RecipeType<?> getType() {
        return type;
    }
}
