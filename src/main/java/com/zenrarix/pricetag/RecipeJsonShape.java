package com.zenrarix.pricetag;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Reconstructs the I/O shape of a single-output recipe straight from its JSON.
 *
 * <p>Inputs are gathered from a shaped pattern/key grid and from every key that is neither a
 * parameter nor a result; the first result found becomes the output. A recipe with an ingredient
 * that looks real but cannot be resolved yields no shape at all.
 */
public final class RecipeJsonShape {

    public interface Resolver {
        /** Items a tag id (without the leading {@code #}) names. */
        List<String> tag(String tag);

        /** Items an item-id token names. */
        List<String> item(String id);
    }

    public record Shape(String output, int outputCount, List<List<String>> inputs) {}

    /** A key containing one of these holds the recipe's results. */
    private static final String[] RESULT_MARKERS = { "result", "output" };

    /** Keys that are machine parameters, metadata or empty fluid hints rather than item inputs. */
    private static final Set<String> IGNORED_KEYS = Set.of(
            "type", "category", "group", "conditions", "neoforge:conditions",
            "show_notification", "shownotification", "recipetype", "mode", "energy", "time",
            "duration", "processingtime", "cookingtime", "experience", "xp", "chance", "count",
            "amount", "weight", "color", "width", "height", "maximum_temperature",
            "minimum_temperature", "min_mesh_tier", "additional_chance_per_tier",
            "consume_cast", "percentages", "percentagesadvanced", "cell_disassembly_items", "icon");

    /** SECONDARY results: never the recipe's value, but never INPUTS either. */
    private static final Set<String> SECONDARY_RESULT_KEYS = Set.of(
            "bonus", "byproduct", "byproducts", "secondary", "extra");

    /** Item-id shape, for telling "unscannable item" apart from "not an ingredient at all". */
    private static final Pattern ID_SHAPE = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+");

    /** Recipes rejected because an ingredient could not be read. */
    private static int unreadableRejections;
    public static int unreadableRejections() { return unreadableRejections; }

    /** Nesting limit for walking recipe JSON; deeper structure is ignored. */
    private static final int MAX_DEPTH = 8;

    /** Output count and slot count alike clamp here. */
    private static final int MAX_OUTPUT_COUNT = 64;
    private static final int MAX_SLOTS = 64;

    private RecipeJsonShape() {}

    /** The recipe's single-item-in / single-item-out shape, or null. */
    public static Shape read(JsonElement root, Resolver resolver) {
        // Anything other than a JSON object yields no shape and is not counted as an unreadable
        // rejection.
        if (root == null || !root.isJsonObject()) return null;
        JsonObject recipe = root.getAsJsonObject();

        List<List<String>> inputs = new ArrayList<>();
        List<Result> results = new ArrayList<>();
        // Holds every single-item id that any result or secondary key names; an input slot found
        // here is not charged.
        Set<String> allResults = new HashSet<>();
        // Set if we hit an ingredient we could not read; the scan finishes before the recipe is rejected.
        boolean[] unreadable = { false };

        // A shaped pattern's grid is itself a multiset of inputs.
        if (recipe.has("pattern") && recipe.has("key")) {
            readShapedInputs(recipe, resolver, inputs, unreadable);
        }

        for (Map.Entry<String, JsonElement> entry : recipe.entrySet()) {
            String key = entry.getKey().toLowerCase(Locale.ROOT);
            // Pattern and key are skipped because readShapedInputs already consumed them; walking
            // them again would count every grid ingredient twice.
            if (IGNORED_KEYS.contains(key) || isDiscriminatorKey(key)
                    || key.equals("pattern") || key.equals("key")) continue;

            // Secondary keys add to allResults but never to results, so they can never become the
            // output.
            if (SECONDARY_RESULT_KEYS.contains(key)) {
                // Known-secondary: never an input, but gather IDs so matching inputs are not charged.
                collectAllResults(entry.getValue(), resolver, allResults, 0);
            } else if (isResultKey(key)) {
                // The first single-item result becomes the output, and every single-item id under
                // the key also goes to allResults.
                collectResults(entry.getValue(), resolver, results, 0);
                collectAllResults(entry.getValue(), resolver, allResults, 0);
            } else {
                collectInputs(entry.getValue(), resolver, inputs, 0, unreadable);
            }
        }

        // Checked before the emptiness test, so a recipe whose only ingredient failed to resolve
        // is still counted as an unreadable rejection.
        if (unreadable[0]) {
            unreadableRejections++;
            return null;
        }
        if (inputs.isEmpty() || results.isEmpty()) return null;
        Result result = results.get(0);
        // A single-item slot equal to the output makes the recipe circular; single-item slots that
        // are also produced by the recipe are not charged.
        List<List<String>> charged = new ArrayList<>(inputs.size());
        for (List<String> slot : inputs) {
            // This test must come before the allResults test: the output is also in allResults, so
            // the other order would silently drop the slot and price the output from the remaining
            // inputs.
            if (slot.size() == 1 && slot.get(0).equals(result.id())) return null;
            // Only single-item slots are skipped; a slot with alternatives stays charged even if
            // one of them is produced.
            if (slot.size() == 1 && allResults.contains(slot.get(0))) continue;
            charged.add(slot);
        }
        if (charged.isEmpty()) return null;
        return new Shape(result.id(), result.count(), List.copyOf(charged));
    }

    /**
     * Substring match, so keys such as "results", "itemoutput" or "secondary_output" all count as
     * results.
     */
    private static boolean isResultKey(String key) {
        for (String marker : RESULT_MARKERS) {
            if (key.contains(marker)) return true;
        }
        return false;
    }

    private record Result(String id, int count) {}

    private static void readShapedInputs(JsonObject recipe, Resolver resolver, List<List<String>> out,
                                         boolean[] unreadable) {
        JsonElement patternEl = recipe.get("pattern");
        JsonElement keyEl = recipe.get("key");
        // A malformed pattern or key adds nothing and does not mark the recipe unreadable.
        if (!patternEl.isJsonArray() || !keyEl.isJsonObject()) return;

        // Tally how often each key character appears in the grid.
        Map<Character, Integer> counts = new LinkedHashMap<>();
        for (JsonElement row : patternEl.getAsJsonArray()) {
            if (!row.isJsonPrimitive() || !row.getAsJsonPrimitive().isString()) continue;
            for (char c : row.getAsString().toCharArray()) {
                // Spaces are empty cells. For example, rows "AA" and "A " tally A to 2, which
                // becomes two slots.
                if (c != ' ') counts.merge(c, 1, Integer::sum);
            }
        }
        JsonObject key = keyEl.getAsJsonObject();
        for (Map.Entry<Character, Integer> grid : counts.entrySet()) {
            JsonElement ingredient = key.get(String.valueOf(grid.getKey()));
            // A grid character with no key entry is skipped rather than treated as unreadable.
            if (ingredient == null) continue;
            List<String> items = itemsOf(ingredient, resolver);
            if (items.isEmpty()) {
                // An unresolved slot that looks like an ingredient makes the recipe unreadable.
                unreadable[0] |= looksLikeIngredient(ingredient);
                continue;
            }
            // Each occurrence adds the same alternatives list as its own slot. The MAX_SLOTS cap
            // applies to the whole input list.
            for (int i = 0; i < grid.getValue() && out.size() < MAX_SLOTS; i++) out.add(items);
        }
    }

    private static void collectInputs(JsonElement element, Resolver resolver, List<List<String>> out, int depth,
                                      boolean[] unreadable) {
        // Once the recipe is marked unreadable, the rest of the input walk is pointless, so it
        // stops.
        if (depth > MAX_DEPTH || out.size() >= MAX_SLOTS || unreadable[0]) return;
        // At this level an array is a list of separate slots. Inside itemsOf, an array is a list
        // of alternatives for one slot.
        if (element.isJsonArray()) {
            for (JsonElement each : element.getAsJsonArray()) {
                collectInputs(each, resolver, out, depth + 1, unreadable);
            }
            return;
        }

        List<String> items = itemsOf(element, resolver);
        if (!items.isEmpty()) {
            // For example, {"item": ..., "count": 3} adds three identical slots; the count is
            // clamped to 1 through 64.
            int count = countOf(element);
            for (int i = 0; i < count && out.size() < MAX_SLOTS; i++) out.add(items);
            return;
        }
        if (looksLikeIngredient(element)) {
            // An ingredient the resolver cannot name would read as free, so the recipe is unreadable.
            unreadable[0] = true;
            return;
        }
        // Only objects that neither resolve nor look like ingredients are walked.
        if (element.isJsonObject()) {
            // Walk an unknown sub-object by its values.
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                String key = entry.getKey().toLowerCase(Locale.ROOT);
                if (IGNORED_KEYS.contains(key) || isDiscriminatorKey(key)) continue;
                collectInputs(entry.getValue(), resolver, out, depth + 1, unreadable);
            }
        }
    }

    /** A recognisable ingredient the resolver could not name, as distinct from a machine parameter. */
    private static boolean looksLikeIngredient(JsonElement element) {
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (!primitive.isString()) return false;
            String token = primitive.getAsString();
            // A string counts as an ingredient if it starts with '#' or has the namespace:path
            // shape, as in "minecraft:stick".
            return token.startsWith("#") || ID_SHAPE.matcher(token).matches();
        }
        if (element.isJsonObject()) {
            for (String key : element.getAsJsonObject().keySet()) {
                String k = key.toLowerCase(Locale.ROOT);
                // "amount" or any key containing "fluid" marks an object as an ingredient, so an
                // unnamed fluid makes the recipe unreadable.
                if (k.equals("amount") || k.contains("fluid") || k.equals("ingredient")
                        || k.equals("item") || k.equals("items") || k.equals("id") || k.equals("tag")) {
                    return true;
                }
            }
        }
        if (element.isJsonArray()) {
            for (JsonElement each : element.getAsJsonArray()) {
                if (looksLikeIngredient(each)) return true;
            }
        }
        return false;
    }

    private static void collectAllResults(JsonElement element, Resolver resolver, Set<String> out, int depth) {
        if (depth > MAX_DEPTH) return;
        if (element.isJsonArray()) {
            for (JsonElement each : element.getAsJsonArray()) collectAllResults(each, resolver, out, depth + 1);
            return;
        }
        List<String> items = itemsOf(element, resolver);
        // A tag or list that resolves to several items adds nothing at this level; an object of
        // that kind is then walked field by field.
        if (items.size() == 1) { out.add(items.get(0)); return; }
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                if (IGNORED_KEYS.contains(e.getKey().toLowerCase(Locale.ROOT))) continue;
                collectAllResults(e.getValue(), resolver, out, depth + 1);
            }
        }
    }

    private static void collectResults(JsonElement element, Resolver resolver, List<Result> out, int depth) {
        // Stops once one result is found, so the output is the first single-item match in
        // depth-first JSON order.
        if (depth > MAX_DEPTH || !out.isEmpty()) return;
        if (element.isJsonArray()) {
            for (JsonElement each : element.getAsJsonArray()) {
                collectResults(each, resolver, out, depth + 1);
                if (!out.isEmpty()) return;
            }
            return;
        }

        List<String> items = itemsOf(element, resolver);
        if (items.size() == 1) {
            out.add(new Result(items.get(0), outputCountOf(element)));
            return;
        }
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (IGNORED_KEYS.contains(entry.getKey().toLowerCase(Locale.ROOT))) continue;
                collectResults(entry.getValue(), resolver, out, depth + 1);
                if (!out.isEmpty()) return;
            }
        }
    }

    private static List<String> itemsOf(JsonElement element, Resolver resolver) {
        if (element.isJsonPrimitive()) return fromString(element.getAsJsonPrimitive(), resolver);
        if (element.isJsonArray()) {
            // A list of alternatives, as a shaped key gives them: any of them fills the slot.
            List<String> collected = new ArrayList<>();
            for (JsonElement child : element.getAsJsonArray()) collected.addAll(itemsOf(child, resolver));
            return List.copyOf(collected);
        }
        if (!element.isJsonObject()) return List.of();

        JsonObject object = element.getAsJsonObject();
        // Fields are tried in this order, and the first one that yields items wins. "tag" is read
        // only when none of them does.
        for (String field : new String[]{"item", "id", "items", "ingredient"}) {
            JsonElement value = object.get(field);
            if (value == null) continue;
            if (value.isJsonPrimitive()) {
                List<String> items = fromString(value.getAsJsonPrimitive(), resolver);
                if (!items.isEmpty()) return items;
            } else if (value.isJsonArray()) {
                List<String> collected = new ArrayList<>();
                for (JsonElement child : value.getAsJsonArray()) collected.addAll(itemsOf(child, resolver));
                if (!collected.isEmpty()) return List.copyOf(collected);
            } else if (value.isJsonObject()) {
                List<String> nested = itemsOf(value, resolver);
                if (!nested.isEmpty()) return nested;
            }
        }

        JsonElement tag = object.get("tag");
        if (tag != null && tag.isJsonPrimitive() && tag.getAsJsonPrimitive().isString()) {
            // A tag field is accepted with or without a leading '#'.
            return resolver.tag(strip(tag.getAsString()));
        }
        return List.of();
    }

    private static List<String> fromString(JsonPrimitive primitive, Resolver resolver) {
        if (!primitive.isString()) return List.of();
        String token = primitive.getAsString();
        // A string without '#' always goes to the item resolver, whether or not it has a
        // namespace.
        return token.startsWith("#") ? resolver.tag(token.substring(1)) : resolver.item(token);
    }

    private static String strip(String token) {
        return token.startsWith("#") ? token.substring(1) : token;
    }

    private static int countOf(JsonElement element) {
        return readCount(element, MAX_SLOTS);
    }

    private static int outputCountOf(JsonElement element) {
        return readCount(element, MAX_OUTPUT_COUNT);
    }

    private static int readCount(JsonElement element, int cap) {
        // A bare string or array counts as one.
        if (!element.isJsonObject()) return 1;
        JsonObject object = element.getAsJsonObject();
        for (String field : new String[]{"count", "amount"}) {
            JsonElement count = object.get(field);
            if (count != null && count.isJsonPrimitive() && count.getAsJsonPrimitive().isNumber()) {
                // "count" wins over "amount". Zero or negative becomes 1, and 100 becomes the cap.
                return Math.max(1, Math.min(cap, count.getAsInt()));
            }
        }
        return 1;
    }

    private static boolean isDiscriminatorKey(String key) {
        // suffix, not exact, so prefixed variants of the key match too
        return key.endsWith("ingredient_type");
    }
}
