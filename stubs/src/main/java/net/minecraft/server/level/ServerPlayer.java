// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer (not the game).
package net.minecraft.server.level;

import net.minecraft.world.item.ItemStack;

/** A connected player, holding one stack in the main hand. */
public final class ServerPlayer {
    /**
     * Fixed at construction; a real player's hand changes.
     */
    private final ItemStack mainHandItem;

    public ServerPlayer(ItemStack mainHandItem) {
        this.mainHandItem = mainHandItem;
    }

    public ItemStack getMainHandItem() {
        return mainHandItem;
    }
}
