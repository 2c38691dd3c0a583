// Stand-in for Minecraft's net.minecraft.world.item.crafting.display.RecipeDisplay (not the game).
package net.minecraft.world.item.crafting.display;

/** How a recipe shows in the recipe book: here, its result. */
public record RecipeDisplay(SlotDisplay result) {
}
