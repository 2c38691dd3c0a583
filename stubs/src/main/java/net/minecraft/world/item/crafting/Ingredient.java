// Stand-in for Minecraft's net.minecraft.world.item.crafting.Ingredient (not the game).
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** The items one slot accepts: ids and {@code #tags}, resolved when asked. */
public final class Ingredient {
    private final List<String> choices;

    private Ingredient(List<String> choices) {
        this.choices = choices;
    }

    /** An id, a {@code #tag}, an array of these, or {@code {"item": …}} / {@code {"tag": …}}. */
    static Ingredient fromJson(JsonElement json) {
        List<String> choices = new ArrayList<>();
        if (json.isJsonArray()) {
            for (JsonElement each : json.getAsJsonArray()) choices.addAll(fromJson(each).choices);
        } else if (json.isJsonPrimitive()) {
            choices.add(json.getAsString());
        } else if (json instanceof JsonObject object && object.has("item")) {
            choices.add(object.get("item").getAsString());
        } else if (json instanceof JsonObject object && object.has("tag")) {
            choices.add("#" + object.get("tag").getAsString());
        }
        // An empty array, or an object with neither key, gives an ingredient that matches nothing
        // here, whereas the game rejects an empty ingredient.
        return new Ingredient(List.copyOf(choices));
    }

    public Stream<Holder<Item>> items() {
        return choices.stream().flatMap(choice -> {
            Identifier id = Identifier.tryParse(choice.startsWith("#") ? choice.substring(1) : choice);
            if (id == null) return Stream.empty();
            if (choice.startsWith("#")) {
                return BuiltInRegistries.ITEM.get(TagKey.create(Registries.ITEM, id)).stream().flatMap(set -> set.stream());
            }
            Item item = BuiltInRegistries.ITEM.getValue(id);
            // An unknown id matches nothing rather than failing, as it would in the game.
            return item == Items.AIR ? Stream.empty() : Stream.of(item.builtInRegistryHolder());
        }).distinct();
    }
}
