// Stand-in for Minecraft's net.minecraft.commands.CommandSource (not the game).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Whoever a command's answers go to: the console, a player. */
@FunctionalInterface
public interface CommandSource {
    void sendSystemMessage(Component message);
}
