package com.zenrarix.pricetag;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.display.SlotDisplayContext;

/**
 * Work out an essence price for every item the game can make, from the recipes alone.
 *
 * Items with a known price seed the table, and every recipe prices its output at what its inputs
 * cost, split over how many it makes, until nothing gets cheaper. Materials that no recipe prices
 * are anchored at their mining value.
 *
 * When an item has several recipes, which one's price it gets is a single setting: MEDIAN,
 * CHEAPEST or MOST_EXPENSIVE. It only changes which of an item's own prices is chosen. Recipes
 * that price their result far below what its other recipes suggest are named in the log and the
 * report, so they can be pinned by hand.
 *
 * Crafts that unpack one item into several of another, where a matching recipe packs them back
 * at the same ratio, are kept out of the derivation so a block's pieces keep the value the rest
 * of their recipes gave them.
 */
public final class RecipeValueScanner {
    private RecipeValueScanner() {}

    // Large enough that every value pricing allows fits and small enough that summing a pass of them
    // cannot overflow before anything gets clamped back down from it.
    private static final long CEILING = 100_000_000L;

    // A recipe whose per-unit price is below this fraction of the median of its item's recipes
    // is reported as suspicious.
    private static final double SUSPICIOUS_RATIO = 0.5;

    // Each extra pass is a whole walk over every recipe.
    private static final int MAX_PASSES = 12;

    /**
     * Rounds of lifting, each followed by a full re-derivation of the table.
     */
    private static final int FLOOR_ROUNDS = 16;

    /**
     * Walks over every recipe within one lifting call. A walk that raises nothing ends the call
     * early.
     */
    private static final int FLOOR_PASSES = 32;

    // A recipe that turns a material into more of itself would raise it forever, doubling or more
    // every time round. Sixteen doublings turns one essence into sixty five thousand, which is well
    // past any real price and well short of where the numbers overflow, so a runaway material is
    // frozen there and named instead of left to find the ceiling on its own.
    private static final int MAX_RAISES = 16;

    // Added to each recipe's cost before it is split over the output.
    static final long CRAFT_CHARGE = 0L;

    /** The input slots without the ones that only take damageable tools, unless nothing else is left. */
    private static List<List<Item>> withoutTools(List<List<Item>> inputs) {
        List<List<Item>> kept = new ArrayList<>(inputs.size());
        for (List<Item> slot : inputs) {
            if (!isToolSlot(slot)) kept.add(slot);
        }
        // If every slot holds only tools, all slots are kept so the recipe still has inputs.
        return kept.isEmpty() ? inputs : List.copyOf(kept);
    }

    private static boolean isToolSlot(List<Item> slot) {
        for (Item item : slot) {
            if (!new ItemStack(item).isDamageableItem()) return false;
        }
        // An empty slot is not a tool slot.
        return !slot.isEmpty();
    }

    /** One recipe edge: an output, how many it makes, and the choices for each input slot. */
    private record Edge(Item output, int count, List<List<Item>> inputs, Identifier recipeId) {
        /**
         * The one item every slot takes, or null when the slots differ or any slot has more
         * than one choice.
         */
        Item soleInput() {
            Item found = null;
            for (List<Item> slot : inputs) {
                // A slot with several choices fails here. No slots at all give null.
                if (slot.size() != 1) return null;
                Item only = slot.get(0);
                if (found == null) found = only;
                else if (found != only) return null;
            }
            return found;
        }

        /** The number of slots, where a tag counts once. */
        int inputCount() {
            return inputs.size();
        }

        /** The choice list every slot shares, or null when the slots differ. */
        List<Item> soleSlot() {
            List<Item> found = null;
            for (List<Item> slot : inputs) {
                // Slots compare as lists, so the same choices in another order count as different.
                if (found == null) found = slot;
                else if (!found.equals(slot)) return null;
            }
            return found;
        }
    }

    public static ScanResult scan(MinecraftServer server) {
        ServerLevel level = server.overworld();
        ContextMap context = SlotDisplayContext.fromLevel(level);
        Set<String> blacklist = Set.copyOf(PricetagConfig.scanBlacklist.get());
        PricetagConfig.DerivationMode mode = PricetagConfig.derivationMode.get();

        // Load the published conversion data first; its values go into the value table.
        PeConversionsLoader.Loaded published = PeConversionsLoader.load(server.getResourceManager());
        ValueTable.setProjectEValues(published.values());

        List<Edge> edges = new ArrayList<>();
        int skipped = collectEdges(server, context, blacklist, edges);
        // Published conversions join the recipe edges, tools stripped like everything else.
        for (PeConversionsLoader.Conversion c : published.conversions()) {
            edges.add(new Edge(c.output(), c.outputCount(), withoutTools(c.inputs()), c.source()));
        }
        // With no edges the result is an empty price table, with the blacklist skip count still
        // reported.
        if (edges.isEmpty()) {
            return new ScanResult(Map.of(),
                    new Diagnostics(0, skipped, mode, Map.of(), List.of(), Map.of(), Map.of(), List.of()));
        }

        // Every recipe output counts as producible.
        Set<Item> producible = new HashSet<>();
        for (Edge edge : edges) producible.add(edge.output());
        Map<Item, Long> derivedEmc = relaxWithMiningAnchors(edges, producible);
        // Cleared after the first derivation and before any lifting, so no floor from an earlier
        // scan carries into this one.
        LIFTED.clear();
        if (PricetagConfig.minedMaterials.get() == PricetagConfig.MinedMaterials.FLOOR) {
            derivedEmc = raiseToWhatTheyMake(edges, derivedEmc, producible);
        }
        if (PricetagConfig.minedMaterials.get() == PricetagConfig.MinedMaterials.ZERO) {
            // Mined materials are left without a price.
            derivedEmc.keySet().removeIf(ValueTable::zeroedAsMined);
        }

        Map<Item, List<Candidate>> candidates = collectCandidates(edges, derivedEmc, producible);
        List<BonusOutput> suspicious = findSuspiciousBonusOutputs(candidates);
        Map<Item, Long> finalValues = aggregate(derivedEmc, candidates, mode);
        Map<Item, Candidate> winners = pickWinners(candidates, mode);
        Map<Item, Integer> blockers = findBlockers(edges, derivedEmc, producible);
        List<SeedAboveRecipe> seedsAbove = findSeedsAboveRecipes(edges, derivedEmc, producible);
        Pricetag.LOGGER.info("Value scan: {} recipes considered, {} skipped, {} items valued by craft depth (mode {})",
                edges.size(), skipped, finalValues.size(), mode);
        logSuspicious(suspicious);
        logSeedsAbove(seedsAbove);
        return new ScanResult(Map.copyOf(finalValues),
                new Diagnostics(edges.size(), skipped, mode, candidates, suspicious, winners, blockers, seedsAbove));
    }

    /**
     * Relaxes the recipes, then anchors at their mining value the materials nothing priced and
     * relaxes again, until a round neither anchors nor unifies anything.
     */
    private static Map<Item, Long> relaxWithMiningAnchors(List<Edge> edges, Set<Item> producible) {
        // Cleared once per scan. Floors raised later are written into this map and stay for the
        // rest of the scan.
        ANCHORS.clear();
        Map<Item, Long> derived = relax(edges, producible);
        // Every output and every input of every recipe may get an anchor.
        Set<Item> seen = new HashSet<>(producible);
        for (Edge e : edges) {
            for (List<Item> slot : e.inputs()) seen.addAll(slot);
        }

        // Anchored items feed back into the recipes, which may price more items.
        for (int round = 0; round < 4; round++) {
            int unified = unifyEquivalents(derived);
            int anchored = 0;
            for (Item item : seen) {
                if (!derived.containsKey(item) && !ANCHORS.containsKey(item)) {
                    // A seeded item is priced by its seed through seedOrDerived and gets no
                    // anchor.
                    if (ValueTable.seedValue(item) != null) continue;
                    Long anchor = ValueTable.miningAnchor(item);
                    if (anchor != null) {
                        ANCHORS.put(item, anchor);
                        anchored++;
                    }
                }
            }
            if (anchored == 0 && unified == 0) break;
            relaxInto(edges, derived, producible);
        }

        if (!ANCHORS.isEmpty()) {
            Pricetag.LOGGER.info("Value scan: anchored {} mined materials that no recipe could price", ANCHORS.size());
        }
        for (Map.Entry<Item, Long> e : ANCHORS.entrySet()) {
            // An anchor only fills a gap. An item that a later round did price keeps its derived
            // price in the table, though costing other recipes reads its anchor first.
            derived.putIfAbsent(e.getKey(), e.getValue());
        }
        return derived;
    }

    // Materials raised to a floor during this scan, kept so the log and the report can name them.
    private static final Set<Item> LIFTED = new HashSet<>();

    /**
     * Raises mined and tag-priced materials to at least what can be made of them, deriving the
     * table again after every round that moved anything.
     */
    private static Map<Item, Long> raiseToWhatTheyMake(
            List<Edge> edges, Map<Item, Long> derived, Set<Item> producible) {
        final Set<Long> packingKeys = packingPairs(edges);
        Map<Item, Long> table = derived;
        Map<Item, Boolean> materials = new HashMap<>();
        // The tag check is cached per item for the whole lifting loop.
        Predicate<Item> material = i -> materials.computeIfAbsent(i, RecipeValueScanner::isMaterial);
        // A material frozen by the guard is left at its price for the rest of the scan.
        Set<Item> frozen = new HashSet<>();
        for (int round = 0; round < FLOOR_ROUNDS; round++) {
            boolean moved = raiseWithGuard(edges, packingKeys, ANCHORS, table, ValueTable::seedValue, ValueTable::tagGuess, material, LIFTED, frozen);
            // A round that lifts nothing ends the loop; FLOOR_ROUNDS caps the number of rounds.
            if (!moved) break;
            // Something lifted, so anything built out of it is derived again.
            table = rederive(edges, producible);
        }
        if (!frozen.isEmpty()) {
            List<String> named = new ArrayList<>();
            for (Item item : frozen) {
                if (named.size() >= EXAMPLE_LIMIT) break;
                named.add(String.valueOf(BuiltInRegistries.ITEM.getKey(item)));
            }
            Pricetag.LOGGER.warn("Value scan: {} materials left at their price because recipes turn them into each other with a gain, so no floor would ever settle (for instance {})", frozen.size(), named);
        }
        if (!LIFTED.isEmpty()) {
            List<String> named = new ArrayList<>();
            for (Item item : LIFTED) {
                if (named.size() >= EXAMPLE_LIMIT) break;
                named.add(BuiltInRegistries.ITEM.getKey(item) + "=" + ANCHORS.get(item));
            }
            Pricetag.LOGGER.info("Value scan: raised {} mined or tag-priced materials to what can be made of them (for instance {})",
                    LIFTED.size(), named);
        }
        // A lifted material is worth at least its floor. Applied last so nothing below can lower it
        // again.
        for (Item item : LIFTED) {
            // max keeps a derived price that is already above the floor.
            table.merge(item, ANCHORS.get(item), Math::max);
        }
        return table;
    }

    /**
     * The whole table derived again after the floors have moved, with the mining anchors and the
     * floors filled in for whatever the recipes left unpriced.
     */
    private static Map<Item, Long> rederive(List<Edge> edges, Set<Item> producible) {
        // A fresh table rather than relaxInto on the old one. Relaxing only lowers prices, so an
        // output can rise with its lifted inputs only when it is derived from scratch. ANCHORS is
        // not cleared here, so the raised floors carry into this derivation.
        Map<Item, Long> table = relax(edges, producible);
        // Every output and every input of every recipe may get an anchor.
        Set<Item> seen = new HashSet<>(producible);
        for (Edge e : edges) {
            for (List<Item> slot : e.inputs()) seen.addAll(slot);
        }

        for (int round = 0; round < 4; round++) {
            int unified = unifyEquivalents(table);
            int anchored = 0;
            for (Item item : seen) {
                if (!table.containsKey(item) && !ANCHORS.containsKey(item)) {
                    if (ValueTable.seedValue(item) != null) continue;
                    Long anchor = ValueTable.miningAnchor(item);
                    if (anchor != null) {
                        ANCHORS.put(item, anchor);
                        anchored++;
                    }
                }
            }
            if (anchored == 0 && unified == 0) break;
            relaxInto(edges, table, producible);
        }
        for (Map.Entry<Item, Long> e : ANCHORS.entrySet()) {
            table.putIfAbsent(e.getKey(), e.getValue());
        }
        return table;
    }

    /**
     * One recipe as output, count and input slots, enough to run the floor lifting on its own
     * without a recipe manager.
     */
    public record Arc(Item output, int count, List<List<Item>> inputs) {}

    /**
     * Run the lifting loop on its own: every anchor a recipe would copy or beat, pushed up
     * until nothing is, given prices and the recipes that carry them.
     */
    public static Map<Item, Long> raisedAnchorsFor(List<Arc> arcs, Map<Item, Long> anchors,
            Map<Item, Long> seeds, Map<Item, Long> tagGuess) {
        // With no derived prices and no materials, only anchored items or items with a tag guess
        // can be raised.
        return raisedAnchorsFor(arcs, anchors, seeds, tagGuess, Map.of(), Set.of());
    }

    /**
     * The same, with the derived prices the lift is measured against and the items that count
     * as materials.
     */
    public static Map<Item, Long> raisedAnchorsFor(List<Arc> arcs, Map<Item, Long> anchors,
            Map<Item, Long> seeds, Map<Item, Long> tagGuess, Map<Item, Long> derived,
            Set<Item> materials) {
        List<Edge> edges = new ArrayList<>(arcs.size());
        // Every edge shares this one fixed id; the lifting never reads it.
        Identifier test = Identifier.fromNamespaceAndPath("pricetag", "floor_test");
        for (Arc arc : arcs) edges.add(new Edge(arc.output(), arc.count(), arc.inputs(), test));
        // Works on copies, so the caller's anchors and derived maps are left as they were. The
        // raised floors are read from the returned map.
        Map<Item, Long> raised = new HashMap<>(anchors);
        raiseWithGuard(edges, packingPairs(edges), raised, new HashMap<>(derived),
                seeds::get, tagGuess::get, materials::contains, new HashSet<>(), new HashSet<>());
        return raised;
    }

    /**
     * The lifting passes with a runaway guard around them: when any material was raised
     * MAX_RAISES times, the anchors and the lifted set are restored, those materials are frozen,
     * and the passes run again.
     */
    private static boolean raiseWithGuard(List<Edge> edges, Set<Long> packingKeys,
            Map<Item, Long> anchors, Map<Item, Long> table,
            Function<Item, Long> seed,
            Function<Item, Long> tagGuess,
            Predicate<Item> material,
            Set<Item> lifted, Set<Item> frozen) {
        for (int attempt = 0; attempt < MAX_RAISES; attempt++) {
            Map<Item, Long> anchorsBefore = new HashMap<>(anchors);
            Set<Item> liftedBefore = new HashSet<>(lifted);
            // Raises are counted afresh for each attempt, across all of raiseFloors' passes.
            Map<Item, Integer> raises = new HashMap<>();
            boolean moved = raiseFloors(edges, packingKeys, anchors, table, seed, tagGuess, material, frozen, lifted, raises);
            Set<Item> runaway = new HashSet<>();
            for (Map.Entry<Item, Integer> e : raises.entrySet()) {
                if (e.getValue() >= MAX_RAISES) runaway.add(e.getKey());
            }
            if (runaway.isEmpty()) return moved;
            // raiseFloors only reads the table. Restoring the anchors and the lifted set therefore
            // undoes the whole attempt before it is retried without the frozen items.
            anchors.clear();
            anchors.putAll(anchorsBefore);
            lifted.clear();
            lifted.addAll(liftedBefore);
            frozen.addAll(runaway);
        }
        // Every attempt turned up a new runaway, so the round reports no movement and the caller
        // stops lifting.
        return false;
    }

    /** Common tags that mark an item as a raw material the floors may raise. */
    private static final List<TagKey<Item>> MATERIAL_TAGS = List.of(
            materialTag("dusts"),
            materialTag("raw_materials"),
            materialTag("ores"),
            materialTag("gems"),
            materialTag("nuggets"),
            materialTag("clusters"),
            materialTag("storage_blocks"));

    /**
     * Entries each exploit log prints before summarising the rest in one line.
     */
    private static final int EXPLOIT_LOG_LIMIT = 25;

    /** Returned when a recipe gives no usable per-unit price. */
    private static final long UNREPRESENTABLE = -1;

    private static TagKey<Item> materialTag(String name) {
        return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", name));
    }

    /**
     * packing marks an unpacking craft, and resolvedInputs holds the cheapest priced choice per
     * slot that the value came from.
     */
    public record Candidate(long value, Identifier recipeId, int outputCount, boolean packing, List<Item> resolvedInputs) {}

    private static boolean isMaterial(Item item) {
        ItemStack probe = new ItemStack(item);
        for (TagKey<Item> tag : MATERIAL_TAGS) {
            if (probe.is(tag)) return true;
        }
        return false;
    }

    private static boolean raiseFloors(List<Edge> edges, Set<Long> packingKeys,
            Map<Item, Long> anchors, Map<Item, Long> table,
            Function<Item, Long> seed,
            Function<Item, Long> tagGuess,
            Predicate<Item> material, Set<Item> frozen,
            Set<Item> lifted, Map<Item, Integer> raises) {
        boolean movedAny = false;
        for (int pass = 0; pass < FLOOR_PASSES; pass++) {
            boolean moved = false;
            for (Edge edge : edges) {
                List<Item> slot = edge.soleSlot();
                if (slot == null) continue;
                // soleSlot gives null for no slots, and an empty list is not liftable, so a recipe
                // with nothing to share skips this half.
                boolean allLiftable = !slot.isEmpty();
                for (Item choice : slot) {
                    if (!liftable(choice, anchors, table, seed, tagGuess, material, frozen)) {
                        allLiftable = false;
                        break;
                    }
                }
                if (allLiftable) {
                    long out = valueNow(edge.output(), anchors, table, seed, tagGuess);
                    // An unpriced output reads -1, and a zero price has nothing to share, so only
                    // a positive price lifts anything.
                    if (out > 0) {
                        // Each input is worth at least its share of what the recipe makes.
                        long want = Math.min(CEILING, ceilDiv(
                                Math.min(CEILING, edge.count() * out), edge.inputCount()));
                        // want is ceil(count × output value / slots), with the product clamped to
                        // CEILING before the division. A block worth 900 made from nine ingot
                        // slots asks 100 of each ingot.
                        for (Item choice : slot) {
                            if (want > valueNow(choice, anchors, table, seed, tagGuess)) {
                                anchors.put(choice, want);
                                lifted.add(choice);
                                raises.merge(choice, 1, Integer::sum);
                                moved = true;
                            }
                        }
                    }
                }
                Item input = edge.soleInput();
                if (input != null && edge.count() > 1 && isPacking(edge, packingKeys)
                        && liftable(edge.output(), anchors, table, seed, tagGuess, material, frozen)) {
                    // Each piece is worth at least its share of the whole it unpacks from.
                    long whole = valueNow(input, anchors, table, seed, tagGuess);
                    if (whole > 0) {
                        // want is ceil(whole × slots / pieces). isPacking already limits this to
                        // one slot, so a block at 900 unpacking into 9 asks 100 per piece, and a
                        // block at 901 asks 101.
                        long want = Math.min(CEILING, ceilDiv(
                                Math.min(CEILING, whole * edge.inputCount()), edge.count()));
                        if (want > valueNow(edge.output(), anchors, table, seed, tagGuess)) {
                            anchors.put(edge.output(), want);
                            lifted.add(edge.output());
                            raises.merge(edge.output(), 1, Integer::sum);
                            moved = true;
                        }
                    }
                }
            }
            if (!moved) break;
            movedAny = true;
        }
        return movedAny;
    }

    /**
     * Only unseeded, unfrozen items may be raised, and only when they are anchored, count as a
     * material, or have no derived price but a tag guess.
     */
    private static boolean liftable(Item item, Map<Item, Long> anchors,
            Map<Item, Long> table, Function<Item, Long> seed,
            Function<Item, Long> tagGuess,
            Predicate<Item> material, Set<Item> frozen) {
        // Seeds are never raised, and frozen items stay where the guard left them.
        if (seed.apply(item) != null) return false;
        if (frozen.contains(item)) return false;
        return anchors.containsKey(item) || material.test(item)
                || (!table.containsKey(item) && tagGuess.apply(item) != null);
    }

    private static long valueNow(Item item, Map<Item, Long> anchors,
            Map<Item, Long> table, Function<Item, Long> seed,
            Function<Item, Long> tagGuess) {
        // Seed first, then anchor, derived value and tag guess.
        Long value = seed.apply(item);
        if (value == null) value = anchors.get(item);
        if (value == null) value = table.get(item);
        if (value == null) value = tagGuess.apply(item);
        // -1 for an item with no value at all, which no positive want can fall below.
        return value != null ? value : -1;
    }

    private static long ceilDiv(long numerator, int denominator) {
        // A zero or negative divisor is taken as 1. ceilDiv(10, 3) is 4.
        return Math.ceilDiv(numerator, Math.max(1, denominator));
    }

    public record SeedAboveRecipe(Item output, long outputValue, int count, long cost,
            Identifier recipeId, boolean raisedFloor) {
        /**
         * Example: an output worth 8, made 4 at a time for 20, gives a gain of 12 and a ratio of
         * 1.6.
         */
        public long gain() { return count * outputValue - cost; }

        public double ratio() { return cost <= 0 ? Double.POSITIVE_INFINITY : (double) count * outputValue / cost; }
    }

    /**
     * Recipes that make a seeded or floor-raised item for less than its price. The price is kept;
     * these are only reported, largest gain first.
     */
    private static List<SeedAboveRecipe> findSeedsAboveRecipes(
            List<Edge> edges, Map<Item, Long> derived, Set<Item> producible) {
        List<SeedAboveRecipe> found = new ArrayList<>();
        Set<String> reported = new HashSet<>();
        for (Edge edge : edges) {
            Long seed = ValueTable.seedValue(edge.output());
            // A seed wins over a raised floor; the floor is used only for unseeded items in
            // LIFTED.
            boolean raised = seed == null && LIFTED.contains(edge.output());
            long outputValue = seed != null ? seed
                    : raised ? ANCHORS.getOrDefault(edge.output(), UNREPRESENTABLE) : UNREPRESENTABLE;
            if (outputValue <= 0) continue;
            long cost = costOf(edge, derived, producible);
            if (cost < 0) continue;
            // Only a recipe whose whole batch is worth more than it costs is reported.
            if (edge.count() * outputValue <= cost) continue;
            // Each recipe, output, count and cost is reported once.
            if (!reported.add(edge.recipeId() + "|" + BuiltInRegistries.ITEM.getKey(edge.output())
                    + "|" + edge.count() + "|" + cost)) continue;
            found.add(new SeedAboveRecipe(edge.output(), outputValue, edge.count(), cost, edge.recipeId(), raised));
        }
        found.sort(Comparator.comparingLong(SeedAboveRecipe::gain).reversed());
        return List.copyOf(found);
    }

    /** Logged only when logExploits is on. */
    private static void logSeedsAbove(List<SeedAboveRecipe> seedsAbove) {
        if (seedsAbove.isEmpty() || !PricetagConfig.logExploits.getAsBoolean()) return;
        Pricetag.LOGGER.warn("Value scan: seeds above a recipe - {} recipes make a fixed-price item for less than its price."
                + " The price is kept; decide by hand which is wrong:", seedsAbove.size());
        int shown = 0;
        for (SeedAboveRecipe entry : seedsAbove) {
            // Prints EXPLOIT_LOG_LIMIT entries, then one line counting the rest.
            if (shown++ >= EXPLOIT_LOG_LIMIT) {
                Pricetag.LOGGER.warn("  ... and {} more; run '/pricetag report' for the full list",
                        seedsAbove.size() - EXPLOIT_LOG_LIMIT);
                break;
            }
            Pricetag.LOGGER.warn("  {} {} at {} each, made {} at a time for {} (x{}) - via {}",
                    entry.raisedFloor() ? "raised floor" : "seed",
                    BuiltInRegistries.ITEM.getKey(entry.output()), entry.outputValue(),
                    entry.count(), entry.cost(), String.format(Locale.ROOT, "%.2f", entry.ratio()),
                    entry.recipeId());
        }
    }

    /**
     * For each common material tag, gives every member without a seed and not zeroed as mined the
     * cheapest positive price any member has (seed if any, else derived), where that is lower than
     * its own. Members keep their seeds. Returns how many prices changed.
     */
    private static int unifyEquivalents(Map<Item, Long> derived) {
        int changed = 0;
        for (HolderSet.Named<Item> tag : BuiltInRegistries.ITEM.getTags().toList()) {
            if (!isMaterialTag(tag.key().location())) continue;
            long cheapest = Long.MAX_VALUE;
            for (Holder<Item> holder : tag) {
                Long value = ValueTable.seedValue(holder.value());
                if (value == null) value = derived.get(holder.value());
                if (value != null && value > 0 && value < cheapest) cheapest = value;
            }
            if (cheapest == Long.MAX_VALUE) continue;
            for (Holder<Item> holder : tag) {
                Item item = holder.value();
                if (ValueTable.seedValue(item) != null) continue;
                if (ValueTable.zeroedAsMined(item)) continue;
                Long current = derived.get(item);
                // Example: members of c:ingots/x priced 12 and 20 both end at 12, and an unpriced
                // member also gets 12. A member already at the cheapest price is not counted, so
                // repeated calls settle to zero changes.
                if (current == null || current > cheapest) {
                    derived.put(item, cheapest);
                    changed++;
                }
            }
        }
        return changed;
    }

    private static boolean isMaterialTag(Identifier id) {
        if (!id.getNamespace().equals("c")) return false;
        String path = id.getPath();
        int slash = path.indexOf('/');
        // Only tags of the form group/name with both parts non-empty count. c:ingots/x does;
        // c:ingots and c:ingots/ do not.
        if (slash <= 0 || slash == path.length() - 1) return false;
        return switch (path.substring(0, slash)) {
            case "ingots", "gems", "dusts", "nuggets", "raw_materials", "ores", "plates",
                    "rods", "gears", "storage_blocks", "raw_blocks" -> true;
            default -> false;
        };
    }

    /**
     * Cheapest-recipe fixpoint over an empty table. Prices only ever go down; the pass cap is a
     * safety valve.
     */
    private static Map<Item, Long> relax(List<Edge> edges, Set<Item> producible) {
        Map<Item, Long> derived = new HashMap<>();
        relaxInto(edges, derived, producible);
        return derived;
    }

    /**
     * The same fixpoint over a table that may already hold values. Outputs zeroed as mined and
     * unpacking crafts are skipped.
     */
    private static void relaxInto(List<Edge> edges, Map<Item, Long> derived, Set<Item> producible) {
        Set<Long> packingKeys = packingPairs(edges);
        for (int pass = 0; pass < MAX_PASSES; pass++) {
            boolean changed = false;
            for (Edge edge : edges) {
                if (ValueTable.zeroedAsMined(edge.output())) continue;
                // The unpacking half of a pair is left out. Otherwise a block priced from nine
                // ingots would price the ingots back from the block, and the ingots would lose the
                // value their other recipes gave them.
                if (edge.count() > 1 && isPacking(edge, packingKeys)) continue;
                long cost = costOf(edge, derived, producible);
                if (cost < 0) continue;
                long each = perUnit(cost, edge.count());
                if (each == UNREPRESENTABLE) continue;
                Long current = derived.get(edge.output());
                if (current == null || each < current) {
                    derived.put(edge.output(), each);
                    changed = true;
                }
            }
            if (!changed) return;
        }
        // Reached only when every one of the MAX_PASSES passes lowered something; the table keeps
        // what it reached.
        Pricetag.LOGGER.warn("Value scan did not settle in {} passes; using the values reached so far", MAX_PASSES);
    }

    /** Every priced recipe's per-unit value for its output, with the inputs it was priced from. */
    private static Map<Item, List<Candidate>> collectCandidates(List<Edge> edges, Map<Item, Long> derived, Set<Item> producible) {
        Set<Long> packingKeys = packingPairs(edges);
        Map<Item, List<Candidate>> candidates = new HashMap<>();
        for (Edge edge : edges) {
            if (ValueTable.zeroedAsMined(edge.output())) continue;
            List<Item> chosen = new ArrayList<>(edge.inputs().size());
            long cost = costOf(edge, derived, producible, chosen);
            if (cost < 0) continue;
            long each = perUnit(cost, edge.count());
            if (each == UNREPRESENTABLE) continue;
            candidates.computeIfAbsent(edge.output(), k -> new ArrayList<>())
                    .add(new Candidate(each, edge.recipeId(), edge.count(), isPacking(edge, packingKeys), List.copyOf(chosen)));
        }
        return candidates;
    }

    /**
     * Keys of crafts that unpack one item into several of another, where a recipe packs that many
     * back into the one at the same ratio.
     */
    private static Set<Long> packingPairs(List<Edge> edges) {
        // The first loop keys every one-slot craft by input, output and count, so block to nine
        // ingots is (block, ingot, 9). The second loop keys every craft of one repeated item that
        // makes one by output, input and slot count, so nine ingots to a block is also (block,
        // ingot, 9). Only keys found both ways are kept, and each names the unpacking direction.
        Set<Long> forward = new HashSet<>();
        for (Edge e : edges) {
            Item input = e.soleInput();
            if (input != null && e.inputCount() == 1) forward.add(packKey(input, e.output(), e.count()));
        }
        Set<Long> pairs = new HashSet<>();
        for (Edge e : edges) {
            Item input = e.soleInput();
            if (input == null || e.count() != 1) continue;
            long unpackKey = packKey(e.output(), input, e.inputCount());
            if (forward.contains(unpackKey)) pairs.add(unpackKey);
        }
        return pairs;
    }

    private static boolean isPacking(Edge edge, Set<Long> packingKeys) {
        Item input = edge.soleInput();
        if (input == null || edge.inputCount() != 1) return false;
        return packingKeys.contains(packKey(input, edge.output(), edge.count()));
    }

    /**
     * The source id is shifted to bit 40 and the target id to bit 12, so the three parts stay
     * apart while the target id is below 2^28 and the ratio below 4096. Every ratio from 4095 up
     * shares the same low field.
     */
    private static long packKey(Item from, Item to, int ratio) {
        long a = BuiltInRegistries.ITEM.getId(from);
        long b = BuiltInRegistries.ITEM.getId(to);
        return (a << 40) ^ (b << 12) ^ Math.min(ratio, 0xFFF);
    }

    /** Each item's price under the configured mode, taken from its recipes' per-unit values. */
    private static Map<Item, Long> aggregate(
            Map<Item, Long> derived, Map<Item, List<Candidate>> candidates,
            PricetagConfig.DerivationMode mode) {
        // CHEAPEST is the relaxed table itself, which already carries any floors
        // raiseToWhatTheyMake set.
        if (mode == PricetagConfig.DerivationMode.CHEAPEST) return derived;
        Map<Item, Long> result = new HashMap<>(derived);
        for (Map.Entry<Item, List<Candidate>> entry : candidates.entrySet()) {
            List<Long> prices = new ArrayList<>(entry.getValue().size());
            for (Candidate candidate : entry.getValue()) prices.add(candidate.value());
            if (prices.isEmpty()) continue;
            prices.sort(Comparator.<Long>naturalOrder());
            long pick = switch (mode) {
                // An even count takes the upper middle, so [2, 4, 6, 8] gives 6. pickWinners uses
                // the same index, so its winner is the candidate chosen here.
                case MEDIAN -> prices.get(prices.size() / 2);
                case MOST_EXPENSIVE -> prices.get(prices.size() - 1);
                // Unreachable, CHEAPEST was returned above, but switch over enum without full
                // branch coverage has to read as exhaustive or javac rejects the expression form.
                case CHEAPEST -> prices.get(0);
            };
            // Clamped to at least 1 and at most CEILING.
            result.put(entry.getKey(), Math.min(CEILING, Math.max(1, pick)));
        }
        // A lifted material keeps its floor here too, as raiseToWhatTheyMake left it.
        for (Item item : LIFTED) result.merge(item, ANCHORS.get(item), Math::max);
        return result;
    }

    /** For each recipe that cannot be priced, the items in its slots that have no price at all, counted. */
    private static Map<Item, Integer> findBlockers(List<Edge> edges, Map<Item, Long> derived, Set<Item> producible) {
        Map<Item, Integer> blockers = new HashMap<>();
        for (Edge edge : edges) {
            if (costOf(edge, derived, producible) >= 0) continue;
            Set<Item> guilty = new HashSet<>();
            for (List<Item> choices : edge.inputs()) {
                boolean anyPriced = false;
                for (Item choice : choices) {
                    if (seedOrDerived(choice, derived, producible) >= 0) {
                        anyPriced = true;
                        break;
                    }
                }
                // Only slots where no choice has any price are blamed, and each item counts once
                // per recipe.
                if (!anyPriced) guilty.addAll(choices);
            }
            for (Item item : guilty) blockers.merge(item, 1, Integer::sum);
        }
        return Map.copyOf(blockers);
    }

    /** The candidate each item's price is taken from under the configured mode. */
    private static Map<Item, Candidate> pickWinners(Map<Item, List<Candidate>> candidates,
            PricetagConfig.DerivationMode mode) {
        Map<Item, Candidate> winners = new HashMap<>();
        for (Map.Entry<Item, List<Candidate>> entry : candidates.entrySet()) {
            List<Candidate> list = new ArrayList<>(entry.getValue());
            if (list.isEmpty()) continue;
            list.sort(Comparator.comparingLong(Candidate::value));
            Candidate winner = switch (mode) {
                case MEDIAN -> list.get(list.size() / 2);
                case MOST_EXPENSIVE -> list.get(list.size() - 1);
                case CHEAPEST -> list.get(0);
            };
            winners.put(entry.getKey(), winner);
        }
        return Map.copyOf(winners);
    }

    /** Logged only when logExploits is on. */
    private static void logSuspicious(List<BonusOutput> suspicious) {
        if (suspicious.isEmpty() || !PricetagConfig.logExploits.getAsBoolean()) return;
        List<BonusOutput> sorted = new ArrayList<>(suspicious);
        sorted.sort(Comparator.comparingDouble(BonusOutput::ratio));
        Pricetag.LOGGER.warn("Value scan: {} recipes price their result below what its other recipes suggest."
                + " These are where an essence economy usually leaks:", sorted.size());
        int shown = 0;
        for (BonusOutput bonus : sorted) {
            if (shown++ >= EXPLOIT_LOG_LIMIT) {
                Pricetag.LOGGER.warn("  ... and {} more; run '/pricetag report' for the full list",
                        sorted.size() - EXPLOIT_LOG_LIMIT);
                break;
            }
            Identifier id = BuiltInRegistries.ITEM.getKey(bonus.item());
            Pricetag.LOGGER.warn("  {} priced at {} but its other recipes median {} ({}x) - via {} making {}",
                    id, bonus.chosenValue(), bonus.medianValue(),
                    String.format(Locale.ROOT, "%.2f", bonus.ratio()), bonus.recipeId(),
                    bonus.outputCount());
        }
        Pricetag.LOGGER.warn("  To pin any of these, use '/pricetag set <item> <value>', or add the recipe type to scanBlacklist in the config.");
    }

    /**
     * Items whose cheapest recipe makes more than one and is not an unpacking craft, and prices
     * them below SUSPICIOUS_RATIO of the median of their recipes.
     */
    private static List<BonusOutput> findSuspiciousBonusOutputs(Map<Item, List<Candidate>> candidates) {
        List<BonusOutput> found = new ArrayList<>();
        for (Map.Entry<Item, List<Candidate>> entry : candidates.entrySet()) {
            List<Candidate> list = entry.getValue();
            if (list.size() < 2) continue;
            Candidate cheapest = list.stream().min(Comparator.comparingLong(Candidate::value)).orElseThrow();
            // Only a cheapest recipe that makes several and is not an unpacking craft is flagged.
            if (cheapest.outputCount() <= 1 || cheapest.packing()) continue;
            List<Long> prices = new ArrayList<>(list.size());
            for (Candidate candidate : list) prices.add(candidate.value());
            prices.sort(Comparator.<Long>naturalOrder());
            long median = prices.get(prices.size() / 2);
            // Example: candidates 3, 10 and 12 have a median of 10. Since 3 is below 5, the
            // cheapest is reported with ratio 0.3.
            if (median > 0 && cheapest.value() < median * SUSPICIOUS_RATIO) {
                found.add(new BonusOutput(entry.getKey(), cheapest.value(), median, cheapest.recipeId(),
                        cheapest.outputCount()));
            }
        }
        found.sort(Comparator.comparingDouble(BonusOutput::ratio));
        return List.copyOf(found);
    }

    /** An item whose cheapest recipe prices it well below the median of its recipes. */
    public record BonusOutput(Item item, long chosenValue, long medianValue, Identifier recipeId, int outputCount) {
        /**
         * A zero median reads as 1.0, so such entries sort after every flagged one.
         */
        public double ratio() { return medianValue <= 0 ? 1.0 : (double) chosenValue / medianValue; }
    }

    public record Diagnostics(int recipesConsidered, int recipesSkipped,
                              PricetagConfig.DerivationMode mode,
                              Map<Item, List<Candidate>> candidates,
                              List<BonusOutput> suspiciousBonusOutputs,
                              Map<Item, Candidate> winners,
                              Map<Item, Integer> blockers,
                              List<SeedAboveRecipe> seedsAboveRecipes) {}

    public record ScanResult(Map<Item, Long> values, Diagnostics diagnostics) {}

    private static long perUnit(long cost, int outputCount) {
        // Integer division rounds down. A cost of 10 over 3 gives 3 each, while a cost of 2 over 3
        // gives 0, which becomes UNREPRESENTABLE rather than a free item. A recipe with no inputs
        // costs 0 and is dropped the same way.
        long each = (cost + CRAFT_CHARGE) / outputCount;
        return each <= 0 ? UNREPRESENTABLE : Math.min(CEILING, each);
    }

    private static long costOf(Edge edge, Map<Item, Long> derived, Set<Item> producible) {
        return costOf(edge, derived, producible, null);
    }

    private static long costOf(
            Edge edge,
            Map<Item, Long> derived,
            Set<Item> producible,
            List<Item> chosen) {
        // Each slot takes its cheapest priced choice.
        long total = 0;
        for (List<Item> choices : edge.inputs()) {
            long best = -1;
            Item bestItem = null;
            for (Item choice : choices) {
                long value = seedOrDerived(choice, derived, producible);
                if (value >= 0 && (best < 0 || value < best)) {
                    best = value;
                    bestItem = choice;
                }
            }
            // A slot with no priced choice leaves the whole recipe unpriced.
            if (best < 0) return -1;
            if (chosen != null) chosen.add(bestItem);
            total += best;
            // Once the running sum passes CEILING, the recipe is costed at CEILING, and perUnit
            // then splits that over the output.
            if (total > CEILING) return CEILING;
        }
        return total;
    }

    /**
     * How many ids a log line names as examples.
     */
    private static final int EXAMPLE_LIMIT = 10;

    /** Seed, mining anchor or derived value, in that order, or -1 when unpriced or zeroed as mined. */
    private static long seedOrDerived(Item item, Map<Item, Long> derived, Set<Item> producible) {
        // Being zeroed as mined overrides even a seed.
        if (ValueTable.zeroedAsMined(item)) return -1;
        // A seed beats both a mining anchor and a derived price.
        Long seed = ValueTable.seedValue(item);
        if (seed != null) {
            return seed;
        }
        Long anchor = ANCHORS.get(item);
        if (anchor != null) {
            return anchor;
        }
        Long value = derived.get(item);
        return value != null ? value : -1;
    }

    /** Mining anchors and raised floors, keyed by material item. */
    private static final Map<Item, Long> ANCHORS = new HashMap<>();

    private static int collectEdges(
            MinecraftServer server,
            ContextMap context,
            Set<String> blacklist,
            List<Edge> edges) {
        int skipped = 0;
        int deepScanned = 0;
        int transformed = 0;
        List<Identifier> transformedExamples = new ArrayList<>();
        int unreadable = 0;
        List<Identifier> unreadableExamples = new ArrayList<>();
        int recounted = 0;
        List<Identifier> recountedExamples = new ArrayList<>();
        boolean deepScan = PricetagConfig.deepScan.getAsBoolean();
        for (RecipeHolder<?> holder : server.getRecipeManager().getRecipes()) {
            Recipe<?> recipe = holder.value();
            if (!blacklist.isEmpty() && isBlacklisted(holder, blacklist)) {
                skipped++;
                continue;
            }
            List<List<Item>> inputs = new ArrayList<>();
            boolean usable = true;
            for (Ingredient ingredient : recipe.placementInfo().ingredients()) {
                List<Item> choices = ingredient.items().map(Holder::value).toList();
                // An ingredient with no items makes the whole recipe unusable.
                if (choices.isEmpty()) {
                    usable = false;
                    break;
                }
                inputs.add(choices);
            }
            Identifier recipeId = holder.id().identifier();
            int before = edges.size();
            // Results the recipe also takes in are not priced from it.
            boolean refusedAsTransform = false;
            if (usable && !inputs.isEmpty()) {
                List<ItemStack> results = new ArrayList<>();
                for (var display : recipe.display()) {
                    for (ItemStack result : display.result().resolveForStacks(context)) {
                        if (!result.isEmpty() && result.getItem() != Items.AIR) results.add(result);
                    }
                }
                // Several distinct results make transformsItsResult also refuse a result that any
                // slot may hold, not only a single-choice slot.
                boolean resultFollowsInput = distinctItems(results) > 1;
                // With deep scan on, modded recipes may take ingredient counts the game's view leaves
                // out from their json, where the json agrees with that view.
                List<List<Item>> counted = inputs;
                if (deepScan && !results.isEmpty() && !hasVanillaSerializer(recipe)) {
                    GenericRecipeReader.Parsed parsed =
                            GenericRecipeReader.read(recipe, server.registryAccess());
                    if (parsed != null) {
                        counted = withCountsFrom(inputs, parsed.inputs());
                        // withCountsFrom returns its first argument itself when it keeps the
                        // game's view, so identity tells whether the json counts were taken.
                        if (counted != inputs) {
                            recounted++;
                            if (recountedExamples.size() < EXAMPLE_LIMIT) recountedExamples.add(recipeId);
                        }
                    }
                }
                // Each result stack gets its own edge, all with the same inputs.
                for (ItemStack result : results) {
                    if (transformsItsResult(inputs, result.getItem(), resultFollowsInput)) {
                        refusedAsTransform = true;
                        continue;
                    }
                    edges.add(new Edge(
                            result.getItem(), Math.max(1, result.getCount()),
                            withoutTools(counted), recipeId));
                }
            }
            if (refusedAsTransform) {
                transformed++;
                if (transformedExamples.size() < EXAMPLE_LIMIT) transformedExamples.add(recipeId);
            }
            // Deep scan reads recipes the vanilla view gave no edge for.
            if (edges.size() == before && deepScan && !refusedAsTransform) {
                // A rise in the reader's rejection counter across this read marks the recipe as
                // unreadable. A null result without one is not counted.
                int unreadableBefore = RecipeJsonShape.unreadableRejections();
                GenericRecipeReader.Parsed parsed =
                        GenericRecipeReader.read(recipe, server.registryAccess());
                if (parsed != null) {
                    edges.add(new Edge(
                            parsed.output(),
                            parsed.outputCount(),
                            withoutTools(parsed.inputs()),
                            recipeId));
                    deepScanned++;
                } else if (RecipeJsonShape.unreadableRejections() > unreadableBefore) {
                    unreadable++;
                    if (unreadableExamples.size() < EXAMPLE_LIMIT) unreadableExamples.add(recipeId);
                }
            }
        }
        if (unreadable > 0) {
            Pricetag.LOGGER.info("Value scan: {} recipes not priced: an ingredient is not an item,"
                    + " e.g. a fluid (for instance {})", unreadable, unreadableExamples);
        }
        if (transformed > 0) {
            Pricetag.LOGGER.info("Value scan: {} recipes not priced: they take in the item they"
                    + " show as their result (for instance {})", transformed, transformedExamples);
        }
        if (recounted > 0) {
            Pricetag.LOGGER.info("Value scan: {} recipes took their ingredient counts from their"
                    + " json, which the game's view leaves out (for instance {})",
                    recounted, recountedExamples);
        }
        if (deepScanned > 0) {
            Pricetag.LOGGER.info("Value scan: {} recipes read by deep scan (types with no vanilla"
                    + " ingredient view)", deepScanned);
        }
        if (skipped > 0) {
            Pricetag.LOGGER.info("Value scan: {} recipes skipped by scanBlacklist", skipped);
        }
        return skipped;
    }

    /** Whether the recipe takes in the item it shows as its result. */
    private static boolean transformsItsResult(List<List<Item>> inputs, Item result, boolean resultFollowsInput) {
        for (List<Item> choices : inputs) {
            if (choices.size() == 1 && choices.get(0) == result) {
                return true;
            }
            // When the recipe shows several distinct results, any slot that may hold the result counts.
            if (resultFollowsInput && choices.contains(result)) {
                return true;
            }
        }
        return false;
    }

    /** Serializers in the minecraft namespace, or ones not registered at all, count as vanilla. */
    private static boolean hasVanillaSerializer(Recipe<?> recipe) {
        Identifier serializerId = BuiltInRegistries.RECIPE_SERIALIZER.getKey(recipe.getSerializer());
        // An unregistered serializer counts as vanilla, so its recipe is not re-read from json for
        // counts.
        return serializerId == null || serializerId.getNamespace().equals("minecraft");
    }

    /**
     * The json's ingredient counts when the json lists more slots than the game's view, names the
     * same ingredients, and asks for each at least as often; otherwise the game's view unchanged.
     */
    public static List<List<Item>> withCountsFrom(List<List<Item>> nativeInputs, List<List<Item>> jsonInputs) {
        // Example: a game view of [a], [b] and a json of [a], [a], [b] give counts {a:1, b:1} and
        // {a:2, b:1}. The ingredients match and none is asked for less often, so the result is
        // [a], [a], [b]. A null json, or one with no more slots than the game's view, keeps the
        // game's view.
        if (jsonInputs == null || jsonInputs.size() <= nativeInputs.size()) return nativeInputs;
        Map<Set<Item>, Integer> nativeCounts = new LinkedHashMap<>();
        Map<Set<Item>, List<Item>> choicesOf = new HashMap<>();
        for (List<Item> slot : nativeInputs) {
            // Slots compare as sets, so the order of choices within a slot does not matter.
            Set<Item> key = Set.copyOf(slot);
            nativeCounts.merge(key, 1, Integer::sum);
            choicesOf.putIfAbsent(key, slot);
        }
        Map<Set<Item>, Integer> jsonCounts = new HashMap<>();
        for (List<Item> slot : jsonInputs) jsonCounts.merge(Set.copyOf(slot), 1, Integer::sum);
        if (!jsonCounts.keySet().equals(nativeCounts.keySet())) return nativeInputs;
        for (Map.Entry<Set<Item>, Integer> entry : nativeCounts.entrySet()) {
            if (jsonCounts.get(entry.getKey()) < entry.getValue()) return nativeInputs;
        }
        // The output groups equal slots together, in the order they first appear in the game's
        // view.
        List<List<Item>> counted = new ArrayList<>(jsonInputs.size());
        for (Set<Item> key : nativeCounts.keySet()) {
            List<Item> choices = choicesOf.get(key);
            for (int i = 0; i < jsonCounts.get(key); i++) counted.add(choices);
        }
        return counted;
    }

    /** How many different items the stacks hold. */
    private static int distinctItems(List<ItemStack> stacks) {
        Set<Item> items = new HashSet<>();
        for (ItemStack stack : stacks) items.add(stack.getItem());
        return items.size();
    }

    /**
     * matches the recipe id itself, the serializer or the recipe type as either an id or a
     * namespace.
     */
    private static boolean isBlacklisted(RecipeHolder<?> holder, Set<String> blacklist) {
        // Matches the recipe id, the serializer id, the type id, or the bare type namespace.
        if (blacklist.contains(holder.id().identifier().toString())) return true;
        Recipe<?> recipe = holder.value();
        Identifier serializerId = BuiltInRegistries.RECIPE_SERIALIZER.getKey(recipe.getSerializer());
        if (serializerId != null && blacklist.contains(serializerId.toString())) return true;
        Identifier typeId = BuiltInRegistries.RECIPE_TYPE.getKey(recipe.getType());
        if (typeId == null) return false;
        return blacklist.contains(typeId.toString()) || blacklist.contains(typeId.getNamespace());
    }
}
