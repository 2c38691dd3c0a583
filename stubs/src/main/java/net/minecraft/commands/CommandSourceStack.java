// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack (not the game).
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/** Who runs a command: where answers go, the player if any, and the permission level. */
public final class CommandSourceStack {
    private final CommandSource source;
    private final MinecraftServer server;
    private final @Nullable ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(CommandSource source, MinecraftServer server, @Nullable ServerPlayer player,
            int permissionLevel) {
        this.source = source;
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The player running the command, or null for the console. */
    public @Nullable ServerPlayer getPlayer() {
        return player;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        // broadcastToOps is ignored; the game may also tell other operators when it is true.
        source.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        source.sendSystemMessage(message);
    }
}
