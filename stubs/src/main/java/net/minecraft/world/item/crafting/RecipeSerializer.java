// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeSerializer (not the game).
package net.minecraft.world.item.crafting;

/** A recipe json format, registered under the json's {@code type}. */
public final class RecipeSerializer<T> {
    RecipeSerializer() {}
}
