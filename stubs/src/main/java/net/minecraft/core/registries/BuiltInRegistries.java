// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries (not the game).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    private static final Identifier AIR = Identifier.fromNamespaceAndPath("minecraft", "air");

    public static final Registry<Item> ITEM = new Registry<>(AIR);
    public static final Registry<Block> BLOCK = new Registry<>(AIR);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = new Registry<>(null);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = new Registry<>(null);

    private BuiltInRegistries() {}
}
