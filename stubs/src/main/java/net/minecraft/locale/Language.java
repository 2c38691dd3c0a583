// Stand-in for Minecraft's net.minecraft.locale.Language (not the game).
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModInfo;

/** The en_us texts of the loaded mods, from their {@code assets/<modid>/lang/en_us.json}. */
public final class Language {
    private static Language instance;

    private final Map<String, String> texts;

    private Language(Map<String, String> texts) {
        this.texts = texts;
    }

    /**
     * The texts are built on the first call and kept after that, unlike Minecraft, whose instance
     * is loaded when the class loads and can be replaced by the game.
     */
    public static synchronized Language getInstance() {
        if (instance == null) {
            Map<String, String> texts = new HashMap<>();
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            for (IModInfo mod : ModList.get().getMods()) {
                try (InputStream in = loader.getResourceAsStream("assets/" + mod.getModId() + "/lang/en_us.json")) {
                    if (in == null) continue;
                    for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(
                            new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                        texts.put(entry.getKey(), entry.getValue().getAsString());
                    }
                } catch (IOException | RuntimeException e) {
                    throw new IllegalStateException("Unreadable language file of " + mod.getModId(), e);
                }
            }
            instance = new Language(texts);
        }
        return instance;
    }

    /** The text of {@code key}, or the key itself when no mod has it. */
    public String getOrDefault(String key) {
        return texts.getOrDefault(key, key);
    }
}
