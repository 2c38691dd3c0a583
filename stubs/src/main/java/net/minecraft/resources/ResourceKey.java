// Stand-in for Minecraft's net.minecraft.resources.ResourceKey (not the game).
package net.minecraft.resources;

/** The id of an entry in the registry of type {@code T}. */
public record ResourceKey<T>(Identifier identifier) {
}
