// Stand-in for Minecraft's net.minecraft.server.packs.resources.Resource (not the game).
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** One file of a datapack. */
public final class Resource {
    private final Path file;

    Resource(Path file) {
        this.file = file;
    }

    public BufferedReader openAsReader() throws IOException {
        return Files.newBufferedReader(file);
    }
}
