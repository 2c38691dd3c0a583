// Stand-in for Minecraft's net.minecraft.core.Holder (not the game).
package net.minecraft.core;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.stream.Stream;

import net.minecraft.tags.TagKey;

/** A registered value and the tags it is bound to. */
public final class Holder<T> {
    private final T value;
    final Set<TagKey<T>> tags = new CopyOnWriteArraySet<>();

    Holder(T value) {
        this.value = value;
    }

    public T value() {
        return value;
    }

    public Stream<TagKey<T>> tags() {
        return tags.stream();
    }

    public boolean is(TagKey<T> tag) {
        return tags.contains(tag);
    }
}
