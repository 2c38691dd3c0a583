// Stand-in for Minecraft's net.minecraft.tags.TagLoader (not the game).
package net.minecraft.tags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** Binds the datapacks' {@code data/<ns>/tags/<kind>/<path>.json} tags to a registry. */
public final class TagLoader {
    private TagLoader() {}

    public static <T> void bind(ResourceManager resources, String kind, ResourceKey<Registry<T>> key,
            Registry<T> registry) throws IOException {
        String dir = "tags/" + kind + "/";
        Map<Identifier, JsonArray> files = new HashMap<>();
        // Only the last pack's file for a tag counts, because a later pack's entry overwrites the
        // earlier one; the game instead adds the packs' lists together unless a file sets replace.
        for (Map.Entry<Identifier, Resource> entry
                : resources.listResources("tags/" + kind, id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = entry.getKey().getPath();
            try (Reader reader = entry.getValue().openAsReader()) {
                files.put(Identifier.fromNamespaceAndPath(entry.getKey().getNamespace(),
                                path.substring(dir.length(), path.length() - ".json".length())),
                        JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values"));
            }
        }
        Map<TagKey<T>, List<T>> bound = new HashMap<>();
        for (Identifier id : files.keySet()) {
            bound.put(TagKey.create(key, id), List.copyOf(members(id, files, registry, new HashSet<>())));
        }
        registry.bindTags(bound);
    }

    /** The tag's values: ids, {@code #tags} resolved through, or {@code {"id": …}}; unknown ids are skipped. */
    private static <T> Set<T> members(Identifier tag, Map<Identifier, JsonArray> files, Registry<T> registry,
            Set<Identifier> visiting) {
        Set<T> members = new LinkedHashSet<>();
        JsonArray values = files.get(tag);
        if (values == null || !visiting.add(tag)) return members;
        for (JsonElement value : values) {
            String ref = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            Identifier id = Identifier.tryParse(ref.startsWith("#") ? ref.substring(1) : ref);
            if (id == null) continue;
            if (ref.startsWith("#")) {
                members.addAll(members(id, files, registry, visiting));
            } else {
                // Missing entries are dropped even without "required": false, where the game would
                // fail the tag.
                T member = registry.getValue(id);
                if (member != null && id.equals(registry.getKey(member))) members.add(member);
            }
        }
        visiting.remove(tag);
        return members;
    }
}
