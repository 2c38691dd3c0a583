// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager (not the game).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

/** The files of every datapack in {@code <world>/datapacks/<pack>/data/<ns>/}. */
public final class ResourceManager {
    private final Path datapacks;

    public ResourceManager(Path datapacks) {
        this.datapacks = datapacks;
    }

    /** Every file below {@code data/<ns>/<path>/} of any pack, as {@code <ns>:<path>/<file>}; a later pack wins. */
    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new LinkedHashMap<>();
        for (Path pack : folders(datapacks)) {
            for (Path namespace : folders(pack.resolve("data"))) {
                for (Path file : files(namespace.resolve(path))) {
                    String relative = namespace.relativize(file).toString().replace('\\', '/');
                    Identifier id = Identifier.tryParse(namespace.getFileName() + ":" + relative);
                    if (id != null && filter.test(id)) found.put(id, new Resource(file));
                }
            }
        }
        return found;
    }

    private static List<Path> folders(Path dir) {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> list = Files.list(dir)) {
            return list.filter(Files::isDirectory).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<Path> files(Path dir) {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> walk = Files.walk(dir)) {
            return walk.filter(Files::isRegularFile).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
