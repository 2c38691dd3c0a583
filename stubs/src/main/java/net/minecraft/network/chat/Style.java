// Stand-in for Minecraft's net.minecraft.network.chat.Style (not the game).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import org.jspecify.annotations.Nullable;

/** How a text shows: its colour and what clicking or hovering over it does. */
public record Style(@Nullable ChatFormatting color, @Nullable ClickEvent clickEvent, @Nullable HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, null, null);

    public Style withColor(ChatFormatting color) {
        return new Style(color, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent event) {
        return new Style(color, event, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent event) {
        return new Style(color, clickEvent, event);
    }
}
