// Stand-in for Minecraft's net.minecraft.world.item.ItemStack (not the game).
package net.minecraft.world.item;

import java.util.Arrays;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

/** A count of one item. */
public final class ItemStack {
    private final Item item;
    private final int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public boolean is(TagKey<Item> tag) {
        return getItem().builtInRegistryHolder().is(tag);
    }

    public boolean isDamageableItem() {
        return getItem().maxDamage > 0;
    }

    /** The id's path in words: {@code iron_ingot} reads "Iron Ingot". */
    public Component getHoverName() {
        // The game gives a custom name if one is set, and otherwise the item's translatable name,
        // rather than words built from the id.
        Identifier id = BuiltInRegistries.ITEM.getKey(getItem());
        String path = id == null ? "air" : id.getPath();
        return Component.literal(Arrays.stream(path.split("_"))
                .filter(word -> !word.isEmpty())
                .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1))
                .collect(Collectors.joining(" ")));
    }
}
