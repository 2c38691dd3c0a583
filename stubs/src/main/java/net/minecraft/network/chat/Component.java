// Stand-in for Minecraft's net.minecraft.network.chat.Component (not the game).
package net.minecraft.network.chat;

/** A chat text: its own contents followed by its siblings. */
public interface Component {
    /** The plain text, siblings included. */
    String getString();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(args -> text, new Object[0]);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** A text looked up in the loaded mods' {@code en_us.json}; {@code %s} and {@code %1$s} take the arguments. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(
                values -> String.format(net.minecraft.locale.Language.getInstance().getOrDefault(key), values), args);
    }
}
