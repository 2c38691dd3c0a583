// Stand-in for Minecraft's net.minecraft.resources.Identifier (not the game).
package net.minecraft.resources;

import java.util.regex.Pattern;

import org.jspecify.annotations.Nullable;

/** A namespaced id, {@code namespace:path}. */
public final class Identifier {
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_.-]+");
    private static final Pattern PATH = Pattern.compile("[a-z0-9_./-]+");

    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** The id of {@code raw}, {@code minecraft} when it has no namespace, or null when it is not an id. */
    public static @Nullable Identifier tryParse(String raw) {
        // A leading colon, as in ":stone", leaves an empty namespace that fails the pattern, so
        // this stub gives null where the game reads minecraft:stone.
        int colon = raw.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : raw.substring(0, colon);
        String path = raw.substring(colon + 1);
        if (!NAMESPACE.matcher(namespace).matches() || !PATH.matcher(path).matches()) return null;
        return new Identifier(namespace, path);
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        Identifier id = tryParse(namespace + ":" + path);
        if (id == null) throw new IllegalArgumentException("Not an id: " + namespace + ":" + path);
        return id;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Identifier id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }
}
