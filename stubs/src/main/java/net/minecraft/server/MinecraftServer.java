// Stand-in for Minecraft's net.minecraft.server.MinecraftServer (not the game).
package net.minecraft.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelResource;

/**
 * A server over a directory: the items and blocks of its {@code items.txt} and {@code blocks.txt}
 * stand for what the game and other mods register, and the datapacks of its world give the tags
 * and recipes. It is the console that its answers are printed to.
 */
public final class MinecraftServer implements CommandSource {
    private final Path directory;
    private final ResourceManager resourceManager;
    private final RecipeManager recipeManager;
    private final Commands commands = new Commands();
    private final ServerLevel overworld = new ServerLevel();

    public MinecraftServer(Path directory) throws IOException {
        this.directory = directory;
        // Naming them loads the game's own items and blocks first, AIR at index 0.
        List.of(Items.AIR, Blocks.AIR);
        // "<id> [max damage]": a max damage makes the item a tool.
        readLines("items.txt", (id, words) -> BuiltInRegistries.ITEM.register(id,
                new Item(words.size() > 1 ? Integer.parseInt(words.get(1)) : 0)));
        readLines("blocks.txt", (id, words) -> {
            BuiltInRegistries.BLOCK.register(id, new Block());
            BuiltInRegistries.ITEM.register(id, new Item(0));
        });
        resourceManager = new ResourceManager(getWorldPath(LevelResource.ROOT).resolve("datapacks"));
        TagLoader.bind(resourceManager, "item", Registries.ITEM, BuiltInRegistries.ITEM);
        TagLoader.bind(resourceManager, "block", Registries.BLOCK, BuiltInRegistries.BLOCK);
        recipeManager = new RecipeManager(resourceManager);
    }

    private void readLines(String file, BiConsumer<Identifier, List<String>> register) throws IOException {
        Path path = directory.resolve(file);
        if (!Files.isRegularFile(path)) return;
        for (String line : Files.readAllLines(path)) {
            List<String> words = List.of(line.trim().split("\\s+"));
            Identifier id = Identifier.tryParse(words.get(0));
            if (id != null) register.accept(id, words);
        }
    }

    public Path getServerDirectory() {
        return directory;
    }

    public Path getWorldPath(LevelResource resource) {
        // The world folder is always world here; Minecraft takes its name from the server's
        // level-name setting.
        return directory.resolve("world").resolve(resource.id()).normalize();
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public RegistryAccess registryAccess() {
        // Always empty here; Minecraft's server gives its full set of registries.
        return RegistryAccess.EMPTY;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console: every permission, no player. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, this, null, 4);
    }

    @Override
    public void sendSystemMessage(Component message) {
        System.out.println(message.getString());
    }
}
