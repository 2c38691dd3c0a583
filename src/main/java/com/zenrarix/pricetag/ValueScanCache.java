package com.zenrarix.pricetag;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModInfo;

/**
 * Persists the derived value table so a server restart does not redo the whole scan.
 *
 * <p>{@link #load} hands the table back when the stored fingerprint still matches. The file lives
 * in the world's {@code data/} directory.
 */
public final class ValueScanCache {
    private static final String FILE = "pricetag_values.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private ValueScanCache() {}

    private static Path file(MinecraftServer server) {
        // The cache sits under the world root, so each world keeps its own table.
        return server.getWorldPath(LevelResource.ROOT).resolve("data").resolve(FILE);
    }

    /**
     * A digest of everything the scan reads: the recipe set, the loaded mod set, the
     * scan-affecting config, the curated values file and the ProjectE table.
     */
    public static String fingerprint(MinecraftServer server) {
        List<String> parts = new ArrayList<>();

        List<String> recipes = new ArrayList<>();
        for (RecipeHolder<?> holder : server.getRecipeManager().getRecipes()) {
            recipes.add(holder.id().toString());
        }
        // Sorted so that the order in which recipes are listed cannot change the digest.
        Collections.sort(recipes);
        parts.addAll(recipes);

        List<String> mods = new ArrayList<>();
        for (IModInfo mod : ModList.get().getMods()) {
            mods.add(mod.getModId() + "@" + mod.getVersion());
        }
        Collections.sort(mods);
        parts.addAll(mods);

        parts.add("mode=" + PricetagConfig.derivationMode.get());
        parts.add("anchor=" + PricetagConfig.miningAnchor.getAsInt());
        parts.add("mined=" + PricetagConfig.minedMaterials.get());
        parts.add("deep=" + PricetagConfig.deepScan.getAsBoolean());
        // TreeSets keep the listed entries in a stable order, so the fingerprint does not vary run to run
        parts.add("blacklist=" + new TreeSet<>(PricetagConfig.scanBlacklist.get()));
        parts.add("overrides=" + new TreeSet<>(PricetagConfig.overrides.get()));
        // The curated values file and the ProjectE table feed the scan, so their contents count too.
        parts.add("curated=" + curatedFileDigest(server));
        // Computing the fingerprint also loads and installs the ProjectE values.
        parts.add("published=" + publishedDigest(server));

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (String part : parts) {
                digest.update(part.getBytes(StandardCharsets.UTF_8));
                // The zero byte separates parts, so "ab","c" and "a","bc" digest differently.
                digest.update((byte) 0);
            }
            return HexFormat.of().formatHex(digest.digest());
        } catch (Exception e) {
            // If we cannot fingerprint, refuse to cache: a missed speedup beats a wrong price
            Pricetag.LOGGER.warn("Could not fingerprint the recipe set; the value scan will not be cached", e);
            // An empty fingerprint makes both load and save do nothing.
            return "";
        }
    }

    /**
     * A SHA-256 content digest of the config/pricetag/values.json file, or "none" if absent.
     */
    private static String curatedFileDigest(MinecraftServer server) {
        Path path = server.getServerDirectory().resolve("config").resolve("pricetag").resolve("values.json");
        try {
            // An absent file gives "none", so creating the file later changes the fingerprint.
            if (!Files.isRegularFile(path)) return "none";
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(path)));
        } catch (Exception e) {
            // Unreadable / hashing failed: return a value guaranteed to differ from any prior digest so
            // the cache invalidates rather than trusting a fingerprint we could not compute.
            return "unreadable-" + System.nanoTime();
        }
    }

    /**
     * A signature of the ProjectE table by content: the values and every conversion, keyed and
     * sorted so an unchanged table always gives the same result. Loads and installs the table as a
     * side effect.
     */
    private static String publishedDigest(MinecraftServer server) {
        PeConversionsLoader.Loaded published = PeConversionsLoader.load(server.getResourceManager());
        ValueTable.setProjectEValues(published.values());
        TreeMap<String, Long> valueSig = new TreeMap<>();
        for (Map.Entry<Item, Long> entry : published.values().entrySet()) {
            // Keyed by id string in a TreeMap, so map iteration order cannot change the signature.
            valueSig.put(String.valueOf(BuiltInRegistries.ITEM.getKey(entry.getKey())), entry.getValue());
        }
        List<String> conversionSig = new ArrayList<>();
        for (PeConversionsLoader.Conversion conversion : published.conversions()) {
            StringBuilder line = new StringBuilder()
                    .append(conversion.source()).append('|')
                    .append(BuiltInRegistries.ITEM.getKey(conversion.output()))
                    .append('x').append(conversion.outputCount()).append('<');
            for (List<Item> slot : conversion.inputs()) {
                for (Item choice : slot) line.append(BuiltInRegistries.ITEM.getKey(choice)).append('/');
                line.append(',');
            }
            conversionSig.add(line.toString());
        }
        // Sorted so the loader's conversion order does not matter.
        Collections.sort(conversionSig);
        return valueSig + "|" + conversionSig;
    }

    /** Returns the cached values when the fingerprint still matches, otherwise empty. */
    public static Optional<Map<Item, Long>> load(MinecraftServer server, String fingerprint) {
        if (fingerprint.isEmpty()) return Optional.empty();
        Path path = file(server);
        if (!Files.isRegularFile(path)) return Optional.empty();
        try (Reader reader = Files.newBufferedReader(path)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            // A missing fingerprint field throws here and is caught below, so the table is
            // rescanned.
            if (!fingerprint.equals(json.get("fingerprint").getAsString())) {
                Pricetag.LOGGER.info("Value cache is stale (recipes, mods or config changed); rescanning");
                return Optional.empty();
            }
            JsonObject values = json.getAsJsonObject("values");
            Map<Item, Long> parsed = new HashMap<>(values.size());
            for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
                Identifier id = Identifier.tryParse(entry.getKey());
                // Keys that fail to parse, and ids that resolve to air, are dropped without
                // rejecting the file.
                if (id == null) continue;
                Item item = BuiltInRegistries.ITEM.getValue(id);
                // A non-numeric value throws and rejects the whole cache.
                if (item != null && item != Items.AIR) parsed.put(item, entry.getValue().getAsLong());
            }
            return Optional.of(Map.copyOf(parsed));
        } catch (IOException | RuntimeException e) {
            Pricetag.LOGGER.warn("Value cache at {} could not be read; rescanning", path, e);
            return Optional.empty();
        }
    }

    public static void save(MinecraftServer server, String fingerprint, Map<Item, Long> values) {
        if (fingerprint.isEmpty()) return;
        JsonObject table = new JsonObject();
        for (Map.Entry<Item, Long> entry : values.entrySet()) {
            Identifier id = BuiltInRegistries.ITEM.getKey(entry.getKey());
            if (id != null) table.addProperty(id.toString(), entry.getValue());
        }
        JsonObject json = new JsonObject();
        json.addProperty("fingerprint", fingerprint);
        // Load reads only "fingerprint" and "values", so this note is never parsed back.
        json.addProperty("_comment", "Written by Pricetag. Delete to force a rescan; it is regenerated automatically when recipes, mods or config change.");
        json.add("values", table);

        Path path = file(server);
        try {
            // The data directory may not exist yet in a fresh world.
            Files.createDirectories(path.getParent());
            // The file is written in place; a partial file fails to parse on the next load, which
            // then rescans.
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(json, writer);
            }
        } catch (IOException | RuntimeException e) {
            Pricetag.LOGGER.warn("Could not write the value cache to {}", path, e);
        }
    }

    /** Deletes the cache file so the next scan cannot reuse it. */
    public static void invalidate(MinecraftServer server) {
        try {
            Files.deleteIfExists(file(server));
        } catch (IOException e) {
            Pricetag.LOGGER.warn("Could not delete the value cache", e);
        }
    }
}
