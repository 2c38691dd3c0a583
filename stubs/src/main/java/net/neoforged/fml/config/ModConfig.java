// Stand-in for FML's net.neoforged.fml.config.ModConfig.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Locale;

import net.neoforged.fml.ModContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A registered config and its file, {@code config/<modid>-<type>.toml}. */
public final class ModConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModConfig");

    static {
        // Values stay in the order the spec defines them, as NeoForge writes them.
        Config.setInsertionOrderPreserved(true);
    }

    public enum Type { COMMON }

    private final Type type;
    private final IConfigSpec spec;
    private final ModContainer container;
    private Path file;
    private FileTime readAt;

    public ModConfig(Type type, IConfigSpec spec, ModContainer container) {
        this.type = type;
        this.spec = spec;
        this.container = container;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    /** Reads the file in {@code configDir}, writing it with the defaults when missing and saving it corrected when a value was not valid. */
    public void load(Path configDir) throws IOException {
        file = configDir.resolve(container.getModId() + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
        CommentedConfig config;
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                config = new TomlParser().parse(reader);
            }
        } else {
            config = TomlFormat.newConfig();
        }
        if (spec.correct(config) || !Files.isRegularFile(file)) {
            LOGGER.info("Writing {} with its missing and corrected values", file);
            Files.createDirectories(configDir);
            try (Writer writer = Files.newBufferedWriter(file)) {
                new TomlWriter().write(config, writer);
            }
        }
        readAt = Files.getLastModifiedTime(file);
    }

    /** Reads the file again when it changed since it was read; true when it did. */
    public boolean reloadIfChanged() throws IOException {
        // The file's modified time is checked only when this is called. NeoForge instead watches
        // the config folder for changes.
        if (file == null || !Files.isRegularFile(file) || Files.getLastModifiedTime(file).equals(readAt)) return false;
        load(file.getParent());
        return true;
    }
}
