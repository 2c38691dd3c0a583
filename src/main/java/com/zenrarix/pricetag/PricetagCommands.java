/*
 * Builds the /pricetag command tree for Brigadier and turns each subcommand into calls on
 * ValueTable, RecipeValueScanner and ValueScanCache, reporting the result to the command source.
 * Every subcommand except explain needs gamemaster permission. set and unset share one handler, in
 * which a null item means the main-hand item and a null value means removal. reload rereads the
 * values file, rescans recipes and saves the scan cache, in that order. explain prints an item's
 * derivation as chat lines, and each ingredient name can be clicked to explain that ingredient in
 * turn. Handlers return 1 on success and 0 on failure.
 */
package com.zenrarix.pricetag;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.io.IOException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jspecify.annotations.Nullable;

/**
 * {@code /pricetag} — a flat tree. {@code set} with a value arg and no item
 * pins what you are holding; with both it pins whatever the item argument resolves to; with
 * neither is invalid syntax. {@code unset} works the same way, without the value.
 */
public final class PricetagCommands {

	/**
	 * Static-only holder; the private constructor keeps it from being instantiated.
	 */
	private PricetagCommands() {
	}

	/**
	 * Runs on each RegisterCommandsEvent, as hooked up in PricetagMod, and builds the whole tree
	 * against that event's dispatcher. The event's build context is what lets ItemArgument resolve
	 * item ids.
	 */
	public static void register(RegisterCommandsEvent event) {
		CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

		// In 'set' the item argument is nested under 'value', so the value comes first: '/pricetag
		// set 500 minecraft:stick' pins the stick, while '/pricetag set 500' pins the held item.
		// longArg(0) rejects negative values at parse time. 'unset' passes a null value, which
		// set() treats as removal.
		dispatcher.register(Commands.literal("pricetag")
				.then(Commands.literal("dump")
						.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
						.executes(PricetagCommands::dump))
				.then(Commands.literal("export")
						.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
						.executes(PricetagCommands::export))
				.then(Commands.literal("reload")
						.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
						.executes(PricetagCommands::reload))
				.then(Commands.literal("report")
						.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
						.executes(PricetagCommands::report))
				.then(Commands.literal("set")
						.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
						.then(Commands.argument("value", LongArgumentType.longArg(0))
								.executes(ctx -> set(ctx, null, LongArgumentType.getLong(ctx, "value")))
								.then(Commands.argument("item", ItemArgument.item(event.getBuildContext()))
										.executes(ctx -> set(ctx, itemArg(ctx), LongArgumentType.getLong(ctx, "value"))))))
				.then(Commands.literal("unset")
						.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
						.executes(ctx -> set(ctx, null, null))
						.then(Commands.argument("item", ItemArgument.item(event.getBuildContext()))
								.executes(ctx -> set(ctx, itemArg(ctx), null))))
				.then(Commands.literal("explain")
						.then(Commands.argument("item", ItemArgument.item(event.getBuildContext()))
								.executes(PricetagCommands::explain))));
	}

	/**
	 * Keeps only the bare Item from the parsed input and ignores any components typed with it.
	 * Both the set and unset branches use it.
	 */
	private static Item itemArg(CommandContext<CommandSourceStack> ctx) {
		return ItemArgument.getItem(ctx, "item").item().value();
	}

	/// A {@code null} item means the held one; {@code value != null} sets the pin, {@code null} removes it.
	/// `set` can edit file values only: the config overrides list outranks them at runtime.
	private static int set(CommandContext<CommandSourceStack> ctx, @Nullable Item item, @Nullable Long value) {
		CommandSourceStack source = ctx.getSource();
		// With no item argument the handler falls back to the main-hand item, which needs a player
		// source. A console or command block gets a failure and a return of 0.
		if (item == null) {
			ServerPlayer player = source.getPlayer();
			if (player == null) {
				source.sendFailure(Component.literal("Run this as a player, or name the item: "
						+ "/pricetag set <value> <item>"));
				return 0;
			}
			ItemStack held = player.getMainHandItem();
			// An empty hand is rejected here, before anything is written.
			if (held.isEmpty()) {
				source.sendFailure(Component.literal("You are not holding anything."));
				return 0;
			}
			item = held.getItem();
		}

		try {
			// Writes the pin to the file under the server directory. Both success messages ask for
			// '/pricetag reload', which rereads that file and rescans the recipes.
			ValueTable.pin(source.getServer().getServerDirectory(), item, value);
		} catch (IOException e) {
			// If the write fails, nothing is announced as changed and the command returns 0.
			Pricetag.LOGGER.error("Failed to write a pinned value", e);
			source.sendFailure(Component.literal("Could not write values.json, see the server log."));
			return 0;
		}

		// The default stack's hover name gives the display name. It is copied into a mutable
		// component so that it can take the aqua style.
		Component name = item.getDefaultInstance().getHoverName();
		// A null value means unset. The true flag on sendSuccess also broadcasts the change to
		// other operators.
		if (value == null) {
			source.sendSuccess(() -> Component.empty()
					.append(name.copy().withStyle(ChatFormatting.AQUA))
					.append(Component.literal(" unpinned. Run '/pricetag reload' to re-derive it.")), true);
		} else {
			source.sendSuccess(() -> Component.empty()
					.append(name.copy().withStyle(ChatFormatting.AQUA))
					.append(Component.literal(" pinned at " + format(value)
							+ ". Run '/pricetag reload' to push it through the recipe chain.")), true);
		}
		return 1;
	}

	/** Not gated behind gamemaster, unlike the other subcommands. */
	private static int explain(CommandContext<CommandSourceStack> ctx) {
		CommandSourceStack source = ctx.getSource();
		Item item = ItemArgument.getItem(ctx, "item").item().value();
		// The explanation supplies the value and its source. For recipe-derived items it also
		// carries the recipe id, the ingredient parts and the totals used below.
		ValueTable.Explanation explanation = ValueTable.explain(item);

		// The first line holds the name, the formatted value and the source tag. The false flag
		// keeps explain replies to the caller alone.
		source.sendSuccess(() -> Component.empty()
				.append(item.getDefaultInstance().getHoverName().copy().withStyle(ChatFormatting.AQUA))
				.append(Component.literal(" = " + format(explanation.value())).withStyle(ChatFormatting.WHITE))
				.append(Component.literal("  [" + explanation.source() + "]").withStyle(ChatFormatting.DARK_GRAY)),
				false);

		// A source other than RECIPE, or a RECIPE entry with no recorded recipe id, gets a
		// one-line describe() note and ends here.
		if (explanation.source() != ValueTable.Source.RECIPE || explanation.recipeId() == null) {
			source.sendSuccess(() -> Component.literal("  " + describe(explanation.source()))
					.withStyle(ChatFormatting.GRAY), false);
			return 1;
		}

		// Names the recipe that decided the price. The known-recipe count is shown only when more
		// than one recipe exists.
		source.sendSuccess(() -> Component.literal("  via " + explanation.recipeId()
				+ (explanation.alternatives() > 1 ? " (" + explanation.alternatives() + " recipes known)" : ""))
				.withStyle(ChatFormatting.GRAY), false);

		for (ValueTable.Part part : explanation.parts()) {
			Identifier id = BuiltInRegistries.ITEM.getKey(part.item());
			// Each ingredient line reads 'count x name @ unit = total'. Clicking the yellow name
			// runs explain on that ingredient, so a user can walk down the recipe chain.
			Component line = Component.literal("    " + part.count() + " x ").withStyle(ChatFormatting.DARK_GRAY)
					.append(part.item().getDefaultInstance().getHoverName().copy()
							.withStyle(style -> style
									.withColor(ChatFormatting.YELLOW)
									.withClickEvent(new ClickEvent.RunCommand("/pricetag explain " + id))
									.withHoverEvent(new HoverEvent.ShowText(Component.literal("Explain " + id)))))
					.append(Component.literal(" @ " + format(part.unitValue())
							+ " = " + format(part.total())).withStyle(ChatFormatting.DARK_GRAY));
			source.sendSuccess(() -> line, false);
		}

		// The footer prints the stored figures in the form input total plus the fixed
		// CRAFT_CHARGE, divided by the output count, equals the value. No arithmetic is done here.
		source.sendSuccess(() -> Component.literal("    ---- " + format(explanation.inputTotal())
				+ " + " + RecipeValueScanner.CRAFT_CHARGE + " craft, / " + explanation.outputCount()
				+ " made = " + format(explanation.value())).withStyle(ChatFormatting.GRAY), false);
		return 1;
	}

	private static String describe(ValueTable.Source source) {
		// A switch expression over an enum must cover every constant, so adding a Source constant
		// breaks compilation here until it gets a description.
		return switch (source) {
			case OVERRIDE -> "pinned by an entry in the config overrides list";
			case CURATED_FILE -> "pinned by config/pricetag/values.json";
			case SEED -> "a hand-written primitive: not craftable, so nothing derives it";
			case PUBLISHED -> "published by the pack in ProjectE's pe_custom_conversions format";
			case TAG -> "no recipe reached it, so it fell back to a c: tag baseline";
			case FLAT -> "nothing priced it at all - this item sits on the flat fallback";
			case RECIPE -> "derived from a recipe";
		};
	}

	private static String format(long value) {
		// Groups the thousands with the default locale's separator; for example, 1234567 becomes
		// '1,234,567' in an English locale.
		return String.format("%,d", value);
	}

	private static int export(CommandContext<CommandSourceStack> ctx) {
		CommandSourceStack source = ctx.getSource();
		try {
			// Unlike the other subcommands, its messages come from translation keys under
			// commands.pricetag. The count is read from the current snapshot.
			var path = ValueTable.exportConversions(source.getServer().getServerDirectory());
			source.sendSuccess(() -> Component.translatable("commands.pricetag.exported",
					Pricetag.snapshot().size(), path.toString()), true);
		} catch (IOException e) {
			Pricetag.LOGGER.error("Failed to export values", e);
			source.sendFailure(Component.translatable("commands.pricetag.export_failed"));
			return 0;
		}
		return 1;
	}

	private static int dump(CommandContext<CommandSourceStack> ctx) {
		CommandSourceStack source = ctx.getSource();
		try {
			// dump and report both write under the server directory and announce the returned path
			// to operators. On an IOException they log it, send a failure and return 0.
			var path = ValueTable.dumpTo(source.getServer().getServerDirectory());
			source.sendSuccess(() -> Component.literal("Dumped " + Pricetag.snapshot().size()
					+ " values to " + path), true);
		} catch (IOException e) {
			Pricetag.LOGGER.error("Failed to dump values", e);
			source.sendFailure(Component.literal("Failed to write values-dump.json, see the server log."));
			return 0;
		}
		return 1;
	}

	private static int report(CommandContext<CommandSourceStack> ctx) {
		CommandSourceStack source = ctx.getSource();
		try {
			var path = ValueTable.writeReport(source.getServer().getServerDirectory());
			source.sendSuccess(() -> Component.literal("Wrote the value report to " + path), true);
		} catch (IOException e) {
			Pricetag.LOGGER.error("Failed to write the value report", e);
			source.sendFailure(Component.literal("Failed to write value-report.json, see the server log."));
			return 0;
		}
		return 1;
	}

	private static int reload(CommandContext<CommandSourceStack> ctx) {
		CommandSourceStack source = ctx.getSource();
		var gameDir = source.getServer().getServerDirectory();
		// The file is reread too, before the recipe scan.
		ValueTable.loadFile(gameDir);
		// Only a RuntimeException is caught. If the scan throws, acceptScan and the cache save are
		// both skipped.
		try {
			RecipeValueScanner.ScanResult result = RecipeValueScanner.scan(source.getServer());
			ValueTable.acceptScan(result);
			// The result is cached under the current server fingerprint, which lets a later server
			// start take the cached values in PricetagMod instead of scanning again.
			ValueScanCache.save(source.getServer(), ValueScanCache.fingerprint(source.getServer()), result.values());
		} catch (RuntimeException e) {
			Pricetag.LOGGER.error("Value scan failed during reload; keeping the previous derived table", e);
			source.sendFailure(Component.literal("Recipe scan failed, kept the previous derived values - see the server log."));
			return 0;
		}
		source.sendSuccess(() -> Component.literal(
				"Value table reloaded: config/pricetag/values.json plus a fresh recipe scan."), true);
		return 1;
	}
}
