// Stand-in for Minecraft's net.minecraft.commands.arguments.item.ItemInput (not the game).
package net.minecraft.commands.arguments.item;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;

/** An item named in a command. */
public record ItemInput(Holder<Item> item) {
}
