// Stand-in for Minecraft's net.minecraft.commands.CommandBuildContext (not the game).
package net.minecraft.commands;

/** What arguments look their values up in; the stand-in's look in BuiltInRegistries. */
public final class CommandBuildContext {
}
