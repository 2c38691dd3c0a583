// Stand-in for Minecraft's server launcher, net.minecraft.server.Main (not the game): the host's part of a start.
package net.minecraft.server;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.commands.CommandBuildContext;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforgespi.language.IModInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code Main <server dir>}: loads the directory, constructs the mods found on the class path,
 * loads their configs, starts the server, then runs each line typed on standard input as a
 * console command until {@code stop} or the end of input. One server a JVM, as in the game.
 */
public final class Main {
    private static final Logger LOGGER = LoggerFactory.getLogger("Main");
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final List<ModContainer> MODS = new ArrayList<>();

    private Main() {}

    public static void main(String[] args) throws Exception {
        MinecraftServer server = start(Path.of(args.length > 0 ? args[0] : "."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.strip().equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) console(server, line.strip());
        }
        LOGGER.info("Stopping the server");
    }

    /** Loads the server directory and its mods, and starts it. */
    public static MinecraftServer start(Path directory) throws Exception {
        MinecraftServer server = new MinecraftServer(directory);
        constructMods();
        for (ModContainer mod : MODS) {
            for (ModConfig config : mod.getConfigs()) {
                config.load(directory.resolve("config"));
                mod.getEventBus().post(new ModConfigEvent.Loading(config));
            }
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher(), new CommandBuildContext()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        LOGGER.info("Done: the server at {} takes commands", directory);
        return server;
    }

    /** Runs a line as the console, after rereading any config file that changed. */
    public static void console(MinecraftServer server, String line) throws IOException {
        // Changes are picked up only before a console command; NeoForge watches the config files
        // and reloads them as they change.
        for (ModContainer mod : MODS) {
            for (ModConfig config : mod.getConfigs()) {
                if (config.reloadIfChanged()) mod.getEventBus().post(new ModConfigEvent.Reloading(config));
            }
        }
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
    }

    /** In each class path folder that holds a mods.toml, constructs the {@code @Mod} classes of the ids it lists. */
    private static void constructMods() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<IModInfo> infos = new ArrayList<>();
        List<Runnable> constructions = new ArrayList<>();
        for (URL toml : Collections.list(loader.getResources(MODS_TOML))) {
            List<String> ids = new ArrayList<>();
            try (Reader reader = new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8)) {
                List<Config> mods = new TomlParser().parse(reader).get("mods");
                for (Config mod : mods) {
                    ids.add(mod.get("modId"));
                    infos.add(new IModInfo(mod.get("modId"), mod.get("version")));
                }
            }
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    String name = root.relativize(file).toString().replace('/', '.').replace('\\', '.');
                    Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()), false, loader);
                    Mod mod = type.getAnnotation(Mod.class);
                    if (mod != null && ids.contains(mod.value())) constructions.add(() -> construct(type, mod.value()));
                }
            }
        }
        ModList.of(infos);
        constructions.forEach(Runnable::run);
    }

    private static void construct(Class<?> type, String modId) {
        IEventBus bus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modId, bus);
        try {
            // Only a public (IEventBus, ModContainer) constructor is used; NeoForge also accepts
            // other parameter sets, such as none.
            type.getConstructor(IEventBus.class, ModContainer.class).newInstance(bus, container);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct mod " + modId, e);
        }
        MODS.add(container);
        LOGGER.info("Constructed mod {}", modId);
    }
}
