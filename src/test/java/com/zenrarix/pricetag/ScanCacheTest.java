package com.zenrarix.pricetag;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts of one directory, each a server of its own as the launcher runs it, sharing the scan cache. */
class ScanCacheTest {
    @TempDir
    Path dir;

    /** Runs the launcher on the directory, types {@code explain} and {@code stop}, and gives what it printed. */
    private String start() throws IOException, InterruptedException {
        // A fresh JVM for each start, so nothing held in memory carries over. Only the files of
        // the directory do.
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.server.Main", dir.toString())
                .redirectErrorStream(true).start();
        // Both lines go in before stdin is closed, so the server meets stop and exits.
        server.getOutputStream().write("pricetag explain minecraft:iron_block\nstop\n".getBytes(StandardCharsets.UTF_8));
        server.getOutputStream().close();
        // Reading to the end before waiting keeps a full output pipe from stalling the child.
        String output = new String(server.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(server.waitFor(60, TimeUnit.SECONDS));
        return output;
    }

    @Test
    void aMatchingCacheIsAdoptedAndAStaleOneRescanned() throws Exception {
        TestServer pack = new TestServer(dir).iron();
        String first = start();
        assertTrue(first.contains("Value scan finished"), first);
        assertTrue(first.contains("Iron Block = 2,304  [RECIPE]\n  via minecraft:iron_block\n"), first);
        assertTrue(pack.read("world/data/pricetag_values.json").contains("\"minecraft:iron_block\": 2304"));

        String second = start();
        // The second start adopts the saved table and logs no scan.
        assertFalse(second.contains("Value scan"), second);
        // An adopted table has no recipes to show, so explain names the tier.
        assertTrue(second.contains("Iron Block = 2,304  [RECIPE]\n  derived from a recipe\n"), second);

        pack.write("config/pricetag/values.json", "{\"minecraft:iron_ingot\": 300}");
        String third = start();
        // A changed values.json makes the cache stale, and the rescan gives 9 x 300 = 2,700.
        assertTrue(third.contains("Value cache is stale"), third);
        assertTrue(third.contains("Iron Block = 2,700  [RECIPE]"), third);

        // A changed derivation mode also makes the cache stale, and the start after that rescan
        // adopts the new one.
        pack.write("config/pricetag-common.toml", pack.read("config/pricetag-common.toml")
                .replace("derivationMode = \"CHEAPEST\"", "derivationMode = \"MEDIAN\""));
        assertTrue(start().contains("Value cache is stale"));
        assertFalse(start().contains("Value scan"));
    }
}
