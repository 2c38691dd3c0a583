// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks (not the game).
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Blocks {
    /**
     * Registers only AIR, while the game's class registers every vanilla block.
     */
    public static final Block AIR = BuiltInRegistries.BLOCK.register(Identifier.fromNamespaceAndPath("minecraft", "air"), new Block());

    private Blocks() {}
}
