// Stand-in for Minecraft's net.minecraft.world.level.block.Block (not the game).
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;

/** A block type. */
public class Block {
    private final BlockState defaultState = new BlockState(this);

    /** The block registered under the item's id, else AIR. */
    public static Block byItem(Item item) {
        // This matches by shared id, unlike Minecraft, which takes a BlockItem's block.
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        Block block = id == null ? null : BuiltInRegistries.BLOCK.getValue(id);
        return block == null ? Blocks.AIR : block;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
