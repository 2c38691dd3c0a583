// Stand-in for Minecraft's net.minecraft.core.RegistryAccess (not the game).
package net.minecraft.core;

/** The registries a server knows; the stand-in's live in BuiltInRegistries. */
public interface RegistryAccess {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
