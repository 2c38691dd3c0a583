package com.zenrarix.pricetag;

import static com.zenrarix.pricetag.TestServer.item;
import static com.zenrarix.pricetag.TestServer.shapeless;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.server.Main;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of the recipe scan, on a pack made to meet each of them. */
class ScanRulesTest {
    @TempDir
    static Path dir;
    static TestServer pack;

    @BeforeAll
    static void start() throws Exception {
        pack = new TestServer(dir);
        pack.write("items.txt", "test:mode\ntest:bonus\ntest:piece\ntest:block\ntest:hammer 250\ntest:hammered\n"
                + "test:looped\ntest:raw_tin\ntest:tin_gear\ntest:raw_lead\n");
        pack.write("blocks.txt", "test:tin_ore\n");
        // With dirt at 1, gravel at 4 and obsidian at 64, the three recipes of test:mode give 1, 4
        // and 64 under cheapest, median and most expensive.
        recipe("mode_from_dirt", "test:mode", 1, "minecraft:dirt");
        recipe("mode_from_gravel", "test:mode", 1, "minecraft:gravel");
        recipe("mode_from_obsidian", "test:mode", 1, "minecraft:obsidian");
        // Eight bonus from one obsidian cost 8 each, far below the other two recipes at 64 and
        // 128. The report gives the median of those two as 64.
        recipe("bonus_one", "test:bonus", 1, "minecraft:obsidian");
        recipe("bonus_two", "test:bonus", 1, "minecraft:obsidian", "minecraft:obsidian");
        recipe("bonus_many", "test:bonus", 8, "minecraft:obsidian");
        // A one-dirt recipe for diamond undercuts the diamond's seed. The report's gain is that
        // seed less the cost of one dirt.
        recipe("diamond_from_dirt", "minecraft:diamond", 1, "minecraft:dirt");
        recipe("piece", "test:piece", 1, "minecraft:obsidian");
        // Nine pieces make a block, crying obsidian makes one too, and the block unpacks into nine
        // pieces.
        pack.recipe("test:block_from_pieces", TestServer.shaped("test:piece", "test:block", 1));
        recipe("block_from_crying_obsidian", "test:block", 1, "minecraft:crying_obsidian");
        recipe("pieces_from_block", "test:piece", 9, "test:block");
        recipe("hammered", "test:hammered", 1, "minecraft:obsidian", "test:hammer");
        recipe("looped", "test:looped", 1, "minecraft:obsidian");
        // looped_again takes its own result as an input.
        recipe("looped_again", "test:looped", 2, "test:looped", "minecraft:dirt");
        // Raw tin makes an emerald and a gear. Raw lead is made from obsidian and makes gold.
        recipe("emerald_from_raw_tin", "minecraft:emerald", 1, "test:raw_tin");
        recipe("tin_gear", "test:tin_gear", 1, "test:raw_tin");
        recipe("raw_lead", "test:raw_lead", 1, "minecraft:obsidian");
        recipe("gold_from_raw_lead", "minecraft:gold_ingot", 1, "test:raw_lead");
        // Nested c:raw_materials and c:ores tags mark tin and lead as mined materials.
        pack.tag("c:raw_materials/tin", "test:raw_tin");
        pack.tag("c:raw_materials/lead", "test:raw_lead");
        pack.tag("c:raw_materials", "#c:raw_materials/tin", "#c:raw_materials/lead");
        pack.tag("c:ores/tin", "test:tin_ore");
        pack.tag("c:ores", "#c:ores/tin");
        pack.data("c:ores/tin", "tags/block", "{\"values\": [\"test:tin_ore\"]}");
        // This block tag is what doubles the ore's anchor under ANCHOR.
        pack.data("minecraft:incorrect_for_stone_tool", "tags/block", "{\"values\": [\"test:tin_ore\"]}");
        pack.start();
    }

    static void recipe(String name, String result, int count, String... inputs) throws Exception {
        pack.recipe("test:" + name, shapeless(result, count, inputs));
    }

    /** Rescans as {@code /pricetag reload} does, after the config file changed to these settings. */
    static void rescanWith(String settings) throws Exception {
        // The whole file is replaced, so any setting not named falls back to its default. write
        // moves the file time on so the change is seen.
        pack.write("config/pricetag-common.toml", "[values]\n" + settings + "\n");
        Main.console(pack.server, "pricetag reload");
    }

    static long value(String id) {
        return Pricetag.valueOf(item(id));
    }

    @Test
    void theDerivationModePicksAmongAnItemsRecipes() throws Exception {
        assertEquals(1, value("test:mode"));
        rescanWith("derivationMode = \"MEDIAN\"");
        assertEquals(4, value("test:mode"));
        // Raw lead's one recipe costs 64, but it is lifted to the gold it makes.
        assertEquals(2048, value("test:raw_lead"));
        rescanWith("derivationMode = \"MOST_EXPENSIVE\"");
        assertEquals(64, value("test:mode"));
        // The server is shared, so the default mode goes back at the end.
        rescanWith("derivationMode = \"CHEAPEST\"");
    }

    @Test
    void unpackingToolsAndRecipesTakingTheirResultDoNotPrice() {
        // Nine pieces of a block made cheaper another way would be 384 / 9 each.
        assertEquals(384, value("test:block"));
        assertEquals(64, value("test:piece"));
        // The hammer is not charged, though nothing prices it.
        assertEquals(64, value("test:hammered"));
        // Two looped from one looped and dirt would be 32.
        assertEquals(64, value("test:looped"));
    }

    @Test
    void minedMaterialsFloorAnchorOrZero() throws Exception {
        // FLOOR: a raw material is worth what it makes, an emerald.
        assertEquals(16384, value("test:raw_tin"));
        assertEquals(16384, value("test:tin_gear"));
        // ANCHOR: 256, doubled for an ore that needs a stone tool or better.
        rescanWith("minedMaterials = \"ANCHOR\"");
        assertEquals(512, value("test:raw_tin"));
        assertEquals(512, value("test:tin_gear"));
        // An ore that no recipe takes keeps its tag baseline.
        assertEquals(256, value("test:tin_ore"));
        // ZERO: nothing for ores and raw materials, nor for what is made of them.
        rescanWith("minedMaterials = \"ZERO\"\nderivationMode = \"MEDIAN\"");
        assertEquals(0, value("test:raw_tin"));
        // Nor does the recipe that makes raw lead, whatever the mode.
        assertNotEquals(Pricetag.Origin.RECIPE, Pricetag.originOf(item("test:raw_lead")));
        assertEquals(0, value("test:tin_ore"));
        assertEquals(0, value("test:tin_gear"));
        // Back to the default for the other tests.
        rescanWith("minedMaterials = \"FLOOR\"");
        assertEquals(16384, value("test:raw_tin"));
    }

    @Test
    void theReportNamesBonusOutputsAndSeedsAboveRecipes() throws Exception {
        pack.console("pricetag report");
        JsonObject report = pack.json("config/pricetag/value-report.json");
        JsonObject bonus = report.getAsJsonArray("suspiciousBonusOutputs").get(0).getAsJsonObject();
        assertEquals("test:bonus", bonus.get("item").getAsString());
        assertEquals("test:bonus_many", bonus.get("recipe").getAsString());
        assertEquals(64, bonus.get("medianOfOtherRecipes").getAsLong());
        JsonObject seed = report.getAsJsonArray("seedsAboveRecipes").get(0).getAsJsonObject();
        assertEquals("minecraft:diamond", seed.get("item").getAsString());
        assertEquals("test:diamond_from_dirt", seed.get("recipe").getAsString());
        assertEquals(8191, seed.get("gain").getAsLong());
    }

    @Test
    void jsonCountsReplaceTheGamesViewOnlyWhereBothAgree() {
        List<List<Item>> stone = List.of(List.of(Items.STONE));
        List<List<Item>> stick = List.of(List.of(Items.STICK));
        List<List<Item>> view = List.of(stone.get(0), stick.get(0));
        // The json's two stone are taken in the game's order, ahead of the stick.
        assertEquals(List.of(stone.get(0), stone.get(0), stick.get(0)),
                RecipeValueScanner.withCountsFrom(view, List.of(stick.get(0), stone.get(0), stone.get(0))));
        // Other items, fewer slots, or fewer of one: the game's view stands.
        assertSame(view, RecipeValueScanner.withCountsFrom(view, List.of(stone.get(0), stone.get(0), List.of(Items.DIRT))));
        assertSame(view, RecipeValueScanner.withCountsFrom(view, stone));
        List<List<Item>> twoStone = List.of(stone.get(0), stone.get(0), stick.get(0));
        // With fewer stone in the json than in the view, the same list object comes back.
        assertSame(twoStone, RecipeValueScanner.withCountsFrom(twoStone,
                List.of(stone.get(0), stick.get(0), stick.get(0), stick.get(0))));
    }

    @Test
    void raisedAnchorsMeetWhatTheyMake() {
        // Three flint make two diamonds worth 30 each: a flint anchored at 10 is raised to 20.
        List<RecipeValueScanner.Arc> arcs = List.of(new RecipeValueScanner.Arc(Items.DIAMOND, 2,
                List.of(List.of(Items.FLINT), List.of(Items.FLINT), List.of(Items.FLINT))));
        assertEquals(Map.of(Items.FLINT, 20L), RecipeValueScanner.raisedAnchorsFor(arcs,
                Map.of(Items.FLINT, 10L), Map.of(Items.DIAMOND, 30L), Map.of()));
        // A seeded input is never raised.
        assertEquals(Map.of(Items.FLINT, 10L), RecipeValueScanner.raisedAnchorsFor(arcs,
                Map.of(Items.FLINT, 10L), Map.of(Items.DIAMOND, 30L, Items.FLINT, 10L), Map.of()));
    }
}
