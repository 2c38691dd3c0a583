// Stand-in for Minecraft's net.minecraft.world.item.crafting.display.SlotDisplay (not the game).
package net.minecraft.world.item.crafting.display;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/** One shown stack: an item id and a count. */
public record SlotDisplay(@Nullable Identifier item, int count) {
    public List<ItemStack> resolveForStacks(ContextMap context) {
        Item resolved = item == null ? Items.AIR : BuiltInRegistries.ITEM.getValue(item);
        return List.of(new ItemStack(resolved, count));
    }
}
