/*
 * Feeds raw recipe json to RecipeJsonShape.read through a fixed resolver and compares the Shape it
 * gives: output id, count, and one list of alternatives per input slot. The resolver knows three
 * items and one tag. A null shape means the recipe is rejected. unreadableRejections is a running
 * counter, so the rejection test reads it first and checks only the difference.
 */
package com.zenrarix.pricetag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** How the deep scan reads a recipe's shape from its json. */
class RecipeJsonShapeTest {
    /**
     * Any id outside this set resolves to an empty list, which makes the recipe unreadable.
     */
    static final Set<String> ITEMS = Set.of("x:a", "x:b", "x:out");

    /**
     * Only the tag x:both resolves, to x:a and x:b; every other tag is empty.
     */
    static final RecipeJsonShape.Resolver RESOLVER = new RecipeJsonShape.Resolver() {
        @Override
        public List<String> tag(String tag) {
            return tag.equals("x:both") ? List.of("x:a", "x:b") : List.of();
        }

        @Override
        public List<String> item(String id) {
            return ITEMS.contains(id) ? List.of(id) : List.of();
        }
    };

    static RecipeJsonShape.Shape read(String json) {
        return RecipeJsonShape.read(JsonParser.parseString(json), RESOLVER);
    }

    @Test
    void aShapedGridCountsEveryCell() {
        // Pattern "AA" and "B " gives two A cells and one B cell; the blank is no slot, and
        // unknown fields such as energy are ignored.
        assertEquals(new RecipeJsonShape.Shape("x:out", 3, List.of(List.of("x:a"), List.of("x:a"), List.of("x:a", "x:b"))),
                read("""
                        {"type": "mod:press", "pattern": ["AA", "B "], "key": {"A": "x:a", "B": {"tag": "x:both"}},
                         "result": {"id": "x:out", "count": 3}, "energy": 400}"""));
        // A key may list alternatives.
        assertEquals(new RecipeJsonShape.Shape("x:out", 1, List.of(List.of("x:a", "x:b"))),
                read("{\"pattern\": [\"C\"], \"key\": {\"C\": [\"x:a\", \"x:b\"]}, \"result\": \"x:out\"}"));
    }

    @Test
    void theFirstResultIsTheOutputAndSecondaryResultsAreNoInputs() {
        // The second result, x:b, is dropped, not turned into an input.
        assertEquals(new RecipeJsonShape.Shape("x:out", 2, List.of(List.of("x:a"))),
                read("{\"ingredients\": [\"x:a\", \"x:b\"], \"results\": [{\"item\": \"x:out\", \"count\": 2}, {\"item\": \"x:b\"}]}"));
        assertEquals(new RecipeJsonShape.Shape("x:out", 1, List.of(List.of("x:a"))),
                read("{\"ingredients\": [\"x:a\"], \"result\": \"x:out\", \"bonus\": \"x:b\"}"));
    }

    @Test
    void anUnreadableIngredientOrTheOutputAsASlotRejectsTheRecipe() {
        int before = RecipeJsonShape.unreadableRejections();
        // A fluid ingredient, an unknown tag and a key whose only alternative is unknown each
        // reject the recipe and raise the counter, three in all.
        assertNull(read("{\"ingredients\": [\"x:a\", {\"fluid\": \"minecraft:water\", \"amount\": 1000}], \"result\": \"x:out\"}"));
        assertNull(read("{\"ingredients\": [\"x:a\", \"#x:missing\"], \"result\": \"x:out\"}"));
        assertNull(read("{\"pattern\": [\"AC\"], \"key\": {\"A\": \"x:a\", \"C\": [\"x:missing\"]}, \"result\": \"x:out\"}"));
        assertEquals(before + 3, RecipeJsonShape.unreadableRejections());
        // A recipe that takes its own output is rejected too, but the counter stays: it is not
        // counted as unreadable.
        assertNull(read("{\"ingredients\": [\"x:out\", \"x:a\"], \"result\": \"x:out\"}"));
        assertEquals(before + 3, RecipeJsonShape.unreadableRejections());
    }

    @Test
    void countsAreClamped() {
        // An input count of 100 becomes 64 slots, and an output count of 500 becomes 64.
        assertEquals(new RecipeJsonShape.Shape("x:out", 64, Collections.nCopies(64, List.of("x:a"))),
                read("{\"input\": {\"item\": \"x:a\", \"count\": 100}, \"output\": {\"id\": \"x:out\", \"count\": 500}}"));
        // A count of 0 or below is raised to 1.
        assertEquals(new RecipeJsonShape.Shape("x:out", 1, List.of(List.of("x:a"))),
                read("{\"input\": {\"item\": \"x:a\", \"count\": 0}, \"output\": {\"id\": \"x:out\", \"count\": -2}}"));
    }
}
