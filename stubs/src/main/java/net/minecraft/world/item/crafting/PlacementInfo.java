// Stand-in for Minecraft's net.minecraft.world.item.crafting.PlacementInfo (not the game).
package net.minecraft.world.item.crafting;

import java.util.List;

/** The ingredients the game's view of a recipe shows, one a slot. */
public record PlacementInfo(List<Ingredient> ingredients) {
}
