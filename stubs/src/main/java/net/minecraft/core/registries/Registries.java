// Stand-in for Minecraft's net.minecraft.core.registries.Registries (not the game).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** The keys of the registries. */
public final class Registries {
    public static final ResourceKey<Registry<Item>> ITEM = new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", "item"));
    public static final ResourceKey<Registry<Block>> BLOCK = new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", "block"));

    private Registries() {}
}
