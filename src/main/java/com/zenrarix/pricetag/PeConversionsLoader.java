/*
 * Scans every .json resource under pe_custom_conversions and folds each file into one shared value
 * map and one shared conversion list, which are handed down through the reader methods and copied
 * into an immutable Loaded at the end. readFile reads a top-level "values" block plus each object
 * under "groups". Each block is read by readValueBlock: first the before/after values, then the
 * conversion arrays. Item references resolve as ids, tags or "#"-prefixed keys against the
 * built-in item registry. Because values are stored with put, a later block or file replaces an
 * earlier value for the same item. conversionsOf runs the same path with a throwaway value map.
 */
package com.zenrarix.pricetag;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Reads the ProjectE custom conversion files from {@code pe_custom_conversions}.
 *
 * <p>Each file may supply {@code before} and {@code after} value blocks, both adopted as item
 * values, and conversion schemes, which are kept as they are rather than summed into a value.
 */
public final class PeConversionsLoader {

    private static final String DIRECTORY = "pe_custom_conversions";

    /** Tags with more items than this are ignored. */
    private static final int MAX_TAG_ITEMS = 512;

    /** One scheme: the listed inputs yield {@code outputCount} of {@code output}. */
    public record Conversion(Item output, int outputCount, List<List<Item>> inputs, Identifier source) {}

    /**
     * files counts every file whose root was a JSON object, even one that contributed nothing or
     * failed partway through.
     */
    public record Loaded(Map<Item, Long> values, List<Conversion> conversions, int files) {
        public boolean isEmpty() {
            return values.isEmpty() && conversions.isEmpty();
        }
    }

    private PeConversionsLoader() {}

    public static Loaded load(ResourceManager resources) {
        Map<Item, Long> values = new HashMap<>();
        List<Conversion> conversions = new ArrayList<>();
        int files = 0;

        // A file that throws midway is logged and skipped, but any values or conversions it added
        // before the exception stay in the shared accumulators.
        for (Map.Entry<Identifier, Resource> entry
                : resources.listResources(DIRECTORY, id -> id.getPath().endsWith(".json")).entrySet()) {
            try (Reader reader = entry.getValue().openAsReader()) {
                JsonElement root = JsonParser.parseReader(reader);
                // A non-object root is skipped without a warning and is not counted in files.
                if (!root.isJsonObject()) {
                    continue;
                }
                files++;
                readFile(root.getAsJsonObject(), entry.getKey(), values, conversions);
            } catch (Exception e) {
                Pricetag.LOGGER.warn("Could not read ProjectE conversions from {}", entry.getKey(), e);
            }
        }

        // The summary is logged only when at least one object-rooted file was seen, so packs
        // without these files stay quiet.
        if (files > 0) {
            Pricetag.LOGGER.info("ProjectE conversions: {} files, {} item values and {} conversions adopted",
                    files, values.size(), conversions.size());
        }
        return new Loaded(Map.copyOf(values), List.copyOf(conversions), files);
    }

    private static void readFile(
            JsonObject root, Identifier source, Map<Item, Long> values, List<Conversion> conversions) {
        // A missing "values" key yields null here, which readValueBlock treats as an empty block.
        readValueBlock(root.getAsJsonObject("values"), source, values, conversions);

        JsonObject groups = root.getAsJsonObject("groups");
        if (groups == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> group : groups.entrySet()) {
            // Group entries that are not objects are ignored rather than failing the file.
            if (!group.getValue().isJsonObject()) {
                continue;
            }
            JsonObject body = group.getValue().getAsJsonObject();
            readValueBlock(body, source, values, conversions);
        }
    }

    private static void readValueBlock(
            JsonObject block, Identifier source, Map<Item, Long> values, List<Conversion> conversions) {
        if (block == null) {
            return;
        }
        // "after" is read second into the same map, so for an item named in both, the after value
        // wins.
        readValues(block.get("before"), values);
        readValues(block.get("after"), values);
        // Both the singular and plural keys are accepted; schemes from both are appended in that
        // order.
        readConversions(array(block, "conversion"), source, conversions);
        readConversions(array(block, "conversions"), source, conversions);
    }

    /**
     * Returns null for a missing key or a non-array value, and readConversions treats that as
     * nothing to read.
     */
    private static JsonArray array(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    /** {@code before}/{@code after} pin map values and array values alike. */
    private static void readValues(JsonElement element, Map<Item, Long> values) {
        if (element == null) {
            return;
        }
        // Map form: each key is an item id or "#tag", and each value must be a positive number.
        // getAsLong truncates fractions, so 2.9 stores 2, while 0.5 becomes 0 and is skipped.
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (!entry.getValue().isJsonPrimitive() || !entry.getValue().getAsJsonPrimitive().isNumber()) {
                    continue;
                }
                long value = entry.getValue().getAsLong();
                if (value <= 0) {
                    continue;
                }
                for (Item item : itemsNamed(entry.getKey())) {
                    values.put(item, value);
                }
            }
            return;
        }
        if (!element.isJsonArray()) {
            return;
        }
        // Array form: each object needs a positive numeric emc_value plus an id or tag; anything
        // else is skipped one element at a time.
        for (JsonElement child : element.getAsJsonArray()) {
            if (!child.isJsonObject()) {
                continue;
            }
            JsonObject entry = child.getAsJsonObject();
            JsonElement emc = entry.get("emc_value");
            if (emc == null || !emc.isJsonPrimitive() || !emc.getAsJsonPrimitive().isNumber()) {
                continue;
            }
            long value = emc.getAsLong();
            if (value <= 0) {
                continue;
            }
            // A tag expands to all its members, each pinned to the same value.
            for (Item item : itemsOf(entry)) {
                values.put(item, value);
            }
        }
    }

    /**
     * Every usable scheme in one already-parsed file, read by the same rules as the loader; the
     * file's values are read and discarded.
     */
    public static List<Conversion> conversionsOf(JsonObject file, Identifier source) {
        List<Conversion> conversions = new ArrayList<>();
        // The fresh map absorbs the file's before/after values so that only conversions come back.
        readFile(file, source, new HashMap<>(), conversions);
        return List.copyOf(conversions);
    }

    /**
     * Adopts a scheme only when its output is one single item and every ingredient is an item
     * entry with a non-negative amount that resolves to at least one item; anything else is
     * skipped.
     */
    private static void readConversions(JsonArray array, Identifier source, List<Conversion> out) {
        if (array == null) {
            return;
        }
        for (JsonElement element : array) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject entry = element.getAsJsonObject();
            JsonObject output = entry.getAsJsonObject("output");
            JsonArray ingredients = entry.getAsJsonArray("ingredients");
            // The output must be an object and item-typed; schemes without an ingredients array
            // are skipped.
            if (output == null || ingredients == null || !isItemEntry(output)) {
                continue;
            }
            List<Item> results = itemsOf(output);
            // An unresolved id yields zero results and a tag usually yields several, so both are
            // rejected; a tag with exactly one member passes.
            if (results.size() != 1) {
                continue;
            }
            List<List<Item>> inputs = new ArrayList<>();
            boolean readable = true;
            // One unusable ingredient rejects the whole scheme: readable drops to false and the
            // loop breaks early.
            for (JsonElement ingredient : ingredients) {
                if (!ingredient.isJsonObject()) {
                    readable = false;
                    break;
                }
                JsonObject object = ingredient.getAsJsonObject();
                if (!isItemEntry(object) || isNegative(object, "amount")) {
                    readable = false;
                    break;
                }
                List<Item> choices = itemsOf(object);
                if (choices.isEmpty()) {
                    readable = false;
                    break;
                }
                // The choice list is added once per unit of amount, so amount 3 gives three
                // identical slots; a missing or zero amount counts as one slot.
                int required = countOf(object, "amount");
                for (int i = 0; i < required; i++) {
                    inputs.add(choices);
                }
            }
            // An empty ingredients array leaves inputs empty, so such a scheme is dropped.
            if (!readable || inputs.isEmpty()) {
                continue;
            }
            // The entry's own "count" wins; otherwise the output's "count" is used.
            int perBatch = entry.has("count") ? countOf(entry, "count") : countOf(output, "count");
            out.add(new Conversion(results.get(0), perBatch, List.copyOf(inputs), source));
        }
    }

    /**
     * Only a string type other than "projecte:item" rejects an entry; a missing or non-string type
     * counts as an item.
     */
    private static boolean isItemEntry(JsonObject entry) {
        JsonElement type = entry.get("type");
        return type == null || !type.isJsonPrimitive() || !type.getAsJsonPrimitive().isString()
                || type.getAsString().equals("projecte:item");
    }

    /**
     * Only a numeric value below zero counts as negative; a non-numeric amount passes here and
     * countOf later reads it as 1.
     */
    private static boolean isNegative(JsonObject entry, String key) {
        JsonElement value = entry.get(key);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()
                && value.getAsDouble() < 0;
    }

    /**
     * When both are present, id takes precedence over tag. An id string that begins with "#" is
     * still read as a tag through itemsNamed.
     */
    private static List<Item> itemsOf(JsonObject entry) {
        JsonElement id = entry.get("id");
        if (id != null && id.isJsonPrimitive() && id.getAsJsonPrimitive().isString()) {
            return itemsNamed(id.getAsString());
        }
        JsonElement tag = entry.get("tag");
        if (tag != null && tag.isJsonPrimitive() && tag.getAsJsonPrimitive().isString()) {
            return itemsInTag(tag.getAsString());
        }
        return List.of();
    }

    /** A map key carries no marker of its own, so tag syntax is read from it directly. */
    private static List<Item> itemsNamed(String raw) {
        // A leading "#" switches the key to a tag lookup, so "#c:ingots" resolves the tag
        // c:ingots.
        if (raw.startsWith("#")) {
            return itemsInTag(raw.substring(1));
        }
        Identifier parsed = Identifier.tryParse(raw);
        if (parsed == null) {
            return List.of();
        }
        Item item = BuiltInRegistries.ITEM.getValue(parsed);
        // A null or air lookup result gives an empty list, which callers treat as unresolved.
        return item == null || item == Items.AIR ? List.of() : List.of(item);
    }

    private static List<Item> itemsInTag(String raw) {
        Identifier parsed = Identifier.tryParse(raw);
        if (parsed == null) {
            return List.of();
        }
        HolderSet.Named<Item> named = BuiltInRegistries.ITEM.get(TagKey.create(Registries.ITEM, parsed)).orElse(null);
        // Empty tags and tags with more than MAX_TAG_ITEMS members resolve to nothing, which makes
        // any ingredient using them unusable.
        if (named == null || named.size() == 0 || named.size() > MAX_TAG_ITEMS) {
            return List.of();
        }
        List<Item> items = new ArrayList<>(named.size());
        for (Holder<Item> holder : named) {
            items.add(holder.value());
        }
        return List.copyOf(items);
    }

    private static int countOf(JsonObject entry, String key) {
        JsonElement value = entry.get(key);
        if (value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
            // Clamped to 1..64, so 100 gives 64, while 0 or -5 give 1. getAsInt truncates, so 2.7
            // gives 2.
            return Math.max(1, Math.min(64, value.getAsInt()));
        }
        return 1;
    }
}
