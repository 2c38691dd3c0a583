// Stand-in for Minecraft's net.minecraft.world.item.Item (not the game).
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;

/** An item type; one with a max damage above 0 is a tool that wears. */
public class Item {
    final int maxDamage;

    public Item(int maxDamage) {
        this.maxDamage = maxDamage;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public Holder<Item> builtInRegistryHolder() {
        return BuiltInRegistries.ITEM.wrapAsHolder(this);
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }
}
