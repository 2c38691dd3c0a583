package com.zenrarix.pricetag;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileTime;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** A small server directory that a test writes and starts through the launcher's own code. */
final class TestServer {
    final Path dir;
    MinecraftServer server;

    TestServer(Path dir) {
        this.dir = dir;
    }

    /** The iron of the sample server: ingots, blocks and nuggets both ways, smelting, the c: tags. */
    TestServer iron() throws IOException {
        // This replaces items.txt. A test that needs more items writes the file again after
        // iron().
        write("items.txt", "minecraft:iron_nugget\n");
        write("blocks.txt", "minecraft:iron_block\nminecraft:iron_ore\n");
        // Block and ingot convert both ways, so do ingot and nugget, and ore smelts to ingot.
        recipe("minecraft:iron_block", shaped("minecraft:iron_ingot", "minecraft:iron_block", 1));
        recipe("minecraft:iron_ingot_from_nuggets", shaped("minecraft:iron_nugget", "minecraft:iron_ingot", 1));
        recipe("minecraft:iron_ingot_from_block", shapeless("minecraft:iron_ingot", 9, "minecraft:iron_block"));
        recipe("minecraft:iron_nugget", shapeless("minecraft:iron_nugget", 9, "minecraft:iron_ingot"));
        recipe("minecraft:iron_ingot_from_ore", """
                {"type": "minecraft:smelting", "ingredient": "minecraft:iron_ore", "result": {"id": "minecraft:iron_ingot"}}""");
        // Each c:X/iron tag holds the item, and the bare c:X tag holds that tag.
        String[][] tags = {{"ingots", "iron_ingot"}, {"storage_blocks", "iron_block"}, {"nuggets", "iron_nugget"},
                {"ores", "iron_ore"}, {"raw_materials", "raw_iron"}};
        for (String[] tag : tags) {
            tag("c:" + tag[0] + "/iron", "minecraft:" + tag[1]);
            tag("c:" + tag[0], "#c:" + tag[0] + "/iron");
        }
        return this;
    }

    static String shaped(String input, String result, int count) {
        // A full 3 x 3 grid of one input, so nine of it go into each craft.
        return """
                {"type": "minecraft:crafting_shaped", "pattern": ["###", "###", "###"], "key": {"#": "%s"},
                 "result": {"id": "%s", "count": %d}}""".formatted(input, result, count);
    }

    static String shapeless(String result, int count, String... inputs) {
        return """
                {"type": "minecraft:crafting_shapeless", "ingredients": ["%s"], "result": {"id": "%s", "count": %d}}"""
                .formatted(String.join("\", \"", inputs), result, count);
    }

    /** A recipe file of the test datapack, {@code ns:path}. */
    TestServer recipe(String id, String json) throws IOException {
        return data(id, "recipe", json);
    }

    /** An item tag of the test datapack; values may be {@code #tags}. */
    TestServer tag(String id, String... values) throws IOException {
        return data(id, "tags/item", "{\"values\": [\"" + String.join("\", \"", values) + "\"]}");
    }

    TestServer data(String id, String kind, String json) throws IOException {
        Identifier parsed = Identifier.tryParse(id);
        // Laid out as a datapack named test inside the world: data/<namespace>/<kind>/<path>.json.
        return write("world/datapacks/test/data/" + parsed.getNamespace() + "/" + kind + "/" + parsed.getPath() + ".json", json);
    }

    /** Writes a file of the directory, moving its time on so that a reread sees the change. */
    TestServer write(String path, String content) throws IOException {
        Path file = dir.resolve(path);
        Files.createDirectories(file.getParent());
        boolean existed = Files.exists(file);
        // An existing file gets its old time plus two seconds. A change is then seen even when the
        // write lands within the file system's time resolution. A new file needs no bump.
        FileTime before = existed ? Files.getLastModifiedTime(file) : null;
        Files.writeString(file, content, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
        if (existed) Files.setLastModifiedTime(file, FileTime.fromMillis(before.toMillis() + 2000));
        return this;
    }

    String read(String path) throws IOException {
        return Files.readString(dir.resolve(path));
    }

    JsonObject json(String path) throws IOException {
        return JsonParser.parseString(read(path)).getAsJsonObject();
    }

    TestServer start() throws Exception {
        server = Main.start(dir);
        return this;
    }

    /** What a command answered: its result (-1 for a line that did not parse) and every line it sent. */
    record Reply(int result, String text) {}

    /** Runs a line as the console. */
    Reply console(String line) {
        // The console is level 4 and has no player.
        return run(4, null, line);
    }

    /** Runs a line as a player of this permission level, holding {@code held}. */
    Reply player(int level, @Nullable Item held, String line) {
        // An empty hand is an air stack, not null.
        return run(level, new ServerPlayer(held == null ? new ItemStack(item("minecraft:air")) : new ItemStack(held)), line);
    }

    private Reply run(int level, @Nullable ServerPlayer player, String line) {
        StringBuilder text = new StringBuilder();
        CommandSourceStack source = new CommandSourceStack(
                message -> text.append(message.getString()).append('\n'), server, player, level);
        try {
            return new Reply(server.getCommands().getDispatcher().execute(line, source), text.toString());
        } catch (CommandSyntaxException e) {
            return new Reply(-1, e.getMessage());
        }
    }

    static Item item(String id) {
        return BuiltInRegistries.ITEM.getValue(Identifier.tryParse(id));
    }
}
