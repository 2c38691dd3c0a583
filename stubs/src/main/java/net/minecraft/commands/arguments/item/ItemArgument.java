// Stand-in for Minecraft's net.minecraft.commands.arguments.item.ItemArgument (not the game).
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/** A registered item's id. */
public final class ItemArgument implements ArgumentType<ItemInput> {
    private ItemArgument() {}

    /**
     * The context is ignored, and items are looked up in BuiltInRegistries, unlike Minecraft,
     * which looks them up through the context.
     */
    public static ItemArgument item(CommandBuildContext context) {
        return new ItemArgument();
    }

    public static <S> ItemInput getItem(CommandContext<S> context, String name) {
        return context.getArgument(name, ItemInput.class);
    }

    @Override
    public ItemInput parse(StringReader reader) throws CommandSyntaxException {
        StringBuilder word = new StringBuilder();
        // The id runs to the next space, so item components in brackets make it unknown, unlike
        // Minecraft, which accepts them.
        while (reader.canRead() && reader.peek() != ' ') {
            word.append(reader.peek());
            reader.skip();
        }
        Identifier id = Identifier.tryParse(word.toString());
        Item item = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
        if (item == null || !id.equals(BuiltInRegistries.ITEM.getKey(item))) {
            throw new CommandSyntaxException("Unknown item '" + word + "'");
        }
        return new ItemInput(item.builtInRegistryHolder());
    }
}
