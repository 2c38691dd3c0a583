/*
 * Sets up the mod: it registers the COMMON config spec, hooks commands, server start and config
 * events, and points every PricetagConfig supplier at its spec value. On server start the values
 * file is loaded first. If the table is still not ready, a cached scan for the current fingerprint
 * is used, and only when there is none does a full recipe scan run and get cached. Config load and
 * reload rewire the suppliers and call ValueTable.reload. The static block builds SPEC before the
 * constructor runs, so wire() always has built values to bind.
 */
package com.zenrarix.pricetag;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

@Mod(Pricetag.MODID)
public final class PricetagMod {
    /**
     * Built once in the static block below. Each ConfigValue backs one PricetagConfig supplier
     * through wire().
     */
    public static final ModConfigSpec SPEC;
    private static final ModConfigSpec.ConfigValue<List<? extends String>> OVERRIDES;
    private static final ModConfigSpec.ConfigValue<List<? extends String>> BLACKLIST;
    private static final ModConfigSpec.EnumValue<PricetagConfig.DerivationMode> MODE;
    private static final ModConfigSpec.BooleanValue DEEP_SCAN;
    private static final ModConfigSpec.BooleanValue LOG_EXPLOITS;
    private static final ModConfigSpec.IntValue MINING_ANCHOR;
    private static final ModConfigSpec.EnumValue<PricetagConfig.MinedMaterials> MINED_MATERIALS;

    public PricetagMod(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.COMMON, SPEC);
        // Commands and server start are game-bus events, while the config events below are mod-bus
        // events.
        NeoForge.EVENT_BUS.addListener(PricetagCommands::register);
        // At LOWEST priority this listener is called after any listeners at higher priorities.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, PricetagMod::onServerStarted);
        modEventBus.addListener(PricetagMod::onConfigLoad);
        modEventBus.addListener(PricetagMod::onConfigReload);
        // Wiring here points PricetagConfig reads at the spec from construction on, and the load
        // and reload events wire again.
        wire();
    }

    private static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        // The file is loaded even when the table is already ready.
        ValueTable.loadFile(server.getServerDirectory());
        // A table that is already filled needs no scan.
        if (ValueTable.isReady()) {
            return;
        }
        // load is given the current fingerprint; an empty Optional sends control on to a full
        // scan.
        String fingerprint = ValueScanCache.fingerprint(server);
        var cached = ValueScanCache.load(server, fingerprint);
        if (cached.isPresent()) {
            ValueTable.acceptCached(cached.get());
            return;
        }
        try {
            // Dividing the nanoTime difference by 1_000_000 gives whole milliseconds; for example,
            // 2_345_000_000 ns logs as 2345 ms.
            long started = System.nanoTime();
            RecipeValueScanner.ScanResult scan = RecipeValueScanner.scan(server);
            ValueTable.acceptScan(scan);
            // The save comes only after acceptScan returns, so a scan that throws leaves no cache
            // behind.
            ValueScanCache.save(server, fingerprint, scan.values());
            Pricetag.LOGGER.info("Value scan finished in {} ms",
                    (System.nanoTime() - started) / 1_000_000L);
        }
        // A failed scan is logged and leaves items unpriced.
        catch (RuntimeException e) {
            Pricetag.LOGGER.error("Value scan failed; every item stays unpriced", e);
        }
    }

    /**
     * Each method reference binds a ConfigValue whose get() reads the current value. A
     * PricetagConfig read after a reload therefore sees the new setting.
     */
    private static void wire() {
        PricetagConfig.overrides = PricetagMod.OVERRIDES::get;
        PricetagConfig.scanBlacklist = PricetagMod.BLACKLIST::get;
        PricetagConfig.derivationMode = PricetagMod.MODE::get;
        PricetagConfig.deepScan = PricetagMod.DEEP_SCAN::get;
        PricetagConfig.logExploits = PricetagMod.LOG_EXPLOITS::get;
        PricetagConfig.miningAnchor = PricetagMod.MINING_ANCHOR::get;
        PricetagConfig.minedMaterials = PricetagMod.MINED_MATERIALS::get;
    }

    private static void onConfigLoad(ModConfigEvent.Loading event) {
        // Config events fire for each config, so the spec check ignores events for other configs.
        if (event.getConfig().getSpec() == SPEC) {
            wire();
            // reload runs after wire(), so anything it reads through PricetagConfig sees the spec
            // just loaded.
            ValueTable.reload();
        }
    }

    private static void onConfigReload(ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() == SPEC) {
            wire();
            ValueTable.reload();
        }
    }

    static {
        // push("values") and the later pop() put every key under one values section of the config
        // file.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("How item values are worked out from this pack's recipes.").push("values");
        // The validator checks only that each entry is a String; the 'namespace:item=value' form
        // is not checked here.
        OVERRIDES = b.comment(
                        "Prices pinned by hand, as 'namespace:item=value' lines. These beat",
                        "everything else, including the curated file.")
                .defineListAllowEmpty("overrides", List.of(), () -> "", o -> o instanceof String);
        BLACKLIST = b.comment(
                        "Recipes the scan must ignore. Each entry may be a recipe id",
                        "('cyclic:solidifier/solidifier_ender_pearl_block'), a recipe serializer",
                        "('minecraft:crafting_dye'), a recipe type ('cyclic:solidifier') or a whole",
                        "namespace ('cyclic'). Every crafting-table recipe has the type",
                        "'minecraft:crafting', so to single out one bench shape use its serializer.")
                .defineListAllowEmpty("scanBlacklist", List.of(), () -> "", o -> o instanceof String);
        MODE = b.comment(
                        "Which recipe decides a price when an item has several.",
                        "CHEAPEST assumes a player takes the best route, and they do.",
                        "MOST_EXPENSIVE is the conservative choice: nothing is ever priced too low.")
                .defineEnum("derivationMode", PricetagConfig.DerivationMode.CHEAPEST);
        DEEP_SCAN = b.comment("Follow recipe types the scanner does not natively understand, by reading",
                        "their json. Prices far more of a modded pack; costs a little startup time.")
                .define("deepScan", true);
        LOG_EXPLOITS = b.comment(
                        "Log the recipes that price their result below what their own ingredients",
                        "are worth. Not always a mistake - an item can have a dearer recipe to be",
                        "compared against - but it is where to look first when a pack feels cheap.")
                .define("logExploits", true);
        // The value must lie between 1 and 1,000,000, default 256; the spec's range check rejects
        // a file value outside that range.
        MINING_ANCHOR = b.comment(
                        "What an unpriceable mined material is worth: the ones you only ever get by",
                        "breaking a block, which no recipe can reach. Without it a mod's whole tech",
                        "tree goes unpriced, because its ingot, plate, rod and dust all hang off the",
                        "raw material. It is one number for all of them, so it makes them all worth",
                        "the same - use 'overrides' on the handful that matter.")
                .defineInRange("miningAnchor", 256, 1, 1_000_000);
        MINED_MATERIALS = b.comment(
                        "What ores and raw materials are worth when nothing seeds them.",
                        "FLOOR: at least what can be made of them - the anchor, raised until no",
                        "recipe that takes only the material makes something worth more. Needed",
                        "whenever items can be copied for their value, or a cheap ore under a dear", "ingot is free value.",
                        "ANCHOR: the mining anchor per tool tier and nothing more (Pricetag 1.0.1).",
                        "ZERO: nothing, as in ProjectE - c:ores and c:raw_materials carry no value and",
                        "the recipes that start from them price nothing. Items pinned in 'overrides'",
                        "or the curated values.json keep their price.")
                .defineEnum("minedMaterials", PricetagConfig.MinedMaterials.FLOOR);
        b.pop();
        // SPEC is built last, after every define, so it contains all seven values.
        SPEC = b.build();
    }
}
