// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeType (not the game).
package net.minecraft.world.item.crafting;

/** A kind of recipe, as the machine that runs it sees it. */
public final class RecipeType<T> {
    RecipeType() {}
}
