package com.zenrarix.pricetag;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;

/** Reads any {@link Recipe} generically, through the recipe codec. */
public final class GenericRecipeReader {

    /** One item output, its count, and the accepted items for each input slot. */
    public record Parsed(Item output, int outputCount, List<List<Item>> inputs) {}

    /** Tags with more items than this are ignored. */
    private static final int MAX_TAG_ITEMS = 512;

    private GenericRecipeReader() {}

    /**
     * The parsed form of {@code recipe}, or null when it is not one item output over item
     * inputs. The shape rules live in {@link RecipeJsonShape}; encoding through the registries
     * and resolving ids and tags live here.
     */
    public static Parsed read(Recipe<?> recipe, RegistryAccess registries) {
        JsonElement json;
        // Codecs can throw as well as report an error, so both outcomes are handled, and either
        // one drops the recipe.
        try {
            RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, registries);
            // Registry ops let holder references encode as registry ids. An encoding error leaves
            // json null rather than throwing.
            json = Recipe.CODEC.encodeStart(ops, recipe).result().orElse(null);
        } catch (RuntimeException e) {
            return null;
        }
        RecipeJsonShape.Shape shape = RecipeJsonShape.read(json, RESOLVER);
        if (shape == null) {
            return null;
        }
        Item output = itemOf(shape.output());
        if (output == null) {
            return null;
        }
        List<List<Item>> inputs = new ArrayList<>(shape.inputs().size());
        for (List<String> slot : shape.inputs()) {
            List<Item> items = new ArrayList<>(slot.size());
            for (String id : slot) {
                Item item = itemOf(id);
                if (item != null) {
                    items.add(item);
                }
            }
            // A slot that no known item can fill makes the recipe unusable, so the whole recipe is
            // rejected rather than the slot dropped.
            if (items.isEmpty()) {
                return null;
            }
            // Copies keep Parsed immutable, with no link back to these working lists.
            inputs.add(List.copyOf(items));
        }
        return new Parsed(output, shape.outputCount(), List.copyOf(inputs));
    }

    /** Resolves item ids and tags against the live registries. */
    private static final RecipeJsonShape.Resolver RESOLVER = new RecipeJsonShape.Resolver() {

        @Override
        public List<String> item(String id) {
            // Only ids naming a real, non-air item are echoed back, so an unknown id leaves its
            // slot with no choices.
            return itemOf(id) != null ? List.of(id) : List.of();
        }

        @Override
        public List<String> tag(String tag) {
            Identifier id = Identifier.tryParse(tag);
            if (id == null) {
                return List.of();
            }
            HolderSet.Named<Item> named = BuiltInRegistries.ITEM.get(TagKey.create(Registries.ITEM, id)).orElse(null);
            // Unknown, empty and oversized tags all resolve to no items.
            if (named == null || named.size() == 0 || named.size() > MAX_TAG_ITEMS) {
                return List.of();
            }
            List<String> ids = new ArrayList<>(named.size());
            for (Holder<Item> holder : named) {
                Identifier itemId = BuiltInRegistries.ITEM.getKey(holder.value());
                if (itemId != null) {
                    ids.add(itemId.toString());
                }
            }
            return List.copyOf(ids);
        }
    };

    private static Item itemOf(String raw) {
        Identifier id = Identifier.tryParse(raw);
        if (id == null) {
            return null;
        }
        Item item = BuiltInRegistries.ITEM.getValue(id);
        // Air counts as no item, so an id that resolves to air is rejected like an unparseable
        // one.
        return item == null || item == Items.AIR ? null : item;
    }
}
