// Stand-in for Minecraft's net.minecraft.network.chat.HoverEvent (not the game).
package net.minecraft.network.chat;

/** What hovering over a text shows. */
public sealed interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {}
}
