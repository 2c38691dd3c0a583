// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel (not the game).
package net.minecraft.server.level;

/** A dimension of the world; the stand-in's hold nothing the mod reads. */
public final class ServerLevel {
}
