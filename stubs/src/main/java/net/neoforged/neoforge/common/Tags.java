// Stand-in for NeoForge's net.neoforged.neoforge.common.Tags.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/** The common {@code c:} tags. */
public final class Tags {
    private Tags() {}

    /**
     * Holds only seven of NeoForge's item tags, under the same c: ids; the real class has many
     * more.
     */
    public static final class Items {
        public static final TagKey<Item> ORES = tag("ores");
        public static final TagKey<Item> RAW_MATERIALS = tag("raw_materials");
        public static final TagKey<Item> STORAGE_BLOCKS = tag("storage_blocks");
        public static final TagKey<Item> GEMS = tag("gems");
        public static final TagKey<Item> INGOTS = tag("ingots");
        public static final TagKey<Item> DUSTS = tag("dusts");
        public static final TagKey<Item> NUGGETS = tag("nuggets");

        private Items() {}

        private static TagKey<Item> tag(String name) {
            return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", name));
        }
    }
}
