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
        // Only folder packs, in name order; Minecraft also reads zips and follows the world's pack
        // order.
        for (Path pack : below(datapacks, 1, Files::isDirectory)) {
            for (Path namespace : below(pack.resolve("data"), 1, Files::isDirectory)) {
                for (Path file : below(namespace.resolve(path), Integer.MAX_VALUE, Files::isRegularFile)) {
                    String relative = namespace.relativize(file).toString().replace('\\', '/');
                    Identifier id = Identifier.tryParse(namespace.getFileName() + ":" + relative);
                    if (id != null && filter.test(id)) found.put(id, new Resource(file));
                }
            }
        }
        return found;
    }

    /** What lies below {@code dir}, at most {@code depth} levels down, in name order. */
    private static List<Path> below(Path dir, int depth, Predicate<Path> kind) {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> walk = Files.walk(dir, depth)) {
            return walk.filter(entry -> !entry.equals(dir) && kind.test(entry)).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
