/*
 * Builds a server with no recipes at all, only a ruby tag and one pe_custom_conversions file under
 * test:machines, and checks which published values and conversions are taken from it. Values come
 * both as a map under "before" and as a list of id and emc_value objects under "after", and a tag
 * key prices each member. Only positive numbers publish; negative, zero and text entries leave the
 * item unpriced. The last test parses FILE directly through conversionsOf, without the server, to
 * see which conversion schemes are kept.
 */
package com.zenrarix.pricetag;

import static com.zenrarix.pricetag.TestServer.item;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ProjectE's pe_custom_conversions: the values a pack publishes and the conversions that join the scan. */
class PeConversionsTest {
    @TempDir
    static Path dir;

    /**
     * Every id here is listed in items.txt; "#c:gems/ruby" reaches test:ruby through the tag
     * written in start.
     */
    static final String FILE = """
            {"values": {
               "before": {"test:mapped": 50, "#c:gems/ruby": 70, "test:negative": -5, "test:text": "x"},
               "after": [{"id": "test:listed", "emc_value": 60}, {"id": "test:zero", "emc_value": 0}]},
             "groups": {"machines": {"conversions": [
               {"output": {"id": "test:made", "count": 2},
                "ingredients": [{"id": "test:mapped", "amount": 3}, {"tag": "c:gems/ruby"}]},
               {"output": {"id": "test:batch", "count": 2}, "count": 4, "ingredients": [{"id": "test:listed"}]},
               {"output": {"id": "test:fluid"}, "ingredients": [{"type": "projecte:fluid", "id": "minecraft:water"}]},
               {"output": {"id": "test:negative"}, "ingredients": [{"id": "test:mapped", "amount": -1}]},
               {"output": {"id": "test:plain"}, "ingredients": [{"id": "test:mapped"}, "test:listed"]}]}}}""";

    @BeforeAll
    static void start() throws Exception {
        TestServer pack = new TestServer(dir);
        pack.write("items.txt", "test:mapped\ntest:ruby\ntest:negative\ntest:text\ntest:listed\ntest:zero\n"
                + "test:made\ntest:batch\ntest:fluid\ntest:plain\n");
        pack.tag("c:gems/ruby", "test:ruby");
        pack.data("test:machines", "pe_custom_conversions", FILE);
        pack.start();
    }

    /**
     * A positive value must publish; anything else must leave value 0 and origin NONE. The id
     * labels a failure.
     */
    static void assertPublished(long value, String id) {
        assertEquals(value, Pricetag.valueOf(item(id)), id);
        assertEquals(value > 0 ? Pricetag.Origin.PUBLISHED : Pricetag.Origin.NONE, Pricetag.originOf(item(id)), id);
    }

    @Test
    void mapAndArrayValueBlocksPublishPositiveNumbers() {
        assertPublished(50, "test:mapped");
        assertPublished(70, "test:ruby");
        assertPublished(60, "test:listed");
        // Negative, text and zero entries are all refused the same way.
        assertPublished(0, "test:negative");
        assertPublished(0, "test:text");
        assertPublished(0, "test:zero");
    }

    @Test
    void conversionsJoinTheScan() {
        // Three mapped and a ruby make two.
        assertEquals((3 * 50 + 70) / 2, Pricetag.valueOf(item("test:made")));
        assertEquals(Pricetag.Origin.RECIPE, Pricetag.originOf(item("test:made")));
        // The scheme's own count of 4 wins over the output's count of 2: 60 / 4 = 15.
        assertEquals(60 / 4, Pricetag.valueOf(item("test:batch")));
    }

    @Test
    void conversionsOfReadsItemSchemesAlone() {
        // The source id is carried into each conversion read.
        Identifier source = Identifier.fromNamespaceAndPath("test", "machines");
        List<PeConversionsLoader.Conversion> read =
                PeConversionsLoader.conversionsOf(JsonParser.parseString(FILE).getAsJsonObject(), source);
        // An amount of 3 becomes three single-item slots, as the expected list shows.
        Item mapped = item("test:mapped");
        // The fluid scheme, the one with a negative amount and the one with a plain ingredient are skipped.
        assertEquals(List.of(
                new PeConversionsLoader.Conversion(item("test:made"), 2,
                        List.of(List.of(mapped), List.of(mapped), List.of(mapped), List.of(item("test:ruby"))), source),
                new PeConversionsLoader.Conversion(item("test:batch"), 4, List.of(List.of(item("test:listed"))), source)),
                read);
    }
}
