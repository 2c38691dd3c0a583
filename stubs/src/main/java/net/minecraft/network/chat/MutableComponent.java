// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent (not the game).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
    private final Function<Object[], String> contents;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(Function<Object[], String> contents, Object[] args) {
        this.contents = contents;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /**
     * Any format given here, including one that is not a colour, such as bold, is stored as the
     * style's colour, unlike the game, where a non-colour format sets its own flag on the style.
     */
    public MutableComponent withStyle(ChatFormatting format) {
        style = style.withColor(format);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    @Override
    public String getString() {
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i] instanceof Component component ? component.getString() : args[i];
        }
        StringBuilder text = new StringBuilder(contents.apply(values));
        for (Component sibling : siblings) text.append(sibling.getString());
        return text.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(contents, args);
        copy.siblings.addAll(siblings);
        copy.style = style;
        return copy;
    }
}
