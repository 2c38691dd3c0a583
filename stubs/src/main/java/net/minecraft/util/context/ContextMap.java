// Stand-in for Minecraft's net.minecraft.util.context.ContextMap (not the game).
package net.minecraft.util.context;

/** What a display is resolved against; the stand-in's displays need nothing from it. */
public final class ContextMap {
}
