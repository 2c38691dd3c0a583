// Stand-in for Minecraft's net.minecraft.world.item.crafting.display.SlotDisplayContext (not the game).
package net.minecraft.world.item.crafting.display;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.context.ContextMap;

public final class SlotDisplayContext {
    private SlotDisplayContext() {}

    public static ContextMap fromLevel(ServerLevel level) {
        // Ignores the level, where the game's map holds its fuel values and registries.
        return new ContextMap();
    }
}
