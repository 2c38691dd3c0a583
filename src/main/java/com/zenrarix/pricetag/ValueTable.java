/*
 * Answers "what is one item worth" by checking a fixed chain of value tiers in order and caching
 * the result per item. The tiers are static maps that are swapped out by their setters: reload for
 * config overrides, loadFile and pin for the curated file, setProjectEValues for published values,
 * and acceptScan or acceptCached for recipe-derived values; addons add seeds or denials through
 * the API methods. Each setter either clears CACHE or drops the changed item from it, and nulls
 * snapshot, so the next lookup re-resolves against the new tiers. Installing derived values marks
 * the table ready and runs the registered listeners. The same resolved values, plus the
 * diagnostics of the last recipe scan, feed the dump, ProjectE export and report writers.
 */
package com.zenrarix.pricetag;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.LongSupplier;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.Tags;

import org.jspecify.annotations.Nullable;

/**
 * Item values for the whole pack. Resolution order for one item:
 *
 * <dl>
 *   <dt>config overrides</dt><dd>{@link PricetagConfig#overrides} entries - always win.</dd>
 *   <dt>curated file</dt><dd>{@code config/pricetag/values.json}.</dd>
 *   <dt>built-in seeds and ProjectE published values</dt><dd>the lower of the two when both
 *       are known.</dd>
 *   <dt>addon seeds</dt><dd>values registered through {@link #seedFromApi}.</dd>
 *   <dt>recipe derivation</dt><dd>{@link RecipeValueScanner}.</dd>
 *   <dt>tag base price</dt><dd>storage blocks / gems / ingots / ores / raw materials / dusts /
 *       nuggets when nothing else is known.</dd>
 * </dl>
 *
 * Anything left over, denied items, and unpinned ores and raw materials while mined materials
 * are zeroed read as {@link #NO_VALUE}.
 */
public final class ValueTable {

    /** The value of an item that has no price. */
    public static final long NO_VALUE = 0L;

    /**
     * Holds the same value as NO_VALUE.
     */
    @Deprecated
    public static final long FALLBACK = 0L;

    /** Millibuckets in one bucket. */
    private static final long BUCKET_MB = 1000L;

    /** Seeds registered by addons through {@link #seedFromApi}. */
    private static final Map<Item, LongSupplier> API_SEEDS = new ConcurrentHashMap<>();

    /** Listeners to run once derived values are installed. */
    private static final List<Runnable> READY_CALLBACKS = new CopyOnWriteArrayList<>();

    /** Items an addon has marked as never priced. */
    private static final Set<Item> DENIED = ConcurrentHashMap.newKeySet();

    /** Set once derived values have been installed. */
    private static volatile boolean ready;

    /**
     * Turns true on the first install of derived values and is never set back to false in this
     * class.
     */
    public static boolean isReady() {
        return ready;
    }

    /** Run the callback on every install of derived values, and right away if one already happened. */
    public static void whenReady(Runnable callback) {
        // The callback is stored before the ready check so that it also runs on every later
        // install, not only the current one.
        READY_CALLBACKS.add(callback);
        if (ready) {
            callback.run();
        }
    }

    // Addon entry points for values that recipes cannot supply.

    /**
     * Register an API-computed seed for an item recipes cannot value. It is used only when no
     * override, curated, built-in or ProjectE value exists for the item.
     */
    public static void seedFromApi(Item item, LongSupplier value) {
        // Null or air items and a null supplier are ignored without a message, and a second call
        // for the same item replaces the earlier supplier. Dropping only this item's cache entry
        // is enough because resolve reads API_SEEDS only for the item being resolved; snapshot is
        // nulled so snapshotAll rebuilds.
        if (item == null || item == Items.AIR || value == null) return;
        API_SEEDS.put(item, value);
        CACHE.remove(item);
        snapshot = null;
    }

    /**
     * ready is set before the callbacks run, so a callback that calls isReady or valueOf sees the
     * new state. Each callback's RuntimeException is logged and swallowed so one failing listener
     * cannot stop the others; listeners run again on every install.
     */
    private static void announceReady() {
        ready = true;
        for (Runnable callback : READY_CALLBACKS) {
            try {
                callback.run();
            } catch (RuntimeException e) {
                Pricetag.LOGGER.error("A value listener threw", e);
            }
        }
    }

    /** Mark an item as never priced: {@link #valueOf} answers 0 for it. */
    public static void denyFromApi(Item item) {
        // valueOf checks DENIED before the cache, so a denied item reads NO_VALUE at once; its
        // built-in seed is only removed from VANILLA at the next reload, and nothing in this class
        // removes an item from DENIED.
        if (item == null || item == Items.AIR) return;
        DENIED.add(item);
        CACHE.remove(item);
        snapshot = null;
    }

    private static boolean isNeverPriced(Item item) {
        return DENIED.contains(item);
    }

    /**
     * values.json is the curated input read by loadFile and rewritten by pin; the other three are
     * outputs of dumpTo, exportConversions and writeReport.
     */
    private static final String VALUES_FILE = "values.json";
    private static final String DUMP_FILE = "values-dump.json";
    private static final String EXPORT_FILE = "pricetag_values.json";
    private static final String REPORT_FILE = "value-report.json";

    /**
     * Shared by every writer below, so all generated files are pretty-printed.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Built-in seed values for vanilla items. When ProjectE also publishes a value for an
     * item, the lower of the two is used.
     */
    private static final Map<Item, Long> VANILLA = new HashMap<>();

    static {
        // This map is mutable: reload removes every denied item from it, and nothing puts an entry
        // back during the session. When both this map and ProjectE hold a value, seedValue takes
        // the lower one.
        VANILLA.put(Items.COBBLESTONE, 1L);
        VANILLA.put(Items.STONE, 1L);
        VANILLA.put(Items.DEEPSLATE, 1L);
        VANILLA.put(Items.COBBLED_DEEPSLATE, 1L);
        VANILLA.put(Items.DIRT, 1L);
        VANILLA.put(Items.SAND, 1L);
        VANILLA.put(Items.GRAVEL, 4L);
        VANILLA.put(Items.FLINT, 4L);
        VANILLA.put(Items.NETHERRACK, 1L);
        VANILLA.put(Items.END_STONE, 4L);
        VANILLA.put(Items.ANDESITE, 1L);
        VANILLA.put(Items.DIORITE, 1L);
        VANILLA.put(Items.GRANITE, 1L);
        VANILLA.put(Items.TUFF, 1L);
        VANILLA.put(Items.BASALT, 1L);
        VANILLA.put(Items.OBSIDIAN, 64L);
        VANILLA.put(Items.CRYING_OBSIDIAN, 384L);
        VANILLA.put(Items.CLAY_BALL, 16L);
        VANILLA.put(Items.SNOWBALL, 1L);
        VANILLA.put(Items.ICE, 4L);
        VANILLA.put(Items.RED_SAND, 1L);
        VANILLA.put(Items.GRASS_BLOCK, 1L);
        VANILLA.put(Items.MYCELIUM, 16L);
        VANILLA.put(Items.PODZOL, 16L);
        VANILLA.put(Items.ROOTED_DIRT, 4L);
        VANILLA.put(Items.MUD, 1L);
        VANILLA.put(Items.MOSS_BLOCK, 16L);
        VANILLA.put(Items.CALCITE, 1L);
        VANILLA.put(Items.DRIPSTONE_BLOCK, 1L);
        VANILLA.put(Items.POINTED_DRIPSTONE, 1L);
        VANILLA.put(Items.BLACKSTONE, 1L);
        VANILLA.put(Items.SOUL_SAND, 49L);
        VANILLA.put(Items.SOUL_SOIL, 49L);
        VANILLA.put(Items.CRIMSON_NYLIUM, 1L);
        VANILLA.put(Items.WARPED_NYLIUM, 1L);
        VANILLA.put(Items.SHROOMLIGHT, 512L);
        VANILLA.put(Items.SPONGE, 1024L);
        VANILLA.put(Items.WET_SPONGE, 1024L);
        VANILLA.put(Items.SCULK, 16L);
        VANILLA.put(Items.SCULK_VEIN, 16L);
        VANILLA.put(Items.SCULK_CATALYST, 1024L);
        VANILLA.put(Items.SCULK_SHRIEKER, 1024L);
        VANILLA.put(Items.OCHRE_FROGLIGHT, 512L);
        VANILLA.put(Items.VERDANT_FROGLIGHT, 512L);
        VANILLA.put(Items.PEARLESCENT_FROGLIGHT, 512L);
        VANILLA.put(Items.AMETHYST_CLUSTER, 2048L);
        VANILLA.put(Items.BUDDING_AMETHYST, 8192L);
        VANILLA.put(Items.TUBE_CORAL, 32L);
        VANILLA.put(Items.BRAIN_CORAL, 32L);
        VANILLA.put(Items.FIRE_CORAL, 32L);
        VANILLA.put(Items.HORN_CORAL, 32L);
        VANILLA.put(Items.BUBBLE_CORAL, 32L);
        VANILLA.put(Items.TUBE_CORAL_BLOCK, 128L);
        VANILLA.put(Items.BRAIN_CORAL_BLOCK, 128L);
        VANILLA.put(Items.FIRE_CORAL_BLOCK, 128L);
        VANILLA.put(Items.HORN_CORAL_BLOCK, 128L);
        VANILLA.put(Items.BUBBLE_CORAL_BLOCK, 128L);
        VANILLA.put(Items.TUBE_CORAL_FAN, 32L);
        VANILLA.put(Items.BRAIN_CORAL_FAN, 32L);
        VANILLA.put(Items.FIRE_CORAL_FAN, 32L);
        VANILLA.put(Items.HORN_CORAL_FAN, 32L);
        VANILLA.put(Items.BUBBLE_CORAL_FAN, 32L);
        VANILLA.put(Items.BROWN_MUSHROOM_BLOCK, 32L);
        VANILLA.put(Items.RED_MUSHROOM_BLOCK, 32L);
        VANILLA.put(Items.MUSHROOM_STEM, 32L);
        VANILLA.put(Items.CHORUS_FLOWER, 384L);
        VANILLA.put(Items.CHORUS_PLANT, 192L);
        VANILLA.put(Items.BEE_NEST, 512L);
        VANILLA.put(Items.CARVED_PUMPKIN, 144L);
        VANILLA.put(Items.MILK_BUCKET, 768L);
        VANILLA.put(Items.WHITE_CONCRETE, 12L);
        VANILLA.put(Items.ORANGE_CONCRETE, 12L);
        VANILLA.put(Items.MAGENTA_CONCRETE, 12L);
        VANILLA.put(Items.LIGHT_BLUE_CONCRETE, 12L);
        VANILLA.put(Items.YELLOW_CONCRETE, 12L);
        VANILLA.put(Items.LIME_CONCRETE, 12L);
        VANILLA.put(Items.PINK_CONCRETE, 12L);
        VANILLA.put(Items.GRAY_CONCRETE, 12L);
        VANILLA.put(Items.LIGHT_GRAY_CONCRETE, 12L);
        VANILLA.put(Items.CYAN_CONCRETE, 12L);
        VANILLA.put(Items.PURPLE_CONCRETE, 12L);
        VANILLA.put(Items.BLUE_CONCRETE, 12L);
        VANILLA.put(Items.BROWN_CONCRETE, 12L);
        VANILLA.put(Items.GREEN_CONCRETE, 12L);
        VANILLA.put(Items.RED_CONCRETE, 12L);
        VANILLA.put(Items.BLACK_CONCRETE, 12L);
        VANILLA.put(Items.NETHER_GOLD_ORE, 1024L);
        VANILLA.put(Items.GILDED_BLACKSTONE, 2048L);
        VANILLA.put(Items.OAK_LOG, 32L);
        VANILLA.put(Items.SPRUCE_LOG, 32L);
        VANILLA.put(Items.BIRCH_LOG, 32L);
        VANILLA.put(Items.JUNGLE_LOG, 32L);
        VANILLA.put(Items.ACACIA_LOG, 32L);
        VANILLA.put(Items.DARK_OAK_LOG, 32L);
        VANILLA.put(Items.MANGROVE_LOG, 32L);
        VANILLA.put(Items.CHERRY_LOG, 32L);
        VANILLA.put(Items.PALE_OAK_LOG, 32L);
        VANILLA.put(Items.CRIMSON_STEM, 32L);
        VANILLA.put(Items.WARPED_STEM, 32L);
        VANILLA.put(Items.BAMBOO, 8L);
        VANILLA.put(Items.STRIPPED_OAK_LOG, 32L);
        VANILLA.put(Items.STRIPPED_SPRUCE_LOG, 32L);
        VANILLA.put(Items.STRIPPED_BIRCH_LOG, 32L);
        VANILLA.put(Items.STRIPPED_JUNGLE_LOG, 32L);
        VANILLA.put(Items.STRIPPED_ACACIA_LOG, 32L);
        VANILLA.put(Items.STRIPPED_DARK_OAK_LOG, 32L);
        VANILLA.put(Items.STRIPPED_MANGROVE_LOG, 32L);
        VANILLA.put(Items.STRIPPED_CHERRY_LOG, 32L);
        VANILLA.put(Items.STRIPPED_PALE_OAK_LOG, 32L);
        VANILLA.put(Items.STRIPPED_CRIMSON_STEM, 32L);
        VANILLA.put(Items.STRIPPED_WARPED_STEM, 32L);
        VANILLA.put(Items.STRIPPED_BAMBOO_BLOCK, 72L);
        VANILLA.put(Items.OAK_SAPLING, 32L);
        VANILLA.put(Items.SPRUCE_SAPLING, 32L);
        VANILLA.put(Items.BIRCH_SAPLING, 32L);
        VANILLA.put(Items.JUNGLE_SAPLING, 32L);
        VANILLA.put(Items.ACACIA_SAPLING, 32L);
        VANILLA.put(Items.DARK_OAK_SAPLING, 32L);
        VANILLA.put(Items.MANGROVE_PROPAGULE, 32L);
        VANILLA.put(Items.CHERRY_SAPLING, 32L);
        VANILLA.put(Items.PALE_OAK_SAPLING, 32L);
        VANILLA.put(Items.OAK_LEAVES, 1L);
        VANILLA.put(Items.SPRUCE_LEAVES, 1L);
        VANILLA.put(Items.BIRCH_LEAVES, 1L);
        VANILLA.put(Items.JUNGLE_LEAVES, 1L);
        VANILLA.put(Items.ACACIA_LEAVES, 1L);
        VANILLA.put(Items.DARK_OAK_LEAVES, 1L);
        VANILLA.put(Items.MANGROVE_LEAVES, 1L);
        VANILLA.put(Items.CHERRY_LEAVES, 1L);
        VANILLA.put(Items.PALE_OAK_LEAVES, 1L);
        VANILLA.put(Items.AZALEA_LEAVES, 1L);
        VANILLA.put(Items.FLOWERING_AZALEA_LEAVES, 1L);
        VANILLA.put(Items.DANDELION, 16L);
        VANILLA.put(Items.POPPY, 16L);
        VANILLA.put(Items.BLUE_ORCHID, 16L);
        VANILLA.put(Items.ALLIUM, 16L);
        VANILLA.put(Items.AZURE_BLUET, 16L);
        VANILLA.put(Items.RED_TULIP, 16L);
        VANILLA.put(Items.ORANGE_TULIP, 16L);
        VANILLA.put(Items.WHITE_TULIP, 16L);
        VANILLA.put(Items.PINK_TULIP, 16L);
        VANILLA.put(Items.OXEYE_DAISY, 16L);
        VANILLA.put(Items.CORNFLOWER, 16L);
        VANILLA.put(Items.LILY_OF_THE_VALLEY, 16L);
        VANILLA.put(Items.WITHER_ROSE, 256L);
        VANILLA.put(Items.SUNFLOWER, 32L);
        VANILLA.put(Items.LILAC, 32L);
        VANILLA.put(Items.ROSE_BUSH, 32L);
        VANILLA.put(Items.PEONY, 32L);
        VANILLA.put(Items.PINK_PETALS, 16L);
        VANILLA.put(Items.TORCHFLOWER, 512L);
        VANILLA.put(Items.PITCHER_PLANT, 512L);
        VANILLA.put(Items.SPORE_BLOSSOM, 256L);
        VANILLA.put(Items.CLOSED_EYEBLOSSOM, 64L);
        VANILLA.put(Items.APPLE, 128L);
        VANILLA.put(Items.POTATO, 64L);
        VANILLA.put(Items.CARROT, 64L);
        VANILLA.put(Items.BEETROOT, 32L);
        VANILLA.put(Items.WHEAT_SEEDS, 16L);
        VANILLA.put(Items.BEETROOT_SEEDS, 16L);
        VANILLA.put(Items.PUMPKIN, 144L);
        VANILLA.put(Items.MELON, 64L);
        VANILLA.put(Items.MELON_SLICE, 16L);
        VANILLA.put(Items.COCOA_BEANS, 64L);
        VANILLA.put(Items.SWEET_BERRIES, 32L);
        VANILLA.put(Items.GLOW_BERRIES, 32L);
        VANILLA.put(Items.KELP, 16L);
        VANILLA.put(Items.SEA_PICKLE, 64L);
        VANILLA.put(Items.CACTUS, 8L);
        VANILLA.put(Items.BROWN_MUSHROOM, 32L);
        VANILLA.put(Items.RED_MUSHROOM, 32L);
        VANILLA.put(Items.CRIMSON_FUNGUS, 32L);
        VANILLA.put(Items.WARPED_FUNGUS, 32L);
        VANILLA.put(Items.CHORUS_FRUIT, 192L);
        VANILLA.put(Items.SHORT_GRASS, 1L);
        VANILLA.put(Items.TALL_GRASS, 1L);
        VANILLA.put(Items.FERN, 1L);
        VANILLA.put(Items.LARGE_FERN, 1L);
        VANILLA.put(Items.DEAD_BUSH, 8L);
        VANILLA.put(Items.VINE, 16L);
        VANILLA.put(Items.GLOW_LICHEN, 16L);
        VANILLA.put(Items.LILY_PAD, 16L);
        VANILLA.put(Items.SEAGRASS, 16L);
        VANILLA.put(Items.AZALEA, 32L);
        VANILLA.put(Items.FLOWERING_AZALEA, 32L);
        VANILLA.put(Items.BIG_DRIPLEAF, 16L);
        VANILLA.put(Items.SMALL_DRIPLEAF, 16L);
        VANILLA.put(Items.HANGING_ROOTS, 8L);
        VANILLA.put(Items.WEEPING_VINES, 16L);
        VANILLA.put(Items.TWISTING_VINES, 16L);
        VANILLA.put(Items.NETHER_SPROUTS, 16L);
        VANILLA.put(Items.CRIMSON_ROOTS, 16L);
        VANILLA.put(Items.WARPED_ROOTS, 16L);
        VANILLA.put(Items.STICK, 4L);
        VANILLA.put(Items.WHEAT, 24L);
        VANILLA.put(Items.SUGAR_CANE, 32L);
        VANILLA.put(Items.STRING, 12L);
        VANILLA.put(Items.LEATHER, 64L);
        VANILLA.put(Items.FEATHER, 48L);
        VANILLA.put(Items.BONE, 144L);
        VANILLA.put(Items.EGG, 32L);
        VANILLA.put(Items.GUNPOWDER, 192L);
        VANILLA.put(Items.SLIME_BALL, 128L);
        VANILLA.put(Items.INK_SAC, 16L);
        VANILLA.put(Items.SPIDER_EYE, 128L);
        VANILLA.put(Items.ROTTEN_FLESH, 32L);
        VANILLA.put(Items.PHANTOM_MEMBRANE, 192L);
        VANILLA.put(Items.SHULKER_SHELL, 2048L);
        VANILLA.put(Items.GLOW_INK_SAC, 96L);
        VANILLA.put(Items.COBWEB, 96L);
        VANILLA.put(Items.BEEF, 64L);
        VANILLA.put(Items.PORKCHOP, 64L);
        VANILLA.put(Items.CHICKEN, 64L);
        VANILLA.put(Items.MUTTON, 64L);
        VANILLA.put(Items.RABBIT, 64L);
        VANILLA.put(Items.COD, 64L);
        VANILLA.put(Items.SALMON, 64L);
        VANILLA.put(Items.TROPICAL_FISH, 64L);
        VANILLA.put(Items.PUFFERFISH, 64L);
        VANILLA.put(Items.RABBIT_HIDE, 16L);
        VANILLA.put(Items.RABBIT_FOOT, 128L);
        VANILLA.put(Items.HONEYCOMB, 64L);
        VANILLA.put(Items.TURTLE_SCUTE, 96L);
        VANILLA.put(Items.ARMADILLO_SCUTE, 96L);
        VANILLA.put(Items.TURTLE_EGG, 512L);
        VANILLA.put(Items.SNIFFER_EGG, 4096L);
        VANILLA.put(Items.BREEZE_ROD, 1536L);
        VANILLA.put(Items.BLUE_EGG, 32L);
        VANILLA.put(Items.BROWN_EGG, 32L);
        VANILLA.put(Items.CREEPER_HEAD, 8192L);
        VANILLA.put(Items.ZOMBIE_HEAD, 8192L);
        VANILLA.put(Items.SKELETON_SKULL, 8192L);
        VANILLA.put(Items.WITHER_SKELETON_SKULL, 32768L);
        VANILLA.put(Items.PIGLIN_HEAD, 8192L);
        VANILLA.put(Items.DRAGON_HEAD, 65536L);
        VANILLA.put(Items.CREAKING_HEART, 2048L);
        VANILLA.put(Items.CACTUS_FLOWER, 32L);
        VANILLA.put(Items.BUSH, 8L);
        VANILLA.put(Items.FIREFLY_BUSH, 32L);
        VANILLA.put(Items.COAL, 128L);
        VANILLA.put(Items.CHARCOAL, 32L);
        VANILLA.put(Items.RAW_COPPER, 85L);
        VANILLA.put(Items.COPPER_INGOT, 85L);
        VANILLA.put(Items.RAW_IRON, 256L);
        VANILLA.put(Items.IRON_INGOT, 256L);
        VANILLA.put(Items.RAW_GOLD, 2048L);
        VANILLA.put(Items.GOLD_INGOT, 2048L);
        VANILLA.put(Items.REDSTONE, 64L);
        VANILLA.put(Items.LAPIS_LAZULI, 864L);
        VANILLA.put(Items.QUARTZ, 256L);
        VANILLA.put(Items.AMETHYST_SHARD, 512L);
        VANILLA.put(Items.DIAMOND, 8192L);
        VANILLA.put(Items.EMERALD, 16384L);
        VANILLA.put(Items.GLOWSTONE_DUST, 384L);
        VANILLA.put(Items.NETHERITE_SCRAP, 12288L);
        VANILLA.put(Items.ANCIENT_DEBRIS, 12288L);
        VANILLA.put(Items.BLAZE_ROD, 1536L);
        VANILLA.put(Items.ENDER_PEARL, 1024L);
        VANILLA.put(Items.GHAST_TEAR, 4096L);
        VANILLA.put(Items.MAGMA_CREAM, 256L);
        VANILLA.put(Items.NETHER_WART, 24L);
        VANILLA.put(Items.PRISMARINE_SHARD, 256L);
        VANILLA.put(Items.PRISMARINE_CRYSTALS, 512L);
        VANILLA.put(Items.NAUTILUS_SHELL, 2048L);
        VANILLA.put(Items.NETHER_STAR, 139264L);
        VANILLA.put(Items.HEART_OF_THE_SEA, 32768L);
        VANILLA.put(Items.TOTEM_OF_UNDYING, 32768L);
        VANILLA.put(Items.ELYTRA, 172032L);
        VANILLA.put(Items.DRAGON_EGG, 262144L);
        VANILLA.put(Items.DRAGON_BREATH, 6144L);
        VANILLA.put(Items.ENCHANTED_GOLDEN_APPLE, 165600L);
        VANILLA.put(Items.ECHO_SHARD, 8192L);
        VANILLA.put(Items.RECOVERY_COMPASS, 65536L);
        VANILLA.put(Items.HEAVY_CORE, 32768L);
        // valueOf returns NO_VALUE for air before consulting any tier, so this entry is only seen
        // by code reading the seeds directly, such as sourceOf.
        VANILLA.put(Items.AIR, 0L);
    }

    /**
     * Each tier is replaced as a whole, never edited in place. overrides and loadedFile always
     * hold immutable copies made with Map.copyOf, while projectE and derived keep the exact map
     * their setter was given.
     */
    private static Map<Item, Long> overrides = Map.of();
    private static Map<Item, Long> loadedFile = Map.of();
    private static Map<Item, Long> projectE = Map.of();
    private static Map<Item, Long> derived = Map.of();

    /** Resolved values, cleared whenever an input tier changes. */
    private static final Map<Item, Long> CACHE = new HashMap<>();

    /** Diagnostics of the last recipe scan, or null after adopting cached values. */
    private static RecipeValueScanner.Diagnostics lastScan;

    /**
     * Null means the cached full table is stale; snapshotAll rebuilds it on its next call.
     */
    private static Map<Item, Long> snapshot;

    private ValueTable() {
    }

    /** Re-parse the config overrides, drop denied items from the built-in seeds and clear cached values. */
    public static void reload() {
        // Each entry is split at its last '=': for "minecraft:iron_ingot=300", eq is 20, the id is
        // "minecraft:iron_ingot" and the value 300. eq <= 0 rejects entries with no '=' (-1) or a
        // leading one, and eq at the last index rejects an empty value. Negative numbers are
        // clamped, so "x=-5" stores 0, and a stored 0 still counts as an override that wins over
        // every other tier. If the same item appears twice, the later entry wins.
        Map<Item, Long> parsed = new HashMap<>();
        for (String entry : PricetagConfig.overrides.get()) {
            int eq = entry.lastIndexOf('=');
            if (eq <= 0 || eq == entry.length() - 1) {
                Pricetag.LOGGER.warn("Ignoring malformed value override '{}' (expected 'namespace:item=value')", entry);
                continue;
            }
            Identifier id = Identifier.tryParse(entry.substring(0, eq).trim());
            if (id == null) {
                Pricetag.LOGGER.warn("Ignoring value override with unparseable item id: '{}'", entry);
                continue;
            }
            long value;
            try {
                value = Long.parseLong(entry.substring(eq + 1).trim());
            } catch (NumberFormatException e) {
                Pricetag.LOGGER.warn("Ignoring value override with non-numeric value: '{}'", entry);
                continue;
            }
            Item item = BuiltInRegistries.ITEM.getValue(id);
            if (item == null || item == Items.AIR) continue; // unknown ids resolve to air
            parsed.put(item, Math.max(0, value));
        }

        // denied items lose their built-in seed
        for (Item item : DENIED) VANILLA.remove(item);
        // The whole cache is cleared rather than single items because an override can change any
        // item and also decides, through zeroedAsMined, whether an ore stays zeroed.
        overrides = Map.copyOf(parsed);
        CACHE.clear();
        snapshot = null;
        Pricetag.LOGGER.info("Value table ready ({} config overrides)", overrides.size());
    }

    /** The value of one item of this stack, or 0 for an empty stack. */
    public static long valueOf(ItemStack stack) {
        // The stack count is ignored; callers multiply by it themselves if they need a stack
        // total.
        if (stack.isEmpty()) return NO_VALUE;
        return valueOf(stack.getItem());
    }

    /**
     * Results are cached even when they are NO_VALUE, so unpriced items are resolved once per
     * cache generation. The denial check runs before the cache lookup, so a cached value of a
     * since-denied item is never returned.
     */
    public static long valueOf(Item item) {
        if (item == null || item == Items.AIR) return NO_VALUE;
        if (isNeverPriced(item)) return NO_VALUE;
        Long cached = CACHE.get(item);
        if (cached != null) return cached;
        long resolved = resolve(item);
        CACHE.put(item, resolved);
        return resolved;
    }

    /** The value an item has before recipe derivation, or null if it has none. */
    static Long seedValue(Item item) {
        // Tier order inside the seed: config override, then curated file, then built-in and
        // ProjectE, then addon seed. Example: built-in 256 and ProjectE 200 gives 200; only
        // built-in 256 gives 256. An addon supplier is called on each call here, and a negative
        // result is clamped to 0.
        if (zeroedAsMined(item)) return null; // config override and curated file still win
        Long explicit = overrides.get(item);
        if (explicit != null) return explicit;
        Long curated = loadedFile.get(item);
        if (curated != null) return curated;
        // both known: the LOWER wins
        Long builtin = VANILLA.get(item);
        Long declared = projectE.get(item);
        if (builtin != null && declared != null) return Math.min(builtin, declared);
        if (builtin != null) return builtin;
        if (declared != null) return declared;
        LongSupplier seeded = API_SEEDS.get(item);
        return seeded == null ? null : Math.max(0L, seeded.getAsLong());
    }

    /** ProjectE's published values. */
    public static void setProjectEValues(Map<Item, Long> values) {
        // The map is kept as given, not copied, and the cache is cleared so every item is resolved
        // again against it.
        projectE = values;
        CACHE.clear();
        snapshot = null;
    }

    /** Install recipe-derived values and notify the ready listeners. */
    public static void setDerived(Map<Item, Long> values) {
        // The cache is cleared before announceReady so listeners that read values already see the
        // new derived tier.
        derived = values;
        CACHE.clear();
        snapshot = null;
        announceReady();
    }

    /** Install values adopted from a cache, which carries no scan diagnostics. */
    public static void acceptCached(Map<Item, Long> values) {
        lastScan = null; // stale diagnostics must not masquerade as this boot's numbers
        setDerived(values);
    }

    /** Install the result of a recipe scan together with its diagnostics. */
    public static void acceptScan(RecipeValueScanner.ScanResult result) {
        // Diagnostics are stored before setDerived so ready listeners that call explain or
        // writeReport see this scan's findings rather than an earlier one's.
        lastScan = result.diagnostics();
        setDerived(result.values());
    }

    /** The tier an item's value comes from. */
    public enum Source { OVERRIDE, CURATED_FILE, SEED, PUBLISHED, RECIPE, TAG, FLAT }

    /** Which tier this item's value comes from right now. */
    public static Source sourceOf(Item item) {
        // Follows the same tier order as seedValue and resolve. A tie between built-in and
        // ProjectE counts as SEED: built-in 256 with ProjectE 256 gives SEED, with ProjectE 200
        // gives PUBLISHED. FLAT means no tier knows the item, so resolve gives NO_VALUE.
        if (overrides.containsKey(item)) return Source.OVERRIDE;
        if (loadedFile.containsKey(item)) return Source.CURATED_FILE;
        Long builtin = VANILLA.get(item);
        Long declared = projectE.get(item);
        if (builtin != null && (declared == null || builtin <= declared)) return Source.SEED;
        if (declared != null) return Source.PUBLISHED;
        if (API_SEEDS.containsKey(item)) return Source.SEED;
        if (derived.containsKey(item)) return Source.RECIPE;
        return tagBaseline(item) != null ? Source.TAG : Source.FLAT;
    }

    /**
     * Load (or reload) the curated JSON file: item id -> value.
     * <pre>{ "minecraft:iron_ingot": 256, "mekanism:teleportation_core": 40000 }</pre>
     * Missing file is fine: the curated tier is then empty.
     */
    public static void loadFile(Path gameDir) {
        // The file sits at config/pricetag/values.json under the game directory. When it is
        // missing, the tier is emptied, and the cache is only cleared if the tier held something
        // before.
        Path path = gameDir.resolve("config").resolve("pricetag").resolve(VALUES_FILE);
        if (!Files.isRegularFile(path)) {
            if (!loadedFile.isEmpty()) {
                loadedFile = Map.of();
                CACHE.clear();
                snapshot = null;
            }
            return;
        }
        // Entries are parsed into a local map first, so a read or parse failure leaves the
        // previously loaded tier and cache untouched.
        Map<Item, Long> parsed = new HashMap<>();
        try (Reader reader = Files.newBufferedReader(path)) {
            // A top-level value that is not a JSON object throws here; the catch below logs it and
            // keeps the old tier.
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                Identifier id = Identifier.tryParse(entry.getKey());
                if (id == null) {
                    Pricetag.LOGGER.warn("Ignoring value in {} with unparseable item id: '{}'", VALUES_FILE, entry.getKey());
                    continue;
                }
                Item item = BuiltInRegistries.ITEM.getValue(id);
                if (item == null || item == Items.AIR) continue;
                long value;
                try {
                    // Gson's getAsLong also accepts numeric strings such as "12"; arrays, objects
                    // and non-numeric strings throw and the entry is skipped with a warning.
                    // Negative values are stored as 0.
                    value = entry.getValue().getAsLong();
                } catch (RuntimeException e) {
                    Pricetag.LOGGER.warn("Ignoring non-numeric value in {} for '{}'", VALUES_FILE, entry.getKey());
                    continue;
                }
                parsed.put(item, Math.max(0, value));
            }
        } catch (IOException | RuntimeException e) {
            Pricetag.LOGGER.error("Failed to read curated values from {}", path, e);
            return;
        }
        loadedFile = Map.copyOf(parsed);
        CACHE.clear();
        snapshot = null;
        Pricetag.LOGGER.info("Value table: loaded {} curated values from {}", loadedFile.size(), path);
    }

    /** Dump the full current table (all tiers resolved) for inspection, sorted by item id. */
    public static Path dumpTo(Path gameDir) throws IOException {
        // snapshotAll holds only items with a positive value, so unpriced items are absent. The
        // TreeMap orders ids as strings, and an existing dump file is overwritten.
        Map<Item, Long> all = snapshotAll();
        TreeMap<String, Long> sorted = new TreeMap<>();
        for (Map.Entry<Item, Long> e : all.entrySet()) {
            Identifier id = BuiltInRegistries.ITEM.getKey(e.getKey());
            if (id != null) sorted.put(id.toString(), e.getValue());
        }
        Path dir = gameDir.resolve("config").resolve("pricetag");
        Files.createDirectories(dir);
        Path out = dir.resolve(DUMP_FILE);
        try (Writer writer = Files.newBufferedWriter(out)) {
            GSON.toJson(sorted, writer);
        }
        return out;
    }

    /**
     * Export every priced item in the format of ProjectE's {@code pe_custom_conversions},
     * sorted by item id. Items whose value exceeds the int range are left out.
     */
    public static Path exportConversions(Path gameDir) throws IOException {
        // Uses the same positive-only snapshot as dumpTo, keyed by item id in string order so the
        // output file is stable between runs.
        Map<Item, Long> all = snapshotAll();
        JsonArray before = new JsonArray();
        TreeMap<String, Long> sorted = new TreeMap<>();
        for (Map.Entry<Item, Long> e : all.entrySet()) {
            Identifier id = BuiltInRegistries.ITEM.getKey(e.getKey());
            if (id != null && e.getValue() > 0) sorted.put(id.toString(), e.getValue());
        }
        for (Map.Entry<String, Long> e : sorted.entrySet()) {
            // values beyond the int range are not exported
            if (e.getValue() > Integer.MAX_VALUE) continue;
            JsonObject o = new JsonObject();
            o.addProperty("type", "projecte:item");
            o.addProperty("emc_value", e.getValue());
            o.addProperty("id", e.getKey());
            before.add(o);
        }
        JsonObject values = new JsonObject();
        values.add("before", before);
        JsonObject root = new JsonObject();
        // The count in this comment line is the number of entries actually written, after values
        // beyond the int range were left out.
        root.addProperty("comment",
                "Generated by Pricetag from the recipes of this pack. " + before.size()
                + " items. Regenerate with /pricetag export.");
        root.add("values", values);
        // The file is written to
        // config/pricetag/export/data/pricetag/pe_custom_conversions/pricetag_values.json, and the
        // directories are created when missing.
        Path dir = gameDir.resolve("config").resolve("pricetag").resolve("export")
                .resolve("data").resolve("pricetag").resolve("pe_custom_conversions");
        Files.createDirectories(dir);
        Path out = dir.resolve(EXPORT_FILE);
        try (Writer w = Files.newBufferedWriter(out)) {
            GSON.toJson(root, w);
        }
        return out;
    }

    /** One priced input of a derived item. */
    public record Part(Item item, int count, long unitValue) {
        /**
         * count is widened to long before multiplying, so 3 inputs at 256 give 768 without int
         * overflow.
         */
        public long total() {
            return count * unitValue;
        }
    }

    /**
     * An item's value, the tier that produced it, and for recipe-derived items the inputs of
     * the winning recipe.
     */
    public record Explanation(Item item, long value, Source source, Identifier recipeId,
    List<Part> parts, int outputCount, long inputTotal, int alternatives) {
    }

    /**
     * Without recipe diagnostics (for example after acceptCached) or for a non-recipe source, only
     * value and source are filled, with outputCount 1 and zero totals. For a recipe-derived item,
     * the winner's inputs are regrouped by item: [iron, iron, stick] becomes iron×2 then stick×1.
     * Each part is priced with the current table, and inputTotal is the sum of count × unit value
     * for the whole recipe, not divided by outputCount.
     */
    public static Explanation explain(Item item) {
        long value = valueOf(item);
        Source source = sourceOf(item);
        RecipeValueScanner.Candidate winner = lastScan == null ? null : lastScan.winners().get(item);
        if (source != Source.RECIPE || winner == null) {
            return new Explanation(item, value, source, null, List.of(), 1, 0, 0);
        }
        // regroup to counts (resolvedInputs lists with multiplicity), in first-seen order
        Map<Item, Integer> counts = new LinkedHashMap<>();
        for (Item in : winner.resolvedInputs()) counts.merge(in, 1, Integer::sum);
        List<Part> parts = new ArrayList<>(counts.size());
        long total = 0;
        for (Map.Entry<Item, Integer> e : counts.entrySet()) {
            long unit = valueOf(e.getKey());
            parts.add(new Part(e.getKey(), e.getValue(), unit));
            total += unit * e.getValue();
        }
        int alternatives = lastScan.candidates().getOrDefault(item, List.of()).size();
        return new Explanation(item, value, source, winner.recipeId(),
                List.copyOf(parts), winner.outputCount(), total, alternatives);
    }

    /**
     * Pin an item in the curated file, or unpin it when {@code value} is null, and apply it to
     * the loaded tier immediately. Returns the file path.
     */
    public static synchronized Path pin(Path gameDir, Item item, @Nullable Long value)
            throws IOException {
        // Unregistered items are refused with an IOException before anything on disk changes. The
        // method is synchronized so two pins cannot interleave their read-modify-write of the
        // file.
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        if (id == null) throw new IOException("That item is not registered");

        Path dir = gameDir.resolve("config").resolve("pricetag");
        Files.createDirectories(dir);
        Path file = dir.resolve(VALUES_FILE);

        // merge into the file's current contents; non-numeric entries are dropped
        TreeMap<String, Long> onDisk = new TreeMap<>();
        // A file that is not valid JSON aborts the pin with an IOException and is left as it was;
        // entries whose value is not a number are dropped from the rewritten file.
        if (Files.isRegularFile(file)) {
            try (Reader r = Files.newBufferedReader(file)) {
                JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    try {
                        onDisk.put(e.getKey(), e.getValue().getAsLong());
                    } catch (RuntimeException ignored) { }
                }
            } catch (RuntimeException e) {
                throw new IOException("values.json is not valid JSON", e);
            }
        }
        // Unpinning an id that is not in the file still rewrites the file unchanged. The TreeMap
        // keeps the written file sorted by id, and negative values are stored as 0.
        if (value == null) onDisk.remove(id.toString());
        else onDisk.put(id.toString(), Math.max(0, value));
        try (Writer w = Files.newBufferedWriter(file)) {
            GSON.toJson(onDisk, w);
        }

        // apply to the loaded tier right away
        Map<Item, Long> updated = new HashMap<>(loadedFile);
        if (value == null) updated.remove(item);
        else updated.put(item, Math.max(0, value));
        loadedFile = Map.copyOf(updated);
        CACHE.clear();
        snapshot = null;
        return file;
    }

    /**
     * Write the diagnostic report ({@code config/pricetag/value-report.json}): counts per
     * source tier, scan findings and the cheapest and most valuable items.
     */
    public static Path writeReport(Path gameDir) throws IOException {
        // Items are grouped by their current sourceOf, and only priced items from the snapshot are
        // counted, so each group lists id → value in id order.
        Map<Item, Long> all = snapshotAll();
        Map<Source, TreeMap<String, Long>> bySource = new EnumMap<>(Source.class);
        for (Source s : Source.values()) bySource.put(s, new TreeMap<>());
        for (Map.Entry<Item, Long> e : all.entrySet()) {
            Identifier id = BuiltInRegistries.ITEM.getKey(e.getKey());
            if (id != null) bySource.get(sourceOf(e.getKey())).put(id.toString(), e.getValue());
        }

        JsonObject out = new JsonObject();
        out.addProperty("generated", Instant.now().toString());
        out.addProperty("derivationMode", PricetagConfig.derivationMode.get().name());

        JsonObject summary = new JsonObject();
        int registered = 0;
        // The registry iteration includes air, so it is skipped to match snapshotAll. unpriced is
        // clamped at 0 so the difference can never go negative.
        for (Item i : BuiltInRegistries.ITEM) if (i != Items.AIR) registered++; // registry includes AIR
        summary.addProperty("itemsPriced", all.size());
        summary.addProperty("unpriced", Math.max(0, registered - all.size()));
        for (Source s : Source.values()) {
            // Keys come from name(s): CURATED_FILE gives "fromCuratedFile". FLAT is skipped.
            if (s != Source.FLAT) summary.addProperty("from" + name(s), bySource.get(s).size());
        }
        // lastScan is null before any scan in this session and after values were adopted through
        // acceptCached.
        if (lastScan != null) {
            summary.addProperty("recipesConsidered", lastScan.recipesConsidered());
            summary.addProperty("recipesSkippedByBlacklist", lastScan.recipesSkipped());
            summary.addProperty("itemsWithMultipleRecipes", countContested());
            // unpriced items that keep recipes consuming them from being priced
            summary.addProperty("unpricedItemsBlockingRecipes", lastScan.blockers().size());
        } else {
            summary.addProperty("note", "no recipe scan has run yet in this session");
        }
        out.add("summary", summary);

        out.add("suspiciousBonusOutputs", suspiciousJson());
        out.add("seedsAboveRecipes", seedsAboveJson());
        out.add("worstBlockers", blockersJson());
        out.add("pricedByTagOnly", GSON.toJsonTree(bySource.get(Source.TAG)));
        out.add("extremes", extremesJson(all));

        Path dir = gameDir.resolve("config").resolve("pricetag");
        Files.createDirectories(dir);
        Path file = dir.resolve(REPORT_FILE);
        try (Writer w = Files.newBufferedWriter(file)) {
            GSON.toJson(out, w);
        }
        return file;
    }

    /**
     * Counts items that had more than one candidate recipe in the last scan; 0 when there is no
     * scan.
     */
    private static int countContested() {
        if (lastScan == null) return 0;
        int n = 0;
        for (List<RecipeValueScanner.Candidate> c : lastScan.candidates().values()) if (c.size() > 1) n++;
        return n;
    }

    /**
     * Blockers are ranked by how many recipes each one held back, highest first, and at most 100
     * are listed. The cap also counts entries skipped for lacking an id, so fewer than 100 may
     * appear.
     */
    private static JsonArray blockersJson() {
        JsonArray arr = new JsonArray();
        if (lastScan == null) return arr;
        List<Map.Entry<Item, Integer>> ranked = new ArrayList<>(lastScan.blockers().entrySet());
        ranked.sort(Map.Entry.<Item, Integer>comparingByValue().reversed());
        int shown = 0;
        for (Map.Entry<Item, Integer> e : ranked) {
            if (shown++ >= 100) break;
            Identifier id = BuiltInRegistries.ITEM.getKey(e.getKey());
            if (id == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("item", id.toString());
            o.addProperty("recipesBlocked", e.getValue());
            o.addProperty("hint", "give this a value in values.json to unlock what depends on it");
            arr.add(o);
        }
        return arr;
    }

    private static JsonArray seedsAboveJson() {
        JsonArray arr = new JsonArray();
        if (lastScan == null) return arr;
        for (RecipeValueScanner.SeedAboveRecipe s : lastScan.seedsAboveRecipes()) {
            Identifier id = BuiltInRegistries.ITEM.getKey(s.output());
            if (id == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("item", id.toString());
            o.addProperty("kind", s.raisedFloor() ? "raised floor" : "seed");
            o.addProperty("value", s.outputValue());
            o.addProperty("recipe", String.valueOf(s.recipeId()));
            o.addProperty("outputCount", s.count());
            o.addProperty("ingredientCost", s.cost());
            o.addProperty("gain", s.gain());
            // An infinite ratio is written as -1.0; otherwise it is rounded to three decimals, for
            // example 2.34567 becomes 2345.67, rounds to 2346 and is written as 2.346.
            o.addProperty("ratio", Double.isInfinite(s.ratio()) ? -1.0 : Math.round(s.ratio() * 1000.0) / 1000.0);
            arr.add(o);
        }
        return arr;
    }

    private static JsonArray suspiciousJson() {
        JsonArray arr = new JsonArray();
        if (lastScan == null) return arr;
        for (RecipeValueScanner.BonusOutput b : lastScan.suspiciousBonusOutputs()) {
            Identifier id = BuiltInRegistries.ITEM.getKey(b.item());
            if (id == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("item", id.toString());
            o.addProperty("recipe", String.valueOf(b.recipeId()));
            o.addProperty("outputCount", b.outputCount());
            o.addProperty("chosenValue", b.chosenValue());
            o.addProperty("medianOfOtherRecipes", b.medianValue());
            // Rounded to three decimals the same way as the seed ratios.
            o.addProperty("ratio", Math.round(b.ratio() * 1000.0) / 1000.0);
            o.addProperty("hint", "add this recipe's type to scanBlacklist, or pin the item in values.json");
            arr.add(o);
        }
        return arr;
    }

    /**
     * Values are sorted ascending, so cheapest holds the first 25 and mostValuable the last 25,
     * both in ascending order. With fewer than 50 priced items the two lists overlap; with 10
     * items both contain all 10. Ties keep the unspecified order of the snapshot map.
     */
    private static JsonObject extremesJson(Map<Item, Long> all) {
        // the cheapest and the most valuable 25
        List<Map.Entry<Item, Long>> ranked = new ArrayList<>(all.entrySet());
        ranked.sort(Map.Entry.comparingByValue());
        JsonObject o = new JsonObject();
        o.add("cheapest", slice(ranked, 0, 25));
        o.add("mostValuable", slice(ranked, Math.max(0, ranked.size() - 25), ranked.size()));
        return o;
    }

    /**
     * The loop also stops at the end of the list, so a range past the end is safe, and entries
     * without an id are skipped.
     */
    private static JsonObject slice(List<Map.Entry<Item, Long>> ranked, int from, int to) {
        JsonObject o = new JsonObject();
        for (int i = from; i < to && i < ranked.size(); i++) {
            Identifier id = BuiltInRegistries.ITEM.getKey(ranked.get(i).getKey());
            if (id != null) o.addProperty(id.toString(), ranked.get(i).getValue());
        }
        return o;
    }

    /**
     * Each underscore-separated word keeps its first letter and lowercases the rest, so RECIPE
     * becomes "Recipe" and CURATED_FILE becomes "CuratedFile".
     */
    private static String name(Source s) {
        StringBuilder sb = new StringBuilder();
        for (String part : s.name().split("_")) sb.append(part.charAt(0)).append(part.substring(1).toLowerCase(Locale.ROOT));
        return sb.toString();
    }

    /** Every priced item with its value, cached until an input tier changes. */
    public static synchronized Map<Item, Long> snapshotAll() {
        // Synchronized so concurrent callers build the snapshot once; it resolves every registered
        // item through valueOf, keeps only positive values and stores an immutable copy that is
        // handed to all callers until a tier change nulls it.
        if (snapshot != null) return snapshot;
        Map<Item, Long> all = new HashMap<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item == Items.AIR) continue;
            long v = valueOf(item);
            if (v > 0) all.put(item, v);
        }
        snapshot = Map.copyOf(all);
        Pricetag.LOGGER.info("Value table snapshot: {} items priced", snapshot.size());
        return snapshot;
    }

    /**
     * Zeroed mined materials are checked first; then seeds, then recipe-derived values, and the
     * tag baseline only when neither knows the item. An item in none of these reads NO_VALUE.
     */
    private static long resolve(Item item) {
        if (zeroedAsMined(item)) return NO_VALUE;
        Long seed = seedValue(item);
        if (seed != null) return seed;
        Long recipe = derived.get(item);
        if (recipe != null) return recipe;
        Long baseline = tagBaseline(item);
        return baseline != null ? baseline : NO_VALUE;
    }

    /**
     * The mining floor for ores and raw materials: the configured anchor doubled once per
     * harvest tier of the block behind the item. Null when mined materials are zeroed or the
     * item is neither an ore nor a raw material.
     */
    static Long miningAnchor(Item item) {
        // The anchor is widened to long before shifting so higher tiers cannot overflow an int:
        // with an anchor of 64, a block in INCORRECT_FOR_IRON_TOOL (tier 2) gives 64 << 2 = 256.
        // Items tagged as neither raw material nor ore give null.
        if (PricetagConfig.minedMaterials.get() == PricetagConfig.MinedMaterials.ZERO) return null;
        ItemStack probe = new ItemStack(item);
        if (!is(probe, Tags.Items.RAW_MATERIALS) && !is(probe, Tags.Items.ORES)) return null;
        return (long) PricetagConfig.miningAnchor.getAsInt() << miningTier(item);
    }

    /** Harvest tier of the block behind this item, from 0 (any tool) to 4 (beyond netherite). */
    private static int miningTier(Item item) {
        // Tags are checked from the highest tier down, so a block in several of these tags gets
        // the highest tier. No block, or a block in none of them, gives 0.
        Block block = oreBlockFor(item);
        if (block == null) return 0;
        BlockState state = block.defaultBlockState();
        if (state.is(BlockTags.INCORRECT_FOR_NETHERITE_TOOL)) return 4;
        if (state.is(BlockTags.INCORRECT_FOR_DIAMOND_TOOL)) return 3;
        if (state.is(BlockTags.INCORRECT_FOR_IRON_TOOL)) return 2;
        if (state.is(BlockTags.INCORRECT_FOR_STONE_TOOL)) return 1;
        return 0;
    }

    /** The item's own block, else the first block in {@code #c:ores/<material>}. */
    private static Block oreBlockFor(Item item) {
        // Block.byItem answers air for items that do not place a block. Raw materials then look up
        // the ore block of the same material; null is returned when the item has no material tag
        // or the ore tag is absent or empty.
        Block direct = Block.byItem(item);
        if (direct != Blocks.AIR) return direct;
        String material = materialNameOf(item);
        if (material == null) return null;
        TagKey<Block> oreTag =
                TagKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("c", "ores/" + material));
        return BuiltInRegistries.BLOCK.get(oreTag).flatMap(set -> set.stream().findFirst())
                .map(Holder::value).orElse(null);
    }

    /** The material name from the item's {@code c:raw_materials/} or {@code c:ores/} tag. */
    private static String materialNameOf(Item item) {
        // The first matching tag in the item's tag list wins: an item tagged c:raw_materials/iron
        // yields "iron", which oreBlockFor turns into the block tag c:ores/iron.
        for (TagKey<Item> tag : item.builtInRegistryHolder().tags().toList()) {
            Identifier id = tag.location();
            if (!id.getNamespace().equals("c")) continue;
            String path = id.getPath();
            if (path.startsWith("raw_materials/")) return path.substring("raw_materials/".length());
            if (path.startsWith("ores/")) return path.substring("ores/".length());
        }
        return null;
    }

    /** Whether an ore or raw material reads 0 because mined materials are zeroed and nothing pins it. */
    static boolean zeroedAsMined(Item item) {
        // Only applies when mined materials are set to ZERO and the item is tagged as ore or raw
        // material. Only a config override or a curated entry keeps it priced: built-in seeds,
        // ProjectE, addon seeds, recipes and tag baselines do not, so raw iron with its built-in
        // 256 reads 0 unless pinned.
        if (PricetagConfig.minedMaterials.get() != PricetagConfig.MinedMaterials.ZERO) return false;
        ItemStack probe = new ItemStack(item);
        if (!is(probe, Tags.Items.ORES) && !is(probe, Tags.Items.RAW_MATERIALS)) return false;
        return !overrides.containsKey(item) && !loadedFile.containsKey(item);
    }

    /** The tag baseline, or null when the item is zeroed as mined. */
    static Long tagGuess(Item item) {
        // Same zeroing rule as resolve, so callers never get a guess for an item that would
        // resolve to NO_VALUE as a mined material.
        return zeroedAsMined(item) ? null : tagBaseline(item);
    }

    /** Baseline price from common tags, checked from most to least valuable. */
    private static Long tagBaseline(Item item) {
        // The first matching tag wins, so an item tagged both as a storage block and as an ore
        // gets 2304, not 256. Items in none of these tags get null and fall through to NO_VALUE in
        // resolve.
        ItemStack probe = new ItemStack(item);
        if (is(probe, Tags.Items.STORAGE_BLOCKS)) return 2304L;
        if (is(probe, Tags.Items.GEMS)) return 1024L;
        if (is(probe, Tags.Items.INGOTS)) return 256L;
        if (is(probe, Tags.Items.ORES)) return 256L;
        if (is(probe, Tags.Items.RAW_MATERIALS)) return 256L;
        if (is(probe, Tags.Items.DUSTS)) return 128L;
        if (is(probe, Tags.Items.NUGGETS)) return 28L;
        return null;
    }

    private static boolean is(ItemStack stack, TagKey<Item> tag) {
        return stack.is(tag);
    }
}
