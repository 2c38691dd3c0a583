// Stand-in for Minecraft's net.minecraft.core.Registry (not the game).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

import org.jspecify.annotations.Nullable;

/** Values by id, in registration order, with the tags bound to them. */
public final class Registry<T> implements Iterable<T> {
    private final @Nullable Identifier defaultId;
    private final Map<Identifier, T> byId = new HashMap<>();
    private final Map<T, Identifier> ids = new IdentityHashMap<>();
    private final Map<T, Holder<T>> holders = new IdentityHashMap<>();
    private final Map<T, Integer> indices = new IdentityHashMap<>();
    private final List<T> values = new ArrayList<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();

    /** {@code defaultId} names the entry an unknown id reads as, or is null for none. */
    public Registry(@Nullable Identifier defaultId) {
        this.defaultId = defaultId;
    }

    /** Registers {@code value} under {@code id}; an id already registered keeps its value. */
    public synchronized T register(Identifier id, T value) {
        // A taken id returns the registered value and registering never freezes; the game throws
        // in both cases.
        T existing = byId.get(id);
        if (existing != null) return existing;
        byId.put(id, value);
        ids.put(value, id);
        holders.put(value, new Holder<>(value));
        indices.put(value, values.size());
        values.add(value);
        return value;
    }

    /** Binds each tag to its values, replacing what tags were bound before. */
    public synchronized void bindTags(Map<TagKey<T>, List<T>> bound) {
        holders.values().forEach(holder -> holder.tags.clear());
        tags.clear();
        bound.forEach((key, members) -> {
            List<Holder<T>> contents = new ArrayList<>(members.size());
            for (T member : members) {
                Holder<T> holder = wrapAsHolder(member);
                holder.tags.add(key);
                contents.add(holder);
            }
            tags.put(key, new HolderSet.Named<>(key, contents));
        });
    }

    /** The value of {@code id}, or the default entry when it is not registered. */
    public @Nullable T getValue(Identifier id) {
        T value = byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    public @Nullable Identifier getKey(T value) {
        return ids.get(value);
    }

    /** The registration index of {@code value}, or -1. */
    public int getId(T value) {
        return indices.getOrDefault(value, -1);
    }

    public Holder<T> wrapAsHolder(T value) {
        Holder<T> holder = holders.get(value);
        if (holder == null) throw new IllegalStateException("Not registered: " + value);
        return holder;
    }

    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }

    public Stream<HolderSet.Named<T>> getTags() {
        return List.copyOf(tags.values()).stream();
    }

    @Override
    public Iterator<T> iterator() {
        return List.copyOf(values).iterator();
    }
}
