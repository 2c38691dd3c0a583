/*
 * Starts one server whose config, values.json, ProjectE values file, gem tag and recipes each aim
 * at one pricing tier, then checks which tier prices each item. The config sets overrides, a
 * blacklist and deepScan = false. Most recipes take obsidian, and recipe results come to 64. The
 * API test seeds and denies on the live server and leaves those changes in place for any test that
 * runs after it.
 */
package com.zenrarix.pricetag;

import static com.zenrarix.pricetag.TestServer.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.server.Main;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The config file, values.json, ProjectE values, tags and the API: which tier prices an item. */
class SettingsTest {
    @TempDir
    static Path dir;
    static TestServer pack;

    /**
     * Two overrides are malformed, "broken" and "minecraft:diamond=x", and are skipped. The
     * blacklist holds a recipe id, a recipe type, "minecraft:crafting" (which keeps the shapeless
     * test:crafted out) and a bare namespace.
     */
    static final String CONFIG = """
            [values]
            overrides = ["minecraft:iron_ingot=300", "broken", "minecraft:diamond=x"]
            scanBlacklist = ["test:by_id", "test:press", "minecraft:crafting", "modb"]
            deepScan = false
            """;

    @BeforeAll
    static void start() throws Exception {
        pack = new TestServer(dir);
        pack.write("items.txt", "test:by_id\ntest:pressed\ntest:crafted\ntest:milled\ntest:smelted\ntest:deep\n"
                + "test:gem\ntest:published\ntest:api\n");
        pack.write("config/pricetag-common.toml", CONFIG);
        // The coal entry is text and "Not An Id" is not an id; both are skipped.
        pack.write("config/pricetag/values.json", """
                {"minecraft:iron_ingot": 400, "minecraft:diamond": 5, "minecraft:coal": "lots", "Not An Id": 3}""");
        // Gold at 100 and emerald at 99999 test which of a seed and a published value wins.
        pack.data("test:values", "pe_custom_conversions", """
                {"values": {"before": {"minecraft:gold_ingot": 100, "minecraft:emerald": 99999, "test:published": 50}}}""");
        pack.tag("c:gems", "test:gem");
        // Three smelting recipes from obsidian: by_id is blacklisted, smelted prices normally, api
        // is later seeded over.
        for (String output : new String[] {"by_id", "smelted", "api"}) {
            pack.recipe("test:" + output, smelting("test:" + output));
        }
        pack.recipe("test:pressing", """
                {"type": "test:press", "ingredients": ["minecraft:obsidian"], "result": {"id": "test:pressed"}}""");
        pack.recipe("test:crafted", TestServer.shapeless("test:crafted", 1, "minecraft:obsidian"));
        pack.recipe("modb:milling", """
                {"type": "modb:mill", "ingredients": ["minecraft:obsidian"], "result": {"id": "test:milled"}}""");
        // A mod's own recipe type, which only the deep scan reads; it is off here.
        pack.recipe("test:infusing", """
                {"type": "test:infuse", "input": "minecraft:obsidian", "output": {"id": "test:deep"}}""");
        pack.start();
    }

    static String smelting(String result) {
        return "{\"type\": \"minecraft:smelting\", \"ingredient\": \"minecraft:obsidian\", \"result\": {\"id\": \"" + result + "\"}}";
    }

    /**
     * The item's name labels a failure.
     */
    static void assertPriced(long value, Pricetag.Origin origin, Item item) {
        assertEquals(value, Pricetag.valueOf(item), item.toString());
        assertEquals(origin, Pricetag.originOf(item), item.toString());
    }

    @Test
    void eachItemTakesTheFirstTierThatKnowsIt() {
        // The config override of 300 beats the 400 in values.json.
        assertPriced(300, Pricetag.Origin.CONFIG, Items.IRON_INGOT);
        // The malformed override of diamond is skipped, so values.json prices it.
        assertPriced(5, Pricetag.Origin.CURATED, Items.DIAMOND);
        // A bad values.json entry is skipped and the seed stands.
        assertPriced(128, Pricetag.Origin.SEEDED, Items.COAL);
        // Seeds and published values: the lower wins.
        assertPriced(100, Pricetag.Origin.PUBLISHED, Items.GOLD_INGOT);
        // The emerald seed of 16384 is lower than the published 99999, so the seed stands.
        assertPriced(16384, Pricetag.Origin.SEEDED, Items.EMERALD);
        assertPriced(64, Pricetag.Origin.RECIPE, item("test:smelted"));
        // test:gem has no recipe, and its c:gems tag gives 1024.
        assertPriced(1024, Pricetag.Origin.TAG, item("test:gem"));
    }

    @Test
    void theBlacklistSkipsByIdSerializerTypeAndNamespace() {
        // Each of the four blacklist forms leaves its item at 0 and NONE.
        for (String skipped : new String[] {"test:by_id", "test:pressed", "test:crafted", "test:milled"}) {
            assertPriced(0, Pricetag.Origin.NONE, item(skipped));
        }
    }

    @Test
    void deepScanOffLeavesAModsOwnRecipeTypeUnpriced() {
        assertPriced(0, Pricetag.Origin.NONE, item("test:deep"));
    }

    @Test
    void aChangedConfigFileIsAppliedBeforeTheNextCommand() throws Exception {
        // write moves the file time on; running any command then applies the new override.
        pack.write("config/pricetag-common.toml", CONFIG.replace("iron_ingot=300", "iron_ingot=320"));
        Main.console(pack.server, "pricetag explain minecraft:iron_ingot");
        assertPriced(320, Pricetag.Origin.CONFIG, Items.IRON_INGOT);
        // Restores the original config so later tests see 300 again.
        pack.write("config/pricetag-common.toml", CONFIG);
        Main.console(pack.server, "pricetag explain minecraft:iron_ingot");
    }

    @Test
    void theApiSeedsDeniesAndReads() {
        Item api = item("test:api");
        Pricetag.seed(api, 10);
        // Seeding an item that already has a published value leaves it at 50.
        Pricetag.seed(item("test:published"), 20);
        // An API seed beats a recipe but not a published value.
        assertPriced(10, Pricetag.Origin.SEEDED, api);
        assertPriced(50, Pricetag.Origin.PUBLISHED, item("test:published"));

        // Flint is priced before the deny and is gone from both isPriced and the snapshot after
        // it.
        assertTrue(Pricetag.isPriced(Items.FLINT));
        Pricetag.deny(Items.FLINT);
        assertFalse(Pricetag.isPriced(Items.FLINT));
        assertFalse(Pricetag.snapshot().containsKey(Items.FLINT));
        assertEquals(10L, Pricetag.snapshot().get(api));
    }
}
