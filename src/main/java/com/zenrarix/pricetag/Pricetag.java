package com.zenrarix.pricetag;

import java.util.Map;
import java.util.function.LongSupplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Pricetag {

    public static final String MODID = "pricetag";

    /**
     * Shared by the other classes in this package for their log output.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("Pricetag");

    /** Returned for items that have no value. */
    public static final long NO_VALUE = 0L;

    private Pricetag() {}

    public static long valueOf(Item item) {
        return ValueTable.valueOf(item);
    }

    public static long valueOf(ItemStack stack) {
        return ValueTable.valueOf(stack);
    }

    public static boolean isPriced(Item item) {
        // NO_VALUE is 0, so only strictly positive values count as priced.
        return valueOf(item) > NO_VALUE;
    }

    /** A copy of every valued item. */
    public static Map<Item, Long> snapshot() {
        return ValueTable.snapshotAll();
    }

    /** Where an item's value came from. */
    public enum Origin {
        /** An explicit override. */
        CONFIG,
        /** A curated value file. */
        CURATED,
        /** A seeded value. */
        SEEDED,
        /** A published value. */
        PUBLISHED,
        /** Derived from the pack's recipes. */
        RECIPE,
        /** Derived from a tag. */
        TAG,
        /** No value at all. */
        NONE
    }

    /** The provenance of {@code item}'s current value, if any. */
    public static Origin originOf(Item item) {
        // The switch has no default, so every source constant in ValueTable must be mapped here or
        // this will not compile.
        return switch (ValueTable.sourceOf(item)) {
            case OVERRIDE -> Origin.CONFIG;
            case CURATED_FILE -> Origin.CURATED;
            case SEED -> Origin.SEEDED;
            case PUBLISHED -> Origin.PUBLISHED;
            case RECIPE -> Origin.RECIPE;
            case TAG -> Origin.TAG;
            // An item with only a flat source is reported as having no origin.
            case FLAT -> Origin.NONE;
        };
    }

    /** Whether pricing is available yet. */
    public static boolean isReady() {
        return ValueTable.isReady();
    }

    /** Runs {@code callback} once pricing is available. */
    public static void whenReady(Runnable callback) {
        ValueTable.whenReady(callback);
    }

    /** Values an item through the public API; see {@link ValueTable#seedFromApi}. */
    public static void seed(Item item, long value) {
        // The fixed value is wrapped in a supplier, so both overloads share one seeding path.
        ValueTable.seedFromApi(item, () -> value);
    }

    /** Like {@link #seed(Item, long)}, with a supplied value. */
    public static void seed(Item item, LongSupplier value) {
        ValueTable.seedFromApi(item, value);
    }

    /** Marks an item as having no value. */
    public static void deny(Item item) {
        ValueTable.denyFromApi(item);
    }
}
