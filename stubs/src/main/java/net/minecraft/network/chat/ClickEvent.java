// Stand-in for Minecraft's net.minecraft.network.chat.ClickEvent (not the game).
package net.minecraft.network.chat;

/** What clicking a text does. */
public sealed interface ClickEvent {
    record RunCommand(String command) implements ClickEvent {}
}
