/*
 * Starts one server over the iron pack plus a nugget and a mod dust made by a custom crushing
 * recipe, then drives each /pricetag subcommand through TestServer's console and player helpers.
 * Each test checks both the reply and the files the command leaves. Every test shares that one
 * server and its value table, so the AfterEach step deletes values.json and reloads it to drop any
 * pin a test set. The recipe-derived prices later tests expect, such as 2304 for the block, depend
 * on that reset. Replies are compared as exact text, so rewording command output breaks these
 * assertions.
 */
package com.zenrarix.pricetag;

import static com.zenrarix.pricetag.TestServer.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start and every /pricetag command, on one server over the iron of the sample pack. */
class CommandsTest {
    /**
     * Static so the BeforeAll server and every test work in the same directory.
     */
    @TempDir
    static Path dir;
    static TestServer pack;
    /**
     * Counts readiness callbacks; the test asks only for at least one call, not an exact number.
     */
    static final AtomicInteger READY_CALLS = new AtomicInteger();

    static final Item INGOT = Items.IRON_INGOT;
    /**
     * Relative path of the pin file that set and unset edit and that the AfterEach step removes.
     */
    static final String VALUES = "config/pricetag/values.json";

    @BeforeAll
    static void start() throws Exception {
        pack = new TestServer(dir).iron();
        // TestServer.write truncates, so this replaces the nugget-only items.txt that iron()
        // wrote; the nugget is listed again beside the new dust.
        pack.write("items.txt", "minecraft:iron_nugget\nexamplemod:iron_dust\n");
        // Two dust from one raw iron, so the expected 128 a dust puts raw iron at 256.
        pack.recipe("examplemod:crushing/raw_iron", """
                {"type": "examplemod:crushing", "input": {"item": "minecraft:raw_iron"},
                 "output": {"id": "examplemod:iron_dust", "count": 2}}""");
        // Registered before start so the callback is already in place when the first scan
        // completes.
        Pricetag.whenReady(READY_CALLS::incrementAndGet);
        pack.start();
    }

    @AfterEach
    void unpinAll() throws Exception {
        // deleteIfExists, because most tests never write values.json.
        Files.deleteIfExists(dir.resolve(VALUES));
        ValueTable.loadFile(dir);
    }

    static Item block() {
        return item("minecraft:iron_block");
    }

    @Test
    void startPricesThePackFromItsRecipes() throws Exception {
        // Start writes the default config file, and it carries the mining anchor of 256.
        assertTrue(pack.read("config/pricetag-common.toml").contains("miningAnchor = 256"));
        // Nine ingots at 256 each: 9 × 256 = 2304.
        assertEquals(2304, Pricetag.valueOf(block()));
        assertEquals(Pricetag.Origin.RECIPE, Pricetag.originOf(block()));
        // The deep scan reads the mod's own recipe type: half a raw iron a dust.
        assertEquals(128, Pricetag.valueOf(item("examplemod:iron_dust")));
        assertTrue(Pricetag.isReady());
        assertTrue(READY_CALLS.get() >= 1);
        // Start also saves the scan cache under the world's data folder.
        assertTrue(pack.json("world/data/pricetag_values.json").getAsJsonObject("values").has("minecraft:iron_block"));
    }

    @Test
    void explainShowsTheRecipeAndItsPartsToAnyPlayer() {
        // Level 0 with an empty hand: explain needs no permission and no held item.
        TestServer.Reply reply = pack.player(0, null, "pricetag explain minecraft:iron_block");
        assertEquals(1, reply.result());
        // Each line the command sends gets a trailing newline from TestServer, hence the closing
        // newline of the text block; the sum is 9 × 256 + 0 craft cost, divided by 1 made.
        assertEquals("""
                Iron Block = 2,304  [RECIPE]
                  via minecraft:iron_block
                    9 x Iron Ingot @ 256 = 2,304
                    ---- 2,304 + 0 craft, / 1 made = 2,304
                """, reply.text());
        assertEquals("Iron Ingot = 256  [SEED]\n  a hand-written primitive: not craftable, so nothing derives it\n",
                pack.player(0, null, "pricetag explain minecraft:iron_ingot").text());
        // No trailing newline: the unknown id comes back as a CommandSyntaxException message,
        // which TestServer returns as is, not as sent lines.
        assertEquals("Unknown item 'minecraft:nothing'", pack.console("pricetag explain minecraft:nothing").text());
    }

    @Test
    void setPinsTheNamedOrTheHeldItem() throws Exception {
        // The console runs at level 4.
        assertEquals(1, pack.console("pricetag set 500 minecraft:iron_block").result());
        assertEquals(500, pack.json(VALUES).get("minecraft:iron_block").getAsLong());
        assertEquals(500, Pricetag.valueOf(block()));
        assertEquals(Pricetag.Origin.CURATED, Pricetag.originOf(block()));

        // With no item id, the item in the player's hand is the one pinned.
        assertEquals(1, pack.player(2, INGOT, "pricetag set 300").result());
        assertEquals(300, pack.json(VALUES).get("minecraft:iron_ingot").getAsLong());
        // The earlier pin is still in the file, so set adds to values.json rather than replacing
        // it.
        assertEquals(500, pack.json(VALUES).get("minecraft:iron_block").getAsLong());

        // The console has no player and so no held item, so the short form fails with result 0.
        TestServer.Reply console = pack.console("pricetag set 7");
        assertEquals(0, console.result());
        assertTrue(console.text().startsWith("Run this as a player"));
        // A player holding nothing (air) fails the same way.
        assertEquals(0, pack.player(2, null, "pricetag set 7").result());
        // The value argument has a minimum of 0, so -5 is refused by the parser with its own
        // message before the command runs.
        assertEquals("Long must not be less than 0, found -5", pack.console("pricetag set -5 minecraft:diamond").text());
    }

    @Test
    void setFailsWhenValuesJsonIsUnreadable() throws Exception {
        // Leaves values.json unparseable; the AfterEach step deletes it again.
        pack.write(VALUES, "{ not json");
        TestServer.Reply reply = pack.console("pricetag set 5 minecraft:iron_block");
        assertEquals(0, reply.result());
        assertEquals("Could not write values.json, see the server log.\n", reply.text());
    }

    @Test
    void unsetRemovesThePin() throws Exception {
        pack.console("pricetag set 500 minecraft:iron_block");
        pack.console("pricetag set 300 minecraft:iron_ingot");
        assertEquals(1, pack.console("pricetag unset minecraft:iron_block").result());
        assertEquals(1, pack.player(2, INGOT, "pricetag unset").result());
        // After both unsets the file remains, holding an empty object.
        assertEquals(new JsonObject(), pack.json(VALUES));
        // The block goes back to its recipe price at once, with no reload.
        assertEquals(Pricetag.Origin.RECIPE, Pricetag.originOf(block()));
        assertEquals(2304, Pricetag.valueOf(block()));
    }

    @Test
    void reloadRereadsValuesJsonRescansAndSavesTheCache() throws Exception {
        // write moves the file time on, so reload sees the change; the block becomes 9 × 300 =
        // 2700.
        pack.write(VALUES, "{\"minecraft:iron_ingot\": 300}");
        assertEquals(1, pack.console("pricetag reload").result());
        assertEquals(2700, Pricetag.valueOf(block()));
        assertEquals(2700, pack.json("world/data/pricetag_values.json").getAsJsonObject("values")
                .get("minecraft:iron_block").getAsLong());

        // Files.delete fails if the file is absent; the AfterEach deleteIfExists then has nothing
        // left to remove.
        Files.delete(dir.resolve(VALUES));
        pack.console("pricetag reload");
        assertEquals(2304, Pricetag.valueOf(block()));
    }

    @Test
    void dumpExportAndReportWriteTheirFiles() throws Exception {
        // The snapshot size is the expected count for all three outputs.
        int priced = Pricetag.snapshot().size();
        assertTrue(pack.console("pricetag dump").text().startsWith("Dumped " + priced + " values to "));
        assertEquals(2304, pack.json("config/pricetag/values-dump.json").get("minecraft:iron_block").getAsLong());

        TestServer.Reply export = pack.console("pricetag export");
        // The export sits under config/pricetag/export as a datapack of its own, with a
        // pe_custom_conversions file.
        Path exported = dir.resolve("config/pricetag/export/data/pricetag/pe_custom_conversions/pricetag_values.json");
        assertEquals("Exported " + priced + " values to " + exported + "\n", export.text());
        // The export is a datapack folder of its own that ProjectE's format reader takes back.
        PeConversionsLoader.Loaded back = PeConversionsLoader.load(new ResourceManager(dir.resolve("config/pricetag")));
        assertEquals(priced, back.values().size());
        assertEquals(2304L, back.values().get(block()));

        assertEquals(1, pack.console("pricetag report").result());
        JsonObject summary = pack.json("config/pricetag/value-report.json").getAsJsonObject("summary");
        assertEquals(priced, summary.get("itemsPriced").getAsInt());
        // Six recipes: the five iron() writes plus the crushing recipe.
        assertEquals(6, summary.get("recipesConsidered").getAsInt());
        // The summary is the failure message, so a miss shows all its counts.
        assertTrue(summary.get("fromRecipe").getAsInt() >= 3, summary.toString());
    }

    @Test
    void everyCommandButExplainNeedsAGamemaster() {
        // Each admin subcommand is tried by a level 1 player holding an ingot.
        for (String command : new String[] {"set 5 minecraft:iron_block", "unset minecraft:iron_block", "reload",
                "dump", "export", "report"}) {
            // These commands are hidden below level 2, so the line fails to parse: result -1 and
            // the dispatcher's message; the command name labels a failure.
            assertEquals(new TestServer.Reply(-1, "Unknown or incomplete command"),
                    pack.player(1, INGOT, "pricetag " + command), command);
        }
        // The refused set wrote no values.json.
        assertFalse(Files.exists(dir.resolve(VALUES)));
        // Level 2 is enough to run an admin subcommand.
        assertEquals(1, pack.player(2, null, "pricetag dump").result());
    }
}
