package com.zenrarix.pricetag;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

/// The live settings, defined in [PricetagMod]. These are plain mutable holders with
/// defaults; {@link PricetagMod} swaps the suppliers for its ConfigValues, so reads stay current.
public final class PricetagConfig {

	/**
	 * Decides which recipe sets the price when an item has several.
	 */
	public enum DerivationMode {
		CHEAPEST,
		MEDIAN,
		MOST_EXPENSIVE
	}

	/// What mined material-family items that nothing prices are worth.
	public enum MinedMaterials {

		/// At least what can be made of the material, but never less than the anchor.
		FLOOR,

		/// The mining anchor and nothing more, as in 1.0.1.
		ANCHOR,

		/// Unseeded material-family items keep their price only if pinned; otherwise
		/// nothing. The recipes that start from one price nothing either.
		ZERO
	}

	private PricetagConfig() {
	}

	/**
	 * These defaults apply only until PricetagMod.wire replaces the suppliers. An empty list means
	 * no overrides and no blacklisted recipes.
	 */
	public static Supplier<List<? extends String>> overrides = List::of;
	public static Supplier<List<? extends String>> scanBlacklist = List::of;
	public static Supplier<DerivationMode> derivationMode = () -> DerivationMode.CHEAPEST;
	public static BooleanSupplier deepScan = () -> true;
	public static BooleanSupplier logExploits = () -> true;
	/// The value of a mined material that no recipe can reach; `overrides` is the tool for
	/// the ores that matter.
	public static IntSupplier miningAnchor = () -> 256;
	public static Supplier<MinedMaterials> minedMaterials = () -> MinedMaterials.FLOOR;
}
