// Stand-in for Minecraft's net.minecraft.ChatFormatting (not the game).
package net.minecraft;

/** Chat colours. */
public enum ChatFormatting {
    AQUA, WHITE, DARK_GRAY, GRAY, YELLOW
}
