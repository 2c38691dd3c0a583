// Stand-in for Minecraft's net.minecraft.core.HolderSet (not the game).
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.tags.TagKey;

/** Sets of registry holders. */
public final class HolderSet {
    private HolderSet() {}

    /** The holders a tag is bound to. */
    public static final class Named<T> implements Iterable<Holder<T>> {
        private final TagKey<T> key;
        private final List<Holder<T>> contents;

        Named(TagKey<T> key, List<Holder<T>> contents) {
            this.key = key;
            this.contents = List.copyOf(contents);
        }

        public TagKey<T> key() {
            return key;
        }

        public int size() {
            return contents.size();
        }

        public Stream<Holder<T>> stream() {
            return contents.stream();
        }

        @Override
        public Iterator<Holder<T>> iterator() {
            return contents.iterator();
        }
    }
}
